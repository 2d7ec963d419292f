/*
 * Base row view for table items: it loads the shared fade, shake and click animations, sends every
 * touch through a GestureDetector built around a SwipeGestureDetector, and registers itself with a
 * DragController as a drop target. Subclasses fill the shared item, removeButton and editButton
 * fields in their own setters and report user actions to the CustomViewListener, which must be set
 * before any gesture or button fires. Callers store the enclosing TableRow here and pass the
 * info-layout margin through sendHeight_Width_Margin_Size before the subclass setter lays out its
 * children. A color code stored on the item selects one of 36 translucent background colors.
 */
package com.prilelin.ulasim.istanbul.uiworks.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragController;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DropTarget;

/**
 * Abstract class for all custom items.
 * This class contains all the common fields and members
 * of custom items (LineItem, StopItem...)
 */
public abstract class CustomItemView extends LinearLayout implements DropTarget {

	/**
	 * Kept for resource lookups (colors, strings) in setBackgroundColor and in subclasses.
	 */
	protected Context context;

	/**
	 * Data shown by this row; set only by subclass setters such as setLineItem and setBusStopItem,
	 * so getItem returns null before one of them runs.
	 */
	protected DataItem item;

	private DragController dragController;

	protected Animation fadeOut;
	protected Animation fadeIn;
	protected Animation shake;
	protected Animation clickedAnimation;


	/**
	 * Receives remove, edit, click, long-press and drop events; null until
	 * setViewControllerListener is called, and every handler in the subclasses dereferences it
	 * without a check.
	 */
	protected CustomViewListener customViewListener;

	/**
	 * GestureDetector to detect user actions on custom item view.
	 * These action are detected by gesture detector.
	 * Related functions:
	 * 			onLeftSwipe()
	 *	 		onRightSwipe()
	 *			onClick()
	 *			onLongPress()
	 */
	protected GestureDetector gestureDetector;

	/**
	 * Parent of these views is always row of the table
	 * so i can get reference of which row is editing
	 * when an edit button is clicked, for delete & edit
	 * operations.
	 */

	private TableRow parentTableRow = null;

	protected ImageView removeButton;
	protected ImageView editButton;

	/**
	 * Filled by sendHeight_Width_Margin_Size and 0 until then; LineItemView reads infoLayoutMargin
	 * when it lays out its info layout.
	 */
	protected int infoLayoutMargin;
	protected int itemHeight;
	protected int itemWidth;

