/*
 * Shows a promotional banner as one full-width cell of a staggered grid, with the image loaded
 * from the BannerModel's URL and sized from the screen width. Taps on the image and on the label
 * are sent to listeners supplied by the caller, each receiving this item. The screen width is read
 * once, in the constructor, from the activity's default display. Each bind wires the shared click
 * handlers onto the new holder's views.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoResizeTransformation;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.BannerModel;

import unnamed.BaseListItem;

public class HomeBrowseBannerListitem extends BaseListItem<HomeBrowseBannerListitem.ViewHolder> {
    public final BannerModel model;

    ListItemClickListener<HomeBrowseBannerListitem> showListner;
    ListItemClickListener<HomeBrowseBannerListitem> bannerOnClickListener;
    ListItemClickListener<HomeBrowseBannerListitem> dismissOnClikcListner;

    /**
     * Built once per item and reused for every holder it is bound to, so rebinding adds no new
     * listener objects.
     */
    View.OnClickListener bannerClick;
    View.OnClickListener dismissClick;

    /**
     * Holds the most recent holder passed to onPopulateViewHolder.
     */
    ViewHolder currentViewHolder;

    int screenWidth;

    public HomeBrowseBannerListitem(Context context,
                              BannerModel model,
                              ListItemClickListener<HomeBrowseBannerListitem> l1,
                              ListItemClickListener<HomeBrowseBannerListitem> l2,
                              ListItemClickListener<HomeBrowseBannerListitem> s1) {
        this.model = model;
        this.bannerOnClickListener = l1;
        this.dismissOnClikcListner = l2;
        this.showListner = s1;

        bannerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes the tap do nothing.
                if (bannerOnClickListener != null)
                    bannerOnClickListener.onClickListener(HomeBrowseBannerListitem.this);
            }
        };

        dismissClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dismissOnClikcListner != null)
                    dismissOnClikcListner.onClickListener(HomeBrowseBannerListitem.this);
            }
        };

        // The context must be an OpenSnapSuperActivity; any other context fails this cast with a
        // ClassCastException.
        Display display = ((OpenSnapSuperActivity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    protected int getViewId() {
        return R.layout.home_banner_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }


    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;

        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Makes the banner span every column of the staggered grid instead of taking a single
        // column.
        layoutParams.setFullSpan(true);

        // The image is scaled according to the full screen width, matching the full-span cell.
        PicassoResizeTransformation transformation = new PicassoResizeTransformation(screenWidth);
        holder.bannerImageView.setImageUrl(model.bannerImageUrl, transformation);
        holder.bannerImageView.setOnClickListener(bannerClick);
        // Tapping the label runs the dismiss listener, not the banner listener.
        holder.tagLabel.setOnClickListener(dismissClick);
    }

    /**
     * Looks up the label and image views once, by id from the home_banner_item layout.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final TextView tagLabel;
        public final OpenSnapImageView bannerImageView;

        public ViewHolder(View view) {
            super(view);

            tagLabel = (TextView) view.findViewById(R.id.home_banner_label);
            bannerImageView = (OpenSnapImageView) view.findViewById(R.id.home_banner_imageview);
        }
    }
}
