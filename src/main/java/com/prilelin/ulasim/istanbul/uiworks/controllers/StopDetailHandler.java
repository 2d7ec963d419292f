/*
 * Builds the detail screen for one bus stop. The constructor inflates the stop layout and loads
 * the favourites and the full stop list through DataHandler. createDetailViews must run
 * afterwards: it fills in the name and district, lists the lines serving the stop and wires the
 * favourite button. Tapping a line forwards it to the inherited detailViewListener, while the
 * favourite button resolves the matching stop from the full list, puts it on top of the
 * DetailActivity stack and toggles its favourite state.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.DetailActivity;
import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.uiworks.adapter.LineDetailListAdapter;

import java.util.ArrayList;

public class StopDetailHandler extends DetailViewHandler {
	private TextView name;
	private ListView lineList;
	private DataHandler dataHandler;
	private BusStop stop;
	private ArrayList<BusStop> busStopList;


	/******************** List Item Click Listeners ********************/
	private OnItemClickListener lineClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Casts the row item to DataItem and hands it to detailViewListener, which decides
			// what to open next.
			DataItem item = (DataItem) parent.getItemAtPosition(position);
			detailViewListener.onItemClicked(item);

		}

	};
	private OnClickListener addFavorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same lookup as on the line screen: the last stop in busStopList with equal id and
			// case-insensitive name replaces stop, so the favourite flag below is read from the
			// loaded list. With no match, the original stop is kept.
			for (BusStop stopItem : busStopList) {
				if (stopItem.getId() == stop.getId()
						&& stopItem.getName().equalsIgnoreCase(stop.getName())) {
					stop = stopItem;
				}
			}
			// The context must be a DetailActivity. Its top stack item is swapped for the resolved
			// stop before the favourite state flips.
			DetailActivity activity = (DetailActivity) context;
			activity.getDataItemStack().pop();
			activity.getDataItemStack().push(stop);
			// An unfavoured stop gets the ok icon and is added; a favoured one gets the plus icon
			// and is removed.
			if (!stop.isFavourite()) {
				((ImageView) v).setImageResource(R.drawable.ok);
				dataHandler.addToFavorites(stop);
			} else {
				((ImageView) v).setImageResource(R.drawable.plus);
				dataHandler.removeFromFavorites(stop);
			}

		}
	};

	/******************** /List Item Click Listeners ********************/
	public StopDetailHandler(Context context, BusStop item) {
		this.context = context;
		dataHandler = new DataHandler(context);
		this.stop = item;
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.stop_detail_page, null);
		favoriteDataItems = dataHandler.getFavoriteDataItems();
		busStopList = dataHandler.getBusStops();
	}

	@Override
	public void setTextsSize() {

	}

	@Override
	public void createDetailViews() {

		name = (TextView) rootView.findViewById(R.id.stopname);
		lineList = (ListView)rootView.findViewById(R.id.stopdetaillist);
		
		name.setText(stop.getName() + "\n" + stop.getDistrict());
		// The list shows the lines that DataHandler returns for this stop's id.
		lineList.setAdapter(new LineDetailListAdapter(getAvaliableLines(stop),context));
		lineList.setOnItemClickListener(lineClickListener);
		ImageView addFavorButton = (ImageView) rootView.findViewById(R.id.addfavouritebutton);
		// Only the favourite case sets the ok icon; otherwise the layout's own image stays.
		if (stop.isFavourite()) {
			addFavorButton.setImageResource(R.drawable.ok);
		}
		addFavorButton.setOnClickListener(addFavorClickListener);
	}

	@Override
	public ViewGroup getLayout() {
		return rootView;
	}

	
	
	private ArrayList<BusLine> getAvaliableLines(BusStop stop){
		return dataHandler.getBusLineList(stop.getId());
	}
}
