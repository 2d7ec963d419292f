/*
 * Builds the detail screen for one bus line. The constructor loads the line's stops in both
 * directions through DataHandler, tags each stop with a direction code and inflates one of two
 * layouts: a two-tab pager, or a single list when one direction is empty. createDetailViews must
 * run after construction, because it finds views in that inflated root and wires the pager, tab
 * titles, map button and favourite button. Tapping a stop in the single-direction list calls
 * loadStopTimeTable, which fetches a timetable address off the main thread and shows it in a
 * WebView inside a dialog.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.DetailActivity;
import com.prilelin.ulasim.istanbul.MapsActivity;
import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusLineInfo;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.uiworks.adapter.StopDetailListAdapter;
import com.prilelin.ulasim.istanbul.uiworks.views.SwipeyPagerAdapter;

import java.util.ArrayList;

public class LineDetailHandler extends DetailViewHandler {

	private TextView backcomingTitle;
	private TextView goingTitle;
	private TextView oneDirectionTitle;
	private TextView itemName;
	private ImageView mapButton;
	private ListView goingListView;
	private ListView returnListView;
	private ListView stopListView;
	private BusLine line;
	private DataHandler dataHandler;
	private ArrayList<BusLine> busLineList;
	/**
	 * Filled in the constructor, which tags each stop here with direction "G" and each stop in
	 * returnList with "D"; doInBackground later sends that code with the stop name.
	 */
	public ArrayList<BusStop> goingList;
	public ArrayList<BusStop> returnList;
	ViewPager pager;
	/**
	 * True when either direction has no stops. The single-list layout is then used and pager,
	 * goingTitle and backcomingTitle stay null, so code that touches them must check this flag
	 * first.
	 */
	boolean isAlone = false;
	/******************** List Item Click Listeners ********************/

	private OnClickListener mapClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("on Map Button clicked");
			Intent mapIntent = new Intent(context, MapsActivity.class);
			mapIntent.putExtra("lineCode", line.getName());
			mapIntent.putExtra("lineId", line.getId());
			context.startActivity(mapIntent);

		}
	};
	private OnClickListener addFavorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replaces line with the matching entry from busLineList, matched on equal id and
			// case-insensitive name, so the favourite flag read below comes from the loaded list.
			// With no match, line stays as it is; with several matches, the last one wins.
			for (BusLine lineItem : busLineList) {
				if (lineItem.getId() == line.getId()
						&& lineItem.getName().equalsIgnoreCase(line.getName())) {
					line = lineItem;
				}
			}
			// Assumes the context is a DetailActivity. The top of its item stack is replaced by
			// the resolved line, so the stack holds the same object whose favourite state changes.
			DetailActivity activity = (DetailActivity) context;
			activity.getDataItemStack().pop();
			activity.getDataItemStack().push(line);
			// Toggles the state: an unfavoured line gets the ok icon and is added, and a favoured
			// one gets the plus icon and is removed.
			if (!line.isFavourite()) {
				((ImageView) v).setImageResource(R.drawable.ok);
				dataHandler.addToFavorites(line);
			} else {
				((ImageView) v).setImageResource(R.drawable.plus);
				dataHandler.removeFromFavorites(line);
			}

		}
	};

	/******************** /List Item Click Listeners ********************/
	public LineDetailHandler(Context context, BusLine dataItem) {
		this.context = context;
		dataHandler = new DataHandler(context);
		this.line = dataItem;
		// Fills the inherited favoriteDataItems list; busLineList is kept for the favourite
		// button's lookup.
		favoriteDataItems = dataHandler.getFavoriteDataItems();
		busLineList = dataHandler.getBusLines();
		BusLineInfo info = dataHandler.getBusStopList(line);
		goingList = info.getDepartureDirectionStops();
		returnList = info.getReturnDirectionStops();

		for (BusStop stop : goingList) {
			stop.setDirection("G");

		}
		for (BusStop stop : returnList) {
			stop.setDirection("D");

		}
		
		
		// Example: a line with 20 outbound stops and 0 return stops sets isAlone and inflates the
		// one-direction layout; the pager layout loads only when both lists are non-empty.
		// createDetailViews branches on the same flag and looks up different view ids in each
		// case, so the two must stay in step.
		if(goingList.size() ==0 || returnList.size()==0){
			isAlone= true;
			rootView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.line_detail_page_one_direction, null);
			
		}else {
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.line_detail_page, null);
		}
	}

	@Override
	public void setTextsSize() {

	}

	@Override
	public void createDetailViews() {
		
		if(!isAlone){
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// Page 0 is the going direction and page 1 the return direction, as both the tab listener
		// and the page listener assume.
		pager.setAdapter(new SwipeyPagerAdapter(this));
		// The transformer uses the View scale, alpha and translation setters, which need API 11,
		// so older devices keep the default slide.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
		}
		goingTitle = (TextView) rootView.findViewById(R.id.goingtitle);
		backcomingTitle = (TextView) rootView.findViewById(R.id.backcomingtitle);
		// Highlights the going tab to match the pager's initial page 0.
		goingTitle.setSelected(true);
		
		goingTitle.setOnClickListener(onTabClickedListener);
		backcomingTitle.setOnClickListener(onTabClickedListener);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step with swipes: page 0 selects the going title, and
				// any other page selects the return title.
				if(position == 0){
					goingTitle.setSelected(true);
					backcomingTitle.setSelected(false);
				}else {
					goingTitle.setSelected(false);
					backcomingTitle.setSelected(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		}else {
			oneDirectionTitle = (TextView) rootView.findViewById(R.id.onedirectiontitle);
			stopListView = (ListView) rootView.findViewById(R.id.goinglist);
			// Shows whichever direction has stops; if both were empty, the first branch binds the
			// empty goingList.
			if(returnList.size()== 0){
				stopListView.setAdapter(new StopDetailListAdapter(goingList, context,isAlone));
				stopListView.setOnItemClickListener(onStopItemClicked);	
			}else if (goingList.size()== 0) {
				stopListView.setAdapter(new StopDetailListAdapter(returnList, context, isAlone));
				stopListView.setOnItemClickListener(onStopItemClicked);	
				
			}
		}
		itemName = (TextView) rootView.findViewById(R.id.linename);
		// Header text is the name, the start and end stops, then on a new line the duration
		// followed by the localized word for minute.
		itemName.setText(line.getName() + " " + line.getStartStop()
				+ " - " + line.getEndStop()+" \n" + line.getDuration() +" "+  context.getResources().getString(R.string.minute) );
		mapButton = (ImageView) rootView.findViewById(R.id.mapbutton);
		mapButton.setOnClickListener(mapClickListener);
		ImageView addFavorButton = (ImageView) rootView.findViewById(R.id.addfavouritebutton);
		// Only the favourite case sets the ok icon; otherwise the layout's own image stays.
		if (line.isFavourite()) {
			addFavorButton.setImageResource(R.drawable.ok);
		}
		addFavorButton.setOnClickListener(addFavorClickListener);
		
		
		if(!isAlone){
			goingTitle.setText(R.string.goingtitle);
			backcomingTitle.setText(R.string.backcomingtitle);	
		}else {
			oneDirectionTitle.setText(R.string.onedirectiontitle);
			
		}

	}
private OnItemClickListener onStopItemClicked =new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the list position along with the stop; position 0 makes doInBackground send
			// an empty stop name and direction.
			loadStopTimeTable(position,(BusStop)parent.getItemAtPosition(position));
			
		}
	};
	@Override
	public ViewGroup getLayout() {

		return rootView;
	}


	
	public void loadStopTimeTable(final int position,final BusStop stop) {

		// Runs in three steps: onPreExecute shows a cancellable loading dialog, doInBackground
		// asks DataHandler for a page address, and onPostExecute loads that address in a WebView
		// that replaces the dialog's text. Cancelling the dialog cancels the task. A failure to
		// show the dialog also cancels it, so onPostExecute then does nothing.
		new AsyncTask<Void, Void, String>() {
			WebView webView;
			Dialog dialog;

			@Override
			protected void onPreExecute() {

				try {
					dialog = new Dialog(context, R.style.CustomDialogTheme);
					TextView text = new TextView(context);
					text.setGravity(Gravity.CENTER);
					text.setText(context.getResources().getString(R.string.loading));
					dialog.setCancelable(true);
					dialog.setContentView(text);
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
							
						}
					});
					dialog.show();
				} catch (Exception e) {
					cancel(true);
				}

			}

			@Override
			protected String doInBackground(Void... params) {
				String stopName = "",direction="";
				// For the first row, no stop name or direction is sent, so the request carries
				// only the line name.
				if(position !=0){
					stopName = stop.getDescription();
					direction = stop.getDirection();
				}
				return dataHandler.getBusStopHours(line.getName(),stopName,direction );
			
			}

			@Override
			protected void onPostExecute(String page) {
				try {
					// Skips everything when the loading dialog was cancelled or could not be
					// shown.
					if (!isCancelled()) {
						webView = new WebView(context);
						webView.getSettings().setLoadWithOverviewMode(true);
						webView.getSettings().setBuiltInZoomControls(true);
						webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
						// A second progress dialog covers the page load. Cancelling it also closes
						// the outer dialog, and onPageFinished dismisses it once the page is done.
						final ProgressDialog progressDialog = ProgressDialog.show(
								context,context.getResources().getString(R.string.loading),context.getResources().getString(R.string.pleasewait));
						progressDialog.setCancelable(true);
						progressDialog.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								dialog.dismiss();
							
							}
						});
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								// Keeps followed links inside this WebView instead of handing them
								// to another app.
								view.loadUrl(url);
								return true;
							}

							public void onPageFinished(WebView view, String url) {

								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
							// A load error closes the outer dialog that holds the WebView.
							public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
								dialog.dismiss();
							    }
						});

						webView.loadUrl(page);
						// Swaps the loading text for the WebView in the same dialog already on
						// screen.
						dialog.setContentView(webView);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();

	}

	

	
	/**
	 * Attached only in pager mode. Tapping a title scrolls with animation to page 0 or 1, and
	 * onPageSelected then updates the highlights.
	 */
	private OnClickListener onTabClickedListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			if(id==R.id.goingtitle){
				pager.setCurrentItem(0,true);
			}else if(id == R.id.backcomingtitle){
				pager.setCurrentItem(1,true);
			}
			
		}
	};
	
	 @SuppressLint("NewApi")
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		  private float MIN_SCALE = 0.85f;
		  private float MIN_ALPHA = 0.5f;

		  /**
		   * position is the page's offset from the centre in page widths: 0 is centred, -1 is one
		   * page to the left and 1 is one page to the right.
		   */
		  public void transformPage(View view, float position) {
		    int pageWidth = view.getWidth();
		    int pageHeight = view.getHeight();

		    if (position < -1) { // [-Infinity,-1)
		      // This page is way off-screen to the left.
		      view.setAlpha(0);

		    } else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
		      // Modify the default slide transition to shrink the page as well
		      float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
		      // Example: at position 0.5, scaleFactor is max(0.85, 0.5) = 0.85. A page 1000 px
		      // wide and 800 px tall gets horzMargin 75 and vertMargin 60, so its translation is
		      // -75 + 30 = -45 px, and its alpha is 0.5 + 0 = 0.5. A centred page keeps scale 1
		      // and alpha 1.
		      float vertMargin = pageHeight * (1 - scaleFactor) / 2;
		      float horzMargin = pageWidth * (1 - scaleFactor) / 2;
		      if (position < 0) {
		        view.setTranslationX(horzMargin - vertMargin / 2);
		      } else {
		        view.setTranslationX(-horzMargin + vertMargin / 2);
		      }

		      // Scale the page down (between MIN_SCALE and 1)
		      view.setScaleX(scaleFactor);
		      view.setScaleY(scaleFactor);

		      // Fade the page relative to its size.
		      view.setAlpha(MIN_ALPHA +
		          (scaleFactor - MIN_SCALE) /
		          (1 - MIN_SCALE) * (1 - MIN_ALPHA));

		    } else { // (1,+Infinity]
		      // This page is way off-screen to the right.
		      view.setAlpha(0);
		    }
		  }
		}
	

}
