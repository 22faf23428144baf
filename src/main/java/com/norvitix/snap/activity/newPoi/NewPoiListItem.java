/*
 * Binds one new-restaurant entry to a list row and handles taps on the row and on its bookmark
 * switch. The constructor builds the two listeners once per item. onPopulateViewHolder runs on
 * each bind: it fills the holder's views from mNewRestaurantModel and attaches those same
 * listeners again. The bookmark state shown in the row comes from BookmarkCache when it has an
 * entry, and from the model flag otherwise. A switch change by a signed-in user writes the new
 * state to the model and to BookmarkCache, then notifies bookmarkOnClickListener; for a guest it
 * shows a login dialog and leaves both unchanged.
 */
package com.norvitix.snap.activity.newPoi;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.NewRestaurantItemModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.AuthSession;
import unnamed.BaseListItem;
import unnamed.BookmarkCache;
import unnamed.DialogHelper;
import unnamed.StringUtils;
import unnamed.Tracker;

public class NewPoiListItem extends BaseListItem<NewPoiListItem.ViewHolder> {

    public Context mContext;
    public NewRestaurantItemModel mNewRestaurantModel;
    ListItemClickListener<NewPoiListItem> itemOnClickListener;
    ListItemClickListener<NewPoiListItem> bookmarkOnClickListener;
    /**
     * Holder most recently passed to onPopulateViewHolder.
     */
    ViewHolder currentViewHolder;
    View.OnClickListener itemClick;
    private AnimationSwitch.OnCheckedChangeListener bookmarkChangedListener;

