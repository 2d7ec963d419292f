package com.prilelin.ulasim.istanbul.uiworks.views.dragdrop;

import android.graphics.Rect;

/**
 * Interface defining an object that can receive a drag
 * 
 * A view that implements this interface is registered with the DragController
 * (addDropTarget) and is told when a dragged view enters, moves over, leaves
 * or is dropped on it. x and y are the finger's screen coordinates, xOffset and
 * yOffset where the finger holds the dragged view.
 */
public interface DropTarget {
    /**
     * Called after acceptDrop, when the dragged view is dropped on this target.
     * 
     * @param source
     * @param x
     * @param y
     * @param xOffset
     * @param yOffset
     * @param dragView
     * @param dragInfo
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Called when the finger enters this target.
     * 
     * @param source
     * @param x
     * @param y
     * @param xOffset
     * @param yOffset
     * @param dragView
     * @param dragInfo
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Called on every move of the finger over this target.
     * 
     * @param source
     * @param x
     * @param y
     * @param xOffset
     * @param yOffset
     * @param dragView
     * @param dragInfo
     */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Called when the finger leaves this target, or the drag is cancelled over it.
     * 
     * @param source
     * @param x
     * @param y
     * @param xOffset
     * @param yOffset
     * @param dragView
     * @param dragInfo
     */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Called when the finger is lifted over this target, before onDrop.
     * 
     * @param source
     * @param x
     * @param y
     * @param xOffset
     * @param yOffset
     * @param dragView
     * @param dragInfo
     * @return true if the drop is accepted
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Estimates where the dragged view would land on this target.
     * 
     * @param source
     * @param x
     * @param y
     * @param xOffset
     * @param yOffset
     * @param dragView
     * @param dragInfo
     * @param recycle a Rect that may be filled and returned, or null
     * @return the estimated rect, or null if there is none
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle);
}
