package com.prilelin.ulasim.istanbul.uiworks.views;

import com.prilelin.ulasim.istanbul.data.DataItem;

/**
 * Listener for CustomItemView
 * All activity or controller classes that 
 * uses CustomView listeners should implement
 * this interface's functions.
 */
public interface CustomViewListener {
	/**
	 * Callbacks that act on a row get the view, so the receiver can reach its parent row and item.
	 * onItemClicked gets only the data.
	 */
	public void removeButtonClicked(CustomItemView customItem);
	public void editButtonClicked(CustomItemView customItem);
	public void onItemClicked(DataItem item);
	public void onLongPressed(CustomItemView item);
	public void onDropActionPerformed(CustomItemView item);
}
