/*
 * Runs the main screen of a transit app. On create it finds its views, sizes the top drawer from
 * the screen height and loads saved favorites into the table through a background task. On a first
 * run it starts InitializerService, shows a splash animation and waits for the INITIALIZED
 * broadcast before it loads. The search list opens on categories, and a tapped category swaps in
 * an item adapter that the search box filters. The back key unwinds long-press mode first, then
 * the item list, then the drawer. Favorite changes from the table and the top handler update
 * DataHandler and the table controller together.
 */
package com.prilelin.ulasim.istanbul;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.prilelin.ulasim.istanbul.advertisement.AdvertisementViewController;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.uiworks.adapter.BusStopItemAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.CategoryAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.GeneralItemAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.ItemAdapter;
import com.prilelin.ulasim.istanbul.uiworks.controllers.DialogBoxHandler;
import com.prilelin.ulasim.istanbul.uiworks.controllers.TableViewController;
import com.prilelin.ulasim.istanbul.uiworks.slidingdrawers.SlidingDrawerHandle;
import com.prilelin.ulasim.istanbul.uiworks.slidingdrawers.SlidingDrawerHandleListener;
import com.prilelin.ulasim.istanbul.uiworks.slidingdrawers.TopHandlerListener;
import com.prilelin.ulasim.istanbul.uiworks.views.TableControllerListener;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragController;
import com.prilelin.ulasim.istanbul.uiworks.views.dragdrop.DragLayer;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Serves as the single callback target for the table controller, the item adapters' top handler,
 * the sliding drawer and GPSService, so every user action on favorites comes back through methods
 * of this class.
 */
