/*
 * Renders one offer as a row in a RecyclerView list. The constructor picks the offer's first POI,
 * and onPopulateViewHolder fills in the title, subtitle, POI text, cover image, promotion logo,
 * bookmark state and edit-mode checkbox, then attaches three listeners. A row tap is forwarded to
 * the click listener only outside edit mode. The bookmark switch flips the offer's flag and hands
 * the offer to BookmarkManager unless the session is a guest. The checkbox stores its state in
 * isChecked and reports to the check listener. isEditMode and isChecked are public and read on
 * each populate, so changes to them show once the row is bound again.
 */
package com.norvitix.snap.activity.offer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoResizeTransformation;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.DialogHelper;
import unnamed.BookmarkManager;
import unnamed.AuthSession;

public class OfferListItem extends BaseListItem<OfferListItem.ViewHolder> {

    public boolean isEditMode = false;
    public boolean isChecked = false;
    public DealsCouponItemModel offer;
    /**
     * Reassigned on every populate call to the holder most recently bound for this item.
     */
    public ViewHolder currentViewHolder;
    private DealsCouponItemModel.Pois mPoi;
    private Context mContext;
    private boolean mShowBookmarkButton;

    private ListItemClickListener<OfferListItem> mItemCheckListener;
    private ListItemClickListener<OfferListItem> mItemClickListener;

    /**
     * Convenience form with no check listener and the bookmark button shown.
     */
    public OfferListItem(Context context, DealsCouponItemModel offer,
                         ListItemClickListener<OfferListItem> listener
    ) {
        this(context, offer, listener, null, true);
    }

    public OfferListItem(Context context, DealsCouponItemModel offer,
                         ListItemClickListener<OfferListItem> listener,
                         ListItemClickListener<OfferListItem> mItemCheckListener,
                         boolean mShowBookmarkButton
    ) {
        this.mItemCheckListener = mItemCheckListener;
        this.mShowBookmarkButton = mShowBookmarkButton;
        this.offer = offer;
        this.mContext = context;
        this.mItemClickListener = listener;
        // Only the first POI is kept; with an empty list mPoi stays null and the POI text is
        // cleared when the row is populated.
        if (this.offer != null && this.offer.pois.size() > 0) {
            mPoi = this.offer.pois.get(0);
        }
    }

