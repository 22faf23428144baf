/*
 * Feeds string titles to a Spinner. getView builds the closed-state row from the app's toolbar
 * layout, and getDropDownView builds the list rows from the platform dropdown layout; both go
 * through bind. The list is held by reference, not copied, so changes to it show once
 * notifyDataSetChanged is called.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import java.util.ArrayList;

/**
 * Adapter of the title spinner in a toolbar: the selected title in the toolbar's text style, the
 * others in a dropdown list.
 */
public class ToolbarSpinnerAdapter extends BaseAdapter {
    private final ArrayList<String> mItems;
    private final Context mContext;

    public ToolbarSpinnerAdapter(ArrayList<String> items, Context context) {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay with an item when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.widgets_toolbar_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is offered; otherwise it inflates without attaching, passing
        // the parent only for layout params.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
        return view;
    }
}
