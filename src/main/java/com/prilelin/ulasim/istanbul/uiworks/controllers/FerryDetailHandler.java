/*
 * Builds the detail page for one ferry line. The constructor inflates the page layout and loads
 * the ferry list and favorite items through DataHandler. createDetailViews then fills in the title
 * and favorite button and fetches the timetable HTML in an AsyncTask, showing a progress bar until
 * the WebView displays the result. The favorite button adds the ferry to the stored favorites or
 * removes it, changing its icon to match.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.FerryLine;
import com.prilelin.ulasim.istanbul.webservice.IettMobilWeb;

import java.util.ArrayList;

public class FerryDetailHandler extends DetailViewHandler
{
	private TextView name;
	private WebView webView;
	private ProgressBar progressBar;
	private DataHandler dataHandler;
	private FerryLine ferry;
	private ArrayList<FerryLine> ferries;
	
	public FerryDetailHandler(Context context, FerryLine item)
	{
		super();
		
		this.context = context;
		dataHandler = new DataHandler(context);
		ferry = item;
		// Kept for the favorite click handler, which looks up the stored instance that matches the
		// given ferry.
		ferries = dataHandler.getFerryList();
		rootView = (ViewGroup)LayoutInflater.from(context)
				.inflate(R.layout.ferry_detail_page, null);
		favoriteDataItems = dataHandler.getFavoriteDataItems();
		progressBar = (ProgressBar)rootView.findViewById(R.id.ferry_progressBar); 
	}
	
	public void createDetailViews()
	{
		name = (TextView)rootView.findViewById(R.id.trainname);
		// Shows "start - end", then on a new line the duration followed by the localized minute
		// string.
		name.setText(ferry.getStartStop() + " - " + ferry.getEndStop()  + "\n" +
				ferry.getDuration() + context.getResources().getString(R.string.minute) );
		
		webView = (WebView) rootView.findViewById(R.id.webview);
		ImageView addFavorButton = (ImageView) rootView.findViewById(R.id.addfavouritebutton);
		// Only a ferry already marked as favorite gets the ok icon here; otherwise the layout's
		// own image stays.
		if (ferry.isFavourite())
		{
			addFavorButton.setImageResource(R.drawable.ok);
		}
		addFavorButton.setOnClickListener(addFavorClickListener);
		
		// onPreExecute and onPostExecute run on the UI thread around the network fetch, which runs
		// in doInBackground, off the UI thread.
		AsyncTask<Void, Void, String> getTimetableTask = new AsyncTask<Void, Void, String>()
		{

			@Override
			protected void onPostExecute(String result) 
			{
				webView.setInitialScale(100);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				// With a null base URL the HTML is shown as given. On a failed fetch, the
				// connection error text is passed through this same call.
				webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", "about:blank");
				webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				webView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void onPreExecute()
			{
				progressBar.setVisibility(View.VISIBLE);
				
			}

			@Override
			protected String doInBackground(Void... params)
			{
				return getTimeTablesource(ferry.getTableUrl());
			}
			
		};
		
		getTimetableTask.execute();

	}
	
	/**
	 * Has nothing to resize on this page.
	 */
	public void setTextsSize()
	{
	}

	public ViewGroup getLayout()
	{
		return rootView;
	}
	
	private String getTimeTablesource(String url)
	{
		String tableSource;
		
		// Any exception from the fetch is replaced with the connection_error string, so
		// onPostExecute always receives text to display.
		try
		{
			tableSource = IettMobilWeb.getFerryLineTimeTable(url);
		}
		catch (Exception e)
		{
			tableSource = context.getResources().getString(R.string.connection_error);
		}
		
		return tableSource;
	}
	
	private View.OnClickListener addFavorClickListener = new View.OnClickListener()
	{
		
		public void onClick(View v) 
		{
			// Replaces ferry with the entry from the stored list that has the same id and a name
			// equal when case is ignored. If several match, the last one wins; if none match,
			// ferry is left as it was.
			for(FerryLine ferryItem : ferries)
			{
				if(ferry.getId() == ferryItem.getId()
						&& ferry.getName().equalsIgnoreCase(
								ferryItem.getName()))
				{
					ferry = ferryItem;
				}
				
			}
			
			// The favorite state is read from the matched entry; the icon and the stored favorites
			// are then changed together, to ok and added, or to plus and removed.
			if(!ferry.isFavourite())
			{
				ImageView img = (ImageView)v;
				img.setImageResource(R.drawable.ok);
				dataHandler.addToFavorites(ferry);
			}
			else
			{
				ImageView img = (ImageView)v;
				img.setImageResource(R.drawable.plus);
				dataHandler.removeFromFavorites(ferry);
			}

		}
	};
}
