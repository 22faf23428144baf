/*
 * Binds one deals coupon to a list row. The row shows a logo, title, description, optional POI and
 * district names, and a bookmark switch. The constructor builds the row-tap and switch listeners
 * once. onPopulateViewHolder fills the holder from mDealsCouponItemModel on each bind and attaches
 * those listeners again. A switch change only flips the model's isBookmarked flag, so the state
 * lives in the model alone and is shown again on the next bind.
 */
package com.norvitix.snap.activity.offer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class OfferCouponListItem extends BaseListItem<OfferCouponListItem.ViewHolder> {

    public Context mContext;
    public DealsCouponItemModel mDealsCouponItemModel;
    ListItemClickListener<OfferCouponListItem> itemOnClickListener;
    /**
     * Holder most recently passed to onPopulateViewHolder.
     */
    ViewHolder currentViewHolder;
    View.OnClickListener itemClick;
    private AnimationSwitch.OnCheckedChangeListener bookmarkChangedListener;
    private StringBuffer mStringBufffer = new StringBuffer();

    public OfferCouponListItem(Context context, final DealsCouponItemModel dealsCouponItemModel, final ListItemClickListener<OfferCouponListItem> itemOnClickListener) {
        this.mContext = context;
        this.mDealsCouponItemModel = dealsCouponItemModel;
        this.itemOnClickListener = itemOnClickListener;

        // Shared by every bind; with a null itemOnClickListener a row tap does nothing.
        this.itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OfferCouponListItem.this.itemOnClickListener != null) {
                    OfferCouponListItem.this.itemOnClickListener.onClickListener(OfferCouponListItem.this);
                }
            }
        };

        this.bookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch buttonView, boolean isChecked) {
                // Inverts the stored flag rather than copying isChecked, so two changes go false,
                // true, false.
                mDealsCouponItemModel.isBookmarked = !mDealsCouponItemModel.isBookmarked;
            }
        };
    }


    @Override
    protected int getViewId() {
        return R.layout.offer_coupon_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        this.currentViewHolder = holder;

        // Only the first logo is shown; a null list gives a null URL.
        if (mDealsCouponItemModel.logoPhotos != null) {
            holder.mOpenSnapImageView.setImageUrl(mDealsCouponItemModel.logoPhotos.get(0).url);
        } else {
            holder.mOpenSnapImageView.setImageUrl(null);
        }

        holder.mTextview.setText(mDealsCouponItemModel.title);
        holder.mTextViewDescription.setText(mDealsCouponItemModel.desc);

        // Poi name, if present
        if(!StringUtils.isEmpty(mDealsCouponItemModel.multiplePoiDisplayName)){
            holder.mTextViewPoiName.setText(mDealsCouponItemModel.multiplePoiDisplayName);
            holder.mTextViewPoiName.setVisibility(View.VISIBLE);
        }
        else{
            holder.mTextViewPoiName.setVisibility(View.GONE);
        }

        // District name, if present
        if(!StringUtils.isEmpty(mDealsCouponItemModel.multiplePoiDistrictName)){
            holder.mTextViewDistrict.setText(mDealsCouponItemModel.multiplePoiDistrictName);
            holder.mTextViewDistrict.setVisibility(View.VISIBLE);
        }
        else{
            holder.mTextViewDistrict.setVisibility(View.GONE);
        }

        // Shows the model flag that the bookmark listener flips.
        holder.buttonBookmark.setSelected(mDealsCouponItemModel.isBookmarked);
        // Listeners are attached again on every bind, so a reused holder reports to this item.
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
        public final TextView mTextViewDescription;
        public final TextView mTextViewPoiName;
        public final TextView mTextViewDistrict;
        public final AnimationSwitch buttonBookmark;

        public ViewHolder(View root) {
            super(root);
            mainView = root.findViewById(R.id.offer_coupon_listviewHolder);
            mOpenSnapImageView = (OpenSnapImageView) root.findViewById(R.id.offer_coupon_listitem_imageview_left);
            mTextview =  (TextView) root.findViewById(R.id.offer_coupon_list_listviewLabel);
            mTextViewDescription = (TextView) root.findViewById(R.id.offer_coupon_list_listviewLabe2);
            mTextViewPoiName = (TextView) root.findViewById(R.id.offer_coupon_list_listviewLabe3);
            mTextViewDistrict = (TextView) root.findViewById(R.id.offer_coupon_list_listviewLabe4);
            buttonBookmark = (AnimationSwitch) root.findViewById(R.id.offer_coupon_on_off_btn_layout_collection);
        }
    }
}
