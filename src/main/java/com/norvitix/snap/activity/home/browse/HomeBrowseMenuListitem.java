/*
 * Wraps a home menu model as one grid row. It names the layout, builds its view holder and fills
 * the holder with the model's name, its cover image and, for bookmarks only, an extra icon. Taps
 * on the image go through photoClick, built once in the constructor, to the listener the fragment
 * passed in; that listener receives this row and reads its model to choose a screen.
 */
package com.norvitix.snap.activity.home.browse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.HomeMenuModel;

import unnamed.BaseListItem;

public class HomeBrowseMenuListitem extends BaseListItem<HomeBrowseMenuListitem.ViewHolder> {

    public final HomeMenuModel model;
    /**
     * Set to the holder most recently bound by onPopulateViewHolder.
     */
    ViewHolder currentViewHolder;
    ListItemClickListener<HomeBrowseMenuListitem> photoOnClickListener;
    
    public HomeBrowseMenuListitem(HomeMenuModel model, ListItemClickListener<HomeBrowseMenuListitem> onClickListener) {
        super();
        this.model = model;
        this.photoOnClickListener = onClickListener;
        // Built once per item, so every rebinding reuses the same listener; a null onClickListener
        // makes taps do nothing.
        this.photoClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(photoOnClickListener != null){
                    photoOnClickListener.onClickListener(HomeBrowseMenuListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.home_menu_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;

        // An empty name hides the label with GONE, so the layout gives up its space.
        if (!unnamed.StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
            holder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }


        holder.menuImageView.setOnClickListener(photoClick);

        // The error drawable is passed for both image arguments, and the width limit is 158dp
        // converted to pixels for the device's density.
        if (!unnamed.StringUtils.isEmpty(model.coverUrl)) {
        	int maxWidth = unnamed.ViewAnimator.dpToPx(holder.menuImageView.getResources(), 158.0F); 
            holder.menuImageView.setImageUrl(model.coverUrl, R.drawable.a_home_topic_error_bg, R.drawable.a_home_topic_error_bg,maxWidth);
        }

        // Only the bookmarks tile shows the extra image; every other type hides it, so a recycled
        // view does not keep it.
        if(model.menuType == HomeMenuModel.MenuType.MyBookmarks){
        	holder.takeImageView.setVisibility(View.VISIBLE);
        }else{
        	holder.takeImageView.setVisibility(View.GONE);
        }

    }

    View.OnClickListener photoClick;

    /**
     * Looks up the three views once per inflated layout.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final TextView nameLabel;
        public final OpenSnapImageView menuImageView;
        public final ImageView takeImageView;

        public ViewHolder(View view) {
            super(view);

            nameLabel = (TextView) view.findViewById(R.id.home_menu_name_label);
            
            menuImageView = (OpenSnapImageView) view.findViewById(R.id.home_menu_imageview);
            takeImageView = (ImageView)view.findViewById(R.id.home_menu_take);
        }
    }
}
