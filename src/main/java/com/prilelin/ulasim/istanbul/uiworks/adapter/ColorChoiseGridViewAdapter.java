/*
 * Fills a grid with colour swatches. getCount and getItem come from colorList, but the colour
 * painted at each position comes from a fixed chain in setBackgroundColorofGridItem that maps
 * positions 0 to 36 to colour resources. The Integer values in colorList therefore change only
 * what getItem returns, never what is drawn. For example, a list of five entries shows the first
 * five colours of the chain, whatever the five values are. getView inflates or reuses a cell,
 * finds its colour box and paints it for the current position.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prilelin.ulasim.istanbul.R;

import java.util.ArrayList;

public class ColorChoiseGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Only its size and getItem use it. It is held by reference, so changes to the caller's list
	 * change the count.
	 */
	private ArrayList<Integer> colorList;
	
	public ColorChoiseGridViewAdapter(Context c, ArrayList<Integer> colorList) {
		context = c;
		layoutInflater = LayoutInflater.from(context);
		this.colorList = colorList;
	}
	
	public int getCount() {
		return colorList.size();
	}
	
	public Object getItem(int position) {
		return colorList.get(position);
	}
	
	/**
	 * The id is just the position, so ids shift when the list changes size.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Both branches look up the same colour box, because a reused cell may have shown a different
	 * position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final View gridView;
		final View ColorBox;
		
		if (convertView == null) {
			gridView = layoutInflater.inflate(R.layout.colorchoicegridviewitem, null);
			ColorBox = gridView.findViewById(R.id.color_grid_box);
		} else {
			gridView = convertView;
			ColorBox = gridView.findViewById(R.id.color_grid_box);
		}
		
		// The colour is set on every call, including reused cells, so a cell recycled from
		// position 2 to position 7 changes from turquoise to blue. Without this call, reused cells
		// would keep their old colour.
		setBackgroundColorofGridItem(position, ColorBox);
		return gridView;
	}
	
	/**
	 * Positions 0 to 36 cover 37 colours, each read from resources on every call. Any other
	 * position sets nothing, so the box keeps its previous background. With a colorList of 40
	 * entries, positions 37 to 39 show whatever the reused or newly inflated box already had.
	 */
	private void setBackgroundColorofGridItem(int position, View ColorBox) {
		if (position==0) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.champagne_transparent));
		else if (position==1) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.lemon_transparent));
		else if (position==2) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.turquois_transparent));
		else if (position==3) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.turquois_2_transparent));
		else if (position==4) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.aqua_transparent));
		else if (position==5) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.cyan_blue_transparent));
		else if (position==6) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dark_cyan_blue_transparent));
		else if (position==7) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.blue_transparent));
		else if (position==8) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.light_darkblue_transparent));
		else if (position==9) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dark_blue_transparent));
		else if (position==10) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.very_dark_blue_transparent));
		else if (position==11) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.night_dark_blue_transparent));
		else if (position==12) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.violet_transparent));
		else if (position==13) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.lilac_purple_transparent));
		else if (position==14) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.purple_transparent));
		else if (position==15) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dead_purple_transparent));
		else if (position==16) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dead_purple_2_transparent));
		else if (position==17) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dark_purple_transparent));
		else if (position==18) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.hot_pink_transparent));
		else if (position==19) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.pink_transparent));
		else if (position==20) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.pink_2_transparent));
		else if (position==21) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.light_pink_transparent));
		else if (position==22) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dead_yellow_transparent));
		else if (position==23) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.light_yellow_transparent));
		else if (position==24) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.yellow_transparent));
		else if (position==25) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.orange_transparent));
		else if (position==26) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.light_green_transparent));
		else if (position==27) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.light_green_2_transparent));
		else if (position==28) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.soldier_green_transparent));
		else if (position==29) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.grass_green_transparent));
		else if (position==30) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.olive_transparent));
		else if (position==31) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.green_transparent));
		else if (position==32) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.maroon_transparent));
		else if (position==33) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.red_transparent));
		else if (position==34) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.chestnut_transparent));
		else if (position==35) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.smoke_transparent));
		else if (position==36) ColorBox.setBackgroundColor(context.getResources().getColor(R.color.dark_grey_transparent));
	}
}
