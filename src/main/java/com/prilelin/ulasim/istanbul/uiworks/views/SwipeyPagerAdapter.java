/*
 * Two-page adapter over a LineDetailHandler. Each page is a ListView over one of the handler's
 * stop lists, and both pages share one click listener that passes the tapped stop back to the
 * handler. The lists are read when a page is instantiated, so the handler must have filled
 * goingList and returnList before the pager asks for pages.
 */
package com.prilelin.ulasim.istanbul.uiworks.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.uiworks.adapter.StopDetailListAdapter;
import com.prilelin.ulasim.istanbul.uiworks.controllers.LineDetailHandler;

import java.util.ArrayList;

/**
 * The two stop lists of a line detail: page 0 the going stops, page 1 the return stops. A tap on a
 * stop opens its timetable through the handler.
 */
public class SwipeyPagerAdapter extends PagerAdapter {

	private LineDetailHandler handler;

	public SwipeyPagerAdapter(LineDetailHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Any position other than 0 gets returnList; getCount keeps positions to 0 and 1.
		ArrayList<BusStop> list = (position == 0) ? handler.goingList : handler.returnList;
		ListView listView = new ListView(handler.context);
		listView.setAdapter(new StopDetailListAdapter(list, handler.context, false));
		listView.setOnItemClickListener(onStopItemClicked);
		container.addView(listView);
		return listView;
	}

	private OnItemClickListener onStopItemClicked = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is the row within the tapped page's list, and the stop is read from
			// that page's own adapter, so the handler gets the right stop whichever page was
			// tapped.
			handler.loadStopTimeTable(position, (BusStop) parent.getItemAtPosition(position));
		}
	};

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
