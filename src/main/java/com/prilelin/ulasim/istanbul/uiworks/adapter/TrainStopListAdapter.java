/*
 * Shows train stop names, given as plain strings, as a numbered list with a 1-based index beside
 * each name. The constructor casts the context to DetailViewListener, so the host must implement
 * that interface even though these rows have no click handling.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.uiworks.controllers.DetailViewListener;

import java.util.ArrayList;

public class TrainStopListAdapter extends ArrayAdapter<String> {

    private final static int layoutResourceId = R.layout.listitem;

    private Context context;

    private String direction;

    private ArrayList<String> items;

    private WebView webView;

    protected DetailViewListener detailViewListener;

    public TrainStopListAdapter(ArrayList<String> items, Context context) {
        super(context, R.layout.listitem, items);
        this.items = items;
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement
        // DetailViewListener.
        detailViewListener = (DetailViewListener) context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        Holder holder = null;

        // A Holder is built only for newly inflated rows; recycled rows reuse the one stored in
        // their tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.train_stop_detail_item, null);

            holder = new Holder();
            holder.name = (TextView) view.findViewById(R.id.stopname);
            holder.index = (TextView) view.findViewById(R.id.itemindex);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        String object = items.get(position);

        // A null entry leaves the recycled row's previous name and index on screen.
        if (object != null) {
            holder.name.setText(object);
            // Position 0 shows "1".
            holder.index.setText(Integer.toString(position + 1));
        }

        return view;
    }


    /**
     * Caches the name and index views so recycled rows skip findViewById.
     */
    static class Holder {
        private TextView name;
        private TextView index;
    }
}
