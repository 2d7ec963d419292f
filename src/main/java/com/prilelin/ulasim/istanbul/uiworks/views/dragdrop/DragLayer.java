/*
 * FrameLayout that is both the DragController's display layer and a DragSource. setDragController
 * links the two both ways, and dispatchTouchEvent reports every event to the controller before
 * normal dispatch. Interception and onTouchEvent hand events to the controller only while it is
 * dragging; with no controller set, the layer behaves as a plain FrameLayout.
 */
package com.prilelin.ulasim.istanbul.uiworks.views.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view group at the root of the main screen that hosts drags
 * 
 * It shows the DragView above its children and, while a drag is on, takes the
 * touch events away from its children and hands them to the DragController.
 */
public class DragLayer extends FrameLayout implements DragSource {

    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDragController(DragController dragger) {
        dragController = dragger;
        dragController.setDragLayer(this);
    }

    @Override
    public void onDropCompleted(View dragView, boolean success) {
    }

    @Override
    public boolean allowDrag() {
        return true;
    }

    /**
     * The drag starts in the middle of a gesture that a child received, so the
     * controller sees every event to know where the finger is.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragController != null)
            dragController.recordTouch(ev);
        // Recording happens before the children or interception see the event, so a startDrag
        // called from a child's handler already has this event's position.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called for each event while a child holds the gesture; once a drag is on,
     * the event is handled by the controller and the children get a cancel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.onTouchEvent(ev))
            return true;
        return super.onTouchEvent(ev);
    }
}