	public CustomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Each animation is loaded once per view and reused, so every drag-enter and click
		// restarts the same shake and clicked instances.
		fadeOut = AnimationUtils.loadAnimation(context,R.anim.resize_fade_out);
		fadeIn  = AnimationUtils.loadAnimation(context,R.anim.resize_fade_in);
		shake   = AnimationUtils.loadAnimation(context, R.anim.shake);
		clickedAnimation = AnimationUtils.loadAnimation(context, R.anim.clicked_animation);
		// @see SwipeGestureDetector & GestureDetector class
		SwipeGestureDetector sgd = new SwipeGestureDetector();
		// The view is handed over before the detector is wrapped, so the link is in place before
		// any touch event can arrive.
		sgd.setCustomItemView(this);
		gestureDetector = new GestureDetector(sgd);
	}

	/**
	 * Call before the subclass setter: initLayoutParams reads infoLayoutMargin at that moment and
	 * does not read it again later.
	 */
	public void sendHeight_Width_Margin_Size(int height, int width, int marginSize){
		this.infoLayoutMargin = marginSize;
		this.itemHeight = height;
		this.itemWidth = width;
	}

	public void setViewControllerListener(CustomViewListener listener){
		this.customViewListener = listener;
	}

	/**
	 * Keeps the controller and registers this view with it through addDropTarget; a null dragger
	 * throws a NullPointerException here.
	 */
	public void setDragController(DragController dragger) {
		dragController = dragger;
		dragController.addDropTarget (this);

	}
	// --- gesture detectors ----- //

	public abstract void onLeftSwipe();
	public abstract void onRightSwipe();
	public abstract void onClick();
	public abstract void onLongPress();
	
	/**
	 * Feeds every touch event to the gesture detector and always returns true, consuming the whole
	 * stream; returning false on the down event would stop later move and up events from arriving,
	 * so swipes and long presses could not be detected.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		gestureDetector.onTouchEvent(me);
		return true;
	}

	// --- end of gesture detectors --- //
	public void setBackgroundColor(DataItem item){
	    // Maps the item's color code to one of 36 translucent color resources, e.g. 5 selects
	    // aqua_transparent and 36 smoke_transparent. The code is read again for each branch
	    // tested. Any code outside 1 to 36 leaves the background unchanged, which is why the
	    // subclass setters check getBackground for null afterwards.
	    if(item.getFavoriteColorChoise()==1) 
		    setBackgroundColor(context.getResources().getColor(R.color.champagne_transparent));
	    else if(item.getFavoriteColorChoise()==2)
		    setBackgroundColor(context.getResources().getColor(R.color.lemon_transparent));
	    else if(item.getFavoriteColorChoise()==3)
		    setBackgroundColor(context.getResources().getColor(R.color.turquois_transparent));
	    else if(item.getFavoriteColorChoise()==4)
		    setBackgroundColor(context.getResources().getColor(R.color.turquois_2_transparent));
	    else if(item.getFavoriteColorChoise()==5)
		    setBackgroundColor(context.getResources().getColor(R.color.aqua_transparent));
	    else if(item.getFavoriteColorChoise()==6)
		    setBackgroundColor(context.getResources().getColor(R.color.cyan_blue_transparent));
	    else if(item.getFavoriteColorChoise()==7)
		    setBackgroundColor(context.getResources().getColor(R.color.dark_cyan_blue_transparent));
	    else if(item.getFavoriteColorChoise()==8)
		    setBackgroundColor(context.getResources().getColor(R.color.blue_transparent));
	    else if(item.getFavoriteColorChoise()==9)
		    setBackgroundColor(context.getResources().getColor(R.color.light_darkblue_transparent));
	    else if(item.getFavoriteColorChoise()==10)
		    setBackgroundColor(context.getResources().getColor(R.color.dark_blue_transparent));
	    else if(item.getFavoriteColorChoise()==11)
		    setBackgroundColor(context.getResources().getColor(R.color.very_dark_blue_transparent));
	    else if(item.getFavoriteColorChoise()==12)
		    setBackgroundColor(context.getResources().getColor(R.color.night_dark_blue_transparent));
	    else if(item.getFavoriteColorChoise()==13)
		    setBackgroundColor(context.getResources().getColor(R.color.violet_transparent));
	    else if(item.getFavoriteColorChoise()==14)
		    setBackgroundColor(context.getResources().getColor(R.color.lilac_purple_transparent));
	    else if(item.getFavoriteColorChoise()==15)
		    setBackgroundColor(context.getResources().getColor(R.color.purple_transparent));
	    else if(item.getFavoriteColorChoise()==16)
		    setBackgroundColor(context.getResources().getColor(R.color.dead_purple_transparent));
	    else if(item.getFavoriteColorChoise()==17)
		    setBackgroundColor(context.getResources().getColor(R.color.dead_purple_2_transparent));
	    else if(item.getFavoriteColorChoise()==18)
		    setBackgroundColor(context.getResources().getColor(R.color.dark_purple_transparent));
	    else if(item.getFavoriteColorChoise()==19)
		    setBackgroundColor(context.getResources().getColor(R.color.hot_pink_transparent));
	    else if(item.getFavoriteColorChoise()==20)
		    setBackgroundColor(context.getResources().getColor(R.color.pink_transparent));
	    else if(item.getFavoriteColorChoise()==21)
		    setBackgroundColor(context.getResources().getColor(R.color.pink_2_transparent));
	    else if(item.getFavoriteColorChoise()==22)
		    setBackgroundColor(context.getResources().getColor(R.color.light_pink_transparent));
	    else if(item.getFavoriteColorChoise()==23)
		    setBackgroundColor(context.getResources().getColor(R.color.dead_yellow_transparent));
	    else if(item.getFavoriteColorChoise()==24)
		    setBackgroundColor(context.getResources().getColor(R.color.light_yellow_transparent));
	    else if(item.getFavoriteColorChoise()==25)
		    setBackgroundColor(context.getResources().getColor(R.color.yellow_transparent));
	    else if(item.getFavoriteColorChoise()==26)
		    setBackgroundColor(context.getResources().getColor(R.color.orange_transparent));	
	    else if(item.getFavoriteColorChoise()==27)
		    setBackgroundColor(context.getResources().getColor(R.color.light_green_transparent));
	    else if(item.getFavoriteColorChoise()==28)
		    setBackgroundColor(context.getResources().getColor(R.color.light_green_2_transparent));
	    else if(item.getFavoriteColorChoise()==29)
		    setBackgroundColor(context.getResources().getColor(R.color.soldier_green_transparent));
	    else if(item.getFavoriteColorChoise()==30)
		    setBackgroundColor(context.getResources().getColor(R.color.grass_green_transparent));
	    else if(item.getFavoriteColorChoise()==31)
		    setBackgroundColor(context.getResources().getColor(R.color.olive_transparent));
	    else if(item.getFavoriteColorChoise()==32)
		    setBackgroundColor(context.getResources().getColor(R.color.green_transparent));
	    else if(item.getFavoriteColorChoise()==33)
		    setBackgroundColor(context.getResources().getColor(R.color.maroon_transparent));
	    else if(item.getFavoriteColorChoise()==34)
		    setBackgroundColor(context.getResources().getColor(R.color.red_transparent));
	    else if(item.getFavoriteColorChoise()==35)
		    setBackgroundColor(context.getResources().getColor(R.color.chestnut_transparent));
	    else if(item.getFavoriteColorChoise()==36)
		    setBackgroundColor(context.getResources().getColor(R.color.smoke_transparent));
	}
	public DataItem getItem() {
		return item;
	}

	/**
	 * Restarts the shared fadeOut instance; the subclasses call it when a drag leaves the row.
	 */
	public void startFadeOutAnimation(){
		startAnimation(fadeOut);
	}

	public void startFadeInAnimation(){
		startAnimation(fadeIn);
	}

	public TableRow getParentTableRow() {
		return parentTableRow;
	}

	public void setParentTableRow(TableRow parentTableRow) {
		this.parentTableRow = parentTableRow;
	}


	/**
	 * Sizes text in pixels as a percentage of the view's current height, e.g. a 40 px tall view at
	 * 75 gets 75 * 40 / 100 = 30 px. getHeight is 0 before layout, which would give a size of 0,
	 * so the subclasses call this from onWindowFocusChanged, by which time the view normally has a
	 * height.
	 */
	protected void setTextSize(TextView textView,int percentage){
		float TEXTVIEW_HEIGHT = textView.getHeight();
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,percentage * TEXTVIEW_HEIGHT/100);
	}

}
