/*
 * Shows a searchable list mixing bus lines, bus stops, ferry lines and train lines, where each row
 * has an icon for its kind, a label and a favourite toggle button. Tapping the toggle flips the
 * item's favourite flag, swaps the button icon and reports the change to the TopHandlerListener
 * given through setTopHandlerListener, so that listener has to be set before any row is tapped.
 * The filter searches a snapshot of the initial list, then replaces both filteredList, which
 * getView reads, and the ArrayAdapter's own contents with the matches.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.FerryLine;
import com.prilelin.ulasim.istanbul.data.TrainLine;
import com.prilelin.ulasim.istanbul.uiworks.slidingdrawers.TopHandlerListener;

import java.util.ArrayList;

public class GeneralItemAdapter extends ItemAdapter {

    private final static int layoutResourceId = R.layout.listitem;

    private Context context;

    private Filter filter;

    /**
     * Copy taken once at construction; every filter pass searches this list, not the rows on
     * screen, so widening a query brings back items that an earlier, narrower query dropped.
     */
    private ArrayList<DataItem> originalList = null;

    /**
     * Source of the rows getView binds, by position; publishResults replaces it with each filter
     * result.
     */
    private ArrayList<DataItem> filteredList = null;

    private TopHandlerListener topHandlerListener;

    public GeneralItemAdapter(ArrayList<DataItem> list, Context context) {
        super(context, layoutResourceId, list);
        this.context = context;
        // ArrayAdapter works on the passed list itself, so clear() and add() in publishResults
        // change that list; the separate copies keep the snapshot and the row source from being
        // emptied.
        originalList = new ArrayList<DataItem>(list);
        filteredList = new ArrayList<DataItem>(list);
    }

    /**
     * Inflates a row and builds its Holder only when there is no recycled view; the click listener
     * is attached once per inflated row, and the current item reaches it through the button's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.itemImage = (ImageView) row.findViewById(R.id.itemimage);
            holder.itemName = (TextView) row.findViewById(R.id.itemname);
            holder.favorButton = (ImageView) row.findViewById(R.id.detailbutton);
            holder.favorButton.setOnClickListener(onClickListener);
            row.setTag(holder);

        } else {
            holder = (Holder) row.getTag();
        }

        // Reads from filteredList rather than the ArrayAdapter's list; publishResults fills both
        // with the same items so positions line up.
        DataItem object = filteredList.get(position);

        // Picks the icon and label by runtime type; for any other DataItem subtype the icon and
        // label are left as the recycled row had them.
        if (object instanceof BusLine) {
            holder.itemImage.setImageResource(R.drawable.bus);
            // Bus rows join name and description with a space, for example name "34" and
            // description "A - B" give "34 A - B".
            holder.itemName.setText(((BusLine) object).getName() + " " + ((BusLine) object).getDescription());
        } else if (object instanceof BusStop) {
            holder.itemImage.setImageResource(R.drawable.station);
            holder.itemName.setText(((BusStop) object).getName());
        } else if (object instanceof FerryLine) {
            holder.itemImage.setImageResource(R.drawable.ferry);
            holder.itemName.setText(((FerryLine) object).getName());
        } else if (object instanceof TrainLine) {
            holder.itemImage.setImageResource(R.drawable.train);
            holder.itemName.setText(((TrainLine) object).getName());
        }

        // Set on every bind because a recycled row may still show another item's favourite state.
        if (object.isFavourite())
            holder.favorButton.setImageResource(R.drawable.ok);
        else
            holder.favorButton.setImageResource(R.drawable.plus);


        // The shared click listener has no other way to know which item its row currently shows.
        holder.favorButton.setTag(object);

        return row;
    }


    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class Holder {
        private ImageView itemImage;
        private TextView itemName;
        private ImageView favorButton;
    }


    @Override
    public Filter getFilter() {

        // Created lazily and reused, so repeated getFilter calls share one filter.
        if (filter == null)
            filter = new ItemFilter();


        return filter;
    }

    /**
     * One listener shared by every row's favourite button; it toggles the tagged item between
     * favourite and not favourite.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DataItem item = (DataItem) v.getTag();
            if (!item.isFavourite()) {
                if (item instanceof BusLine) {
                    ((ImageView) v).setImageResource(R.drawable.ok);
                    item.setFavourite(true);
                    // topHandlerListener must be non-null here, or the tap throws after the flag
                    // has already changed.
                    topHandlerListener.dataItemAddedToFavoritesInTopHandler(item);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ok);
                    item.setFavourite(true);
                    topHandlerListener.dataItemAddedToFavoritesInTopHandler(item);
                }

            } else {
                ((ImageView) v).setImageResource(R.drawable.plus);
                item.setFavourite(false);
                topHandlerListener.dataItemRemovedFromFavoritesInTopHandler(item);
            }

        }
    };


    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Leading and trailing spaces are dropped, so " 34 " searches for "34" and a query of
            // only spaces counts as empty.
            String filterString = constraint.toString().trim();

            // An empty query restores every snapshot item, as a fresh list so later clear() calls
            // cannot touch the snapshot.
            if (filterString.length() == 0) {
                ArrayList<DataItem> list = new ArrayList<DataItem>(originalList);
                results.values = list;
                results.count = list.size();
            } else {

                ArrayList<DataItem> nlist = new ArrayList<DataItem>();

                int count = originalList.size();
                DataItem filterableObject;

                for (int i = 0; i < count; i++) {
                    filterableObject = originalList.get(i);
                    // What counts as a match is decided by each DataItem's own contains method.
                    if (filterableObject.contains(filterString)) {
                        nlist.add(filterableObject);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; filteredList is swapped first, then the adapter's contents
            // are rebuilt so getCount and getView agree.
            filteredList = (ArrayList<DataItem>) results.values;
            clear();
            int count = filteredList.size();

            for (int i = 0; i < count; i++) {
                DataItem item = filteredList.get(i);
                add(item);
            }
        }

    }


    @Override
    public void setTopHandlerListener(TopHandlerListener topHandlerListener) {
        this.topHandlerListener = topHandlerListener;
    }

}
