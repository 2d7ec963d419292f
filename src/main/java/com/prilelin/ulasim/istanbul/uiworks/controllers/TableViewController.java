/*
 * Lays out a user's favourite transit items as a scrollable grid and lets them be rearranged by
 * dragging. Lines are paired two to a row, each stop fills a row of its own, and ad pagers are
 * slotted in after the items. A long press starts a drag and switches every item into an edit look
 * with remove and edit buttons. A drop swaps two entries in the shared favourites list and
 * rebuilds the whole table. setFavoriteDataItems must run before createFullViews or a drag. The
 * table is rebuilt through refreshViews, which clears views, drop targets and ad timers before
 * recreating them.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.advertisement.AdvertisementViewController;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.FerryLine;
import com.prilelin.ulasim.istanbul.data.Line;
import com.prilelin.ulasim.istanbul.data.TrainLine;
import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;
import com.prilelin.ulasim.istanbul.uiworks.views.CustomViewListener;
import com.prilelin.ulasim.istanbul.uiworks.views.LineItemView;
import com.prilelin.ulasim.istanbul.uiworks.views.StopItemView;
import com.prilelin.ulasim.istanbul.uiworks.views.TableControllerListener;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragController;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragLayer;

import java.util.ArrayList;
import java.util.List;

public class TableViewController implements CustomViewListener {

	private LinearLayout lineRowLinearLayout = null;

	/**
	 * Mode values stored in tableMode; DEFAULT is the normal look, LONGPRESSED the editing look
	 * entered on a long press.
	 */
	private int LONGPRESSED = 1;
	private int DEFAULT = -1;
	private int tableMode = DEFAULT;

	private CustomItemView editingDataItemView = null;

	/**
	 * Positions in favoriteDataItems: the dragged one is set in onLongPressed and read later in
	 * onDropActionPerformed.
	 */
	private int droppedItemIndex;
	private int dragedItemIndex;

	private int tableLayoutMargin, singleLineItemLayoutMargin, lineItemLayoutWidth, lineItemLayoutHeight,
			stopItemLayoutWidth, stopItemLayoutHeight;
	private int screenWidth, screenHeight;

	private List<DataItem> favoriteDataItems;
	private List<CustomItemView> itemViews;

	private CustomItemView dragView;

	/**
	 * Incremented only for BusLine and BusStop items, and reset to zero on each rebuild.
	 */
	private int numOfLines = 0;
	private int numOfStop = 0;

	private Handler handler = new Handler();
	private SlideRunnable lineSlideRunnable;
	private SlideRunnable stopSlideRunnable;

	private ViewPager viewPagerLineAds;
	private ViewPager viewPagerStopAds;
	private RelativeLayout topHandler;
	private TableLayout tableLayout;
	private ScrollView scrollView;
	private Context context;
	private Animation disappear;
	private Animation appear;
	private DragController dragController;
	private DragLayer dragLayer;
	private TableControllerListener tableControllerListener;

	public TableViewController(Context context, ScrollView scrollView, TableLayout tableLayout,
			RelativeLayout topHandler, DragController dragController, DragLayer dragLayer) {
		// Screen size must be read before item sizes are derived, and those sizes before the table
		// margin is applied, so the order of the three calls below matters.
		this.context = context;
		this.tableLayout = tableLayout;
		this.scrollView = scrollView;
		this.topHandler = topHandler;
		getDeviceScreenSize();
		arrangeMarginSizesAndItemSizes();
		arrangeTableLayoutSize();
		this.dragController = dragController;
		itemViews = new ArrayList<CustomItemView>();
		this.dragLayer = dragLayer;
		// The context must implement TableControllerListener, or this cast throws
		// ClassCastException.
		this.tableControllerListener = (TableControllerListener) context;

		disappear = AnimationUtils.loadAnimation(context, R.anim.fade_out_disappear);
		appear = AnimationUtils.loadAnimation(context, R.anim.fade_in_appear);

		disappear.setAnimationListener(new topHandlerAnimationListener(true));
		appear.setAnimationListener(new topHandlerAnimationListener(false));
	}

	public void setFavoriteDataItems(List<DataItem> favoriteDataItems) {
		this.favoriteDataItems = favoriteDataItems;
	}

	public int getTableMode() {
		return tableMode;
	}

	/**
	 * Dispatches on the runtime type; an item of any other DataItem subtype gets no view.
	 */
	public void addViewofDataItem(DataItem dataItem) {

		if (dataItem instanceof BusLine) {
			addLineView((BusLine) dataItem);
			numOfLines++;
		} else if (dataItem instanceof BusStop) {
			addBusStopView((BusStop) dataItem);
			numOfStop++;
		} else if (dataItem instanceof FerryLine) {
			addLineView((FerryLine) dataItem);
		} else if (dataItem instanceof TrainLine) {
			addLineView((TrainLine) dataItem);
		}

	}

	/*
	 * Rebuilds all views instead of removing only the view of the given item.
	 */

	public void removeViewOfDataItem(DataItem dataItem) {

		refreshViews();
		return;

	}

	public void createFullViews() {
		/* create views from favorites */

		if (favoriteDataItems != null) {
			for (DataItem dataItem : favoriteDataItems) {
				addViewofDataItem(dataItem);
			}
			// Shown once the data is loaded, after the ad list was fetched off the UI thread. A row
			// with an empty right slot gets the line ads; the stop ads get a row of their own.
			if (lineRowLinearLayout != null)
				showLineAds();
			showStopAds();
		}

	}

	/*
	 * This method set Line details on the existing LineRow or it create a new
	 * LinrRow to add a line.
	 */

	private void addLineView(Line line) {

		if (lineRowLinearLayout == null) {
			lineRowLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gridviewdoubleitem,
					null);
			LineItemView lineLeftItemView = (LineItemView) lineRowLinearLayout.findViewById(R.id.leftitemlayout);
			lineLeftItemView.sendHeight_Width_Margin_Size(lineItemLayoutHeight, lineItemLayoutWidth,
					singleLineItemLayoutMargin);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lineItemLayoutWidth,
					lineItemLayoutHeight);
			layoutParams.setMargins(singleLineItemLayoutMargin, singleLineItemLayoutMargin, singleLineItemLayoutMargin,
					singleLineItemLayoutMargin);
			lineLeftItemView.setLayoutParams(layoutParams);

			lineLeftItemView.setLineItem(line);
			lineLeftItemView.setDragController(dragController);
			lineLeftItemView.setViewControllerListener(this);

			itemViews.add(lineLeftItemView);

			TableRow tr = new TableRow(context);
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tr.addView(lineRowLinearLayout);

			// The right slot stays hidden until a second line or the line ads fill it.
			lineRowLinearLayout.findViewById(R.id.rightitemlayout).setVisibility(View.GONE);

			tableLayout.addView(tr);

		} else {

			LineItemView lineRightItemView = (LineItemView) lineRowLinearLayout.findViewById(R.id.rightitemlayout);

			lineRightItemView.setVisibility(View.VISIBLE);
			lineRightItemView.sendHeight_Width_Margin_Size(lineItemLayoutHeight, lineItemLayoutWidth,
					singleLineItemLayoutMargin);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lineItemLayoutWidth,
					lineItemLayoutHeight);
			layoutParams.setMargins(singleLineItemLayoutMargin, singleLineItemLayoutMargin, singleLineItemLayoutMargin,
					singleLineItemLayoutMargin);
			lineRightItemView.setLayoutParams(layoutParams);

			lineRightItemView.setLineItem(line);
			lineRightItemView.setDragController(dragController);
			lineRightItemView.setViewControllerListener(this);

			itemViews.add(lineRightItemView);
			// The row is now full, so the next line starts a new row.
			lineRowLinearLayout = null;
		}

	}

	/**
	 * Each stop gets its own table row; stop views are 640/720 of the screen wide, about as wide
	 * as two line views with their margins.
	 */
	private void addBusStopView(BusStop busStop) {

		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gridviewsingleitem,
				null);
		StopItemView stopItemView = (StopItemView) linearLayout.findViewById(R.id.singleitemlayout);

		stopItemView.sendHeight_Width_Margin_Size(stopItemLayoutHeight, stopItemLayoutWidth,
				singleLineItemLayoutMargin);
		stopItemView.setBusStopItem(busStop);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(stopItemLayoutWidth,
				stopItemLayoutHeight);
		layoutParams.setMargins(singleLineItemLayoutMargin, singleLineItemLayoutMargin, singleLineItemLayoutMargin,
				singleLineItemLayoutMargin);
		stopItemView.setLayoutParams(layoutParams);

		stopItemView.setDragController(dragController);
		stopItemView.setViewControllerListener(this);

		itemViews.add(stopItemView);

		TableRow tr = new TableRow(context);
		tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		tr.addView(linearLayout);

		tableLayout.addView(tr);

	}

	@Override
	public void onLongPressed(final CustomItemView view) {

		Log.d("TableViewController", "Drag Action Started");

		CustomItemView dragInfo = view;
		dragView = view;

		dragView.clearAnimation();

		// The view serves as both the dragged view and the drag info.
		dragController.startDrag(view, dragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);

		// The background is darkened and the top handler faded only when editing begins, not on
		// later long presses during editing.
		if (tableMode == DEFAULT) {
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.black_transparent));

			topHandler.startAnimation(disappear);
		}
		if (isLongPressed())
			dragView.clearAnimation();
		// indexOf returns -1 when the item is absent from favoriteDataItems.
		dragedItemIndex = favoriteDataItems.indexOf(view.getItem());

		tableModeChangedToLongPressed();
	}

	@Override
	public void onDropActionPerformed(CustomItemView view) {

		Log.d("TableViewController", "on Drop Action Performed");

		// Dropping an item back on itself changes no order and only restores its faded look.
		if (dragView == view) {
			dragView.startFadeOutAnimation();
		} else {

			// Swaps the two list entries and their stored places. For example, dragging index 0
			// onto index 3 puts the old item 3 at 0 and the old item 0 at 3, with favorite places
			// 0 and 3.
			DataItem item = view.getItem();
			droppedItemIndex = favoriteDataItems.indexOf(item);

			DataItem tempItem = favoriteDataItems.get(dragedItemIndex);
			favoriteDataItems.set(dragedItemIndex, item);
			item.setFavoritePlace(dragedItemIndex);

			favoriteDataItems.set(droppedItemIndex, tempItem);
			tempItem.setFavoritePlace(droppedItemIndex);

			Log.d("TableViewController",
					tempItem.getFavoritePlace() + " " + item.getFavoritePlace());

			// The rebuild creates new views in the normal look, so editing mode is applied to them
			// again; the listener is told only after the list and views are updated.
			refreshViews();

			tableModeChangedToLongPressed();

			tableControllerListener.onDropActionPerformed(tempItem, item);

		}

	}

	@Override
	public void removeButtonClicked(CustomItemView view) {
		// The listener is expected to remove the item and rebuild, so itemViews is checked after
		// it returns; an empty table leaves editing mode.
		tableControllerListener.onRemoveButtonClickActionPerformed(view.getItem());

		if (itemViews.size() == 0) {
			tableModeChangedToDefault();
		} else {
			tableModeChangedToLongPressed();
		}
	}

	@Override
	public void editButtonClicked(CustomItemView view) {
		// The view is stored so that refreshViewOfEditingDataItem can restyle it once editing is
		// done.
		editingDataItemView = view;

		tableControllerListener.onEditButtonClickActionPerformed(view.getItem());
	}

	/**
	 * Must follow editButtonClicked; otherwise editingDataItemView is null. When the item's colour
	 * leaves no background drawable, a translucent fallback colour is set so that alpha can still
	 * be applied.
	 */
	public void refreshViewOfEditingDataItem(DataItem dataItem) {

		editingDataItemView.setBackgroundColor(dataItem);

		Drawable drawable = editingDataItemView.getBackground();
		if (drawable == null) {
			editingDataItemView.setBackgroundColor(context.getResources().getColor(R.color.aqua_transparent));
			drawable = editingDataItemView.getBackground();
		}

		// Alpha runs from 0 to 255, so 220 leaves the background slightly see-through.
		drawable.setAlpha(220);

		editingDataItemView.startFadeOutAnimation();
		editingDataItemView.post(new Runnable() {
			public void run() {
				editingDataItemView.onWindowFocusChanged(true);
			}
		});

	}

	public boolean isLongPressed() {
		return tableMode == LONGPRESSED;
	}

	public void onBackPressed() {
		if (isLongPressed())
			cancelLongPressMode();
	}

	@Override
	public void onItemClicked(DataItem item) {
		// While editing, a tap only leaves editing mode and does not open the item.
		if (isLongPressed()) {
			cancelLongPressMode();
		} else
			tableControllerListener.onItemClickActionPerformed(item);
	}

	public void refreshViews() {

		// Clearing the half-filled row first makes the rebuild start pairing lines from a fresh
		// row.
		lineRowLinearLayout = null;
		tableLayout.removeAllViews();
		dragController.removeAllDropTargets();
		itemViews.clear();
		numOfLines = 0;
		numOfStop = 0;
		// Both ad runnables re-post themselves, so they are removed here before createFullViews
		// schedules new ones; otherwise the old timers would keep sliding alongside the new.
		stopAdvertisementSlideShow();
		createFullViews();

	}

	public void onWindowFocusChangedSetTrueofAllViews() {

		for(final CustomItemView viewItem : itemViews){
			viewItem.post(new Runnable() {
				public void run() {
					viewItem.onWindowFocusChanged(true);

				}

			});
		}
	}

	private void tableModeChangedToLongPressed() {

		// Any of these child views may be absent from a given item layout, so each lookup is
		// null-checked. The dragged view keeps its look, and the others fade out.
		for (final CustomItemView viewItem : itemViews) {

			ImageView removeButton = (ImageView) viewItem.findViewById(R.id.removebutton);
			ImageView editButton = (ImageView) viewItem.findViewById(R.id.editbutton);
			LinearLayout galleryLayout = (LinearLayout) viewItem.findViewById(R.id.gallery_layout);
			TextView lineDetailofStopBox = (TextView) viewItem.findViewById(R.id.linedetail);

			if (lineDetailofStopBox != null)
				lineDetailofStopBox.setVisibility(View.INVISIBLE);

			if (galleryLayout != null)
				galleryLayout.setVisibility(View.INVISIBLE);

			if (removeButton != null)
				removeButton.setVisibility(View.VISIBLE);

			if (editButton != null)
				editButton.setVisibility(View.VISIBLE);

			if (dragView != viewItem)
				viewItem.startFadeOutAnimation();

			// Posted so the call runs on the view's message queue after the current changes.
			viewItem.post(new Runnable() {
				public void run() {
					viewItem.onWindowFocusChanged(true);

				}

			});

		}

		// The mode is set only after all views are changed, so isLongPressed stays false during
		// the loop.
		tableMode = LONGPRESSED;
	}

	private void tableModeChangedToDefault() {
		onWindowFocusChangedSetTrueofAllViews();
		scrollView.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
		topHandler.startAnimation(appear);
		tableMode = DEFAULT;
	}

	public void cancelLongPressMode() {

		// Reverses the edit look on each view before the default mode restores the background and
		// the top handler.
		for (CustomItemView viewItem : itemViews) {

			viewItem.startFadeInAnimation();

			ImageView removeButton = (ImageView) viewItem.findViewById(R.id.removebutton);
			ImageView editButton = (ImageView) viewItem.findViewById(R.id.editbutton);
			LinearLayout galleryLayout = (LinearLayout) viewItem.findViewById(R.id.gallery_layout);
			TextView lineDetailofStopBox = (TextView) viewItem.findViewById(R.id.linedetail);

			if (lineDetailofStopBox != null)
				lineDetailofStopBox.setVisibility(View.VISIBLE);

			if (galleryLayout != null)
				galleryLayout.setVisibility(View.VISIBLE);

			if (editButton != null)
				editButton.setVisibility(View.INVISIBLE);

			if (removeButton != null)
				removeButton.setVisibility(View.INVISIBLE);

		}

		tableModeChangedToDefault();
	}

	/**
	 * Read once at construction, in pixels; later size or orientation changes are not picked up.
	 */
	private void getDeviceScreenSize() {
		final WindowManager windowsManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowsManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * Sizes scale against a 720-pixel-wide reference, multiplying before the integer division. At
	 * a 1080-pixel width this gives margin 30, line item 450 by 450 and stop item 960 by 450. Two
	 * lines with margins are 2 × (450 + 60) = 1020, which with the table margins on both sides
	 * fills the 1080. Heights also follow the width, so line items stay square.
	 */
	private void arrangeMarginSizesAndItemSizes() {
		tableLayoutMargin = 20 * screenWidth / 720;

		singleLineItemLayoutMargin = 20 * screenWidth / 720;
		lineItemLayoutWidth = 300 * screenWidth / 720;
		lineItemLayoutHeight = 300 * screenWidth / 720;
		stopItemLayoutWidth = 640 * screenWidth / 720;
		stopItemLayoutHeight = 300 * screenWidth / 720;

	}

	private void arrangeTableLayoutSize() {

		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);

		tableLayoutParams.setMargins(tableLayoutMargin, tableLayoutMargin, tableLayoutMargin, tableLayoutMargin);

		tableLayout.setLayoutParams(tableLayoutParams);

	}

	/**
	 * Only called when the last line row has an empty right slot, which the ad pager then takes.
	 * The slot is cleared so later lines start a new row, and the pager advances every 4000 ms.
	 */
	private void showLineAds() {

		System.out.println("Added Line ads");

		viewPagerLineAds = (ViewPager) AdvertisementViewController.getInstance(context).getAdsViewForLine();

		if (viewPagerLineAds != null) {

			LineItemView lineRightItemView = (LineItemView) lineRowLinearLayout.findViewById(R.id.rightitemlayout);
			lineRightItemView.setVisibility(View.VISIBLE);
			lineRightItemView.removeAllViews();
			lineRightItemView.addView(viewPagerLineAds);

			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(lineItemLayoutWidth, lineItemLayoutHeight);
			layoutParams.setMargins(singleLineItemLayoutMargin, singleLineItemLayoutMargin,
					singleLineItemLayoutMargin, singleLineItemLayoutMargin);
			lineRightItemView.setLayoutParams(layoutParams);

			lineRowLinearLayout = null;

			lineSlideRunnable = new SlideRunnable(4000, viewPagerLineAds);
			handler.postDelayed(lineSlideRunnable, 4000);
		}

	}

	/**
	 * The stop ad pager goes in a row of its own at the end of the table, sized like a stop item,
	 * and advances every 5000 ms.
	 */
	private void showStopAds() {

		System.out.println("Added Stop ads");

		viewPagerStopAds = (ViewPager) AdvertisementViewController.getInstance(context).getAdsViewForStop();

		if (viewPagerStopAds != null) {

			TableRow tr = new TableRow(context);
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));

			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(stopItemLayoutWidth, stopItemLayoutHeight);

			layoutParams.setMargins(singleLineItemLayoutMargin, singleLineItemLayoutMargin,
					singleLineItemLayoutMargin, singleLineItemLayoutMargin);

			viewPagerStopAds.setLayoutParams(layoutParams);

			tr.addView(viewPagerStopAds);

			tableLayout.addView(tr);

			stopSlideRunnable = new SlideRunnable(5000, viewPagerStopAds);
			handler.postDelayed(stopSlideRunnable, 5000);

		}

	}

	/**
	 * Re-posts itself after each step, so it runs until its callbacks are removed from the
	 * handler. The page count is read once when the runnable is built.
	 */
	private class SlideRunnable implements Runnable {

		int pageCount;
		int delayMillis;
		int position = 0;
		ViewPager pager;

		public SlideRunnable(int delayMillis, ViewPager pager) {
			pageCount = pager.getAdapter().getCount();
			this.delayMillis = delayMillis;
			this.pager = pager;
		}

		@Override
		public void run() {
			// At or past the last index it steps back one, at index 0 it steps forward one, and
			// any other position is left as is. With two pages the position goes 1, 0, 1 and so
			// on.
			if (position >= pageCount - 1)
				position--;
			else if (position == 0)
				position++;

			pager.setCurrentItem(position, true);

			handler.postDelayed(this, delayMillis);

		}
	}

	/**
	 * Called before each rebuild; a runnable that was never created is null here.
	 */
	public void stopAdvertisementSlideShow() {
		if (handler != null) {
			handler.removeCallbacks(lineSlideRunnable);
			handler.removeCallbacks(stopSlideRunnable);
		}
	}

	/**
	 * Applies the final visibility of the top handler when its fade ends, so it stays hidden after
	 * the fade-out and shows again after the fade-in.
	 */
	private class topHandlerAnimationListener implements Animation.AnimationListener {

		private boolean isDisappearing;

		public topHandlerAnimationListener(boolean isDisappearing) {
			this.isDisappearing = isDisappearing;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isDisappearing) {
				topHandler.setVisibility(View.INVISIBLE);
			} else {
				topHandler.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

}
