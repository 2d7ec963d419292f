package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;

/**
 * A fixed four-row category menu. items only decides the row count, and its values are never
 * read.
 */
public class CategoryAdapter extends BaseAdapter {

	ImageView itemImage;
	TextView itemName;
	ImageView detailIcon;
	private Context context;
	private int[] items = new int[]{0,1,2,3};

	public CategoryAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		View v = contentView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.category_item, null);
		}
		
		// The views are found again on every call and stored in shared fields, so they are only
		// valid during the current call.
		itemImage 	= (ImageView) v.findViewById(R.id.itemimage);	
		itemName 	= (TextView) v.findViewById(R.id.itemname);	
		detailIcon 	= (ImageView) v.findViewById(R.id.detailbutton);	
		detailIcon.setImageResource(R.drawable.arrow);
		
		// The row layout is 0 bus, 1 stop, 2 nearby stop, 3 ferry. Adding a row needs both a new
		// entry in items and a new branch here.
		if(position==0){
			itemImage.setImageResource(R.drawable.bus);
			itemName.setText(R.string.bus);
		}else if(position==1){
			itemImage.setImageResource(R.drawable.station);
			itemName.setText(R.string.stop);
		}else if(position==2){
			itemImage.setImageResource(R.drawable.station);
			itemName.setText(R.string.nearbystop);
		}else if(position==3){
			itemImage.setImageResource(R.drawable.ferry);
			itemName.setText(R.string.ferry);
		}				
		return v;
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	/**
	 * Rows carry no item or id, so callers can tell them apart only by position.
	 */
	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
}
