/*
 * Lists bus lines, each row showing the line name and its route built from the start and end
 * stops. Rows are recycled through convertView, but their text views are looked up again on every
 * bind.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.DataItem;

import java.util.ArrayList;

public class LineDetailListAdapter extends BaseAdapter {

	private ArrayList<BusLine> items;

	private Context context;

	/**
	 * Hold the views of whichever row was bound last; they are only meaningful inside getView.
	 */
	private TextView name;

	private TextView route;

	public LineDetailListAdapter(ArrayList<BusLine> items, Context context) {

		this.items = items;
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the row's layout parameters come from the list
			// itself.
			view = inflater.inflate(R.layout.line_detail_item, null);
		}

		BusLine object = items.get(position);

		if (object != null) {

			name = (TextView) view.findViewById(R.id.linename);
			route = (TextView) view.findViewById(R.id.route);

			name.setText(object.getName());
			// A line from stop A to stop B shows "A - B".
			route.setText(object.getStartStop() + " - " + object.getEndStop());

		}

		return view;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public DataItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

}
