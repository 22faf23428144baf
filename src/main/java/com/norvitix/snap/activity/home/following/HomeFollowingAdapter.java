/*
 * Feeds a list of PhotoModel posts to a RecyclerView laid out as a staggered grid. Items are
 * appended through addAll. Each one is then bound into a HomeFollowingViewHolder that shows its
 * caption and loads its photo URL through ImageUrlBuilder. The view type from getItemViewType
 * decides which layout onCreateViewHolder inflates, and onBindViewHolder sets which positions span
 * the full row, which needs a StaggeredGridLayoutManager on the RecyclerView.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.ImageUrlBuilder;

public class HomeFollowingAdapter extends
        RecyclerView.Adapter<HomeFollowingAdapter.HomeFollowingViewHolder> {
    private final Context mContext;
    private final List<PhotoModel> mItems;
    private int mCurrentItemId = 0;
    private static final int COUNT = 100;
    /**
     * Handed to every view holder at creation so taps on items reach the caller.
     */
    private WaterfullViewHolder.OnItemClickListener mOnItemClickListener;

    /**
     * A null context is only logged here; it is still kept and later used to inflate layouts.
     */
    public HomeFollowingAdapter(final Context context, WaterfullViewHolder.OnItemClickListener clickListener) {
        if (context == null) {
            AppLogger.warn("Passed in context is null");
        }
        mContext = context;
        mItems = new ArrayList<>();
        mOnItemClickListener = clickListener;
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must issue a notify call
     * afterwards for the new items to appear.
     */
    public void addAll(List<PhotoModel> l) {
        mItems.addAll(l);
    }

    @Override
    public HomeFollowingViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View inflatedView;
        // Type 0 inflates the banner layout and any other type inflates the list item layout; both
        // use the same holder class. attachToRoot is false because the RecyclerView attaches the
        // view itself.
        if (viewType == 0) {
            inflatedView = LayoutInflater.
                    from(mContext).
                    inflate(R.layout.waterfull_list_banner,
                            parent,
                            false /* attachToRoot */);

            return new HomeFollowingViewHolder(inflatedView, mOnItemClickListener);
        } else {
            if (mContext == null) {
                AppLogger.warn("mContext is null");
            }
            if (LayoutInflater.from(mContext) == null) {
                AppLogger.warn("LayoutInflater is null");
            }
            inflatedView = LayoutInflater.
                    from(mContext).
                    inflate(R.layout.waterfull_list_listitem,
                            parent,
                            false /* attachToRoot */);
            return new HomeFollowingViewHolder(inflatedView, mOnItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(final HomeFollowingViewHolder holder, final int position) {
        // title may be null when the inflated layout has no info_text view. When present, it is
        // hidden for a null caption so a recycled holder does not show the previous item's text.
        if (holder.title != null) {
            if (mItems.get(position).Caption != null) {
                holder.title.setText(mItems.get(position).Caption);
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        }
        AppLogger.debug("os.home",
                        "item's photo URL = " + mItems.get(position).PhotoUrl);

        // The raw PhotoUrl goes through ImageUrlBuilder, and the url field of the result is what
        // the image view loads.
        holder.imageView.setImageUrl(ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(mItems.get(position).PhotoUrl).url);

        // Span is set both ways because holders are recycled: a view that spanned the row at
        // position 0 would otherwise keep the full span at a later position. The cast fails unless
        // the layout parameters come from a StaggeredGridLayoutManager.
        View itemView = holder.itemView;
        // The first and sixth items span the whole row
        if (position == 0 || position == 5) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).
                    setFullSpan(true);
        } else {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).
                    setFullSpan(false);
        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * position must be within the list's range; no check is done here.
     */
    public PhotoModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Since mItems holds PhotoModel, every non-null entry yields 1; only a null entry gives 0,
        // which selects the banner layout.
        if (mItems.get(position) instanceof PhotoModel) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Looks up the caption and image views by id once per inflation, so binding does no lookups.
     */
    public static class HomeFollowingViewHolder extends WaterfullViewHolder {
        public final TextView title;
        public final OpenSnapImageView imageView;

        public HomeFollowingViewHolder(View holderView,
                                       OnItemClickListener clickListener) {
            super(holderView, clickListener);
            title = (TextView) holderView.findViewById(R.id.info_text);
            imageView = (OpenSnapImageView) holderView.findViewById(R.id.waterfull_item_imageview);
        }

    }
}
