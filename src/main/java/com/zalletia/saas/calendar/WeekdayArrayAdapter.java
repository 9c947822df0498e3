/*
 * Fills list rows with day-name strings. Each row reuses the recycled view or inflates
 * simple_list_item, then styles its text1 TextView with a fixed light-grey background and a text
 * colour chosen by position.
 */
package com.zalletia.saas.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;

import java.util.ArrayList;

/** An adapter for the names of the week days. */
public class WeekdayArrayAdapter extends BaseAdapter {

    /**
     * Static and mutable, so changing it recolours the outer rows of every adapter instance on
     * their next getView.
     */
    public static int textColor = Color.LTGRAY;

    private Context context;
    /**
     * Held by reference, so the count and the row text follow later edits to the caller's list.
     */
    ArrayList<String> daysOfWeek;

    public WeekdayArrayAdapter(Context context, ArrayList<String> daysOfWeek) {
        this.context = context;
        this.daysOfWeek = daysOfWeek;
    }

    @Override
    public int getCount() {
        return daysOfWeek.size();
    }

    @Override
    public Object getItem(int position) {
        return daysOfWeek.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = view;

        if(rowView==null) {
            // Inflated with a null parent, so layout parameters from the list are not applied to
            // the row's root.
            rowView = inflater.inflate(R.layout.simple_list_item, null);
        }

        TextView textViewCustom = (TextView) rowView.findViewById(R.id.text1);

        String day = daysOfWeek.get(position);
        textViewCustom.setText(day);
        textViewCustom.setBackgroundColor(Color.parseColor("#efefef"));
        // Positions 0 and 6 and beyond keep textColor; the check below overrides only positions 1
        // to 5.
        textViewCustom.setTextColor(textColor);

        // rows 1 to 5 get black text
        if (position > 0 && position < 6) {
            textViewCustom.setTextColor(Color.BLACK);
        }

        return textViewCustom;
    }
}
