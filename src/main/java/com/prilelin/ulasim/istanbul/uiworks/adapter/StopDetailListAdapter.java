/*
 * Shows the bus stops of a line as a numbered list, each row with a 1-based position, the stop
 * name and an info button. Tapping the info button hands that row's BusStop to the hosting context
 * through DetailViewListener; the constructor casts the context to that interface, so the host
 * must implement it.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.uiworks.controllers.DetailViewListener;

import java.util.ArrayList;

public class StopDetailListAdapter extends ArrayAdapter<BusStop> {

    private final static int layoutResourceId = R.layout.listitem;

    private Context context;

    private String lineName, direction;

    private ArrayList<BusStop> items;

    private WebView webView;

    private boolean isAlone;

    protected DetailViewListener detailViewListener;

    public StopDetailListAdapter(ArrayList<BusStop> items, Context context, boolean isAlone) {
        super(context, R.layout.listitem, items);
        this.items = items;
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement
        // DetailViewListener.
        detailViewListener = (DetailViewListener) context;
        this.isAlone = isAlone;
    }


    /**
     * Rows use stop_detail_item, not the listitem layout passed to the superclass, because this
     * method builds every row itself.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        Holder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.stop_detail_item, null);

            holder = new Holder();
            holder.name = (TextView) view.findViewById(R.id.stopname);
            holder.infoButton = (ImageView) view.findViewById(R.id.infobutton);
            holder.infoButton.setOnClickListener(onInfoButtonClickListener);

            holder.index = (TextView) view.findViewById(R.id.itemindex);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        BusStop object = items.get(position);

        if (object != null) {
            holder.name.setText(object.getName());
            // Rebinds the tag on every bind so a recycled row's button reports the stop it now
            // shows.
            holder.infoButton.setTag(object);
            // Position 0 shows "1", position 1 shows "2", and so on.
            holder.index.setText(Integer.toString(position + 1));
        }

        return view;
    }

    /**
     * One listener shared by all info buttons; the stop comes from the tag set in getView.
     */
    private View.OnClickListener onInfoButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            BusStop stop = (BusStop) v.getTag();
            detailViewListener.onItemClicked(stop);
        }
    };


    static class Holder {
        private TextView name;
        private TextView index;
        private ImageView infoButton;
    }

    /**
     * Sets the text size in pixels as a percentage of the view's current height, for example 60 px
     * at 50 gives 30 px; before layout the height is 0, which gives size 0.
     */
    private void setTextSize(TextView textView, int percentage) {
        float TEXTVIEW_HEIGHT = textView.getHeight();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (TEXTVIEW_HEIGHT * percentage / 100));
    }

}
