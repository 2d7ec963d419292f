/*
 * Turns a list of ads into ViewPager pages: instantiateItem builds one ImageView for the ad at
 * that index, decodes its bytes into the view and wires a tap to a browser intent for adUrl. The
 * ImageView itself is the page key, so isViewFromObject compares by identity and destroyItem can
 * cast the key back to a View. getCount reads the list's current size.
 */
package com.prilelin.ulasim.istanbul.advertisement;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per ad, showing its image. A tap opens the ad's page in the browser.
 */
public class AdvertisementPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Advertisement> adList;

    public AdvertisementPagerAdapter(Context context, ArrayList<Advertisement> adList) {
	this.context = context;
	this.adList = adList;
    }

    @Override
    public int getCount() {
	return adList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	final Advertisement advertisement = adList.get(position);
	ImageView imageView = new ImageView(context);
	// FIT_XY stretches the bitmap to the page size in both directions and does not keep its aspect
	// ratio.
	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	// An ad without image bytes shows an empty page.
	byte[] data = advertisement.getImageData();
	if (data != null) {
	    imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}
	imageView.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.getAdUrl()));
		// Needed because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	    }
	});
	container.addView(imageView);
	return imageView;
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
