/*
 * Shows bus line names in a horizontal list, inflating a fresh row on every getView call. It also
 * keeps a countdown per line: leftTimeList starts each line at 30000 ms, and mRunnable, whenever
 * posted to mHandler, lowers every entry by 2000 ms and writes it as mm:ss into the TextView
 * stored under that line's index in mCounterList, then reposts itself two seconds later.
 */
package com.prilelin.ulasim.istanbul.uiworks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.DataItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HorizontalBusAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusLine> lineList;
    private int size;

    /**
     * Maps a line's position to the TextView that shows its remaining time; positions with no
     * entry are skipped by mRunnable.
     */
    private HashMap<Integer, TextView> mCounterList = new HashMap<Integer, TextView>();
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    private Handler mHandler;
    /**
     * One remaining-time value in milliseconds per line, indexed like lineList.
     */
    private int[] leftTimeList;

    public HorizontalBusAdapter(ArrayList<BusLine> lineList, Context context) {
        this.context = context;
        this.lineList = lineList;
        leftTimeList = new int[lineList.size()];
        mHandler = new Handler();
        for (int i = 0; i < lineList.size(); i++) {
            // 30000 ms displays as 00:30.
            leftTimeList[i] = 30000;
        }
        size = lineList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ignores convertView, so every call builds a new row.
        View row = inflater.inflate(R.layout.line_item_horizontal, null);

        row.setBackgroundColor(Color.TRANSPARENT);

        BusLine object = lineList.get(position);

        if (object != null) {
            TextView lineName = (TextView) row.findViewById(R.id.linename);
            lineName.setText(lineList.get(position).getName());
        }

        return row;

    }

    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            if (mCounterList != null && lineList != null) {

                for (int i = 0; i < lineList.size(); i++) {

                    TextView textView = mCounterList.get(i);

                    // Keeps the value from going negative: 30000 reaches 0 after fifteen runs and
                    // then stays at 0.
                    if (leftTimeList[i] >= 2000) {
                        leftTimeList[i] = leftTimeList[i] - 2000;
                    }

                    if (textView != null && leftTimeList[i] >= 0) {

                        // Formats milliseconds as minutes and seconds, for example 28000 shows as
                        // 00:28.
                        String dateString = formatter.format(new Date(leftTimeList[i]));
                        textView.setText(dateString);
                    }
                }
            }
            // Reposts unconditionally, so the countdown keeps ticking every two seconds until the
            // runnable is removed from mHandler.
            mHandler.postDelayed(this, 2000);
        }
    };

    @Override
    public int getCount() {
        return lineList != null ? lineList.size() : 0;
    }

    @Override
    public DataItem getItem(int position) {
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * CountDownTimer that writes the remaining time as mm:ss into one TextView on each tick;
     * onFinish does nothing, so the last tick's text stays shown.
     */
    private class CountDown extends CountDownTimer {

        private TextView textView;

        public CountDown(long millisInFuture, long countDownInterval, TextView view) {
            super(millisInFuture, countDownInterval);
            textView = view;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

            String dateString = formatter.format(new Date(millisUntilFinished));
            System.out.println("left time :: " + dateString);
            textView.setText(dateString);
            textView.invalidate();
        }

    }


}
