/*
 * Serves as the base for detail-page controllers. Subclasses inflate rootView, build its views and
 * return it from getLayout. The base class holds the context, the favorite items and a click
 * listener.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.data.DataItem;

import java.util.ArrayList;

abstract public class DetailViewHandler
{
	abstract public void createDetailViews();
	abstract public void setTextsSize();
	abstract public ViewGroup getLayout();
	
	/**
	 * Sets the text size in pixels as a percentage of the view's current height; a height of 80 px
	 * at 50 percent gives 40 px. Before layout the height is 0, so the size becomes 0.
	 */
	protected void setTextSize(TextView textView, int percentage)
	{
		float TEXTVIEW_HEIGHT = textView.getHeight();

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,	percentage * TEXTVIEW_HEIGHT / 100.0f);
	}
	
	public Context context;
	public ViewGroup rootView; // this will be inflated layout xml file
	protected ArrayList<DataItem> favoriteDataItems;
	
	/**
	 * Set through setHandlerListener; it stays null until that is called.
	 */
	protected DetailViewListener detailViewListener;
	
	public void setHandlerListener(DetailViewListener detailViewListener)
	{
		this.detailViewListener = detailViewListener;
	}

}
