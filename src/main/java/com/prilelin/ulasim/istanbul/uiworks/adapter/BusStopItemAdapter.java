/*
 * Backs a filterable list of bus stops. Each row shows a stop's name and district and a favourite
 * button. Tapping the button flips the item's favourite flag and its icon, then reports the change
 * to a TopHandlerListener. That listener is used without a null check, so setTopHandlerListener
 * must be called before any button is tapped. Filtering matches an uppercased query against the
 * full original list. The result is written to filteredList, which getView indexes, and into the
 * base adapter's own contents, so both stay the same length.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.uiworks.slidingdrawers.TopHandlerListener;

import java.util.ArrayList;
import java.util.Locale;

public class BusStopItemAdapter extends ItemAdapter{
	private Context context;
	private static final int layoutResourceId = R.layout.busstop_listitem;	
	/**
	 * originalList is the unfiltered set that every query searches. filteredList is what getView
	 * reads. Both are new lists built from the constructor's data.
	 */
	private ArrayList<BusStop> originalList = null;		
	private ArrayList<BusStop> filteredList = null;
	private Filter filter;
	private TopHandlerListener topHandlerListener;

	/**
	 * Caches one row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class Holder
	{
		private ImageView itemImage;
		private TextView itemName, stopDistrict;		
		private ImageView favorButton;
	}
	
	public BusStopItemAdapter(ArrayList<BusStop> data, Context context){
		super(context, layoutResourceId, new ArrayList<DataItem>(data));
		this.context = context;		
		originalList = new ArrayList<BusStop>(data);
		filteredList = new ArrayList<BusStop>(data);
	}
	
	/**
	 * One shared listener serves all rows. It finds its item through the button's tag, which
	 * getView resets on every bind.
	 */
	private OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {		
			DataItem parentBusItem = (DataItem)v.getTag();				
			if(!parentBusItem.isFavourite()){	
				((ImageView) v).setImageResource(R.drawable.ok);
				parentBusItem.setFavourite(true);
				topHandlerListener.dataItemAddedToFavoritesInTopHandler(parentBusItem);
			}else{
				((ImageView) v).setImageResource(R.drawable.plus);
				parentBusItem.setFavourite(false);
				topHandlerListener.dataItemRemovedFromFavoritesInTopHandler(parentBusItem);
			}					
		}        
    };
	/**
	 * position indexes filteredList. publishResults fills the base adapter from that same list, so
	 * the count the list view sees always matches it.
	 */
	@Override
	public View getView(int position,View contentView, ViewGroup viewGroup){	
		View row = contentView;
		Holder holder = null;		
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, viewGroup, false);
			holder = new Holder();
			holder.itemImage 	= (ImageView)row.findViewById(R.id.itemimage);
			holder.itemName 	= (TextView)row.findViewById(R.id.itemname);
			holder.stopDistrict = (TextView)row.findViewById(R.id.stopDistrict);
			holder.favorButton 	= (ImageView)row.findViewById(R.id.detailbutton);
			holder.favorButton.setOnClickListener(onClickListener);			
			row.setTag(holder);
		}
		else
		{
			holder = (Holder)row.getTag();
		}	
		DataItem item = filteredList.get(position);
		holder.itemImage.setImageResource(R.drawable.station);
		holder.itemName.setText(((BusStop)item).getName());		
		holder.stopDistrict.setText(((BusStop)item).getDistrict());
		if(item.isFavourite()) {
			holder.favorButton.setImageResource(R.drawable.ok);
		}else {
			holder.favorButton.setImageResource(R.drawable.plus);
		}
		// Rebinding the tag here matters for recycled rows: without it, the button would toggle
		// the item that row showed before.
		holder.favorButton.setTag(item);		
		return row;
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new ItemFilter();
		}
		return filter;
	}
	
	@Override
	public void setTopHandlerListener(TopHandlerListener topHandlerListener){
		this.topHandlerListener = topHandlerListener;
	}	

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The query is uppercased with Turkish rules, so "taksim" becomes "TAKSİM". The
			// contains calls below are case-sensitive, so a name matches only if its text contains
			// that exact uppercased form.
			String filterString = constraint.toString().toUpperCase(new Locale("tr"));
			filterString = filterString.trim();
			// A blank or all-space query restores a copy of the full list.
			if(filterString.length() == 0){
				ArrayList<DataItem> list = new ArrayList<DataItem>(originalList);
				results.values = list;
				results.count = list.size();
			}else {
				ArrayList<DataItem> nlist = new ArrayList<DataItem>();
				BusLine busLine = null;
				BusStop busStop = null;
				DataItem hat = null;
				int count = originalList.size();
				for (int i = 0; i < count; i++){
					hat = originalList.get(i);
					// BusLine entries match on name or description, and BusStop entries on name
					// only. Items of any other type never match.
					if (hat instanceof BusLine) {
						busLine = (BusLine)hat;
						if (((busLine.getName()).contains(filterString)) || ((busLine.getDescription()).contains(filterString))){
							nlist.add(busLine);
						}
					} else if (hat instanceof BusStop) {
						busStop = (BusStop)hat;
						if ((busStop.getName()).contains(filterString))	{
							nlist.add(busStop);
						}
					}
				}
				results.values = nlist;
				results.count = nlist.size();
			}
			return results;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Clearing the adapter and re-adding every result keeps its contents in step with
			// filteredList.
			filteredList = (ArrayList) results.values;
			BusStopItemAdapter.this.clear();
			int count = filteredList.size();
			for (int i = 0; i < count; i++) {
				DataItem hat = filteredList.get(i);
				BusStopItemAdapter.this.add(hat);
			}
		}
	}	
}
