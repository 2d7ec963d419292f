/*
 * Base for ArrayAdapter lists of DataItem whose rows can change favourites; each subclass must
 * accept the TopHandlerListener those changes are reported to.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.uiworks.slidingdrawers.TopHandlerListener;

import java.util.List;

public abstract class ItemAdapter extends ArrayAdapter<DataItem> {

	public ItemAdapter(Context context, int resource,
			List<DataItem> objects) {
		super(context, resource, objects);
	}
	
	public abstract void setTopHandlerListener(TopHandlerListener topHandlerListener);
}
