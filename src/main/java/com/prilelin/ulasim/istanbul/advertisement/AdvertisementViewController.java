/*
 * A lazily created singleton that owns one AdvertisementParser and turns its three ad lists into
 * ViewPagers. The first getInstance call builds the parser, which loads the cache and fetches the
 * feed synchronously, so that call blocks on the network. Each getAdsView method returns null when
 * its list is empty. Otherwise it returns a new pager backed by AdvertisementPagerAdapter. The
 * stop and line pagers also get a replacement scroller and a translucent background.
 */
package com.prilelin.ulasim.istanbul.advertisement;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.prilelin.ulasim.istanbul.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AdvertisementViewController {
    
    /**
     * The Context from the first getInstance call is kept for as long as the singleton lives; ctx
     * on later calls has no effect.
     */
    private static AdvertisementViewController instance = null;
    private AdvertisementParser adParser;
    private Context context;
    
    protected AdvertisementViewController(Context context){
	this.context = context;
	adParser = new AdvertisementParser(context);
    }
    
    public static AdvertisementViewController getInstance(Context ctx) {
	if(instance == null) {
	   instance = new AdvertisementViewController(ctx);
	}
	return instance;
    }
    
    /**
     * The background pager keeps the default scroller and background.
     */
    public View getAdsViewForBackground(){
	ViewPager mPager;
	ArrayList<Advertisement> adList = adParser.getAdListForBackground();
	if(adList.size() == 0)
	    return null;
	mPager = new ViewPager(context);
	AdvertisementPagerAdapter adapter = new AdvertisementPagerAdapter(context, adList);
	mPager.setAdapter(adapter);
	
	return mPager;
    }
    
    public View getAdsViewForStop(){
	ViewPager mPager;
	
	
	ArrayList<Advertisement> adList = adParser.getAdListForStop();
	if(adList.size() == 0)
	    return null;
	mPager = new ViewPager(context);
	
	// Replace the pager's private scroller to change the paging animation
	try {
		Field mScroller;
		// getDeclaredField throws NoSuchFieldException when ViewPager has no field named
		// mScroller; the empty catches below then leave the default scroller in place.
		mScroller = ViewPager.class.getDeclaredField("mScroller");
	    mScroller.setAccessible(true);
	        // Stop ads page with a decelerating animation, while line ads use a bouncing one.
	        AdvertisementScroller scroller = new AdvertisementScroller(mPager.getContext(), new DecelerateInterpolator());
	      mScroller.set(mPager, scroller);
	} catch (NoSuchFieldException e) {
	} catch (IllegalArgumentException e) {
	} catch (IllegalAccessException e) {  }
	
	
	mPager.setBackgroundColor(context.getResources().getColor(R.color.dark_dirty_white_transparent));
	AdvertisementPagerAdapter adapter = new AdvertisementPagerAdapter(context, adList);
	mPager.setAdapter(adapter);
	
	return mPager;
    }
    
    public View getAdsViewForLine(){
	
	ViewPager mPager;
	
	
	ArrayList<Advertisement> adList = adParser.getAdListForLine();
	if(adList.size() == 0)
	    return null;
	mPager = new ViewPager(context);
	
	// Same scroller replacement as for stop ads, with a BounceInterpolator.
	try {
		Field mScroller;
		mScroller = ViewPager.class.getDeclaredField("mScroller");
		mScroller.setAccessible(true);
		AdvertisementScroller scroller = new AdvertisementScroller(mPager.getContext(), new BounceInterpolator());
		mScroller.set(mPager, scroller);
	} catch (NoSuchFieldException e) {
	} catch (IllegalArgumentException e) {
	} catch (IllegalAccessException e) {  }
	
	
	mPager.setBackgroundColor(context.getResources().getColor(R.color.dark_dirty_white_transparent));
	AdvertisementPagerAdapter adapter = new AdvertisementPagerAdapter(context, adList);
	mPager.setAdapter(adapter);
	
	return mPager;
    }
    
   
}
