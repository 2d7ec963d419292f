/*
 * Row view for a bus stop: setBusStopItem shows the stop name, wires the remove and edit buttons,
 * and fills a horizontal Gallery with the bus lines that DataHandler returns for the stop's id.
 * Selecting a gallery entry writes that line's start and end stops into linedetail. Clicking an
 * entry animates the row and reports the BusLine to the CustomViewListener, and a long click on an
 * entry reports the row. A click on the row itself reports the BusStop, while swipes are only
 * logged. As a drop target the row shakes on drag enter, fades out on drag exit and forwards
 * acceptDrop to the listener.
 */
package com.prilelin.ulasim.istanbul.uiworks.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.uiworks.adapter.HorizontalBusAdapter;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragSource;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragView;

import java.util.ArrayList;

public class StopItemView extends CustomItemView  {

	private BusStop stopItem;
	/**
	 * Separator placed between the start and end stops in linedetail; checkedListener is the only
	 * code that switches it between " >> " and " << ".
	 */
	private String wayType = " >> ";

	private TextView linedetail;
	private Gallery gallery;
	private TextView stopName;

	// listener to perform some operation when a line item is clicked in gallery view
	private AdapterView.OnItemClickListener onLineItemClicked = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View imageview,
				int position, long id) {
			// Reads the line from the adapter by position, so the adapter must hold BusLine
			// objects, as the one built from busList in setBusStopItem does.
			BusLine line =(BusLine) gallery.getAdapter().getItem(position);	
			StopItemView.this.startAnimation(clickedAnimation);
			// Reports the tapped line rather than the stop, so the listener receives a BusLine
			// here and a BusStop from onClick.
			customViewListener.onItemClicked(line);
		}
	};

	public StopItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	protected OnClickListener editButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			customViewListener.editButtonClicked(StopItemView.this);
		}
	};

	/**
	 * Call after the layout is inflated; unlike LineItemView, no margin is applied to the info
	 * layout here.
	 */
	public void setBusStopItem(BusStop busItem){
		this.stopItem = busItem;
		this.item = busItem;
		initLayoutParams();
		stopName  = (TextView)findViewById(R.id.stopname);
		// The name is trimmed of surrounding whitespace before display.
		stopName.setText(busItem.getName().trim());
		setBackgroundColor(busItem);

		removeButton = (ImageView)findViewById(R.id.removebutton);
		removeButton.setOnClickListener(removeClickedListener);
		editButton = (ImageView)findViewById(R.id.editbutton);
		editButton.setOnClickListener(editButtonListener);

		linedetail = (TextView) findViewById(R.id.linedetail);

		gallery = (Gallery)findViewById(R.id.gallery);
		// The line list is loaded again each time an item is bound, keyed by the stop's id.
		DataHandler dh = new DataHandler(context);
		ArrayList<BusLine> busList=dh.getBusLineList(busItem.getId());

		gallery.setAdapter(new HorizontalBusAdapter(busList,context));
		gallery.setOnItemClickListener(onLineItemClicked);
		gallery.setOnItemLongClickListener(onItemOnLongClick);
		// linedetail is filled only by the selection listener, so it keeps whatever the layout set
		// until a selection event fires.
		gallery.setOnItemSelectedListener(onItemSelectedListener);

		Drawable bg = getBackground();
		if(bg == null){ // no background set yet, fall back to a default colour
			setBackgroundColor(context.getResources().getColor(R.color.aqua_transparent));
			bg = getBackground();
		}
		// An alpha of 220 out of 255, as in LineItemView.
		bg.setAlpha(220);
	}

	/**
	 * Declared after setBusStopItem, but field initializers run at construction, so it is ready
	 * when that method attaches it.
	 */
	protected OnClickListener removeClickedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			customViewListener.removeButtonClicked(StopItemView.this);
		}
	};

	protected void initLayoutParams() {
		LinearLayout infoLayout;
		infoLayout = (LinearLayout)findViewById(R.id.iteminfolayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);

		// The info layout fills its parent with no margins, so this row does not read
		// infoLayoutMargin.
		infoLayout.setLayoutParams(params);
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		try{
			super.onWindowFocusChanged(hasWindowFocus);
			// Sets the text to 62% of the laid-out height. stopName is null before setBusStopItem,
			// and that NullPointerException is swallowed.
			setTextSize(stopName, 62);
			
		}catch(NullPointerException e){
			//Debug
			Log.v("TAG","Catched");
		}
	}

	/**
	 * Swipes on stop rows only write a log entry.
	 */
	@Override
	public void onLeftSwipe() {
		Log.d("StopItem","onLeft Swipe");	
	}

	@Override
	public void onRightSwipe() {
		Log.d("StopItem","onRight Swipe");
	}

	@Override
	public void onClick() {
		Log.d("StopItem","on Click");
		startAnimation(clickedAnimation);
		customViewListener.onItemClicked(stopItem);
	}

	@Override
	public void onLongPress() {
		customViewListener.onLongPressed(this);
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// With the default separator, a line from A to B shows as "A >> B".
			BusLine line =(BusLine) gallery.getAdapter().getItem(position);	
			linedetail.setText(
					line.getStartStop()+wayType+line.getEndStop());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemLongClickListener onItemOnLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			customViewListener.onLongPressed(StopItemView.this);
			// Returns false, reporting the long click as not consumed.
			return false;
		}
	};


	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if(isChecked)
				wayType = " >> ";
			else
				wayType = " << ";
			// Rebuilds the detail text from the gallery's current selection with the new
			// separator.
			BusLine line =(BusLine) gallery.getSelectedItem();	
			linedetail.setText(
					line.getStartStop()+wayType+line.getEndStop());
		}
	};

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d("StopItem","onDrag Enter");
		// Only a visible row shakes.
		if(this.getVisibility()==View.VISIBLE)
			this.startAnimation(shake);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d("StopItem","onDrag Exit");
		if(this.getVisibility()==View.VISIBLE){
			// Clears the shake before starting the fade-out.
			this.clearAnimation();
			super.startFadeOutAnimation();		
		}

	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d("StopItem","onDrop Performed");
		// Hands the drop to the listener with this row as the target, then returns false.
		customViewListener.onDropActionPerformed(this);
		return false;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

}
