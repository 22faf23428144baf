/*
 * Builds the full-width header row of a staggered grid for one topic summary. The row shows the
 * cover image, the name, an optional description and a bookmark button whose label and image state
 * follow model.isBookmarked. getViewId and onCreateViewHolder supply the layout and the holder
 * type. onPopulateViewHolder binds the current model to a holder and remembers that holder in
 * currentViewHolder. Taps on the description and the bookmark button go to two caller-supplied
 * listeners through click wrappers built once in the constructor, so each bind reuses them instead
 * of allocating new ones.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.StringUtils;
import unnamed.TopicSummary;

public class EditorPickDetailHeaderListitem extends BaseListItem<EditorPickDetailHeaderListitem.ViewHolder> {

    public Context mContext;
    public TopicSummary model;

    /**
     * Either listener may be null, and a tap is then ignored. The listener receives this list item
     * rather than the tapped view, so it reaches the data through item.model.
     */
    ListItemClickListener<EditorPickDetailHeaderListitem> titleClickListener;
    ListItemClickListener<EditorPickDetailHeaderListitem> bookmarkClickListener;

    /**
     * These wrappers are created once per item and attached again on every bind.
     */
    View.OnClickListener titleLabelClick;
    View.OnClickListener bookmarkClick;

    public EditorPickDetailHeaderListitem(Context context, TopicSummary model, ListItemClickListener<EditorPickDetailHeaderListitem> titleOnClickListener, ListItemClickListener<EditorPickDetailHeaderListitem> bookmarkOnClickListener ) {
        super();
        mContext = context;
        this.model = model;
        titleClickListener = titleOnClickListener;
        bookmarkClickListener = bookmarkOnClickListener;
        titleLabelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onClickListener(EditorPickDetailHeaderListitem.this);
                }
            }
        };
        bookmarkClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmarkClickListener != null) {
                    bookmarkClickListener.onClickListener(EditorPickDetailHeaderListitem.this);
                }
            }
        };
    }

    /**
     * Holds the holder from the most recent bind. It stays null until onPopulateViewHolder has run
     * once.
     */
    public ViewHolder currentViewHolder;

    /**
     * Replaces only the data. The views keep showing the old model until the item is populated
     * again.
     */
    public void setModel(TopicSummary model) {
        this.model = model;
    }
    @Override
    protected int getViewId() {
        return R.layout.editorpick_detail_header_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        // setFullSpan(true) makes the header stretch across every column of the staggered grid.
        // The cast requires this row to be laid out by a StaggeredGridLayoutManager, and any other
        // layout manager throws a ClassCastException here.
        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);

        // When a field is empty by StringUtils.isEmpty, its assignment is skipped and the view
        // keeps whatever it already shows.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            holder.headerImageView.setImageUrl(model.coverUrl);
        }
        if (!StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
        }

        // The description row is made visible and clickable only when a description exists.
        // Nothing in this method hides it again.
        if (!StringUtils.isEmpty(model.description)) {
            holder.titleLabelView.setVisibility(View.VISIBLE);
            holder.titleLabel.setText(model.description);
            holder.titleLabel.setOnClickListener(titleLabelClick);
        }
        // The label text and the image's selected state both follow model.isBookmarked. A selector
        // drawable can therefore switch between the bookmarked and unbookmarked look.
        holder.bookmarkBtn.setOnClickListener(bookmarkClick);
        if (model.isBookmarked) {
            holder.bookmarkBtnLabel.setText(R.string.bookmarked);
            holder.bookmarkBtnImageView.setSelected(true);
        } else {
            holder.bookmarkBtnLabel.setText(R.string.bookmark);
            holder.bookmarkBtnImageView.setSelected(false);
        }
    }


    /**
     * Looks up every child view once when the holder is created, so later binds only set values.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final OpenSnapImageView headerImageView;
        public final TextView nameLabel;
        public final TextView titleLabel;
        public final RelativeLayout titleLabelView;
        public final LinearLayout bookmarkBtn;
        public final TextView bookmarkBtnLabel;
        public final ImageView bookmarkBtnImageView;



        public ViewHolder(View itemView) {
            super(itemView);
            nameLabel = (TextView) itemView.findViewById(R.id.editorPick_name_Label);
            titleLabel = (TextView) itemView.findViewById(R.id.editorPick_title_Label);
            titleLabelView = (RelativeLayout) itemView.findViewById(R.id.editorPick_title_layout);
            bookmarkBtn = (LinearLayout) itemView.findViewById(R.id.editorPick_bookmarkBtn);
            bookmarkBtnLabel = (TextView) itemView.findViewById(R.id.editorPick_bookmarkBtn_label);
            bookmarkBtnImageView = (ImageView) itemView.findViewById(R.id.editorPick_bookmarkBtn_image);
            headerImageView = (OpenSnapImageView) itemView.findViewById(R.id.editorPick_imageView);
        }
    }



}
