/*
 * Binds one sticker choice in the editor's sticker panel: the row shows a fresh drawable made from
 * the sticker's shared state, and a tap hands this item, and through it its Sticker, to the
 * listener.
 */
package com.norvitix.snap.activity.photos.filter;

import android.view.View;
import android.widget.ImageView;

import com.norvitix.snap.activity.photos.filter.render.Sticker;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter;

/**
 * One sticker of the editor's sticker panel; a tap puts it on the photo.
 */
public class PhotoStickerListItem extends BaseListItem<PhotoStickerListItem.ViewHolder> {

    public interface StickerClickedListener {
        void onClicked(PhotoStickerListItem item);
    }

    /**
     * Public so the listener can read the sticker from the tapped item.
     */
    public final Sticker sticker;
    private final StickerClickedListener listener;

    public PhotoStickerListItem(Sticker sticker, StickerClickedListener listener) {
        this.sticker = sticker;
        this.listener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.photo_sticker_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // A copy, so the image view can't change the bounds the sticker is drawn with.
        holder.imageView.setImageDrawable(sticker.drawable.getConstantState().newDrawable());
        // Set on every bind because a recycled holder may have shown another sticker.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(PhotoStickerListItem.this);
            }
        });
    }

    public static class ViewHolder extends ItemListAdapter.ViewHolderBase {
        final ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_view_sticker);
        }
    }
}
