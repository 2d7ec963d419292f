/*
 * Shows the detail screen for the DataItem passed in the "dataItem" intent extra and lets the user
 * move from one item to related items on the same activity. refreshLayout is the single path for
 * every screen change: it pushes the item onto dataItemStack, picks a DetailViewHandler by the
 * item's runtime type, installs its layout, and rebuilds the bottom banner ad. Item clicks come
 * back through onItemClicked, and back presses pop the stack and rebuild the previous item. The
 * options menu is handled by DialogBoxHandler.
 */
package com.prilelin.ulasim.istanbul;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.FerryLine;
import com.prilelin.ulasim.istanbul.data.TrainLine;
import com.prilelin.ulasim.istanbul.uiworks.controllers.DetailViewHandler;
import com.prilelin.ulasim.istanbul.uiworks.controllers.DetailViewListener;
import com.prilelin.ulasim.istanbul.uiworks.controllers.DialogBoxHandler;
import com.prilelin.ulasim.istanbul.uiworks.controllers.FerryDetailHandler;
import com.prilelin.ulasim.istanbul.uiworks.controllers.LineDetailHandler;
import com.prilelin.ulasim.istanbul.uiworks.controllers.StopDetailHandler;
import com.prilelin.ulasim.istanbul.uiworks.controllers.TrainDetailHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Stack;

public class DetailActivity extends Activity implements DetailViewListener
{
	private Handler handler = new Handler();
	private DetailViewHandler detailViewController;
	private DialogBoxHandler dialogBoxHandler;
	
	private AdView mAdView;
	
	/**
	 * The top of the stack is always the item on screen. Example: with [A, B, C] shown as C, back
	 * pops C and B, and refreshLayout(B) pushes B again, giving [A, B].
	 */
	private Stack<DataItem> dataItemStack = new Stack<DataItem>();
	
	// Report Analytics Data
	@Override
	public void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // The extra must hold a BusLine, BusStop, TrainLine or FerryLine, because refreshLayout
	    // relies on setControllerType having set a controller.
	    DataItem dataItem = (DataItem)getIntent().getSerializableExtra("dataItem");
	    
	    dialogBoxHandler = new DialogBoxHandler(this);
	    // The dialogs are prepared before the first layout so the menu actions can show them at
	    // any time.
	    dialogBoxHandler.initializeHelpCreditsDialog();
	    
	    refreshLayout(dataItem);
	}
	
	
	@Override
	protected void onResume()
	{
		// mAdView is set by refreshLayout in onCreate. Each refresh destroys the one before and
		// replaces it, so pause, resume and destroy reach only the latest AdView.
		mAdView.resume();
		super.onResume();
		System.out.println("onresume detail");
	}
	
	
	@Override
	protected void onPause()
	{
		mAdView.pause();
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy()
	{
		mAdView.destroy();
		super.onDestroy();
	}
	
	//Organize right top button menu actions
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	  switch (item.getItemId()) {
	    case R.id.language:
	    	Log.d("MainActivity", "Language Button Pressed");
	    	dialogBoxHandler.setLanguageContentViewAndShow();
	      return true;
	    case R.id.help:
	    	Log.d("DetailActivity", "Help Button Pressed");
	    	dialogBoxHandler.setHelpContentViewAndShow();
	      return true;
	    case R.id.credits:
	    	Log.d("DetailActivity", "Credits Button Pressed");
	    	dialogBoxHandler.setCreditsContentViewAndShow();
	      return true;
	    default:
	      return super.onOptionsItemSelected(item);
	  }
	}
	
	
	//if focus changed this method is called, we resize title text size to fit text nicely
	//because words and field sizes vary at runtime
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		
		// Guards focus events that arrive before any controller has been created.
		if(detailViewController != null)
		{
			detailViewController.setTextsSize();
		}
	}
	
	
	//Detect dataItem type
	private void setControllerType(DataItem dataItem)
	{
		// A type outside these four leaves detailViewController unchanged, so the previous
		// screen's controller would be reused.
		if(dataItem instanceof BusLine)
		{
			detailViewController = new LineDetailHandler(this, (BusLine)dataItem);
		}
		else if(dataItem instanceof BusStop)
		{
			detailViewController = new StopDetailHandler(this, (BusStop)dataItem);
		}
		else if(dataItem instanceof TrainLine)
		{
			detailViewController = new TrainDetailHandler(this, (TrainLine)dataItem);
		}
		else if(dataItem instanceof FerryLine)
		{
			detailViewController = new FerryDetailHandler(this, (FerryLine)dataItem);
		}
	}
	
	
	//when screen changes to new one
	//when back button pressed to return old one
	private void refreshLayout(DataItem dataItem)
	{
		// Pushed before building so the stack and the shown screen stay in step, which
		// onBackPressed depends on.
		dataItemStack.add(dataItem);
		
		setControllerType(dataItem);
		
		setContentView(detailViewController.getLayout());
		detailViewController.createDetailViews();
		
		
		detailViewController.setHandlerListener(this);//set list item click listener
		
		// Posting defers the text sizing until the current call returns, after the new content
		// view is in place.
		handler.post(new Runnable()//change text sizes
		{
			public void run()
			{
				onWindowFocusChanged(true);
			}
		});
		
		
		
		//Add Ad at the bottom of the layout
		if (mAdView != null)
			mAdView.destroy();
		// A new AdView is built on every refresh, and the previous one is destroyed first. It is
		// only attached to the layout once an ad has loaded.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id_detail));
	    mAdView.setAdSize(AdSize.SMART_BANNER);
		AdRequest.Builder builder = new AdRequest.Builder();
		
	    // The shared last fix from MainActivity is passed to the ad request only when it exists
	    // and is not exactly (0, 0), which is treated as having no fix.
	    if (MainActivity.lastKnownLocation != null && (MainActivity.lastKnownLocation.getLatitude() != 0 || MainActivity.lastKnownLocation.getLongitude() != 0))
	    {
	    	builder.setLocation(MainActivity.lastKnownLocation);
	    }
		AdRequest adRequest = builder.build();

	    mAdView.loadAd(adRequest);
	    
	    mAdView.setAdListener(new AdListener()
		{

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				
				try
				{
					LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					// The banner goes into the detailinfolayout of whichever controller is current
					// when the ad loads. Any exception from this lookup or from addView is
					// ignored, and the screen then shows no banner.
					ViewGroup v = (ViewGroup) detailViewController.getLayout().findViewById(R.id.detailinfolayout);
					v.addView(mAdView, adLayoutParams);
				} 
				catch (Exception e)
				{
				}
				
			}
		});
	}
	
	
	//in onBackPressed method we use datatitemstack to pop previous screen
	@Override
	public void onBackPressed()
	{
		// When only the starting item is left, the default back behaviour finishes the activity.
		if(dataItemStack.size() == 1)
		{
			super.onBackPressed();
		}
		else
		{
			// Both the current and the previous item are popped, because refreshLayout pushes the
			// previous item again.
			dataItemStack.pop();
			DataItem dataItem = dataItemStack.pop();
			refreshLayout(dataItem);
		}
	}



	@Override
	public void onItemClicked(DataItem dataItem)
	{
		// Called by the controller through the listener set in refreshLayout, so each click adds
		// one level to the back stack.
		refreshLayout(dataItem);
	}


	/**
	 * Returns the live stack itself, so changes made by callers affect back navigation.
	 */
	public Stack<DataItem> getDataItemStack()
	{
		return dataItemStack;
	}
	
}
