/*
 * Feeds an expandable list in which each group is a country and its children are that country's
 * cities, looked up in a map keyed by country id. Names and descriptions are shown in the language
 * code that LanguageManager reports when each row is bound. Child and group ids are plain
 * positions.
 */
package com.norvitix.snap.activity.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.LanguageManager;
import unnamed.StringUtils;

public class WelcomeLivingCityListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    private ArrayList<Country> mListDataHeader;
    private HashMap<Integer, ArrayList<City>> mListDataChild = new HashMap<Integer, ArrayList<City>>();
    private LanguageManager mLanguageManager;

    /**
     * Every country in listDataHeader needs a city list in listChildData under its getCountryId(),
     * or getChild and getRealChildrenCount fail on the missing entry.
     */
    public WelcomeLivingCityListAdapter(Context context, ArrayList<Country> listDataHeader,
                                        HashMap<Integer, ArrayList<City>> listChildData) {

        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
        this.mLanguageManager = LanguageManager.getInstance(context.getApplicationContext());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final Country country = mListDataHeader.get(groupPosition);
        // The group position picks the country, and its id picks the city list, so cities are
        // keyed by id and not by group position.
        return this.mListDataChild.get(country.getCountryId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, so different groups reuse the same ids.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final City city = (City) getChild(groupPosition, childPosition);
        // Rows are reused when a convertView is given, so the text and the description's
        // visibility are set on every call and not only on first inflation.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.living_city_child_listitem, null);
        }

        TextView textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
        TextView textViewDesc = (TextView) convertView.findViewById(R.id.text_view_desc);
        textViewTitle.setText(city.getCityName(mLanguageManager.getLanguageCode()));
        String description = city.getDescription(mLanguageManager.getLanguageCode());

        // Hiding the description row when it is empty keeps the row from leaving a blank line; it
        // is made visible again when a reused row gets a city that has one.
        if (!StringUtils.isEmpty(description)) {
            textViewDesc.setText(description);
            textViewDesc.setVisibility(View.VISIBLE);
        } else {
            textViewDesc.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Uses the same country-id lookup as getChild, so the count matches the indices getChild
        // accepts.
        final Country country = mListDataHeader.get(groupPosition);
        return this.mListDataChild.get(country.getCountryId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Country group = (Country) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.living_city_header_listitem, null);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.text_view_title);
        View viewIndicator = (View) convertView.findViewById(R.id.view_indicator);
        // Country type 2 hides the indicator view, and any other type shows it; both branches are
        // set because header views are reused.
        if (group.getType() == 2) {
            viewIndicator.setVisibility(View.GONE);
        } else {
            viewIndicator.setVisibility(View.VISIBLE);
        }
        lblListHeader.setText(group.getCountryName(mLanguageManager.getLanguageCode()));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Reports ids as unstable because they are positions and point to different items once the
        // data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