public class MainActivity extends Activity implements TableControllerListener, TopHandlerListener, SlidingDrawerHandleListener,
        GPSServiceListener {


    private TableViewController controller;
    private TableLayout tableLayout;
    private RelativeLayout rootLayout;
    private DragController dragController;
    private DragLayer dragLayer;
    private RelativeLayout topHandle;
    private RelativeLayout topDrawer;
    /**
     * Set by onEditButtonClickActionPerformed and read by changeColorOfAFavorite; it starts null,
     * so a color change must follow an edit click.
     */
    private DataItem editingDataItem = null;
    private SlidingDrawerHandle slidingDrawer;
    private boolean isSliderOpen = false;
    private RelativeLayout splashLayout;
    private ImageView loadingAnimImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Adapter currently shown for an opened category or for nearby stops; the search watcher
     * filters it, and back resets it to null when the categories return.
     */
    private ItemAdapter openedItemAdapter;
    private DataItem topHandlerOnClickedItem;
    private ScrollView scrollView;
    private LocationManager locationManager = null;
    private GPSService gpsService;
    private BroadcastReceiver broadcastReceiver = null;
    private EditText searchText;
    private ListView searchListView;
    private Animation helpAnimation;
    private LinearLayout searchLayout;

    private DataHandler dataHandler;
    private RelativeLayout contentLayout;
    private DialogBoxHandler dialogBoxHandler;
    /**
     * Key in the "xmlFile" preferences; onResume refreshes the table when it is true and then
     * removes it, so each setting causes one refresh.
     */
    public static final String FAVORITESUPDATED = "favoritesChanged";

    private AdView mAdView;

    /**
     * Filled in onCreate from the network provider and can be null when that provider has no fix.
     */
    public static Location lastKnownLocation;


    /**
     * Filled by getDeviceScreenSize in pixels; setDrawerParams and showPopup size their views from
     * these values.
     */
    public static float screenWidth;
    public static float screenHeight;

    /**
     * Both keys live in "xmlFile"; ISFIRSTTIME defaults to true, and ISFIRSTTIMERUNNING defaults
     * to false, which means no initialization is in progress.
     */
    public static final String ISFIRSTTIME = "firstTime_DbVersion4";
    public static final String ISFIRSTTIMERUNNING = "isFirstTimeInitializing";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before anything can call getDataFromDatabase, which reads from it on the worker
        // thread.
        dataHandler = new DataHandler(this);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(searchTextWatcher);
        slidingDrawer = (SlidingDrawerHandle) findViewById(R.id.tophandlerview);
        topDrawer = (RelativeLayout) findViewById(R.id.topdrawer);
        topHandle = (RelativeLayout) findViewById(R.id.tophandle);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tableLayout = (TableLayout) findViewById(R.id.tableview);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        searchListView = (ListView) findViewById(R.id.mainlist);
        rootLayout = (RelativeLayout) findViewById(R.id.tablebackground);
        splashLayout = (RelativeLayout) findViewById(R.id.splashscreen);
        loadingAnimImage = (ImageView) findViewById(R.id.loadinganimimage);
        loadingAnimImage.setBackgroundResource(R.anim.loading);
        // The cast holds only while R.anim.loading is a frame animation, since getBackground
        // returns whatever drawable that resource builds.
        loadingAnimation = (AnimationDrawable) loadingAnimImage.getBackground();

        helpAnimation = AnimationUtils.loadAnimation(this, R.anim.movehelparrrow);

        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);

        dialogBoxHandler = new DialogBoxHandler(this);
        dialogBoxHandler.initializeColorChoiceGridViewDialog();
        dialogBoxHandler.initializeHelpCreditsDialog();

        // The search box stays hidden while the categories show and appears only once a category
        // or a nearby-stop list opens.
        searchLayout.setVisibility(View.GONE);


        searchListView.setAdapter(new CategoryAdapter(getApplicationContext()));
        searchListView.setOnItemClickListener(listItemClickListener);

        // Needs topDrawer, topHandle and contentLayout from the finds above, because it rewrites
        // their layout params.
        setDrawerParams();

        dragController = new DragController(this);
        // The drag layer gets its controller before TableViewController receives both, so drags
        // from the table have somewhere to go.
        dragLayer.setDragController(dragController);

        controller = new TableViewController(this, scrollView, tableLayout, topHandle, dragController, dragLayer);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsService = new GPSService(this, locationManager);


        final SharedPreferences prefs = getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
        final boolean firstTime = prefs.getBoolean(ISFIRSTTIME, true);
        // First-run path: the table stays empty until the broadcast arrives and
        // getDataFromDatabase runs.
        if (firstTime) {
            boolean isFirstTimeRunning = prefs.getBoolean(ISFIRSTTIMERUNNING, false);
            // When the in-progress flag is already true, the service is not started again and help
            // is not shown, but splash and receiver are still set up.
            if (!isFirstTimeRunning) {
                final Intent intent = new Intent(this, InitializerService.class);
                getApplicationContext().startService(intent);

                Log.d("MainActivity", "First time running");
                dialogBoxHandler.setHelpContentViewAndShow();
            }

            startSplashScreen();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.prilelin.ulasim.istanbul.INITIALIZED");

            // AsyncTask.execute must be called on the main thread, so the load is routed through
            // runOnUiThread.
            this.broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(this.getClass().getName(), "Received intent initialized " + intent);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromDatabase();
                        }
                    });

                }
            };

            // Stays registered until onDestroy, so a second INITIALIZED broadcast would start
            // another load.
            this.registerReceiver(broadcastReceiver, intentFilter);
        } else {
            // Later runs skip the service and load straight away.
            getDataFromDatabase();
        }

        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        System.out.println(lastKnownLocation);
        mAdView = (AdView) findViewById(R.id.adView_main);


        AdRequest.Builder builder = new AdRequest.Builder();
        // A location is attached only when it is non-null and not exactly (0.0, 0.0); for example
        // (41.0, 0.0) is kept and (0.0, 0.0) is skipped.
        if (lastKnownLocation != null && (lastKnownLocation.getLatitude() != 0.0 || lastKnownLocation.getLongitude() != 0.0)) {
            builder.setLocation(lastKnownLocation);
        }

        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);

        // The view is made visible only once an ad has actually loaded.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }


        });


    }

    @Override
    protected void onPause() {
        // The ad pauses before the superclass call and resumes in onResume before the superclass
        // call there.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        final SharedPreferences prefs = getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
        if (prefs.getBoolean(FAVORITESUPDATED, false)) {
            // The table is rebuilt and its views are re-marked as focused before the flag is
            // cleared.
            controller.refreshViews();
            controller.onWindowFocusChangedSetTrueofAllViews();
            prefs.edit().remove(FAVORITESUPDATED).commit();
        }

        mAdView.resume();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.layout.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only on the first-run path; any exception from unregistering is
        // ignored, so the rest of the teardown still runs.
        if (this.broadcastReceiver != null) {
            try {
                this.unregisterReceiver(this.broadcastReceiver);
            } catch (Exception ignored) {

            }
        }
        gpsService.deactivateLocationProviders();
        mAdView.destroy();
        super.onDestroy();
        // The slide show stops after super.onDestroy, so the controller must tolerate being called
        // on a destroyed activity.
        controller.stopAdvertisementSlideShow();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // The help and credits items open their dialogs and consume the event; any other item goes
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.help:
                Log.d("MainActivity", "Help Button Pressed");
                dialogBoxHandler.setHelpContentViewAndShow();
                return true;

            case R.id.credits:
                Log.d("MainActivity", "Credits Button Pressed");
                dialogBoxHandler.setCreditsContentViewAndShow();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The start is posted to the scroll view's queue, so it runs after the current pass rather
     * than inside onCreate or onPreExecute, where a frame animation may not yet be attached.
     */
    private void startSplashScreen() {

        scrollView.post(new Runnable() {
            public void run() {
                loadingAnimImage.setVisibility(View.VISIBLE);
                loadingAnimation.start();
            }
        });
    }

    private void destroySplashScreen() {
        scrollView.post(new Runnable() {
            public void run() {
                splashLayout.setVisibility(View.GONE);
                loadingAnimImage.clearAnimation();

                // After the splash is gone, an empty favorites list prompts the stop-selection
                // popup anchored under the sliding drawer.
                if (!isSliderOpen && dataHandler.getFavoriteDataItems().size() == 0) {
                    showPopup(slidingDrawer);
                }
            }
        });

    }

    /**
     * Decides by the adapter currently set: rows of the category list open that category, and rows
     * of any item list open the detail screen.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> av, View v, int position, long id) {

            if (searchListView.getAdapter() instanceof CategoryAdapter) {
                openCategory(position);
            } else if (searchListView.getAdapter() instanceof ItemAdapter) {
                onItemClickActionPerformed((DataItem) searchListView.getAdapter().getItem(position));
            }
        }

        // Positions map to bus lines (0), bus stops (1), nearby stops by GPS (2), ferries (3) and
        // trains (4); any other position leaves itemAdapter null and changes nothing. The lines
        // are copied into ArrayList<DataItem> so GeneralItemAdapter gets a list of the base type.
        private void openCategory(int itemPosition) {
            ItemAdapter itemAdapter = null;
            if (itemPosition == 0) {
                ArrayList<DataItem> busArray = new ArrayList<>();
                busArray.addAll(dataHandler.getBusLines());
                itemAdapter = new GeneralItemAdapter(busArray, getApplicationContext());
            } else if (itemPosition == 1) {
                itemAdapter = new BusStopItemAdapter(dataHandler.getBusStops(), getApplicationContext());
            } else if (itemPosition == 2) {
                // No adapter is built here; the list changes only when GPSService reports back
                // through nearbyBusStopsDetected.
                gpsService.setGPSServiceListener(MainActivity.this);
                gpsService.setAllBusStops(dataHandler.getBusStops());
                gpsService.activateLocationProviders();

            } else if (itemPosition == 3) {
                ArrayList<DataItem> ferryArray = new ArrayList<>();
                ferryArray.addAll(dataHandler.getFerryList());
                itemAdapter = new GeneralItemAdapter(ferryArray, getApplicationContext());
            } else if (itemPosition == 4) {
                ArrayList<DataItem> trainArray = new ArrayList<>();
                trainArray.addAll(dataHandler.getTrainLineList());
                itemAdapter = new GeneralItemAdapter(trainArray, getApplicationContext());
            }
            // The listener is attached so that add and remove actions in the new list reach
            // dataItemAddedToFavoritesInTopHandler and dataItemRemovedFromFavoritesInTopHandler;
            // focus and the soft keyboard go to the search box.
            if (itemAdapter != null) {
                searchLayout.setVisibility(View.VISIBLE);
                searchListView.setAdapter(itemAdapter);
                openedItemAdapter = itemAdapter;
                itemAdapter.setTopHandlerListener(MainActivity.this);

                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            }

        }

    };

    /**
     * The color is set on the item, its table view is redrawn and only then is it saved.
     */
    public void changeColorOfAFavorite(int colorChoice) {
        this.editingDataItem.setFavoriteColorChoise(colorChoice);
        this.controller.refreshViewOfEditingDataItem(editingDataItem);
        this.dataHandler.save(editingDataItem);

    }

    /**
     * The data store changes first and the table second, so DataHandler and the table hold the
     * same favorites; every view is then re-marked as focused.
     */
    private void performDataItemOperationOnFavoriteList(DataItem dataItem, boolean isAddingToFavorite) {
        if (isAddingToFavorite) {
            dataHandler.addToFavorites(dataItem);
            controller.addViewofDataItem(dataItem);
        } else {
            dataHandler.removeFromFavorites(dataItem);
            controller.removeViewOfDataItem(dataItem);
        }
        controller.onWindowFocusChangedSetTrueofAllViews();
    }

    @Override
    public void onItemClickActionPerformed(DataItem dataItem) {
        Log.d("Activity", "Start new Activity");

        Intent intent = new Intent(this, DetailActivity.class);
        // putExtra with an object compiles only for a Serializable or Parcelable type, so DataItem
        // must stay one of those for the detail screen to receive it.
        intent.putExtra("dataItem", dataItem);

        if (topHandlerOnClickedItem != null) {
            topHandlerOnClickedItem = null;
        }

        System.out.println("naber");

        startActivity(intent);
    }

    @Override
    public void onRemoveButtonClickActionPerformed(DataItem dataItem) {
        performDataItemOperationOnFavoriteList(dataItem, false);
    }

    @Override
    public void onDropActionPerformed(DataItem draggedItem, DataItem onDroppedItem) {
        this.dataHandler.save(draggedItem);
        this.dataHandler.save(onDroppedItem);

    }

    @Override
    public void onEditButtonClickActionPerformed(DataItem dataItem) {
        // The dialog's color choice comes back later through changeColorOfAFavorite, which reads
        // this field.
        editingDataItem = dataItem;
        dialogBoxHandler.setColorChoiceContentViewAndShow();
    }


    /**
     * With a screen height of 1280 px the drawer is 1024 px, the handle is (int)(1024 / 7) = 146
     * px and the content is 1024 − 146 = 878 px.
     */
    public void setDrawerParams() {
        getDeviceScreenSize();
        RelativeLayout.LayoutParams topDrawerParams = (RelativeLayout.LayoutParams) topDrawer.getLayoutParams();
        RelativeLayout.LayoutParams topHandleParams = (RelativeLayout.LayoutParams) topHandle.getLayoutParams();
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        float fracScreenH = (MainActivity.screenHeight * 80) / 100;
        topDrawerParams.height = (int) fracScreenH;
        topHandleParams.height = (int) (fracScreenH / 7);
        contentParams.height = topDrawerParams.height - topHandleParams.height;

        topDrawer.setLayoutParams(topDrawerParams);
        topHandle.setLayoutParams(topHandleParams);
        contentLayout.setLayoutParams(contentParams);
    }

    @Override
    public void onBackPressed() {
        // Clearing the text fires the watcher, so an open item list is refiltered with an empty
        // query before any branch below runs.
        searchText.setText("");
        if (controller.isLongPressed()) {
            controller.onBackPressed();
        } else if (slidingDrawer.isOpen() || this.isSliderOpen) {
            // With the categories showing, back closes the drawer; with an item or nearby list
            // showing, it stops GPS, hides the search box and returns to the categories.
            if (searchListView.getAdapter() instanceof CategoryAdapter) {
                this.isSliderOpen = false;
                slidingDrawer.closeSlider();
            } else {
                gpsService.deactivateLocationProviders();
                searchLayout.setVisibility(View.GONE);
                openedItemAdapter = null;
                searchListView.setAdapter(new CategoryAdapter(getApplicationContext()));
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dataItemAddedToFavoritesInTopHandler(DataItem dataItem) {
        performDataItemOperationOnFavoriteList(dataItem, true);
    }

    @Override
    public void dataItemRemovedFromFavoritesInTopHandler(DataItem dataItem) {
        performDataItemOperationOnFavoriteList(dataItem, false);
    }

    /**
     * Must be called on the main thread, because AsyncTask.execute requires it; the receiver path
     * keeps this rule through runOnUiThread.
     */
    public void getDataFromDatabase() {

        InitDatabaseTask task = new InitDatabaseTask();
        task.execute();

    }

    /**
     * The splash starts on the UI thread, data loads on a worker thread, and the table is filled
     * and the splash removed back on the UI thread, in that order.
     */
    private class InitDatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startSplashScreen();
        }

        @Override
        protected Void doInBackground(Void... params) {
            dataHandler.initializeToMemory();
            // The first call fetches the ad list, so the table never fetches on the UI thread.
            AdvertisementViewController.getInstance(MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs only after initializeToMemory has returned, so the favorites read here come
            // from the loaded data.
            ArrayList<DataItem> favs = dataHandler.getFavoriteDataItems();
            controller.setFavoriteDataItems(favs);
            controller.refreshViews();
            controller.onWindowFocusChangedSetTrueofAllViews();
            destroySplashScreen();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        // Location updates stop whenever the screen leaves view, in addition to the stops on back
        // and on destroy.
        gpsService.deactivateLocationProviders();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

    }

    private void getDeviceScreenSize() {
        WindowManager windowsManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowsManager.getDefaultDisplay();
        // These are the deprecated whole-display sizes in pixels, stored as floats for the
        // fraction arithmetic in setDrawerParams.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @Override
    public void slidingDrawerClosingAnimationOnEnd() {
    }

    @Override
    public void cancelDragDropAction() {
        // Only an active long-press mode is cancelled; otherwise a cancelled drag does nothing
        // here.
        if (controller.isLongPressed()) {
            controller.cancelLongPressMode();
        }
    }

    private void showPopup(View v) {
        if (!isSliderOpen) {
            // The width is half the screen, for example 360 px on a 720 px wide display, and the
            // height is a fixed 500 px.
            int popupWidth = (int) (screenWidth / 2);
            int popupHeight = 500;

            // Inflate the stop selection popup layout
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.pop_up_stop_selection, null);

            layout.findViewById(R.id.content);

            // Creating the PopupWindow
            final PopupWindow popup = new PopupWindow(this);
            popup.setContentView(layout);
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            // Focusable together with a non-null background lets a touch outside or the back key
            // dismiss the popup.
            popup.setFocusable(true);

            // Empty background so that the popup can be closed easily
            popup.setBackgroundDrawable(new BitmapDrawable());

            // Show the popup below the given view
            scrollView.post(new Runnable() {
                public void run() {
                    // Showing is posted so that it happens after the anchor view has been laid out
                    // and attached.
                    popup.showAsDropDown(v);
                }
            });
        }


    }

    @Override
    public void nearbyBusStopsDetected(ArrayList<BusStop> nearbyBusStops) {
        // An empty result only shows a toast and leaves the category list in place; otherwise the
        // stops show like an opened category.
        if (nearbyBusStops.size() == 0) {
            String toastString = getResources().getString(R.string.nonearbystoptoastmessage);
            Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();


        } else {
            searchLayout.setVisibility(View.VISIBLE);
            openedItemAdapter = new BusStopItemAdapter(nearbyBusStops, getApplicationContext());
            searchListView.setAdapter(openedItemAdapter);
            openedItemAdapter.setTopHandlerListener(MainActivity.this);

        }

    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        // Holds the last text passed to the filter.
        Editable query;

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering applies only to an opened item list; with the categories showing, typing
            // has no effect. The adapter is set again after filter, which runs its work off the UI
            // thread, so the list view rebinds to it.
            if (!(searchListView.getAdapter() instanceof CategoryAdapter)) {
                if (openedItemAdapter != null) {
                    query = searchText.getText();
                    openedItemAdapter.getFilter().filter(query);
                    searchListView.setAdapter(openedItemAdapter);
                }
            }

        }
    };
}
