/*
 * Builds the detail page for one train line. The constructor inflates the layout and loads the
 * favourites and the train line list from DataHandler. createDetailViews then fills in the title
 * and duration, wires the favourite toggle and starts loading the timetables. showTimeTable runs
 * an AsyncTask that creates the web views and headings on the UI thread, downloads one or two
 * timetable HTML pages in the background, and posts the HTML back into the views.
 * createDetailViews must run after the constructor, and setTextsSize only reaches name and
 * duration once createDetailViews has assigned them.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.DetailActivity;
import com.prilelin.ulasim.istanbul.MainActivity;
import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.TrainLine;
import com.prilelin.ulasim.istanbul.webservice.IettMobilWeb;

import java.util.ArrayList;

public class TrainDetailHandler extends DetailViewHandler {
	private TextView name;
	private TextView backComingTitle, goingTitle;
	private LinearLayout webViewHost;
	private TextView duration;
	private ImageView addFavorButton;
	private ImageView mapButton;
	/**
	 * Loaded once in the constructor; the favourite click listener searches it for the instance
	 * matching train.
	 */
	private ArrayList<TrainLine> trains;
	private DataHandler dataHandler;
	/**
	 * The line being shown; the favourite click listener may replace it with the matching entry
	 * from trains.
	 */
	private TrainLine train;
	private Dialog dialog;
	/**
	 * Shown in onPreExecute and dismissed by a Runnable posted after the timetable views are
	 * added.
	 */
	private ProgressDialog progressDialog;

	public TrainDetailHandler(Context context, TrainLine item) {
		this.context = context;
		dataHandler = new DataHandler(context);
		train = item;
		// Inflated with a null parent, so the layout gets its layout params only when whoever
		// calls getLayout attaches it.
		rootView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.train_detail_page, null);
		favoriteDataItems = dataHandler.getFavoriteDataItems();
		trains = dataHandler.getTrainLineList();
		dialog = new Dialog(context, R.style.CustomDialogTheme);
	}

	@Override
	public void createDetailViews() {
		name = (TextView) rootView.findViewById(R.id.trainname);
		duration = (TextView) rootView.findViewById(R.id.duration);
		webViewHost = (LinearLayout) rootView.findViewById(R.id.train_time_tables);

        name.setText(train.getStartStop()+" - "+train.getEndStop());

        duration.setText(train.getDuration()+ " "+context.getResources().getString(R.string.minute)) ;
        addFavorButton = (ImageView) rootView.findViewById(R.id.addfavouritebutton);

		// Only the favourite case changes the icon; otherwise the image from the layout stays.
		if (train.isFavourite()) {
			addFavorButton.setImageResource(R.drawable.ok);
		}
        addFavorButton.setOnClickListener(addFavorClickListener);
        showTimeTable();
	}

	private View.OnClickListener addFavorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resolves the passed item to the entry in trains with the same id and a
			// case-insensitively equal name, so the favourite flag is read from the freshly loaded
			// list; if several match the last wins, and if none match train is left as it was.
			for (TrainLine trainItem : trains){
				if (train.getId() == trainItem.getId() && train.getName().equalsIgnoreCase(trainItem.getName()))
					train = trainItem;
			}
				
			// Requires context to be a DetailActivity whose data item stack holds at least one
			// item; the top entry is swapped for the resolved train.
			DetailActivity activity = (DetailActivity) context;
			activity.getDataItemStack().pop();
			activity.getDataItemStack().push(train);
			
			// The toggle follows the flag of the resolved instance, and the icon is switched
			// before DataHandler is updated.
			if (!train.isFavourite()) {
				((ImageView) v).setImageResource(R.drawable.ok);
				dataHandler.addToFavorites(train);
			} else {
				((ImageView) v).setImageResource(R.drawable.plus);
				dataHandler.removeFromFavorites(train);
			}

		}
	};

	@Override
	public void setTextsSize() {
		try{
		// The sizes are passed to the base class helper; a NullPointerException, such as one
		// raised before createDetailViews has assigned these views, is logged and ignored.
		setTextSize(name, 40);
		setTextSize(duration, 35);
		}
		catch (NullPointerException e) {
			Log.v("TAG", "Catched");
		}
	}

	@Override
	public ViewGroup getLayout() {
		return rootView;
	}

	private void showTimeTable() {

		// The task's fields carry the created views and the downloaded HTML between onPreExecute,
		// doInBackground and onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			String source,source2;
			WebView webView, webView2;
			TextView textView, textView2;

			@Override
			protected void onPostExecute(Void result) {

				// Line id 1 gets a single page in one web view; any other id gets the order going
				// heading, webView2, back heading, webView.
				if (train.getId() == 1 ) {
					webViewHost.addView(webView);
					// Dismissal is posted to the host's queue so it runs after the views added
					// here are handled.
					webViewHost.post(new Runnable() {
				        public void run() {
				            progressDialog.dismiss();
				        }
				    });
				} 
				else {
					webViewHost.addView(textView);
					webViewHost.addView(webView2);
					webViewHost.addView(textView2);
					webViewHost.addView(webView);
					webViewHost.post(new Runnable() {
				        public void run() {
				            progressDialog.dismiss();
				        }
				    });
				}
				
			}

			@Override
			protected void onPreExecute() {
				// Views are built here because onPreExecute runs on the UI thread, where WebView
				// must be created.
				webView = new WebView(context);
				textView = new TextView(context);
				webView2 = new WebView(context);
				textView2 = new TextView(context);
				
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView2.setBackgroundColor(Color.TRANSPARENT);

				textView.setBackgroundColor(context.getResources().getColor(R.color.black_transparent));
				textView.setTextColor(Color.WHITE);

				textView2.setBackgroundColor(context.getResources().getColor(R.color.black_transparent));
				textView2.setTextColor(Color.WHITE);

				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDefaultTextEncodingName("utf-8");

				webView2.getSettings().setLoadWithOverviewMode(true);
				webView2.getSettings().setBuiltInZoomControls(true);
				webView2.getSettings().setDefaultTextEncodingName("utf-8");

				// webView2 gets 40% of the screen height, e.g. 1000 px gives 400 px; webView has
				// no params set, so it uses the defaults webViewHost supplies on addView.
				webView2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (MainActivity.screenHeight * 0.8f / 2)));

				textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				textView.setText(R.string.goingtitle);

				textView2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				textView2.setText( R.string.backcomingtitle);
				
				// Shown before downloading starts; cancelable, so the user can dismiss it while
				// loading.
				progressDialog = ProgressDialog.show(context,context.getResources().getString(R.string.pleasewait), context.getResources().getString(R.string.infoloading));
				progressDialog.setCancelable(true);
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// This runs off the UI thread, so each loadDataWithBaseURL call is posted to
					// rootView; the Runnable reads source after it has been assigned here.
					if (train.getId() == 1 ) {
						source = IettMobilWeb.getTrainLineTimeTable("http://www.tcdd.gov.tr/upload/Files/ContentFiles/2010/istanbul-banliyosu/istyediist.htm");
						rootView.post(new Runnable() {
					        public void run() {
					        	webView.loadDataWithBaseURL(null, source, "text/html", "utf-8", "about:blank");
					        }
					    });
					} 
					else {
						// The two pages download one after the other; if either throws, nothing is
						// posted, the trace is printed, and onPostExecute still adds the empty
						// views.
						source = IettMobilWeb.getTrainLineTimeTable("http://www.tcdd.gov.tr/upload/Files/ContentFiles/2010/haydarpasa-banliyosu/pendikhpasa.htm");
						source2 = IettMobilWeb.getTrainLineTimeTable("http://www.tcdd.gov.tr/upload/Files/ContentFiles/2010/haydarpasa-banliyosu/hpasapendik.htm");
						rootView.post(new Runnable() {
					        public void run() {
					        	webView.loadDataWithBaseURL(null, source, "text/html", "utf-8", "about:blank");
					        }
					    });
						rootView.post(new Runnable() {
					        public void run() {
					        	webView2.loadDataWithBaseURL(null, source2, "text/html", "utf-8", "about:blank");
					        }
					    });
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

		}.execute();

	}

}
