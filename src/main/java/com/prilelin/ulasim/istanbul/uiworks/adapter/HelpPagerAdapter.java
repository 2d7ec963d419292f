/*
 * Help pager whose page count is the length of helpTexts, so adding or removing a text adds or
 * removes a page. Each page is a plain TextView built in instantiateItem, and that view is also
 * the page's key.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The help pages, one short text each: the search drawer, favourites, and the table gestures.
 */
public class HelpPagerAdapter extends PagerAdapter {

	/**
	 * Indexed by page position: instantiateItem reads helpTexts[position] directly, so a position
	 * must stay below the array length.
	 */
	private final static String[] helpTexts = {
		// Pull the drawer down to search lines, stops, nearby stops and ferries.
		"Yukar\u0131daki \u00e7ekmeceyi a\u015fa\u011f\u0131 \u00e7ekin: otob\u00fcs hatlar\u0131, "
				+ "duraklar, yak\u0131ndaki duraklar ve vapurlar aras\u0131nda arama yap\u0131n.",
		// Add favourites with the plus button; tap an item for its details.
		"Art\u0131 d\u00fc\u011fmesiyle hatlar\u0131 ve duraklar\u0131 favorilerinize ekleyin. "
				+ "Ayr\u0131nt\u0131lar\u0131 i\u00e7in bir \u00f6\u011feye dokunun.",
		// Swipe a line to flip its stops; long-press to remove, recolour or move favourites.
		"Bir hatt\u0131 sa\u011fa ya da sola kayd\u0131rarak duraklar\u0131n\u0131 \u00e7evirin. "
				+ "Uzun bas\u0131nca favorileri silebilir, renklerini de\u011fi\u015ftirebilir ve "
				+ "s\u00fcr\u00fckleyerek yerlerini de\u011fi\u015ftirebilirsiniz."
	};

	private Context context;

	public HelpPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return helpTexts.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TextView page = new TextView(context);
		page.setText(helpTexts[position]);
		page.setGravity(Gravity.CENTER);
		page.setTextColor(Color.WHITE);
		// Black at alpha 200 of 255, about 78 percent opaque, so whatever lies under the pager
		// shows faintly through.
		page.setBackgroundColor(Color.argb(200, 0, 0, 0));
		// The size is given in sp and so follows the user's font scale; the padding below is in
		// raw pixels and does not.
		page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		page.setPadding(40, 40, 40, 40);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
