/*
 * Callbacks carrying a DataItem added to or removed from favorites within the top drawer.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import com.prilelin.ulasim.istanbul.data.DataItem;

public interface TopHandlerListener {

	void dataItemAddedToFavoritesInTopHandler(DataItem dataItem);

	void dataItemRemovedFromFavoritesInTopHandler(DataItem dataItem);

}
