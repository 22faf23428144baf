/*
 * Adapter for the friend drop-down: it reads the list it was given directly, without copying it,
 * so changes the compose screen makes show up on the next notify. Rows show the username, and a
 * tap reports the row position to the callback, which must look the friend up in the same list.
 */
package com.norvitix.snap.activity.photos.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.upload.interfaces.PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.List;

/**
 * The friends offered in the "who with" field's drop-down. The list is filled by the compose
 * screen, so filtering keeps it as it is; tapping a row hands its position to the callback.
 */
public class FriendSuggestionsListAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<UserModel> friends;
    private final PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback callback;

    public FriendSuggestionsListAdapter(Context context, List<UserModel> friends, PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback callback) {
        this.context = context;
        this.friends = friends;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.publish_page_auto_complete_text_list_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.publish_page_auto_complete_text)).setText(friends.get(position).Username);
        // Replaced on each call because recycled rows may come back for another position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.publishPageFragmentFriendDefaultAutoCompleteListAdapterCallback(position);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A pass-through filter: the constraint is ignored and the results are the whole list.
        // performFiltering runs on a worker thread and publishResults on the main thread, where
        // the only work is to refresh the rows.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = friends;
                results.count = friends.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
