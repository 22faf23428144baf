/*
 * Shows one restaurant as a list row with its name, distance, smile and cry scores, a horizontal
 * strip of photos, a bookmark switch and a selection checkbox for edit mode. The constructor
 * builds the display name and the click, bookmark and check handlers once. initSubItem then fills
 * the item's own photo adapter with HorizontalPhotoListItem children, copying the context flags
 * that were set before it ran. onPopulateViewHolder applies all of this to a possibly recycled
 * ViewHolder each time the row is bound. The public context flags pick the analytics events and
 * the "gaLabel" extra sent to Sr2Activity when the name is tapped, and bookmark state is shared
 * through BookmarkCache, which the bind step reads before the model.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.profile.restaurant.ProfileRestaurantFragment;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.BookmarkCache;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.ItemListAdapter;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;

public class RestaurantPhotoListItem extends BaseListItem<RestaurantPhotoListItem.ViewHolder> {
    /**
     * Holder most recently passed to onPopulateViewHolder; it is reassigned on every bind.
     */
    public ViewHolder currentViewHolder;
    /**
     * While true, name taps, take-photo taps and bookmark changes do nothing and the checkbox is
     * shown; each bind also copies this flag to every photo child.
     */
    public boolean isEditMode = false;
    /**
     * Selection state in edit mode: onCheckListener writes it and onPopulateViewHolder restores it
     * onto the checkbox.
     */
    public boolean isChecked = false;

    /**
     * poiClick tests these flags in a fixed order (profile album, profile follow, nearby, search
     * result, topic) and the first true one decides the events; with none set the row is treated
     * as a bookmark list entry. initSubItem copies them into the photo children, so set them
     * before calling it.
     */
    public boolean isTopic = false;
    public boolean isNearby = false;
    public boolean isSearchResult = false;
    public boolean isProfileAlbum = false;
    public boolean isProfileFollow = false;
    /**
     * Sent as the event label only when a search-result row's name is tapped.
     */
    public String label = "";
    /**
     * Reported with topic-row taps and copied into each photo child by initSubItem.
     */
    public long topicID = 0;

    private final int maxPhotoPerItem = 5;
    private Context context;
    private Fragment fragment;
    public PoiModel restaurant;
    /**
     * Belongs to the item rather than the holder, so the photo children stay with this restaurant
     * when a holder is reused for another row; the bind step swaps it into the holder's strip.
     */
    public ItemListAdapter photoAdapter;
    /**
     * Built once in the constructor and set on the name view at every bind.
     */
    private String fullRestaurantName;
    private String snapUserId;
    private String ssoUserId;
    /**
     * Chooses the district panel over the score panel and keeps the district out of the display
     * name.
     */
    private boolean showDistrictInfo = false;
    /**
     * Base visibility of the bookmark switch; an unofficial POI hides it regardless.
     */
    private boolean showBookmarkButton = true;

    private ListItemClickListener<RestaurantPhotoListItem> photoUploadListener;
    private View.OnClickListener poiClick;
    private View.OnClickListener buttonTakePhotoClick;
    private AnimationSwitch.OnCheckedChangeListener bookmarkChangedListener;
    private CompoundButton.OnCheckedChangeListener onCheckListener;
    private ListItemClickListener<RestaurantPhotoListItem> itemCheckListener;

    /**
     * Looks up the row's views once and sets up the photo strip as a horizontal list. The adapter
     * attached here is only a placeholder, and the bind step replaces it with the item's adapter
     * when the restaurant has photos.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewDisplacement;
        TextView textViewScoreSmile;
        TextView textViewScoreCry;
        WaterfullView waterfullViewPhoto;
        AnimationSwitch buttonBookmark;
        LinearLayout buttonTakePhoto;
        CheckBox checkBox;
        RelativeLayout layoutDistrict;
        TextView textViewDistrictName;
        TextView textViewDistrictDate;
        TextView textViewDistrictPhoto;
        RelativeLayout layoutScoreInfo;
        ImageView imageViewPhotoCount;
        ImageView imageViewDistrictIcon;
        ItemListAdapter photoAdapter;

        public ViewHolder(View view) {
            super(view);

            textViewName = (TextView) view.findViewById(R.id.text_view_restaurant_name);
            textViewDisplacement = (TextView) view.findViewById(R.id.text_view_displacement);
            textViewScoreSmile = (TextView) view.findViewById(R.id.text_view_smile);
            textViewScoreCry = (TextView) view.findViewById(R.id.text_view_cry);
            waterfullViewPhoto = (WaterfullView) view.findViewById(R.id.waterfull_view_restaurant_photo);
            buttonBookmark = (AnimationSwitch) view.findViewById(R.id.button_bookmark);
            buttonTakePhoto = (LinearLayout) view.findViewById(R.id.button_take_photo);
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            layoutDistrict = (RelativeLayout) view.findViewById(R.id.layout_info_district);
            textViewDistrictName = (TextView) view.findViewById(R.id.text_view_district_name);
            textViewDistrictDate = (TextView) view.findViewById(R.id.text_view_district_date);
            textViewDistrictPhoto = (TextView) view.findViewById(R.id.text_view_district_photo);
            layoutScoreInfo = (RelativeLayout) view.findViewById(R.id.layout_info_sr2);
            imageViewPhotoCount = (ImageView) view.findViewById(R.id.image_view_district_photo_count);
            imageViewDistrictIcon = (ImageView) view.findViewById(R.id.image_view_district_icon);
            photoAdapter = new ItemListAdapter();

            DividerItemDecoration dp10Divider = new DividerItemDecoration(view.getContext(), 0);
            dp10Divider.setEnableFirstDivder(false);

            // Horizontal and not reversed, so photos run left to right in adapter order.
            waterfullViewPhoto.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            waterfullViewPhoto.addItemDecoration(dp10Divider);
            waterfullViewPhoto.setAdapter(photoAdapter);
        }
    }

    /**
     * Shorthand with no item-check listener, the bookmark switch shown and the district panel off.
     */
    public RestaurantPhotoListItem(final PoiModel restaurant, final String snapUserId, final String ssoUserId, final Context context, Fragment fragment, ListItemClickListener<RestaurantPhotoListItem> photoUploadListener) {
        this(restaurant, snapUserId, ssoUserId, context, fragment, photoUploadListener, null, true);
    }

    /**
     * Same as the full constructor with showDistrictInfo false.
     */
    public RestaurantPhotoListItem(final PoiModel restaurant, final String snapUserId, final String ssoUserId, final Context context, Fragment fragment, ListItemClickListener<RestaurantPhotoListItem> photoUploadListener, ListItemClickListener<RestaurantPhotoListItem> itemCheckListener, boolean showBookmarkButton) {
        this(restaurant, snapUserId, ssoUserId, context, fragment, photoUploadListener, itemCheckListener, showBookmarkButton, false);
    }

    /**
     * Stores the collaborators, builds the display name and creates the four listeners once, so
     * every bind attaches the same instances.
     */
    public RestaurantPhotoListItem(final PoiModel restaurant, final String snapUserId, final String ssoUserId, final Context context, Fragment fragment, ListItemClickListener<RestaurantPhotoListItem> photoUploadListener, ListItemClickListener<RestaurantPhotoListItem> itemCheckListener, boolean showBookmarkButton, boolean showDistrictInfo) {
        this.itemCheckListener = itemCheckListener;
        this.showDistrictInfo = showDistrictInfo;
        this.showBookmarkButton = showBookmarkButton;
        this.fragment = fragment;
        this.context = context;
        this.restaurant = restaurant;
        this.photoUploadListener = photoUploadListener;
        this.snapUserId = snapUserId;
        this.ssoUserId = ssoUserId;
        photoAdapter = new ItemListAdapter();
        fullRestaurantName = restaurant.Name;

        // The first district is appended only when the district panel is off, because that panel
        // shows it already. Example: name "Cafe", district "Central", status "Closed" gives "Cafe
        // (Central) (Closed)"; with showDistrictInfo true it gives "Cafe (Closed)".
        if (restaurant.districts.size() > 0 && !StringUtils.isEmpty(restaurant.districts.get(0).Name) && !showDistrictInfo) {
            fullRestaurantName = fullRestaurantName + " (" + restaurant.districts.get(0).Name + ")";
        }

        if (!StringUtils.isEmpty(this.restaurant.statusText)) {
            fullRestaurantName = fullRestaurantName + " (" + this.restaurant.statusText + ")";
        }

        // Opens Sr2Activity for this restaurant after logging events chosen by the context flags;
        // in edit mode the tap is ignored.
        poiClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    return;
                }

                // Nearby and search-result events report livingCityId, while the profile, topic
                // and bookmark events report poiCityId. OrRegionId must hold a decimal integer,
                // because Integer.parseInt throws on any other text.
                int livingCityId = CityManager.getInstance(context).getLivingCityId();
                int poiCityId = CityManager.getInstance(context).getCityIdByRegionId(Integer.parseInt(RestaurantPhotoListItem.this.restaurant.OrRegionId));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Set to 1 when the row's user is the signed-in user; only the Self/Others text of
                // the profile events reads it.
                int visitingUser = 0;
                if (snapUserId.equals(UserSession.getUserId())){
                    visitingUser = 1; //Selfuser
                }

                // The two profile branches log their events but put no gaLabel extra into the
                // bundle.
                if (isProfileAlbum) {
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Profile.self.and.others", "SR2", "sr: " + (visitingUser!=0?"Self":"Others")+","+"Album");
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "Profile.Album", String.format("POIID: %s; CityID:%s", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+poiCityId));
                }else if (isProfileFollow) {
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Profile.self.and.others", "SR2", "sr: " + (visitingUser!=0?"Self":"Others")+","+"Follow");
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "Profile.Follow", String.format("POIID: %s; CityID:%s", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+poiCityId));
                }else if (isNearby) {
                    bundle.putString("gaLabel", "Nearby");
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "Nearby.Listing", String.format("POIID: %s; CityID:%s", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+livingCityId));
                } else if(isSearchResult){
                    bundle.putString("gaLabel", "Explore");
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Search.Result", "SR2", label);
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "Search.Results.Restaurant", String.format("POIID: %s; CityID:%s", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+livingCityId));
                } else if (isTopic) {
                    bundle.putString("gaLabel", "Tp3");
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Topic.3rd.Level", "SR2", "TpID3: " + topicID);
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "3rd.Topic.Restaurant.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+poiCityId, ""+topicID));
                }else {
                    if (snapUserId.equals(UserSession.getUserId())) {//Selfuser
                        Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Bookmark", "SR2", "sr: Restaurant, Self");
                        Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "Bookmark.Restaurant", String.format("POIID: %s; CityID:%s; sr: Self", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+poiCityId));
                    } else {
                        Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Bookmark", "SR2", "sr: Restaurant, Others");
                        Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "SR2.Source", "Bookmark.Restaurant", String.format("POIID: %s; CityID:%s; sr: Others", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+poiCityId));
                    }

                    bundle.putString("gaLabel", "Others");
                }
                // The name, OrPoiId and OrRegionId extras are added on every branch, and the
                // activity is started from the stored context.
                intent.setClass(RestaurantPhotoListItem.this.context, Sr2Activity.class);
                bundle.putString("name", RestaurantPhotoListItem.this.restaurant.Name);
                bundle.putInt("poiId", RestaurantPhotoListItem.this.restaurant.OrPoiId);
                bundle.putString("regionId", RestaurantPhotoListItem.this.restaurant.OrRegionId);
                intent.putExtras(bundle);
                RestaurantPhotoListItem.this.context.startActivity(intent);
            }
        };

        // Passes this item to photoUploadListener on a tap, unless there is no listener or edit
        // mode is on.
        buttonTakePhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoUploadListener != null && !RestaurantPhotoListItem.this.isEditMode) {
                    photoUploadListener.onClickListener(RestaurantPhotoListItem.this);
                }
            }
        };

        // A guest gets a login prompt and nothing is saved; in edit mode the change is dropped.
        // Otherwise an event is logged and the new state is stored in the model and in the cache.
        bookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch buttonView, boolean isChecked) {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginPrompt(context);
                    return;
                }

                if (RestaurantPhotoListItem.this.isEditMode) {
                    return;
                }

                int livingCityId = CityManager.getInstance(context).getLivingCityId();
                // These events report livingCityId; a bookmark-list row with no context flag set
                // logs nothing.
                if (isProfileAlbum || isProfileFollow) {
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Profile.self.and.others", "POI.Bookmark", String.format("POIID: %s; CityID:%s", ""+RestaurantPhotoListItem.this.restaurant.OrPoiId, ""+livingCityId));
                }else if (isNearby) {
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Bookmark.source", "POI.Bookmark", "sr: Nearby");
                } else if (isTopic) {
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Bookmark.source", "POI.Bookmark", "sr: Tp3 ");
                } else if (isSearchResult) {
                    Tracker.getInstance().trackEventWithLabel(RestaurantPhotoListItem.this.context, "Bookmark.source", "POI.Bookmark", "sr: Explore  ");
                }

                // The model flag is set to the switch's new state and then written to BookmarkCache.
                // onPopulateViewHolder reads the cache first, so the new state survives a rebind.
                RestaurantPhotoListItem.this.restaurant.isBookmarked = isChecked;
                BookmarkCache.getInstance().saveBookmark(context, RestaurantPhotoListItem.this.restaurant);
            }
        };

        // Records the new state before notifying itemCheckListener, so the listener can read
        // isChecked from the item it receives.
        onCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RestaurantPhotoListItem.this.isChecked = isChecked;
                itemCheckListener.onClickListener(RestaurantPhotoListItem.this);
            }
        };
    }

    /**
     * Makes one HorizontalPhotoListItem per entry in restaurant.photos. When filteredPhotoCount
     * exceeds the list size, the last photo is built with the pile argument true to stand for the
     * photos not loaded. Example: 4 photos and filteredPhotoCount 10 leave 6 remaining, so indexes
     * 0 to 2 get false and index 3 gets true; with filteredPhotoCount 4 all four get false. Each
     * call appends to photoAdapter without clearing it.
     */
    public void initSubItem() {
        long remainPhotoCount = restaurant.filteredPhotoCount - restaurant.photos.size();
        boolean isPilePhoto = remainPhotoCount > 0;
        // Passed to each child to say whether the host fragment is a ProfileRestaurantFragment.
        boolean isProfile = fragment instanceof ProfileRestaurantFragment;
        for (int i = 0; i < restaurant.photos.size(); i++) {
            PhotoModel photo = restaurant.photos.get(i);
            // Only the last index can take the else branch, and only when photos remain beyond the
            // loaded list.
            if (i < (restaurant.photos.size() - 1) || !isPilePhoto) {
                HorizontalPhotoListItem subItem = new HorizontalPhotoListItem(context, photo, snapUserId, ssoUserId, fragment, restaurant, false, isProfile);
                subItem.isTopic = isTopic;
                subItem.topicID = topicID;
                subItem.isNearby = isNearby;
                subItem.isSearchResult = isSearchResult;
                subItem.isProfileAlbum = isProfileAlbum;
                subItem.isProfileFollow = isProfileFollow;
                photoAdapter.add(subItem);
            } else {
                HorizontalPhotoListItem subItem = new HorizontalPhotoListItem(context, photo, snapUserId, ssoUserId, fragment, restaurant, true, isProfile);
                subItem.isTopic = isTopic;
                subItem.topicID = topicID;
                subItem.isNearby = isNearby;
                subItem.isSearchResult = isSearchResult;
                subItem.isProfileAlbum = isProfileAlbum;
                subItem.isProfileFollow = isProfileFollow;
                photoAdapter.add(subItem);
                // The else branch runs only at the last index, so the loop would end here anyway.
                break;
            }
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.snap_restaurant_photo_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;

        // With photos, the item's adapter replaces the holder's current one and the strip scrolls
        // back to the start, so a reused holder does not keep the previous row's offset; without
        // photos, the take-photo button appears instead.
        if (restaurant.photos.size() > 0) {
            holder.waterfullViewPhoto.setAdapter(photoAdapter);
            holder.waterfullViewPhoto.setVisibility(View.VISIBLE);
            holder.buttonTakePhoto.setVisibility(View.GONE);
            holder.waterfullViewPhoto.scrollToPosition(0);
        } else {
            holder.waterfullViewPhoto.setVisibility(View.GONE);
            holder.buttonTakePhoto.setVisibility(View.VISIBLE);
        }

        // The raw distance is followed by the unit string; for example "350" followed by the
        // displacement_m text.
        if (!StringUtils.isEmpty(restaurant.displacement)) {
            holder.textViewDisplacement.setText(restaurant.displacement + context.getResources().getString(R.string.displacement_m));
            holder.textViewDisplacement.setVisibility(View.VISIBLE);
        } else {
            holder.textViewDisplacement.setVisibility(View.GONE);
        }

        holder.textViewScoreSmile.setText(String.valueOf(restaurant.scoreSmile));
        holder.textViewScoreCry.setText(String.valueOf(restaurant.scoreCry));

        // Base visibility only: the district branch sets it again, and the unofficial-POI check
        // near the end can hide it.
        if (showBookmarkButton) {
            holder.buttonBookmark.setVisibility(View.VISIBLE);
        } else {
            holder.buttonBookmark.setVisibility(View.GONE);
        }

        // the bookmark state held by BookmarkCache takes precedence over the model's own
        PoiModel snapRestaurant = BookmarkCache.getInstance().getPoi(restaurant.SnapPoiId);
        // The cache is looked up by SnapPoiId first and then by OrPoiId, and only when both miss
        // is restaurant.isBookmarked used.
        PoiModel orRestaurant = BookmarkCache.getInstance().getPoi(restaurant.OrPoiId);
        if (snapRestaurant != null) {
            holder.buttonBookmark.setSelected(snapRestaurant.isBookmarked);
        } else if(orRestaurant != null){
            holder.buttonBookmark.setSelected(orRestaurant.isBookmarked);
        } else{
            holder.buttonBookmark.setSelected(restaurant.isBookmarked);
        }

        // The district panel needs both the flag and at least one district, and it replaces the
        // score panel. Its text is the first district's name, a space, then
        // latestPhotoPublishTime; for example "Central" and "2h" give "Central 2h", and an empty
        // name leaves just the time with no icon.
        if (showDistrictInfo && restaurant.districts.size() > 0) {
            holder.layoutDistrict.setVisibility(View.VISIBLE);
            holder.layoutScoreInfo.setVisibility(View.GONE);
            String districtName = restaurant.districts.get(0).Name;
            if (!StringUtils.isEmpty(districtName)) {
                holder.imageViewDistrictIcon.setVisibility(View.VISIBLE);
                districtName = districtName + " ";
            } else {
                holder.imageViewDistrictIcon.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(restaurant.latestPhotoPublishTime))
                districtName = districtName + restaurant.latestPhotoPublishTime ;
            holder.textViewDistrictName.setText(districtName);
            holder.textViewDistrictPhoto.setText(String.valueOf(restaurant.photoCount));

            // The photo count appears only when the bookmark switch is hidden, and even then it
            // stays hidden when photoCount is below 1.
            if (showBookmarkButton) {
                holder.buttonBookmark.setVisibility(View.VISIBLE);
                holder.imageViewPhotoCount.setVisibility(View.GONE);
                holder.textViewDistrictPhoto.setVisibility(View.GONE);
            } else {
                holder.buttonBookmark.setVisibility(View.GONE);
                holder.imageViewPhotoCount.setVisibility(View.VISIBLE);
                holder.textViewDistrictPhoto.setVisibility(View.VISIBLE);
            }

            if (restaurant.photoCount < 1) {
                holder.imageViewPhotoCount.setVisibility(View.GONE);
                holder.textViewDistrictPhoto.setVisibility(View.GONE);
            }

        } else {
            holder.layoutScoreInfo.setVisibility(View.VISIBLE);
            holder.layoutDistrict.setVisibility(View.GONE);
        }

        holder.buttonBookmark.setOnCheckedChangeListener(bookmarkChangedListener);
        holder.textViewName.setText(fullRestaurantName);

        // if poi is unofficial poi(SnapPoi), display an uown poi's text style and disable the click listener while OrPoiId == 0
        if (restaurant !=null && restaurant.SnapUnofficialPoiId > 0 && restaurant.OrPoiId <1){
            holder.textViewName.setTextAppearance(holder.itemView.getContext(), R.style.gy16N);
            holder.textViewName.setOnClickListener(null);
        }else{// show normal text style and poi click handler
            holder.textViewName.setTextAppearance(holder.itemView.getContext(), R.style.or16M);
            holder.textViewName.setOnClickListener(poiClick);
        }

        // Attached only outside edit mode; a holder bound earlier outside edit mode keeps the
        // listener, and buttonTakePhotoClick checks isEditMode itself on each tap.
        if (buttonTakePhotoClick != null && !isEditMode) {
            holder.buttonTakePhoto.setOnClickListener(buttonTakePhotoClick);
        }
        // For an official POI this attaches the same poiClick as the branch above; in edit mode
        // the name keeps that listener, and poiClick returns early.
        if (poiClick != null && !isEditMode && restaurant.SnapUnofficialPoiId < 1) {
            holder.textViewName.setOnClickListener(poiClick);
        }
        // In edit mode the checkbox is shown and centred in its parent; -1 is RelativeLayout.TRUE.
        if (isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            holder.checkBox.setLayoutParams(lp);
            // Any earlier listener is cleared and this item's is attached only after this call,
            // so restoring the stored state does not report a change for any item.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isChecked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Copies the edit flag to every photo child and refreshes the strip so the children rebind
        // with it.
        if (photoAdapter.getDataCount() > 0) {
            for (int i = 0; i < photoAdapter.getDataCount(); i++) {
                HorizontalPhotoListItem item = (HorizontalPhotoListItem)photoAdapter.get(i);
                item.isEditMode = isEditMode;
            }
            photoAdapter.notifyDataSetChanged();
        }

        // if poi is unofficial poi(SnapPoi), hide bookmark button
        if (restaurant.SnapUnofficialPoiId > 0) {
            // Runs after every other visibility change to the switch, so an unofficial POI never
            // shows it.
            holder.buttonBookmark.setVisibility(View.GONE);
        }
        // Attached even outside edit mode, where the checkbox is hidden; from here on, checkbox
        // changes reach itemCheckListener through onCheckListener.
        holder.checkBox.setOnCheckedChangeListener(onCheckListener);
    }
}
