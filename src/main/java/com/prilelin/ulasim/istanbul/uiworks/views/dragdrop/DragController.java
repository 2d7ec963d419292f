/*
 * Drag state machine shared with DragLayer. The layer feeds recordTouch on every event so that
 * startDrag can measure where the finger holds the view. Once dragging is true, the layer routes
 * events to onTouchEvent, which moves the DragView, tracks lastDropTarget and ends in drop or in a
 * cancel. endDrag clears dragging and removes the image on both paths, and after that events pass
 * to the children again. Targets are plain Views, registered through addDropTarget and checked in
 * registration order.
 */
package com.prilelin.ulasim.istanbul.uiworks.views.dragdrop;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilelin.ulasim.istanbul.uiworks.views.TableControllerListener;

/**
 * Runs a drag and drop
 * 
 * startDrag shows the image of the dragged view in the DragLayer, which then
 * hands the touch events to this controller. While the finger moves, the drop
 * target under it is told of the enter, the moves over it and the exit; when
 * the finger is lifted over a target the drop is offered to it, and over no
 * target the context is told that the drag was cancelled. All coordinates are
 * screen coordinates.
 */
public class DragController {

    /** The dragged view is to be moved to where it is dropped. */
    public static final int DRAG_ACTION_MOVE = 0;

    private final Context context;
    private DragLayer dragLayer;
    /**
     * findDropTarget returns the first registered target whose rect holds the point, so where
     * targets overlap, the one added earlier wins.
     */
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();

    /** Where the finger was at the last event the DragLayer saw. */
    private int lastTouchX;
    private int lastTouchY;

    private boolean dragging;
    private DragSource dragSource;
    private Object dragInfo;
    private DragView dragView;
    /** Where the finger holds the dragged view, from its top left corner. */
    private int touchOffsetX;
    private int touchOffsetY;
    private DropTarget lastDropTarget;

    /**
     * @param context told of a drop over no target if it is a TableControllerListener
     */
    public DragController(Context context) {
        this.context = context;
    }

    /**
     * sets the layer that shows the drag view and hands on the touch events
     * 
     * @param dragLayer
     */
    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    /**
     * Starts a drag of v from where the finger was last seen.
     * 
     * @param v the view to drag
     * @param source told of the end of the drag
     * @param dragInfo handed to the drop targets
     * @param dragAction DRAG_ACTION_MOVE
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        // When the source refuses, nothing changes and dragging stays false, so the following
        // events still reach the children.
        if (!source.allowDrag())
            return;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        touchOffsetX = lastTouchX - location[0];
        touchOffsetY = lastTouchY - location[1];

        // Bitmap.createBitmap throws on a zero width or height, so a view that has not been laid
        // out still gets a one-pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The snapshot is taken once; changes to v during the drag do not show in the image.
        v.draw(new Canvas(bitmap));
        dragView = new DragView(v.getContext(), bitmap);
        if (dragLayer != null) {
            dragLayer.addView(dragView, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
            dragView.move(location[0], location[1]);
        }

        dragSource = source;
        this.dragInfo = dragInfo;
        // Clearing the last target makes the first move send onDragEnter to whatever target lies
        // under the finger.
        lastDropTarget = null;
        dragging = true;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Registers a view that can receive drops. It must be a View.
     * 
     * @param target
     */
    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeAllDropTargets() {
        dropTargets.clear();
    }

    /**
     * Keeps the finger's screen position; the DragLayer calls it for every event.
     * 
     * @param ev
     */
    public void recordTouch(MotionEvent ev) {
        lastTouchX = (int) ev.getRawX();
        lastTouchY = (int) ev.getRawY();
    }

    /**
     * Handles the event if a drag is on.
     * 
     * @param ev
     * @return true if a drag is on, so that the DragLayer takes the gesture
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the child holding the gesture gets a cancel and the following
        // events come to onTouchEvent.
        return onTouchEvent(ev);
    }

    /**
     * Handles the event if a drag is on.
     * 
     * @param ev
     * @return true if the event was handled
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return false;
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // Events from a second finger match no case but still return true, so they are consumed
        // while the drag is on.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            moveTo(x, y);
            break;
        case MotionEvent.ACTION_UP:
            // Moving first sets lastDropTarget to the target under the lift point, which drop then
            // uses.
            moveTo(x, y);
            drop(x, y);
            break;
        case MotionEvent.ACTION_CANCEL:
            // The exit is sent before endDrag, because endDrag clears lastDropTarget.
            if (lastDropTarget != null)
                lastDropTarget.onDragExit(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo);
            endDrag();
            dragCancelled();
            break;
        }
        return true;
    }

    private void moveTo(int x, int y) {
        if (dragView.getParent() != null)
            dragView.move(x - touchOffsetX, y - touchOffsetY);
        DropTarget target = findDropTarget(x, y);
        // When the target changes, the old one gets its exit before the new one gets its enter;
        // onDragOver follows on every move, including the move that entered.
        if (target != lastDropTarget) {
            if (lastDropTarget != null)
                lastDropTarget.onDragExit(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo);
            if (target != null)
                target.onDragEnter(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo);
            lastDropTarget = target;
        }
        if (target != null)
            target.onDragOver(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo);
    }

    /**
     * The drop target may rebuild the targets in acceptDrop, so nothing here
     * reads the target list after it.
     */
    private void drop(int x, int y) {
        DropTarget target = lastDropTarget;
        DragSource source = dragSource;
        DragView view = dragView;
        Object info = dragInfo;
        endDrag();
        if (target == null) {
            dragCancelled();
            return;
        }
        // onDrop runs whether or not the drop was accepted; only the source learns the result.
        boolean accepted = target.acceptDrop(source, x, y, touchOffsetX, touchOffsetY, view, info);
        target.onDrop(source, x, y, touchOffsetX, touchOffsetY, view, info);
        // The cast holds because addDropTarget requires every target to be a View.
        source.onDropCompleted((View) target, accepted);
    }

    private void dragCancelled() {
        if (context instanceof TableControllerListener)
            ((TableControllerListener) context).cancelDragDropAction();
        dragSource.onDropCompleted(null, false);
    }

    private void endDrag() {
        dragging = false;
        lastDropTarget = null;
        if (dragLayer != null && dragView.getParent() == dragLayer)
            dragLayer.removeView(dragView);
    }

    /**
     * @return the shown target whose screen rect holds the point, or null
     */
    private DropTarget findDropTarget(int x, int y) {
        int[] location = new int[2];
        for (DropTarget target : dropTargets) {
            View view = (View) target;
            if (!view.isShown())
                continue;
            view.getLocationOnScreen(location);
            // Half-open bounds: a view with its top at 100 and a height of 50 holds y from 100 to
            // 149.
            if (x >= location[0] && x < location[0] + view.getWidth()
                    && y >= location[1] && y < location[1] + view.getHeight())
                return target;
        }
        return null;
    }
}