    /**
     * Taps are dropped in edit mode or when no click listener was given.
     */
    private View.OnClickListener mItemViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null && !isEditMode)
                mItemClickListener.onClickListener(OfferListItem.this);

        }
    };

    private AnimationSwitch.OnCheckedChangeListener mBookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(AnimationSwitch view, boolean isChecked) {
            // Guests get the login dialog and return before tracking or toggling anything.
            if (AuthSession.isGuest()) {
                DialogHelper.showLoginDialog(mContext);
                return;
            }
            // The tracking event is sent before the edit-mode check, so a switch change in edit
            // mode is tracked but changes no bookmark.
            Tracker.getInstance().trackEventWithLabel(mContext, "Bookmark.source",
                    "Offer",
                    "sr: OfferList");
            if (isEditMode){
                return;
            }
            // The model flag is inverted from its own value rather than taken from the isChecked
            // argument; for example false becomes true and the offer is then passed to
            // toggleBookmark.
            offer.isBookmarked = !offer.isBookmarked;
            BookmarkManager.getInstance().toggleBookmark(mContext, offer);
        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            // Kept on the item so that the next populate can restore the checkbox with setChecked.
            isChecked = isCheck;
            mItemCheckListener.onClickListener(OfferListItem.this);
        }
    };

    @Override
    protected int getViewId() {
        return R.layout.offer_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        if (mShowBookmarkButton)
            currentViewHolder.buttonBookmark.setVisibility(View.VISIBLE);
        else
            currentViewHolder.buttonBookmark.setVisibility(View.GONE);
        // If BookmarkManager returns an offer for this couponId, its flag decides the switch
        // state; otherwise the flag carried by this item's offer is used.
        DealsCouponItemModel item = BookmarkManager.getInstance().getOffer(offer.couponId);
        if (item != null) {
            currentViewHolder.buttonBookmark.setSelected(item.isBookmarked);
        } else {
            currentViewHolder.buttonBookmark.setSelected(offer.isBookmarked);
        }

        currentViewHolder.textViewTitle.setText(offer.title);
        currentViewHolder.textViewDesc.setText(offer.subTitle);

        // Name and district are joined, e.g. name "Cafe" and district "North" give "Cafe(North)";
        // a missing name gives just "(North)".
        if (mPoi != null) {
            String poiText = "";
            if (mPoi.name != null) {
                poiText = mPoi.name;
            }
            if (mPoi.district != null && mPoi.district.name != null) {
                poiText = poiText + "(" + mPoi.district.name + ")";
            }

            currentViewHolder.textViewPoi.setText(poiText);
        } else {
            currentViewHolder.textViewPoi.setText("");
        }
        // Cover image falls back from the first door photo to the first logo photo, and finally to
        // a null URL that leaves only the empty-cover drawable.
        if (offer.doorPhotos != null && offer.doorPhotos.size() > 0) {
            currentViewHolder.imageViewOfferPhoto.setImageUrlPlaceholder(offer.doorPhotos.get(0).url,
                    R.drawable.p_sr2_cover_empty, R.drawable.p_sr2_cover_empty);
        } else if (offer.logoPhotos != null && offer.logoPhotos.size() > 0) {
            currentViewHolder.imageViewOfferPhoto.setImageUrlPlaceholder(offer.logoPhotos.get(0).url,
                    R.drawable.p_sr2_cover_empty, R.drawable.p_sr2_cover_empty);
        } else {
            currentViewHolder.imageViewOfferPhoto.setImageUrlPlaceholder(null, R.drawable.p_sr2_cover_empty, R.drawable.p_sr2_cover_empty);
        }
        if (isEditMode) {
            currentViewHolder.checkBox.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentViewHolder.checkBox.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            currentViewHolder.checkBox.setLayoutParams(layoutParams);
            // The listener is removed before setChecked so that restoring the stored state does
            // not run mCheckListener and report to the check listener; it is attached again at the
            // end of this method.
            currentViewHolder.checkBox.setOnCheckedChangeListener(null);
            currentViewHolder.checkBox.setChecked(isChecked);
        } else {
            currentViewHolder.checkBox.setVisibility(View.GONE);
        }
        if (offer.promotion != null && !StringUtils.isEmpty(offer.promotion.logo)) {
            // The logo is resized to 140 dp wide, converted to pixels for this device before being
            // passed to the transformation.
            int resizeWidth = (int) DisplayUtils.dpToPx(mContext, 140);
            PicassoResizeTransformation transformation = new PicassoResizeTransformation(resizeWidth);
            currentViewHolder.promotionView.setImageUrl(offer.promotion.logo, transformation);
            currentViewHolder.promotionView.setVisibility(View.VISIBLE);
        } else {
            currentViewHolder.promotionView.setVisibility(View.GONE);
        }

        // Listeners are attached only after all state above is set.
        currentViewHolder.itemView.setOnClickListener(mItemViewClick);
        currentViewHolder.buttonBookmark.setOnCheckedChangeListener(mBookmarkChangedListener);
        currentViewHolder.checkBox.setOnCheckedChangeListener(mCheckListener);
    }

    /**
     * Looks up each child view once when the holder is created, so later populate calls reuse
     * these references instead of searching again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageViewOfferPhoto;
        TextView textViewDesc;
        TextView textViewTitle;
        TextView textViewPoi;
        AnimationSwitch buttonBookmark;
        CheckBox checkBox;
        ImageView imageViewLocationIcon;
        OpenSnapImageView promotionView;

        public ViewHolder(View itemView) {

            super(itemView);

            imageViewOfferPhoto = (OpenSnapImageView) itemView.findViewById(R.id.image_view_offer);
            textViewTitle = (TextView) itemView.findViewById(R.id.text_view_offer_title);
            textViewDesc = (TextView) itemView.findViewById(R.id.text_view_offer_desc);
            textViewPoi = (TextView) itemView.findViewById(R.id.text_view_poi_title);
            imageViewLocationIcon = (ImageView) itemView.findViewById(R.id.image_view_location_icon);
            buttonBookmark = (AnimationSwitch) itemView.findViewById(R.id.button_bookmark_offer);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            promotionView = (OpenSnapImageView) itemView.findViewById(R.id.image_view_promotionView);
        }
    }
}
