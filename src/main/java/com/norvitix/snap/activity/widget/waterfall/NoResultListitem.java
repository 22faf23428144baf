/*
 * Builds the full-height empty-state row for a waterfall list. onPopulateViewHolder sizes the row
 * from the RecyclerView's height and picks an image, texts, background and button for each Type.
 * After that, the titleId, subtitleId and isShowAddPhoto fields override what the switch chose.
 * Callers change the item through its public fields and setters, and every bind rebuilds the view
 * from those values. The action button checks type when it is clicked: it starts a photo upload
 * for DISH and RESTAURANT_PHOTO, opens the location settings for NO_GPS and does nothing for other
 * types.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.ItemListAdapter;
import unnamed.BaseListItem;
import unnamed.Tracker;

public class NoResultListitem extends BaseListItem<NoResultListitem.ViewHolder> {


    /**
     * List whose current height sizes the row at bind time; only the two-argument constructor sets
     * it.
     */
    private RecyclerView recyclerView;
    /**
     * Pixels taken off the list height; zero or less lets the row use the whole list height.
     */
    private int headerHeight;

    /**
     * String resource for the title, applied after the switch; the -1 default, or any value not
     * above zero, hides the title label.
     */
    public int titleId = -1;
    public int subtitleId = -1;

    /**
     * Applied after the switch, so with the default true the button shows for every type,
     * including those whose case hides it.
     */
    public boolean isShowAddPhoto = true;
    /**
     * Handed to the upload host when a DISH or RESTAURANT_PHOTO button is clicked; it may stay
     * null.
     */
    public PoiModel poiModel = null;
    private Type type;
    /**
     * Used by the click actions; the upload path runs only when this context implements
     * UploadPhotoHost.
     */
    private Context context;

    public NoResultListitem(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Sets only the type; context and recyclerView stay unset with this constructor.
     */
    public NoResultListitem(Type type) {
        this.type = type;
    }

    /**
     * Must be set before the first bind, because a switch on a null enum throws
     * NullPointerException.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    @Override
    protected int getViewId() {
        return R.layout.no_result_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The cast needs the row to be laid out by a StaggeredGridLayoutManager; full span makes
        // the empty row cover every column rather than one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // Example: a 1200 px list with a 200 px header gives a 1000 px row, so the header plus
        // this row match the list height.
        if (headerHeight > 0) {
            viewHolder.root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerView.getHeight() - headerHeight));
        } else {
            viewHolder.root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerView.getHeight()));
        }
        // Default background for every type; POI, DISH and OFFERS replace it with
        // listingBackground in their cases.
        viewHolder.itemView.setBackgroundResource(R.color.pageBackground);
        // Each Type constant has a case here that sets the image and usually the button; labels
        // and the button are settled again after the switch.
        switch (type) {
            case POI:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_restaurant);
                viewHolder.titleLabel.setText(R.string.no_poi_photo);
                viewHolder.subTitleLabel.setVisibility(View.GONE);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                viewHolder.itemView.setBackgroundResource(R.color.listingBackground);
                break;
            case DISH:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_dish);
                viewHolder.titleLabel.setText(R.string.no_result_photo);
                viewHolder.subTitleLabel.setVisibility(View.GONE);
                viewHolder.noResultActionBtn.setVisibility(View.VISIBLE);
                viewHolder.noResultActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                viewHolder.noResultActionBtn.setText(R.string.add_photo);
                viewHolder.itemView.setBackgroundResource(R.color.listingBackground);
                break;
            case USER:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_user);
                viewHolder.titleLabel.setText(R.string.no_result_find_user);
                viewHolder.subTitleLabel.setText(R.string.no_result_find_user_subtitle);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case TIPS:
                viewHolder.imageView.setImageResource(R.drawable.a_empty_user);
                viewHolder.titleLabel.setText(R.string.no_result_keyword);
                viewHolder.subTitleLabel.setText(R.string.no_result_keyword_subtitle);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            // The go_to_setting label pairs with the NO_GPS branch of the click listener, which
            // opens the location settings.
            case NO_GPS:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_locationservice);
                viewHolder.titleLabel.setVisibility(View.GONE);
                viewHolder.subTitleLabel.setText(R.string.no_gps_subtitle);
                viewHolder.subTitleLabel.setVisibility(View.VISIBLE);
                viewHolder.noResultActionBtn.setVisibility(View.VISIBLE);
                viewHolder.noResultActionBtn.setText(R.string.go_to_setting);
                break;
            // Shares its image with BM_TOPIC; REVIEW and SR2_PHOTOS likewise share one image, as
            // do RESTAURANT_PHOTO and PROFILE_POI.
            case TOPIC:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_bm_topic);
                viewHolder.titleLabel.setVisibility(View.GONE);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case REVIEW:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_sr2_reviews);
                viewHolder.titleLabel.setText(R.string.no_review_poi);
                viewHolder.subTitleLabel.setVisibility(View.GONE);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            // The add_photo label pairs with the upload branch of the click listener, which
            // handles RESTAURANT_PHOTO and DISH.
            case RESTAURANT_PHOTO:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_profile_restaurant);
                viewHolder.titleLabel.setText(R.string.no_result_photo_in_poi);
                viewHolder.subTitleLabel.setVisibility(View.GONE);
                viewHolder.noResultActionBtn.setVisibility(View.VISIBLE);
                viewHolder.noResultActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                viewHolder.noResultActionBtn.setText(R.string.add_photo);
                break;
            case OFFERS:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_offer);
                viewHolder.titleLabel.setVisibility(View.GONE);
                viewHolder.subTitleLabel.setText(R.string.no_offer);
                viewHolder.subTitleLabel.setVisibility(View.VISIBLE);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                viewHolder.itemView.setBackgroundResource(R.color.listingBackground);
                break;
            case COMMENT:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_comment);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_OFFER:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_bm_offer);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_PHOTO:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_bm_photo);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_POI:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_bm_restaurant);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_TOPIC:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_bm_topic);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PROFILE_SELFIE:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_profile_selfie);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PROFILE_POI:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_profile_restaurant);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PROFILE_HOMECOOKING:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_profile_homecooking);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case ACTIVITY:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_notification);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PHOTO_STATUS:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_photostatus);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case NEARBY:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_nearby);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case FB_CONNECTION:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_fbconnect);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BLOCK:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_blockuser);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case SR2_PHOTOS:
                viewHolder.imageView.setImageResource(R.drawable.a_common_img_sr2_reviews);
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
                break;
        }


        /**
         * set label
         **/
        if (titleId > 0) {
            // Runs after the switch, so titleId alone decides the title: a positive id replaces
            // any text a case set, and anything else hides the label.
            viewHolder.titleLabel.setVisibility(View.VISIBLE);
            viewHolder.titleLabel.setText(titleId);
        } else {
            viewHolder.titleLabel.setVisibility(View.GONE);
        }
        // Same rule for the subtitle: a positive subtitleId shows that text, anything else hides
        // it, even for NO_GPS and OFFERS.
        if (subtitleId > 0) {
            viewHolder.subTitleLabel.setVisibility(View.VISIBLE);
            viewHolder.subTitleLabel.setText(subtitleId);
        } else {
            viewHolder.subTitleLabel.setVisibility(View.GONE);
        }
        ImageView iv = viewHolder.imageView;
        TextView title = viewHolder.titleLabel;
        TextView subTitle = viewHolder.subTitleLabel;

        // findViewById returns null when the id is absent from the inflated layout, and this check
        // then skips the button step.
        if (viewHolder.noResultActionBtn != null) {
            if (isShowAddPhoto) {
                viewHolder.noResultActionBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.noResultActionBtn.setVisibility(View.GONE);
            }
            // Set again on every bind after the switch, so this is the listener the button keeps.
            viewHolder.noResultActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is read when the click happens, not at bind time, so a later setType on
                    // this item changes what an already bound button does.
                    if (type == Type.DISH || type == Type.RESTAURANT_PHOTO) {
                        // With a context that is not an UploadPhotoHost, or a null one (instanceof
                        // is false for null), the click does nothing.
                        if (context instanceof UploadPhotoHost) {
                            //analytic

                            Tracker.getInstance().trackEventWithLabel(context, "Upload.photo", "Upload.Photo", "sr: Others");

                            ((UploadPhotoHost) context).startUploadPhoto(poiModel, context.getString(R.string.dialog_upload_photo_title));
                        }
                    } else if (type == Type.NO_GPS) {
                        // Opens the system location-source settings screen through the stored
                        // context.
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }
            });


        }
    }

    /**
     * Looks up the five views once per inflated row so that binds reuse them; the casts require
     * the layout's views to have these types.
     */
    public static class ViewHolder extends ItemListAdapter.ViewHolderBase {
        ImageView imageView;
        TextView titleLabel;
        TextView subTitleLabel;

        Button noResultActionBtn;

        /**
         * Root of the row; each bind replaces its layout params with FrameLayout params of the
         * computed height.
         */
        LinearLayout root;

        public ViewHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.no_result_root);
            imageView = (ImageView) v.findViewById(R.id.noResultImageView);
            titleLabel = (TextView) v.findViewById(R.id.noResultTitleLabel);
            subTitleLabel = (TextView) v.findViewById(R.id.noResultTitleSubLabel);
            noResultActionBtn = (Button) v.findViewById(R.id.noResultActionBtn);

        }
    }

    /**
     * Each constant selects one case of the switch in onPopulateViewHolder; only DISH,
     * RESTAURANT_PHOTO and NO_GPS give the button a click action.
     */
    public enum Type {
        POI,
        DISH,
        USER,
        TIPS,
        NO_GPS,
        TOPIC,
        REVIEW,
        RESTAURANT_PHOTO,
        OFFERS,
        COMMENT,

        BM_OFFER,
        BM_PHOTO,
        BM_POI,
        BM_TOPIC,

        // PROFILE
        PROFILE_SELFIE,
        PROFILE_POI,
        PROFILE_HOMECOOKING,

        // ACTIVITY
        ACTIVITY,
        PHOTO_STATUS,
        NEARBY,

        // FB CONNECTION
        FB_CONNECTION,

        // BLOCK
        BLOCK,

        // SR2
        SR2_PHOTOS

    }
}
