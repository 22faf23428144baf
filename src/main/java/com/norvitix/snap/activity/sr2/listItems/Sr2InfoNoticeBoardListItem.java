/*
 * Notice-board row that shows a notice's title, body, a new badge and a thumbnail, and hands the
 * notice model to a caller-supplied listener when tapped. The model and listener come in through
 * the constructor; each bind copies the model fields into the holder's views and reinstalls the
 * click handler. The thumbnail comes from the first photo's medium url, with a bundled no-image
 * drawable as the fallback.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2InfoNoticeBoardListItem extends BaseListItem<Sr2InfoNoticeBoardListItem.ViewHolder> {

    /**
     * Callback that receives the notice model itself rather than the list item.
     */
    public interface NoticeBoardClickedListener{
        public void onClick(PoiModel.NoticeBoardModel noticeBoard);
    }

    private PoiModel.NoticeBoardModel mNoticeBoard;
    private NoticeBoardClickedListener mListener;

    public Sr2InfoNoticeBoardListItem(PoiModel.NoticeBoardModel noticeBoard, NoticeBoardClickedListener listener) {
        mNoticeBoard = noticeBoard;
        mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_info_notice_board_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // A null title or body leaves that view's current text unchanged, which on a recycled row
        // is whatever the previous bind set.
        if (mNoticeBoard.noticeTitle != null) {
            holder.textViewTitle.setText(mNoticeBoard.noticeTitle);
        }
        if (mNoticeBoard.noticeBody != null) {
            holder.textViewDesc.setText(mNoticeBoard.noticeBody);
        }
        if(mNoticeBoard.showNoticeFlag){
            holder.imageViewNew.setVisibility(View.VISIBLE);
        }else{
            holder.imageViewNew.setVisibility(View.GONE);
        }

        // photos must be non-null, and only the first photo is used: with three photos, photos[0]
        // is shown and the rest are ignored.
        if(mNoticeBoard.photos.size() > 0){
            holder.imageViewThumbnail.setImageUrl(mNoticeBoard.photos.get(0).urlMedium);

        }else{
            holder.imageViewThumbnail.setImageResource(R.drawable.icon_no_img_w210);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check, so the listener given to the constructor must be
                // non-null.
                mListener.onClick(mNoticeBoard);
            }
        });
    }

    public static class ViewHolder extends ViewHolderBase {
        OpenSnapImageView imageViewThumbnail;
        ImageView imageViewIcon;
        ImageView imageViewNew;
        TextView textViewTitle;
        TextView textViewDesc;

        public ViewHolder(View view) {
            super(view);
            imageViewThumbnail = (OpenSnapImageView)view.findViewById(R.id.image_view_info_notice_thumbnail);
            imageViewIcon = (ImageView)view.findViewById(R.id.image_view_info_notice_icon);
            imageViewNew = (ImageView)view.findViewById(R.id.image_view_info_notice_new);
            textViewTitle = (TextView)view.findViewById(R.id.textview_info_notice_title);
            textViewDesc = (TextView)view.findViewById(R.id.textview_info_notice_name);
        }
    }
}
