/*
 * Offer row that shows a coupon's first-language title and a door-photo thumbnail, and passes this
 * item to a listener when tapped. The coupon is a public field, so a listener can read it from the
 * item it receives. Each bind fills the views from the coupon and installs a new click handler.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2InfoOfferListItem extends BaseListItem<Sr2InfoOfferListItem.ViewHolder> {
    /**
     * Public so click handlers can get the coupon back from the item passed to them.
     */
    public PoiModel.Coupon offer;
    private ListItemClickListener<Sr2InfoOfferListItem> mListener;

    public Sr2InfoOfferListItem(PoiModel.Coupon offer, ListItemClickListener<Sr2InfoOfferListItem> listener) {
        this.offer = offer;
        this.mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_info_offer_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The title goes into textViewDesc; when isEmpty reports it empty, that view keeps
        // whatever text it already had.
        if (!StringUtils.isEmpty(offer.titleLanguage1)) {
            holder.textViewDesc.setText(offer.titleLanguage1);
        }
        // doorPhotos must be non-null. When it is empty, the no-image drawable is shown.
        if(offer.doorPhotos.size() > 0){
            holder.imageViewThumbnail.setImageUrl(offer.doorPhotos.get(0).urlMedium);
        } else {
            holder.imageViewThumbnail.setImageResource(R.drawable.icon_no_img_w210);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called unchecked, so it must be non-null; it receives this item,
                // from which offer can be read.
                mListener.onClickListener(Sr2InfoOfferListItem.this);
            }
        });
    }

    public static class ViewHolder extends ViewHolderBase {
        OpenSnapImageView imageViewThumbnail;
        ImageView imageViewCCIcon;
        TextView textViewTitle;
        TextView textViewDesc;

        public ViewHolder(View view) {
            super(view);
            imageViewThumbnail = (OpenSnapImageView)view.findViewById(R.id.image_view_info_offer_thumbnail);
            imageViewCCIcon = (ImageView)view.findViewById(R.id.image_view_info_offer_cc_icon);
            textViewTitle = (TextView)view.findViewById(R.id.textview_info_offer_title);
            textViewDesc = (TextView)view.findViewById(R.id.textview_info_offer_name);
        }
    }
}
