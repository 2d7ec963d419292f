/*
 * Row view for a transit line: setLineItem binds a Line to the inflated children, filling its
 * name, icon, duration and two end stops, and wires the remove and edit buttons to the
 * CustomViewListener. Left and right swipes run a 250 ms 3D flip around the row's center, hand the
 * current startStopOnRight flag to a DisplayNextView listener, then toggle the flag; nothing
 * happens while the listener, cast to TableViewController, reports table mode 1. Text sizes are
 * scaled to the laid-out heights when window focus changes. As a drop target the row shakes on
 * drag enter, fades out on drag exit and forwards acceptDrop to the listener.
 */
package com.prilelin.ulasim.istanbul.uiworks.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.FerryLine;
import com.prilelin.ulasim.istanbul.data.Line;
import com.prilelin.ulasim.istanbul.data.TrainLine;
import com.prilelin.ulasim.istanbul.uiworks.animation.DisplayNextView;
import com.prilelin.ulasim.istanbul.uiworks.animation.Flip3DAnimation;
import com.prilelin.ulasim.istanbul.uiworks.controllers.TableViewController;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragSource;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragView;

public class LineItemView extends CustomItemView{

	private Line lineItem;

	/**
	 * Set to true by initTextViews; each swipe passes the current value to DisplayNextView and
	 * then inverts it, so successive swipes pass true, false, true.
	 */
	private boolean startStopOnRight;
	/**
	 * Rebuilt by applyRotation on each swipe, so its pivot uses the row's current size.
	 */
	private Flip3DAnimation rotation;

	private DataItem itemStop;
	private TextView itemStopText;
	private ImageView itemIcon;

	private TextView lineName;

	private TextView duration;

	private TextView itemFirstStop;
	private TextView itemSecondStop;

