/*
 * Binds one entry of the filter bar: on each bind it copies the shared thumbnail, runs the filter
 * matching titleId on the copy through FilterKit, and shows the result with the filter's name.
 * isSelected is set from outside and shown as the view's selected state. A tap reports the item
 * itself to the listener, so the listener can tell which filter was chosen.
 */
package com.norvitix.snap.activity.photos.filter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.filter.render.FilterKit;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter;

/**
 * One filter of the editor's filter bar: the thumbnail of the photo with the filter run on it, and
 * the filter's name. titleId (the name's string id) names the filter.
 */
public class PhotoFilterListItem extends BaseListItem<PhotoFilterListItem.ViewHolder> {

    public interface FilterClickedListener {
        void onClicked(PhotoFilterListItem item);
    }

    /**
     * Serves as both the label and the filter: FilterKit.getFilterType maps this id to a filter
     * type, and an id it does not know gives type 0, the unchanged picture.
     */
    public final int titleId;
    public boolean isSelected;
    private final FilterKit filterKit;
    private final Bitmap thumbnail;
    private final FilterClickedListener listener;

    public PhotoFilterListItem(FilterKit filterKit, Bitmap thumbnail, int iconId, int titleId, FilterClickedListener listener) {
        this.filterKit = filterKit;
        this.thumbnail = thumbnail;
        this.titleId = titleId;
        this.listener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.photo_filter_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The thumbnail follows the current crop, so the preview is filtered again on each bind.
        Bitmap preview = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
        // The copy is both source and destination, which FilterKit allows; the thumbnail must be
        // the width and height the FilterKit was built for, since it reads and writes that many
        // pixels.
        filterKit.apply(filterKit.getFilterType(titleId), preview, preview);
        holder.imageView.setImageBitmap(preview);
        holder.textView.setText(titleId);
        holder.itemView.setSelected(isSelected);
        // Set again on every bind because a recycled holder may have shown another item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(PhotoFilterListItem.this);
            }
        });
    }

    public static class ViewHolder extends ItemListAdapter.ViewHolderBase {
        final ImageView imageView;
        final TextView textView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_view_filter);
            textView = (TextView) view.findViewById(R.id.text_view_filter_name);
        }
    }
}