    public NewPoiListItem(Context context, final NewRestaurantItemModel newRestaurantModel, final ListItemClickListener<NewPoiListItem> itemOnClickListener, final ListItemClickListener<NewPoiListItem> bookmarkOnClickListener) {
        this.mContext = context;
        this.mNewRestaurantModel = newRestaurantModel;
        this.itemOnClickListener = itemOnClickListener;
        this.bookmarkOnClickListener = bookmarkOnClickListener;

        // Built once and shared by every bind of this item; with a null itemOnClickListener a row
        // tap does nothing.
        this.itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NewPoiListItem.this.itemOnClickListener != null) {
                    NewPoiListItem.this.itemOnClickListener.onClickListener(NewPoiListItem.this);
                }
            }
        };

        this.bookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch buttonView, boolean isChecked) {
                // The tracking event is sent before the guest check, so taps by guests are counted
                // too.
                Tracker.getInstance().trackEventWithLabel(context, "Bookmark.source", "POI.Bookmark", "sr: NewPOI");

                // Returns before the model, the cache or bookmarkOnClickListener are touched.
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(context);
                    return;
                }

                // The model flag is copied from isChecked, and the PoiModel
                // below carries the new value.
                mNewRestaurantModel.hasBookmarked = isChecked;
                // Keeps the switch's selected state in step with the model flag just written.
                buttonView.setSelected(isChecked);

                // A fresh PoiModel keyed by poiId, the same id onPopulateViewHolder looks up in
                // BookmarkCache, so later binds of this row read this saved state before the model
                // flag.
                PoiModel model = new PoiModel();
                model.id = mNewRestaurantModel.poiId;
                // A null district, which onPopulateViewHolder allows, leaves regionId unset.
                if (mNewRestaurantModel.district != null) {
                    model.regionId = mNewRestaurantModel.district.regionId;
                }
                model.isBookmarked = mNewRestaurantModel.hasBookmarked;
                BookmarkCache.getInstance().saveBookmark(context, model);

                // The listener is called only after the cache write, so it sees the updated state.
                if (NewPoiListItem.this.bookmarkOnClickListener != null) {
                    NewPoiListItem.this.bookmarkOnClickListener.onClickListener(NewPoiListItem.this);
                }
            }
        };
    }


    @Override
    protected int getViewId() {
        return R.layout.restaurant_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        this.currentViewHolder = holder;
        // Both branches use the same placeholder drawables, so a missing photo or URL shows the
        // empty cover.
        if (mNewRestaurantModel.doorPhoto != null && mNewRestaurantModel.doorPhoto.url != null) {
            holder.mOpenSnapImageView.setImageUrlPlaceholder(mNewRestaurantModel.doorPhoto.url, R.drawable.p_sr2_cover_empty, R.drawable.p_sr2_cover_empty);
        } else {
            holder.mOpenSnapImageView.setImageUrlPlaceholder(null, R.drawable.p_sr2_cover_empty, R.drawable.p_sr2_cover_empty);
        }

        // A null name leaves whatever text the view already holds.
        if (mNewRestaurantModel.name != null) {
            holder.mTextview.setText(mNewRestaurantModel.name);
        }

        if (mNewRestaurantModel.district != null && mNewRestaurantModel.district.name != null) {
            holder.mTextViewDistrict.setText(mNewRestaurantModel.district.name);
        }


        //Category
        StringBuffer categoryText = new StringBuffer();

        // Names are joined with ", " and no trailing separator, e.g. categories Cafe and Bakery
        // give "Cafe, Bakery", and a single Cafe gives "Cafe".
        if(mNewRestaurantModel.categories != null){

            for(int index = 0; index < mNewRestaurantModel.categories.size(); index++){
                if(index == mNewRestaurantModel.categories.size() - 1){
                    categoryText.append(mNewRestaurantModel.categories.get(index).name);
                }
                else{
                    categoryText.append(mNewRestaurantModel.categories.get(index).name + ", ");
                }
            }
        }

        // With no categories, null or empty, both the label and its icon are hidden, so the row
        // shows no category line.
        if(!StringUtils.isEmpty(categoryText.toString())){
            holder.mTextViewCategories.setText(categoryText.toString());
            holder.mTextViewCategories.setVisibility(View.VISIBLE);
            holder.categoryIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.categoryIcon.setVisibility(View.GONE);
            holder.mTextViewCategories.setVisibility(View.GONE);
        }

        //bookmark
        PoiModel bookmarkModel = BookmarkCache.getInstance().getPoi(mNewRestaurantModel.poiId);
        // A cache entry wins over the model flag, e.g. cache false and hasBookmarked true shows
        // the switch unselected.
        if (bookmarkModel != null) {
            holder.buttonBookmark.setSelected(bookmarkModel.isBookmarked);
        } else {
            holder.buttonBookmark.setSelected(mNewRestaurantModel.hasBookmarked);
        }
        // The listener is attached again on every bind, so a holder reused from another item
        // reports to this item.
        holder.buttonBookmark.setOnCheckedChangeListener(bookmarkChangedListener);

        holder.mainView.setOnClickListener(itemClick);
    }


    /**
     * Looks up all row views once, when the holder is created, so binds only set values on them.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final OpenSnapImageView mOpenSnapImageView;
        public final TextView mTextview;
        public final TextView mTextViewDistrict;
        public final TextView mTextViewCategories;
        public AnimationSwitch buttonBookmark;
        public ImageView categoryIcon;

        public ViewHolder(View root) {
            super(root);
            mainView = root.findViewById(R.id.restuarant_listviewHolder);
            mOpenSnapImageView = (OpenSnapImageView) root.findViewById(R.id.restuarant_listitem_imageview_left);
            mTextview =  (TextView) root.findViewById(R.id.restaurant_list_listviewLabel);
            mTextViewDistrict = (TextView) root.findViewById(R.id.restaurant_list_listviewLabe2);
            mTextViewCategories = (TextView) root.findViewById(R.id.restaurant_list_listviewLabe3);
            buttonBookmark = (AnimationSwitch) root.findViewById(R.id.button_bookmark);
            categoryIcon = (ImageView) root.findViewById(R.id.restaurant_list_categoryImageView);
        }
    }
}
