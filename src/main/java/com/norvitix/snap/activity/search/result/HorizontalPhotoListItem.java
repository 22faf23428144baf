/*
 * One thumbnail in a horizontal strip of a point of interest's photos, with a rating bar and, on
 * the item marked as view-all, an overlay counting the photos not shown. The constructor builds
 * the image URL once and creates two click listeners; onPopulateViewHolder binds the image, rating
 * and overlay and records the holder that the view-all listener later takes its context from. A
 * photo tap opens the enlarged viewer at the tapped photo's position in poi.photos, with tracking
 * labels chosen by the public flags. A view-all tap opens either the all-photos screen or the
 * detail screen, and both taps do nothing while isEditMode is set.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.ImageUrlBuilder;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;
import unnamed.ViewAnimator;

public class HorizontalPhotoListItem extends BaseListItem<HorizontalPhotoListItem.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageView;
        SnapRatingBar ratingBar;
        RelativeLayout layoutViewAll;
        TextView labelViewAll;

        public ViewHolder(View view) {
            super(view);
            imageView = (OpenSnapImageView) view.findViewById(R.id.image_view_photo);
            layoutViewAll = (RelativeLayout) view.findViewById(R.id.layout_view_all);
            ratingBar = (SnapRatingBar) view.findViewById(R.id.rating_bar);
            labelViewAll = (TextView) view.findViewById(R.id.textview_view_all);
            ratingBar.setClickable(false);
        }
    }

    public PhotoModel photo;
    private PoiModel poi;

    private final String photoUrl;
    /**
     * Holds the last holder bound to this item. viewAllClick reads its context from here, which
     * works because that listener is attached only during binding.
     */
    private ViewHolder currentViewHolder;

    private boolean isViewAllItem;
    /**
     * These public flags are read when a photo is tapped, not in the constructor, so callers may
     * set them after creating the item. photoClick tests them in a fixed order and the first true
     * one wins.
     */
    public boolean isEditMode = false;
    public boolean isSearchResult = false;
    public boolean isTopic = false;
    public long topicID = 0;
    public boolean isNearby = false;
    public boolean isProfileAlbum = false;
    public boolean isProfileFollow = false;

    private View.OnClickListener photoClick;
    private View.OnClickListener viewAllClick;

    public HorizontalPhotoListItem(final Context context, PhotoModel photo, final String userId, final String ssoUserId, final Fragment fragment,
                                   final PoiModel poi, final boolean isViewAllItem, final boolean showAllPhotoPage) {
        this.photo = photo;
        this.isViewAllItem = isViewAllItem;

        // Built once here so binding does not rebuild it. photoClick builds the enlarged URL again
        // from the model stored in the tag.
        photoUrl = ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(photo.PhotoUrl).url;
        this.poi = poi;

        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    return;
                }

                if (v.getTag() instanceof PhotoModel) {
                    PhotoModel model = (PhotoModel) v.getTag();

                    // Finds the tapped photo by reference identity. If it appears more than once
                    // the last index wins, and if it is absent the viewer opens at index 0.
                    int idx = 0;
                    for (int i = 0; i < poi.photos.size(); i++) {
                        if (poi.photos.get(i) == model) {
                            idx = i;
                        }
                    }

                    boolean myProfile = false;
                    // userId is dereferenced here, so it must be non-null for any photo tap.
                    if (userId.equals(UserSession.getUserId())) {
                        myProfile = true;
                    }

                    // Only an OpenSnapSuperFragment can start the enlarged viewer; with any other
                    // fragment the tap has no effect.
                    if (fragment instanceof OpenSnapSuperFragment) {
                        int currentCityId = CityManager.getInstance(context).getLivingCityId();
                        // A region id that is not a number parses to -1 before the city lookup.
                        int regionId = StringUtils.parseIntOrDefault(poi.OrRegionId, -1);
                        int cityId = CityManager.getInstance(context).getCityIdByRegionId(regionId);
                        // The profile album alone scrolls with ImageList, and the other tracked
                        // branches use SR2. The final branch logs nothing and passes empty
                        // tracking strings with no scroll action.
                        if (isProfileAlbum) {
                            Tracker.getInstance().trackEventWithLabel(context, "Profile.self.and.others", "Enlarge.photo", "sr: " + (myProfile ? "Self" : "Others") + "; Restaurant");
                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v,
                                    ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, idx, poi.photos,
                                    "Profile.self.and.others", "Enlarge.photo", "sr: " + (myProfile ? "Self" : "Others") + "; Restaurant",
                                    EnlargeActivity.ScrollAction.ImageList);
                        } else if (isProfileFollow) {
                            Tracker.getInstance().trackEventWithLabel(context, "Profile.self.and.others", "Enlarge.photo", "sr: " + (myProfile ? "Self" : "Others") + "; Restaurant");
                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v,
                                    ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, idx, poi.photos,
                                    "Profile.self.and.others", "Enlarge.photo", "sr: " + (myProfile ? "Self" : "Others") + "; Restaurant",
                                    EnlargeActivity.ScrollAction.SR2);
                        } else if (isSearchResult) {
                            Tracker.getInstance().trackEventWithLabel(context, "Search.Result", "Enlarge.Photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + cityId + ";");
                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v,
                                    ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, idx, poi.photos,
                                    "Search.Result", "Enlarge.Photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + currentCityId + ";",
                                    EnlargeActivity.ScrollAction.SR2);
                        } else if (isTopic) {
                            Tracker.getInstance().trackEventWithLabel(context, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v,
                                    ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, idx, poi.photos,
                                    "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID,
                                    EnlargeActivity.ScrollAction.SR2);
                        } else if (isNearby) {
                            Tracker.getInstance().trackEventWithLabel(context, "Nearby", "Enlarge.photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + currentCityId + ";");
                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v,
                                    ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, idx, poi.photos,
                                    "Nearby", "Enlarge.photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + currentCityId + ";", EnlargeActivity.ScrollAction.SR2);
                        } else {

                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v,
                                    ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, idx, poi.photos,
                                    "", "", "");
                        }
                    }
                }
            }
        };

        viewAllClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    return;
                }

                Context context = currentViewHolder.itemView.getContext();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // showAllPhotoPage picks both the screen and the id. AllPhotosActivity gets
                // SnapPoiId and Sr2Activity gets OrPoiId, both under the key poiId.
                if (showAllPhotoPage) {
                    intent.setClass(context, AllPhotosActivity.class);
                    bundle.putInt("poiId", poi.SnapPoiId);
                } else {
                    intent.setClass(context, Sr2Activity.class);
                    bundle.putInt("poiId", poi.OrPoiId);
                }
                bundle.putString("name", poi.Name);
                bundle.putString("snap_user_id", userId);
                bundle.putString("sso_user_id", ssoUserId);
                bundle.putInt("page", 1);
                bundle.putString("gaLabel", "Others");
                bundle.putString("regionId", poi.OrRegionId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.restaurant_horizontal_photo_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;

        viewHolder.imageView.setImageUrlFit(photoUrl, ViewAnimator.convertDimen(viewHolder.imageView.getResources(), 140.0F));
        if (photoClick != null) {
            viewHolder.imageView.setTag(photo);
            viewHolder.imageView.setOnClickListener(photoClick);
        }

        // Ratings below 1 count as unrated and hide the bar.
        if (photo.Rating < 1) {
            viewHolder.ratingBar.setVisibility(View.GONE);
        } else {
            viewHolder.ratingBar.setRating(photo.Rating);
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
        }

        // This runs after the rating step, so on the view-all item the overlay hides the rating
        // bar whatever the photo's rating.
        if (isViewAllItem) {
            viewHolder.layoutViewAll.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.layoutViewAll.setOnClickListener(viewAllClick);
            // Counts the photos beyond the loaded ones. With photoCount 1250 and 12 photos in
            // poi.photos, chopLike gets 1238 and shows +1.2K.
            viewHolder.labelViewAll.setText("" + chopLike(poi.photoCount - poi.photos.size()));

        } else {
            viewHolder.layoutViewAll.setVisibility(View.GONE);
        }
    }

    /**
     * Shortens a count into a label by hundreds. Under 100 it shows one more than the count (57
     * gives +58, 0 gives +1). From 100 to 999 it rounds down to whole hundreds (350 gives +300).
     * From 1000 on it shows thousands to one decimal (1250 gives +1.2K, 10000 gives +10K).
     */
    private String chopLike(int like) {
        String result;
        String likeString = like + "";
        int expo = like / 100;

        if (expo > 0) {
            if (expo >= 10) {
                String preString = "+";
                float number = ((float) expo) / 10f;
                // Whole thousands go through int so the label reads +1K rather than the float's
                // +1.0K.
                if (expo % 10 == 0) {
                    int integerPart = (int) number;
                    result = preString + integerPart + "K";
                } else {
                    result = preString + number + "K";
                }
            } else {
                result = "+" + expo + "00";
            }
        } else {
            result = "+" + (like + 1);
        }
        return result;
    }
}
