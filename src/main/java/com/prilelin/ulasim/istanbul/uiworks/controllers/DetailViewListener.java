/*
 * Is the callback a detail view calls with the DataItem the user clicked.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import com.prilelin.ulasim.istanbul.data.DataItem;

public interface DetailViewListener
{
	public void onItemClicked(DataItem item);
}
