/*
 * Page indicator that draws itself from the pager's state. setViewPager takes over the pager's
 * page-change listener, keeps currentPage in step through onPageSelected and passes every callback
 * on to the listener set through setOnPageChangeListener. The page count is read from the pager's
 * adapter on every measure and draw, so notifyDataSetChanged only has to re-measure and redraw.
 * setCurrentItem uses the pager directly and so needs setViewPager first.
 */
package com.prilelin.ulasim.istanbul.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one for each page of the bound ViewPager, centred in the view. The circle of
 * the current page is filled, the others are only outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final float radius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// A radius of 4 dp and a stroke width of 1 dp: at density 2 that is 8 and 2 pixels.
		radius = 4 * density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStrokeWidth(density);
	}

	private int getPageCount() {
		// With no pager or adapter the count is 0, so nothing is drawn and the measured width is
		// only the padding plus 2 pixels.
		if (viewPager == null || viewPager.getAdapter() == null)
			return 0;
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;
		// Centres are three radii apart, so neighbouring circles leave one radius between them.
		float distance = 3 * radius;
		// Example: radius 8 and 3 pages give a distance of 24 and a row width of 64; in a
		// 66-pixel-wide view without padding, the centres fall at 9, 33 and 57.
		float rowWidth = (count - 1) * distance + 2 * radius;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
		float centerY = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;

		for (int i = 0; i < count; i++) {
			float centerX = left + i * distance;
			// The current page is filled first and outlined after, so every circle keeps the same
			// grey rim.
			if (i == currentPage)
				canvas.drawCircle(centerX, centerY, radius, fillPaint);
			canvas.drawCircle(centerX, centerY, radius, strokePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// count * 2r + (count - 1) * r equals the row width onDraw uses, and 2 extra pixels are
		// added to both the width and the height.
		int width = (int) (getPaddingLeft() + getPaddingRight()
				+ count * 2 * radius + Math.max(count - 1, 0) * radius + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener already set on the pager, which is why other listeners go
		// through setOnPageChangeListener and are forwarded.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count may have changed the needed width, so a new layout is requested as well
		// as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
