/*
 * Builds and shows the app's dialogs: one full-screen dialog that is reused for the help, credits
 * and language pages, and one color-picker dialog. Each initialize method must run before the show
 * methods that use the views and dialogs it sets up. A color pick hands MainActivity the chosen
 * grid value plus one and then closes the picker.
 */
package com.prilelin.ulasim.istanbul.uiworks.controllers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.prilelin.ulasim.istanbul.MainActivity;
import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.uiworks.adapter.ColorChoiseGridViewAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.HelpPagerAdapter;
import com.prilelin.ulasim.istanbul.utils.CirclePageIndicator;

import java.util.ArrayList;

public class DialogBoxHandler
{
	private ViewPager helpViewPager;
	private Button skipHelp;
	private View creditsViewLinearLayout;
	private View helpViewLinearLayout;
	private View languageViewLinearLayout;
	private View colorChoiceGridViewLinearLayout;
	private Dialog menuItemsDialogScreen;
	private Dialog colorChoiceDialogScreen;
	/**
	 * Holds -1 until a color cell is clicked.
	 */
	private int userColorChoice = -1;
	/**
	 * Filled with the values 0 to 35 by initializeColorChoiceGridViewDialog; each further call
	 * appends another 36.
	 */
	private ArrayList<Integer> colorList = new ArrayList<Integer>();
	private Context context;
	
	public DialogBoxHandler(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Inflates the help, credits and language layouts once. The show methods later swap them into
	 * menuItemsDialogScreen with setContentView.
	 */
	public void initializeHelpCreditsDialog() {

		//DialogScreen
		menuItemsDialogScreen = new Dialog(context, R.style.full_screen_dialog);
		helpViewLinearLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.help, null);

		creditsViewLinearLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.credits, null);
		languageViewLinearLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.languagechoise, null);

		// Get the ViewPager; its PagerAdapter is set when the help is shown
		helpViewPager = (ViewPager) helpViewLinearLayout
				.findViewById(R.id.help_pager);

		skipHelp = (Button) helpViewLinearLayout.findViewById(R.id.skiphelp);

		skipHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skip closes the shared dialog, whichever page it currently holds.
				menuItemsDialogScreen.dismiss();
			}
		});

		// Click listener to open the credits web page 
		View creditsHolder = creditsViewLinearLayout.findViewById(R.id.credits_holder);
		creditsHolder.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				String url = "http://maker.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Starting an activity from a Context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK, so the browser intent works either way.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse(url));
				context.startActivity(i);
			}
		});
	}
	
	/**
	 * Fills the color list, inflates the grid layout, binds the adapter and wires the click
	 * handler that reports the pick.
	 */
	public void initializeColorChoiceGridViewDialog() {

		//DialogScreen
		colorChoiceDialogScreen = new Dialog(context, R.style.CustomDialogTheme);
		
		//COLORGRIDVIEW
		for(int i = 0; i < 36; ++i)
			colorList.add(i);

		colorChoiceGridViewLinearLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.colorchoicegridview, null);

		GridView colorGridView = (GridView) colorChoiceGridViewLinearLayout
				.findViewById(R.id.gridview);


		final ColorChoiseGridViewAdapter colorChoiseGridViewAdapter = 
				new ColorChoiseGridViewAdapter(context, colorList);
	
		colorGridView.setAdapter(colorChoiseGridViewAdapter);

		//DialogScreen
		this.colorChoiceDialogScreen =
				new Dialog(context, R.style.CustomDialogTheme);

		colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The adapter returns the Integer at that position of colorList, so clicking
				// position 4 gives 4, and the increment below makes it 5. MainActivity therefore
				// receives values 1 to 36.
				userColorChoice = (Integer)colorChoiseGridViewAdapter.getItem(position);
				userColorChoice++;
				// The context must be a MainActivity, or this cast throws a ClassCastException.
				MainActivity main = (MainActivity)context;
				main.changeColorOfAFavorite(userColorChoice);
				colorChoiceDialogScreen.dismiss();
			}
		});

	}
	
	public void setLanguageContentViewAndShow()
	{
		menuItemsDialogScreen.setContentView(languageViewLinearLayout);
		menuItemsDialogScreen.show();
	}
	
	public void setHelpContentViewAndShow()
	{
		// A new adapter and indicator binding are set up each time the help is shown.
		helpViewPager.setAdapter(new HelpPagerAdapter(context));
		CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) helpViewLinearLayout
				.findViewById(R.id.indicator);
		mCirclePageIndicator.setViewPager(helpViewPager);
		menuItemsDialogScreen.setContentView(helpViewLinearLayout);
		menuItemsDialogScreen.show();
		// The Handler is bound to the calling thread's Looper. After 1250 ms it smoothly pages the
		// help pager to its second item.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				helpViewPager.setCurrentItem(1, true);
				
			}
		}, 1250);
	}
	
	public void setCreditsContentViewAndShow()
	{
		menuItemsDialogScreen.setContentView(creditsViewLinearLayout);
		menuItemsDialogScreen.show();
	}
	
	public void setColorChoiceContentViewAndShow()
	{
		// Lets the back key or an outside touch dismiss the picker without choosing a color.
		colorChoiceDialogScreen.setCancelable(true);
		colorChoiceDialogScreen.setContentView(colorChoiceGridViewLinearLayout);
		colorChoiceDialogScreen.show();
	}
	
	
}