	public LineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Field initializers run after the superclass constructor, so these listeners exist by the
	 * time setLineItem attaches them; they report this view, not the Line.
	 */
	protected OnClickListener removeClickedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			customViewListener.removeButtonClicked(LineItemView.this);
		}
	};

	protected OnClickListener editButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			customViewListener.editButtonClicked(LineItemView.this);
		}
	};

	/**
	 * Must run after the layout children are inflated, since every lookup here uses findViewById;
	 * itemIcon is found first because initTextViews sets its image.
	 */
	public void setLineItem(Line lineItem){
		itemIcon  = (ImageView)findViewById(R.id.itemicon);

		this.lineItem = lineItem;
		this.item = lineItem;
		initLayoutParams();
		initTextViews();
		// Applies the item's color code; for codes outside 1 to 36 nothing is set, so the null
		// check below may fall back to aqua.
		setBackgroundColor(lineItem);

		removeButton = (ImageView)findViewById(R.id.removebutton);
		removeButton.setOnClickListener(removeClickedListener);
		editButton = (ImageView)findViewById(R.id.editbutton);
		editButton.setOnClickListener(editButtonListener);

		Drawable bg = getBackground();
		if(bg == null){ // no background set yet, fall back to a default colour
			setBackgroundColor(context.getResources().getColor(R.color.aqua_transparent));
			bg = getBackground();
		}
		// An alpha of 220 out of 255 keeps the background slightly translucent.
		bg.setAlpha(220);
	}

	@Override
	public void onLeftSwipe() {
		Log.d("LineItem","onLeft Swipe");
		// The listener must be a TableViewController here, or the cast throws a
		// ClassCastException; swipes do nothing while getTableMode returns 1.
		TableViewController ctrl = (TableViewController)customViewListener;
		if( ctrl.getTableMode() != 1){

			// Rotates from 0 to -90 degrees and gives the listener false as its last argument,
			// whereas onRightSwipe rotates to 90 and passes true.
			applyRotation(0,-90);
			rotation.setAnimationListener(
					new DisplayNextView(LineItemView.this,lineItem,startStopOnRight,false));
			rotation.setDuration(250);
			this.startAnimation(rotation);

			// Toggled after the animation starts, so the listener already holds the value from
			// before the swipe.
			startStopOnRight = (startStopOnRight) ? false : true;
		}
	}

	@Override
	public void onRightSwipe() {
		Log.d("LineItem","onRight Swipe");
		TableViewController ctrl = (TableViewController)customViewListener;
		if( ctrl.getTableMode() != 1){
			applyRotation(0,90);
			rotation.setAnimationListener(
					new DisplayNextView(LineItemView.this,lineItem,startStopOnRight,true));
			rotation.setDuration(250);
			this.startAnimation(rotation);

			startStopOnRight = (startStopOnRight) ? false : true;
		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The text views are null before setLineItem, so the NullPointerException from setTextSize
		// is caught and logged; once they are bound, each gets 75% of its own height.
		try{
			super.onWindowFocusChanged(hasWindowFocus);
			setTextSize(lineName, 75);
			setTextSize(itemFirstStop,75);
			setTextSize(itemSecondStop,75);
			setTextSize(duration, 75);
		}catch(NullPointerException e){
			//Debug
			Log.v("TAG","Catched");
		}
	}
	@Override
	public void onClick() {
		Log.d("LineItem","on Click");
		startAnimation(clickedAnimation);
		customViewListener.onItemClicked(lineItem);
	}
	@Override
	public void onLongPress() {
		customViewListener.onLongPressed(this);
	}

	/**
	 * The pivot is the view's center, e.g. a 480 x 80 row pivots at (240, 40). fillAfter keeps the
	 * end angle once the animation finishes, and the accelerate interpolator speeds the turn up
	 * toward its end.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		rotation =
				new Flip3DAnimation(start, end, centerX, centerY);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

	}

	protected void initLayoutParams() {
		LinearLayout infoLayout;
		infoLayout = (LinearLayout)findViewById(R.id.iteminfolayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);

		// Left and bottom margins both use infoLayoutMargin; top and right stay 0.
		params.setMargins(infoLayoutMargin, 0, 0, infoLayoutMargin);
		infoLayout.setLayoutParams(params);
	}

	private void initTextViews() {

		lineName  = (TextView)findViewById(R.id.itemname);
		lineName.setText(lineItem.getName());

		duration = (TextView)findViewById(R.id.roundtripmin);
		// Shows the duration followed by the localized minute string, e.g. 45 gives "45 " plus
		// that string.
		duration.setText(lineItem.getDuration()+" "+context.getResources().getString(R.string.minute));

		// optional differentiation
		if(lineItem instanceof BusLine){
			lineName.setText(lineItem.getName());
			itemIcon.setImageResource(R.drawable.bus);
		} else if( lineItem instanceof FerryLine){
			// Ferry and train lines replace the name set above with a fixed label; a Line of any
			// other subclass keeps its name and the icon from the layout.
			lineName.setText("IDO");
			itemIcon.setImageResource(R.drawable.ferry);
		} else if(lineItem instanceof TrainLine){
			lineName.setText("TCDD");
			itemIcon.setImageResource(R.drawable.train);
		}

		itemFirstStop = (TextView)findViewById(R.id.firststop);
		itemFirstStop.setText(lineItem.getStartStop());

		itemSecondStop = (TextView)findViewById(R.id.secondstop);
		itemSecondStop.setText(lineItem.getEndStop());

		// Resets the flip flag each time an item is bound.
		startStopOnRight = true;
	}
	
	// functions for drag and drop
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d("LineItem","onDrag Enter");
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
		Log.d("LineItem","onDrag Exit");
		if(this.getVisibility()==View.VISIBLE){

			// Stops the shake before fading the row out.
			this.clearAnimation();
			super.startFadeOutAnimation();

		}
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d("LineItem","onDrop Performed");
		// Notifies the listener with this row as the target, then returns false to the caller.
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
