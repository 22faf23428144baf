/*
 * Renders one restaurant as a tile of up to five photos, with the layout picked by a type number
 * from 1 to 6. The constructor maps the type to a layout resource. getTypeId folds that resource
 * into the view type so tiles with different layouts get separate view types. onPopulateViewHolder
 * loads photo N into image view N only when the chosen layout contains that view.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.ImageUrlBuilder;

public class ProfileRestaurantListItem extends BaseListItem<ProfileRestaurantListItem.ViewHolder> {

    protected PoiModel mModel;
    public int viewType = 0;
    private int mViewId = R.layout.restuarant_listitem1;

    public ProfileRestaurantListItem(PoiModel model,int type) {
        super();
        this.mModel = model;
        this.viewType = type;
        this.mViewId = R.layout.restuarant_listitem1;
        // Types outside 1 to 6 keep restuarant_listitem1; for example, type 4 selects
        // restuarant_listitem4.
        switch (type){
            case 1:
                this.mViewId = R.layout.restuarant_listitem1;
                break;
            case 2:
                this.mViewId = R.layout.restuarant_listitem2;
                break;
            case 3:
                this.mViewId = R.layout.restuarant_listitem3;
                break;
            case 4:
                this.mViewId = R.layout.restuarant_listitem4;
                break;
            case 5:
                this.mViewId = R.layout.restuarant_listitem5;
                break;
            case 6:
                this.mViewId = R.layout.restuarant_listitem6;
                break;
        }
    }

    @Override
    public int getTypeId() {
        // Adding the layout resource id to the base type id gives each layout its own view type.
        return super.getTypeId() + mViewId;
    }

    @Override
    protected int getViewId() {
        return this.mViewId;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View itemView) {
        // Holders are created without a click listener.
        return new ViewHolder(itemView, null);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Each slot reads photos.get(index) only when its view exists, so a layout with k image
        // views needs at least k photos in mModel.photos; every URL passes through ImageUrlBuilder
        // first.
        if ( holder.imageView1 != null){
            holder.imageView1.setImageUrl(ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(mModel.photos.get(0).PhotoUrl).url);
        }
        if ( holder.imageView2 != null){
            holder.imageView2.setImageUrl(ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(mModel.photos.get(1).PhotoUrl).url);
        }
        if ( holder.imageView3 != null){
            holder.imageView3.setImageUrl(ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(mModel.photos.get(2).PhotoUrl).url);
        }
        if ( holder.imageView4 != null){
            holder.imageView4.setImageUrl(ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(mModel.photos.get(3).PhotoUrl).url);
        }
        if ( holder.imageView5 != null){
            holder.imageView5.setImageUrl(ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(mModel.photos.get(4).PhotoUrl).url);
        }

    }

    public class ViewHolder extends WaterfullViewHolder {

        public final TextView title;
        public final OpenSnapImageView imageViewAll;
        public final OpenSnapImageView imageView1;
        public final OpenSnapImageView imageView2;
        public final OpenSnapImageView imageView3;
        public final OpenSnapImageView imageView4;
        public final OpenSnapImageView imageView5;

        /**
         * Views whose ids the inflated layout lacks come back as null, which is what the null
         * checks in onPopulateViewHolder depend on.
         */
        public ViewHolder(final View itemView, OnItemClickListener listener) {
            super(itemView, listener);

            title = (TextView) itemView.findViewById(R.id.info_text);
            imageView1 = (OpenSnapImageView) itemView.findViewById(R.id.restuarant_listitem_imageview1);
            imageView2 = (OpenSnapImageView) itemView.findViewById(R.id.restuarant_listitem_imageview2);
            imageView3 = (OpenSnapImageView) itemView.findViewById(R.id.restuarant_listitem_imageview3);
            imageView4 = (OpenSnapImageView) itemView.findViewById(R.id.restuarant_listitem_imageview4);
            imageView5 = (OpenSnapImageView) itemView.findViewById(R.id.restuarant_listitem_imageview5);
            imageViewAll = (OpenSnapImageView) itemView.findViewById(R.id.restuarant_listitem_imageviewall);
        }
    }
}
