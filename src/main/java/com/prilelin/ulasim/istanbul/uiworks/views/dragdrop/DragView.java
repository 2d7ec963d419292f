/*
 * Bitmap-backed View sized exactly to its image: onMeasure ignores the parent's specs, and onDraw
 * paints the bitmap at the view's own origin. move places the view by translation from its
 * laid-out spot, so following the finger needs no new layout pass.
 */
package com.prilelin.ulasim.istanbul.uiworks.views.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The image of the dragged view that follows the finger
 * 
 * It is added to the DragLayer while a drag is on and removed when the drag ends.
 */
public class DragView extends View {

    private final Bitmap bitmap;

    /**
     * @param context
     * @param bitmap the image of the dragged view
     */
    public DragView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Moves the image so that its top left corner is at the given screen point.
     * It must have been added to its parent first.
     * 
     * @param screenLeft
     * @param screenTop
     */
    public void move(int screenLeft, int screenTop) {
        int[] parentLocation = new int[2];
        ((View) getParent()).getLocationOnScreen(parentLocation);
        // Example: a parent at screen (0, 75), the view laid out at (0, 0) and a target of (40,
        // 200) give translations of 40 and 125.
        setTranslationX(screenLeft - parentLocation[0] - getLeft());
        setTranslationY(screenTop - parentLocation[1] - getTop());
    }
}
