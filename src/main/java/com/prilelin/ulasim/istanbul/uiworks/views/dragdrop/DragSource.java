package com.prilelin.ulasim.istanbul.uiworks.views.dragdrop;

import android.view.View;

/**
 * Interface defining an object that can originate a drag
 * 
 * A class that implements this interface can initiate dragging items to views
 * that are within the current activity window
 */
public interface DragSource {
    /**
     * sets the drag controller
     * 
     * @param dragger
     */
    void setDragController(DragController dragger);

    /**
     * Called when a drag is completed.
     * 
     * @param dragView
     * @param success
     */
    void onDropCompleted(View dragView, boolean success);

    /**
     * allows drag to be performed
     * 
     * @return
     */
    boolean allowDrag();
}
