/*
 * Adapts a list of navigation items into drawer rows, each showing a title and an icon. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag. The row at the stored
 * selected position gets the selected text style and icon, and every other row gets the unselected
 * pair.
 */
package com.norvitix.snap.activity.navigationDrawer;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.snap.activity.MainNavigationItem;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;

public class MainNavigationDrawerAdapter extends BaseAdapter {

    /**
     * Must be a FragmentActivity, because getView casts it to one to get a layout inflater; any
     * other Context throws ClassCastException on the first inflate.
     */
    private Context mContext;
    private ArrayList<MainNavigationItem> mMainNavigationItemList;
    /**
     * Starts at 0, so the first row is drawn as selected until setSelectedPosition is called.
     */
    private int mCurrentSelectedPosition;

    public MainNavigationDrawerAdapter(Context context, ArrayList<MainNavigationItem> mainNavigationItemList) {
        mContext = context;
        mMainNavigationItemList = mainNavigationItemList;
    }

    @Override
    public int getCount() {
        return mMainNavigationItemList.size();
    }

    @Override
    public MainNavigationItem getItem(int position) {
        return mMainNavigationItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the row, which the ListView does itself.
            convertView = ((FragmentActivity)mContext).getLayoutInflater().inflate(R.layout.navigation_drawer_item, parent, false);
            holder = new ViewHolder();

            holder.titleLabel = (TextView)convertView.findViewById(R.id.drawerTitleLabel);
            holder.iconImageView = (OpenSnapImageView) convertView.findViewById(R.id.drawerIconView);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set on first inflation, so findViewById is
            // skipped on reuse.
            holder = (MainNavigationDrawerAdapter.ViewHolder)convertView.getTag();
        }

        MainNavigationItem item = getItem(position);
        holder.titleLabel.setText(item.title);

        // The style and icon are set in both branches because a recycled row may still show the
        // other state from its last position.
        if (position == mCurrentSelectedPosition) {
            holder.titleLabel.setTextAppearance(mContext, R.style.or16N);
            holder.iconImageView.setImageResource(item.iconSelect);
        } else {
            holder.titleLabel.setTextAppearance(mContext, R.style.dgy16N);
            holder.iconImageView.setImageResource(item.iconUnselect);
        }

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the value; rows already on screen keep their old look until the list redraws
        // them.
        mCurrentSelectedPosition = selectedPosition;
    }

    static class ViewHolder {
        int position;
        TextView titleLabel;
        OpenSnapImageView iconImageView;
    }
}
