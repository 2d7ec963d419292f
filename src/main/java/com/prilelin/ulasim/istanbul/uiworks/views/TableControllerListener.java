package com.prilelin.ulasim.istanbul.uiworks.views;

import com.prilelin.ulasim.istanbul.data.DataItem;

/***
 * An interface for table views
 * 
 *
 */
public interface TableControllerListener {
    /***
     * fired on a short click of an item in the table
     * @param data
     */
    public void onItemClickActionPerformed(DataItem data);

    /***
     * when remove button is clicked
     * @param data
     */
    public void onRemoveButtonClickActionPerformed(DataItem data);

    /***
     * when edit button is clicked
     * @param data
     */
    public void onEditButtonClickActionPerformed(DataItem data);

    /***
     * when a drag-drop action is completed successfully
     * @param dragged
     * @param dropped
     */
    public void onDropActionPerformed(DataItem dragged, DataItem dropped);

    /**
     * when a drag-drop operation is cancelled
     */
    public void cancelDragDropAction();
}
