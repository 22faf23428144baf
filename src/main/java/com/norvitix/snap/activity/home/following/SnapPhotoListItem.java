/*
 * Binds one photo card in a list (photo, author, place and dish labels, rating, price, like button
 * and an edit-mode checkbox) and routes taps on it. The constructor builds the image URL, the
 * place label and every listener once. onPopulateViewHolder attaches those listeners to whichever
 * recycled ViewHolder it receives and stores that holder in currentViewHolder. The like toggle,
 * the photo enlarge transition and the edit-row tap all read currentViewHolder, so an item must be
 * bound before its views are tapped. Each tap goes either to a caller-supplied
 * ListItemClickListener or, when none was given, logs a Tracker event chosen by the page flags and
 * opens a screen itself.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.DialogHelper;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.ImageUrlBuilder;
import android.view.GestureDetector;
import unnamed.PhotoLikeManager;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.ViewAnimator;

/**
 * The page flags (isHome, isSearchResult, isEditPick, isTopic, isBookmarks, isSr2, isSelfiePage)
 * are plain public fields the caller sets after construction. They select tracking labels and
 * enlarge arguments, and isSelfiePage also changes which labels are shown.
 */
public class SnapPhotoListItem extends BaseListItem<SnapPhotoListItem.ViewHolder> {
    public PhotoModel model;
    /**
     * When true, photo, place and profile taps return early. The next bind also shows the checkbox
     * and edit overlay and hides the like button.
     */
    public boolean isEditMode = false;
    /**
     * Selection is kept on the item, not the view, so a recycled view gets the correct check state
     * again in onPopulateViewHolder.
     */
    public boolean isChecked = false;
    /**
     * When false the place label is set GONE; any visibility change here only appears after the
     * next bind.
     */
    public boolean isShowPoi = true;
    /**
     * When false the profile row and the place/dish divider line are both hidden.
     */
    public boolean isShowUserInfo = true;
    public boolean isSelfiePage = false;
    public boolean isBookmarks = false;
    public boolean isTopic = false;
    public boolean isEditPick = false;
    public boolean isSearchResult = false;
    public boolean isSr2 = false;
    public boolean isSelf = false;
    public boolean isHome = false;
    /**
     * poiid and cityid are read only when a photo is enlarged, as labels in the isSr2 and
     * isSearchResult tracking events.
     */
    public long poiid = 0;
    public long cityid = 0;
    /**
     * Sent as the event label when a place is tapped on a search-result page.
     */
    public String label = "";
    /**
     * Included in the tracking labels of topic and editor-pick pages.
     */
    public long topicID = 0;

    /**
     * May be null; then imageLinkUrl stays empty and the dish label margins are not adjusted
     * during binding.
     */
    private Context context;

    View.OnClickListener photoClick;
    ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    View.OnClickListener poiClick;
    ListItemClickListener<SnapPhotoListItem> poiOnClickListener;
    View.OnClickListener profileClick;
    ListItemClickListener<SnapPhotoListItem> profileOnClickListener;
    ListItemClickListener<SnapPhotoListItem> photoLikedListener;
    /**
     * Notified on every checkbox change by chekcBoxListener without a null check, so it must be
     * set for any item shown in edit mode.
     */
    ListItemClickListener<SnapPhotoListItem> itemCheckListener;

    /**
     * Stays null when the model has no Poi; it is read only in the binding branch that requires a
     * Poi.
     */
    private String fullRestaurantName;

    /**
     * Resolved once in the constructor and reused on every bind, so rebinding a recycled view does
     * not rebuild the URL.
     */
    String imageLinkUrl = "";

    private CompoundButton.OnCheckedChangeListener chekcBoxListener;
    private View.OnTouchListener photoTouchListener;
    private View.OnClickListener likeClickListener;
    private View.OnClickListener profileAreaClickListener;
    private View.OnClickListener poiAreaClickListener;
    private View.OnClickListener layoutEditClickListener;
    private GestureDetector photoGestureDetector;
    /**
     * Set on each bind; later taps use it to reach the like icon, the photo view and the checkbox
     * of the view currently showing this item.
     */
    public ViewHolder currentViewHolder;

    /**
     * Main constructor that the others delegate to. photos and fragment are used only when no
     * photoOnClickListener is supplied, to open the enlarged photo viewer.
     */
    public SnapPhotoListItem(final PhotoModel model,
                             Context context,
                             ArrayList<PhotoModel> photos,
                             Fragment fragment,
                             ListItemClickListener<SnapPhotoListItem> photoOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> poiOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> profileOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> photoLikedListener,
                             ListItemClickListener<SnapPhotoListItem> itemCheckListener) {
        this.model = model;
        this.context = context;
        this.photoOnClickListener = photoOnClickListener;
        this.poiOnClickListener = poiOnClickListener;
        this.profileOnClickListener = profileOnClickListener;
        this.photoLikedListener = photoLikedListener;
        this.itemCheckListener = itemCheckListener;

        if (context != null) {
            imageLinkUrl = ImageUrlBuilder.getInstance(context).buildUrl(this.model.PhotoUrl).url;
        }

        // The district in brackets prefers the Poi's first district and falls back to
        // model.districtName. For example, Poi name "Noodle House" with first district "Central"
        // gives "Noodle House (Central)". With no usable district name, the plain Poi name is
        // used.
        if (this.model.Poi != null) {
            String restaurantName = this.model.Poi.Name;

            if (this.model.Poi.districts.size() > 0 && !StringUtils.isEmpty(this.model.Poi.districts.get(0).Name)) {
                restaurantName = restaurantName + " (" + this.model.Poi.districts.get(0).Name + ")";
            } else if (!StringUtils.isEmpty(this.model.districtName)) {
                restaurantName = restaurantName + " (" + this.model.districtName + ")";
            }

            fullRestaurantName = restaurantName;
        }

        // Edit-mode-aware photo tap. Taps on the photo view itself arrive through
        // photoGestureDetector instead.
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    return;
                }
                photoSingleClicked(photos, fragment);
            }
        };

        // Place tap. It dereferences model.Poi, so it is attached only where binding has confirmed
        // Poi is non-null (the official place label and the dish label).
        poiClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEditMode) {
                    return;
                }

                // The living city id is used only by the search-result and editor-pick events; the
                // other branches log model.cityId.
                int cityId = CityManager.getInstance(SnapPhotoListItem.this.context).getLivingCityId();

                if (SnapPhotoListItem.this.poiOnClickListener != null) {
                    SnapPhotoListItem.this.poiOnClickListener.onClickListener(SnapPhotoListItem.this);
                } else {

                    // The first matching flag wins, in the order home, search result, editor pick,
                    // topic, bookmarks. The final branch logs the bookmark events with "Others".
                    if (SnapPhotoListItem.this.isHome) {
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "Home.Page", "SR2");
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "SR2.Source", "News.Feed", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    } else if (SnapPhotoListItem.this.isSearchResult) {
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "Search.Result", "SR2", SnapPhotoListItem.this.label);
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "SR2.Source", "Search.Results.Dish", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + cityId));

                    } else if (SnapPhotoListItem.this.isEditPick) {
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "Editor.Topic.Page", "SR2", "TpID3: " + SnapPhotoListItem.this.topicID);
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "SR2.Source", "Editor.Pick", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + cityId));

                    } else if (SnapPhotoListItem.this.isTopic) {
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "Topic.3rd.Level", "SR2", "TpID3: " + SnapPhotoListItem.this.topicID);
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "SR2.Source", "3rd.Topic.Dish.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId, "" + SnapPhotoListItem.this.topicID));
                    } else if (SnapPhotoListItem.this.isBookmarks) {
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "Bookmark", "SR2", "sr: Dish, " + (isSelf? "Self" : "Others"));
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "SR2.Source", "Bookmark.Dish", String.format("POIID: %s; CityID:%s; sr: " + (isSelf? "Self" : "Others"), "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));

                    } else {
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "Bookmark", "SR2", "sr: Dish, Others");
                        Tracker.getInstance().trackEvent(SnapPhotoListItem.this.context, "SR2.Source", "Bookmark.Dish", String.format("POIID: %s; CityID:%s; sr: " + "Others", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    }

                    // Default navigation when no poiOnClickListener is set: opens Sr2Activity with
                    // the place name, place id and region id as extras.
                    Intent intent = new Intent();
                    intent.setClass(SnapPhotoListItem.this.context, Sr2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", SnapPhotoListItem.this.model.Poi.Name);
                    bundle.putInt("poiId", SnapPhotoListItem.this.model.Poi.OrPoiId);
                    bundle.putString("regionId", SnapPhotoListItem.this.model.Poi.OrRegionId);
                    intent.putExtras(bundle);
                    SnapPhotoListItem.this.context.startActivity(intent);
                }
            }
        };

        // Profile tap. Tracking order here is editor pick, search result, bookmarks, topic, then
        // newsfeed, which differs from poiClick. The default path reads model.Author, so it needs
        // an author.
        profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    return;
                }
                if (isEditPick) {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Editor.Pick");
                } else if (isSearchResult) {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Search.Result.Dish");
                } else if (isBookmarks) {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Bookmark.Dish");
                } else if (isTopic) {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Topic.third.Dish");
                } else {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Newsfeed");
                }

                if (SnapPhotoListItem.this.profileOnClickListener != null) {
                    SnapPhotoListItem.this.profileOnClickListener.onClickListener(SnapPhotoListItem.this);
                } else {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("sso_user_id", SnapPhotoListItem.this.model.Author.SSOUserId);
                    intent.putExtra("snap_user_id", SnapPhotoListItem.this.model.Author.SnapUserId);
                    intent.putExtra("user_name", SnapPhotoListItem.this.model.Author.Username);
                    context.startActivity(intent);
                }
            }
        };

        // Mirrors the checkbox into isChecked and notifies itemCheckListener. Binding detaches
        // this listener before restoring the check state, so rebinding does not raise a callback.
        chekcBoxListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SnapPhotoListItem.this.isChecked = isChecked;
                SnapPhotoListItem.this.itemCheckListener.onClickListener(SnapPhotoListItem.this);
            }
        };

        // Sets the pressed state by hand for touch feedback, then passes every event to
        // photoGestureDetector. It returns true to consume the whole gesture, so the photo's taps
        // are decided only by the detector.
        photoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        v.invalidate();
                        break;
                }

                photoGestureDetector.onTouchEvent(event);
                return true;
            }
        };

        // Guests get the login dialog instead of a like change.
        likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(context);
                } else {
                    changeLikeStatus();
                }
            }
        };

        // Delegates to profileClick so the edit-mode guard and tracking also apply to taps on the
        // whole profile row.
        profileAreaClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClick.onClick(v);
            }
        };

        // Same delegation for the place area, reusing poiClick's edit-mode guard and navigation.
        poiAreaClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poiClick.onClick(v);
            }
        };

        // Tapping the edit overlay flips isChecked and pushes it to the checkbox. Because the
        // value always changes, setChecked fires chekcBoxListener, which stores the same value and
        // notifies itemCheckListener.
        layoutEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                currentViewHolder.checkBox.setChecked(isChecked);
            }
        };

        // onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
        // toggles the like without also opening the photo.
        photoGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                super.onSingleTapConfirmed(e);
                photoSingleClicked(photos, fragment);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                super.onDoubleTap(e);
                // Guests get the login dialog, and false is returned so the double tap is not
                // reported as handled.
                if(AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(context);
                    return false;
                }
                changeLikeStatus();
                return true;
            }
        });
    }

    public SnapPhotoListItem(PhotoModel photoModel,
                             Context context,
                             ListItemClickListener<SnapPhotoListItem> photoOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> poiOnClickListener,

                             ListItemClickListener<SnapPhotoListItem> profileOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> photoLikedListener) {
        // Passes null photos and fragment, so photo taps depend on photoOnClickListener being
        // non-null.
        this(photoModel, context, null, null, photoOnClickListener, poiOnClickListener, profileOnClickListener, photoLikedListener, null);
    }

    public SnapPhotoListItem(PhotoModel photoModel, Context context, ArrayList<PhotoModel> photos, Fragment fragment, boolean isSelfiePage) {
        // No tap listeners are passed, so photo taps fall through to the enlarge viewer, which
        // needs photos and an OpenSnapSuperFragment.
        this(photoModel, context, photos, fragment, null, null, null, null, null);

        // Set after delegation; this is safe because the flag is only read later, during binding
        // and in tap handlers.
        this.isSelfiePage = isSelfiePage;
    }

    public SnapPhotoListItem(PhotoModel snapPhoto,
                             Context context,
                             ListItemClickListener<SnapPhotoListItem> photoOnClickListener,
                             Fragment fragment) {
        // Passes null photos, so photo taps again rely on the given photoOnClickListener.
        this(snapPhoto, context, null, fragment, photoOnClickListener, null, null, null, null);
    }

    public SnapPhotoListItem(PhotoModel snapPhoto,
                             Context context,
                             ArrayList<PhotoModel> photos,
                             Fragment fragment,
                             ListItemClickListener<SnapPhotoListItem> itemCheckListener) {
        // Constructor for editable lists: photo taps open the enlarge viewer and checkbox changes
        // go to itemCheckListener.
        this(snapPhoto, context, photos, fragment, null, null, null, null, itemCheckListener);
    }

    /**
     * Hands the tap to photoOnClickListener if one is set. Otherwise it finds this photo's
     * position in photos and starts the enlarge transition from the current photo view.
     */
    private void photoSingleClicked(ArrayList<PhotoModel> photos, Fragment fragment) {
        if (photoOnClickListener != null) {
            photoOnClickListener.onClickListener(SnapPhotoListItem.this);
        } else {
            // The index defaults to 0 when the model is not in the list. Matching is by reference,
            // and a later match overwrites an earlier one; for photos [a, b, c] with model b, i
            // becomes 1.
            int i = 0;

            for (int j = 0; j < photos.size(); j++) {
                PhotoModel photoModel = photos.get(j);
                if (photoModel == model) {
                    i = j;
                }
            }

            // Nothing happens when the fragment is not an OpenSnapSuperFragment, including when it
            // is null.
            if (fragment instanceof OpenSnapSuperFragment) {
                // Branches are checked in the order selfie page, SR2, search result, topic, then a
                // bookmark default. Each branch logs one event and passes its own category, action
                // and label to startEnlargeActivity.
                if (isSelfiePage) {
                    Tracker.getInstance().trackEvent(context, "Profile.self.and.others", "Enlarge.photo", "sr: " + (isSelf? "Self" : "Others") + "; Selfie");
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, i, photos, "Profile.self.and.others", "Enlarge.photo", "sr: " + (isSelf? "Self" : "Others; Selfie"));
                } else if (isSr2) {
                    Tracker.getInstance().trackEvent(context, "SR2.Traffic","Enlarge.Photo", String.format("POIID: %s; CityID:%s", "" + poiid, "" + cityid));
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, i, photos, "SR2.Traffic", "Enlarge.Photo", String.format("POIID: %s; CityID:%s", "" + poiid, "" + cityid));
                } else if (isSearchResult) {
                    Tracker.getInstance().trackEvent(context, "Search.Result", "Enlarge.Photo", String.format("ORPOIID: %s; CityID:%s", "" + poiid, "" + cityid));
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, i, photos, "Search.Result", "Enlarge.Photo", "ORPOIID: " + (model.Poi != null ? String.valueOf(model.Poi.OrPoiId) : "") + ";" + "CityID:" + model.cityId + ";");
                } else if (isTopic) {
                    Tracker.getInstance().trackEvent(context, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, i, photos, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                }else {
                    Tracker.getInstance().trackEvent(context, "Bookmark", "Enlarge.photo", "");
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, ImageUrlBuilder.getInstance(fragment.getActivity()).buildUrl(model.PhotoUrl).url, i, photos, "Bookmark", "Enlarge.photo", "");
                }
            }
        }
    }


    /**
     * Toggles the like locally and then tells PhotoLikeManager. The manager's cached state, when
     * present, first overrides the model flag, so the toggle starts from the state most recently
     * recorded there. Trace: the flag is false and the cache is empty, so the heart animates, the
     * icon turns on, the flag becomes true and like() is called.
     */
    private void changeLikeStatus() {
        Boolean managerLikeState = PhotoLikeManager.getInstance().getLikeState(model.SnapPhotoId);
        if (managerLikeState != null) {
            model.IsLikedPhoto = managerLikeState;
        }
        // The icon set here is the state after the flip on the next line; the animation plays only
        // when liking.
        if (model.IsLikedPhoto) {
            currentViewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_off);

        } else {
            ViewAnimator.animate(currentViewHolder.imageViewLikeAnim, 250, 250, 250);
            currentViewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_on);
        }

        model.IsLikedPhoto = !model.IsLikedPhoto;

        if (model.IsLikedPhoto) {
            PhotoLikeManager.getInstance().like(context, model);
        } else {
            PhotoLikeManager.getInstance().unlike(context, model);
        }
    }

    /**
     * Layout inflated for this item; its ids must match the lookups in ViewHolder.
     */
    @Override
    protected int getViewId() {
        return R.layout.snap_photo_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        // Stored first so tap handlers fired later act on the view now showing this item.
        currentViewHolder = viewHolder;
        // An official place uses the orange style and is tappable. A place with only an unofficial
        // id (SnapUnofficialPoiId > 0 and OrPoiId < 1) uses the grey style with no click. With no
        // Poi, an unofficial place name or the home-cooking text is shown, also grey and not
        // clickable.
        if (model.Poi != null && isShowPoi) {
            viewHolder.poiLabel.setText(fullRestaurantName);
            viewHolder.poiLabel.setVisibility(View.VISIBLE);
            if (model.Poi.SnapUnofficialPoiId > 0 && model.Poi.OrPoiId < 1) {
                viewHolder.poiLabel.setTextAppearance(viewHolder.itemView.getContext(), R.style.gy14N);
                viewHolder.poiLabel.setOnClickListener(null);
            } else {
                viewHolder.poiLabel.setTextAppearance(viewHolder.itemView.getContext(), R.style.or14M);
                viewHolder.poiLabel.setOnClickListener(poiClick);
            }
        } else if (model.unOfficialPoi != null && isShowPoi) {
            viewHolder.poiLabel.setText(model.unOfficialPoi.name);
            viewHolder.poiLabel.setTextAppearance(viewHolder.itemView.getContext(), R.style.gy14N);
            viewHolder.poiLabel.setOnClickListener(null);
        } else if (isShowPoi) {
            viewHolder.poiLabel.setVisibility(View.VISIBLE);
            viewHolder.poiLabel.setText(R.string.profile_homeCooking);
            viewHolder.poiLabel.setTextAppearance(viewHolder.itemView.getContext(), R.style.gy14N);
            viewHolder.poiLabel.setOnClickListener(null);
        } else {
            viewHolder.poiLabel.setVisibility(View.GONE);
        }

        if (model.Author != null) {
            viewHolder.usernameLabel.setText(model.Author.Username);
            viewHolder.usernameLabel.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(model.Author.AvatarPhoto)) {
                viewHolder.avatarImageView.setUserModel(model.Author);
            }
        } else {
            viewHolder.usernameLabel.setVisibility(View.GONE);
        }

        // On the selfie page the caption replaces the dish name in dishLabel, capped at two lines,
        // and the place label is always hidden.
        if (!isSelfiePage) {
            if (!StringUtils.isEmpty(model.Caption)) {
                viewHolder.captionLabel.setText(model.Caption);
                viewHolder.captionLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.captionLabel.setVisibility(View.GONE);
            }
        } else {
            if(!StringUtils.isEmpty(model.Caption)){
                viewHolder.dishLabel.setText(model.Caption);
                viewHolder.dishLabel.setVisibility(View.VISIBLE);
                viewHolder.dishLabel.setLines(2);
                viewHolder.poiLabel.setVisibility(View.GONE);
            } else{
                viewHolder.dishLabel.setVisibility(View.GONE);
                viewHolder.poiLabel.setVisibility(View.GONE);
            }
        }

        // The dish name links to the place screen only when a Poi exists, because poiClick needs
        // it.
        if (!isSelfiePage) {
            if (!StringUtils.isEmpty(model.DishName)) {
                if (model.Poi != null) {
                    viewHolder.dishLabel.setOnClickListener(poiClick);
                } else {
                    viewHolder.dishLabel.setOnClickListener(null);
                }
                viewHolder.dishLabel.setText(model.DishName);
                viewHolder.dishLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dishLabel.setVisibility(View.GONE);
            }
        }

        // A zero or negative count hides the number, leaving only the like icon.
        if (model.LikeCount > 0) {
            viewHolder.textViewLikeCount.setText(String.valueOf(model.LikeCount));
            viewHolder.textViewLikeCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewLikeCount.setVisibility(View.GONE);
        }

        // The cached state in PhotoLikeManager, when present, takes priority over the model's
        // IsLikedPhoto flag.
        Boolean isLiked = PhotoLikeManager.getInstance().getLikeState(model.SnapPhotoId);
        if (isLiked != null) {
            if (isLiked) {
                viewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_on);
            } else {
                viewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_off);
            }
        } else if (model.IsLikedPhoto) {
            viewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_on);
        } else {
            viewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_off);
        }

        viewHolder.imageViewLike.setOnClickListener(likeClickListener);

        viewHolder.imageView.setOnTouchListener(photoTouchListener);

        if (isShowUserInfo) {
            viewHolder.layoutProfileInfo.setOnClickListener(profileAreaClickListener);
            viewHolder.layoutProfileInfo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutProfileInfo.setVisibility(View.GONE);
        }

        viewHolder.imageView.setImageUrl(imageLinkUrl);

        // The listener is removed before restoring the check state so a recycled checkbox does not
        // report this item as changed.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(isChecked);
        if (isEditMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.layoutEditMode.setVisibility(View.VISIBLE);
            viewHolder.imageViewLike.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.layoutEditMode.setVisibility(View.GONE);
            viewHolder.imageViewLike.setVisibility(View.VISIBLE);
        }

        viewHolder.layoutEditMode.setOnClickListener(layoutEditClickListener);
        // Reattached only after the state is restored, so user taps are reported from here on.
        viewHolder.checkBox.setOnCheckedChangeListener(chekcBoxListener);

        // The divider is hidden when both place and dish labels are gone or when the profile row
        // is hidden, and shown otherwise.
        if ((viewHolder.poiLabel.getVisibility() == View.GONE &&
                viewHolder.dishLabel.getVisibility() == View.GONE) || isShowUserInfo == false) {
            viewHolder.viewLinePoiDish.setVisibility(View.GONE);
        } else {
            viewHolder.viewLinePoiDish.setVisibility(View.VISIBLE);
        }

        // A rating of zero or less hides the bar.
        if (model.Rating > 0) {
            viewHolder.snapRatingBar.setRating(model.Rating);
            viewHolder.snapRatingBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.snapRatingBar.setVisibility(View.GONE);
        }

        // The price is formatted for the model's country. Text of 7 or more characters drops to
        // 12sp so a long price fits; shorter text uses 14sp.
        if (model.Price > 0) {
            String priceText = CityManager.getInstance(viewHolder.itemView.getContext()).formatPrice(model.countryId, model.Price);

            if (priceText.length() >= 7) {
                viewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                viewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            viewHolder.textViewPrice.setText(priceText);
            viewHolder.textViewPrice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewPrice.setVisibility(View.GONE);
        }

        // Margins are converted from dp at bind time. With the place label visible, the dish label
        // gets a -8dp bottom margin; when it is GONE, the bottom margin is 5dp. Any other
        // visibility leaves the existing margins as they are.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.dishLabel.getLayoutParams();
        if (context != null) {
            int standard = ViewAnimator.dpToPx(context.getResources(), 5);
            int dishPadding = ViewAnimator.dpToPx(context.getResources(), 6);
            int minusmargin = ViewAnimator.dpToPx(context.getResources(), -8);
            if (viewHolder.poiLabel.getVisibility() == View.VISIBLE) {

                params.setMargins(dishPadding, standard, dishPadding, minusmargin);
            } else if (viewHolder.poiLabel.getVisibility() == View.GONE) {
                params.setMargins(dishPadding, standard, dishPadding, standard);
            }
            viewHolder.dishLabel.setLayoutParams(params);
        }

    }

    /**
     * Looks up each child view once by id so binding does not search the layout again. The private
     * views are still reachable from the enclosing item because ViewHolder is an inner class.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView poiLabel;
        public final TextView dishLabel;
        public final TextView usernameLabel;
        public final TextView captionLabel;
        public final TextView priceLabel = null;
        public final AvatarView avatarImageView;
        public final OpenSnapImageView imageView;
        public final ImageView imageViewLike;
        public final ImageView imageViewScrum;
        public final TextView textViewLikeCount;
        public final ImageView imageViewLikeAnim;
        public final RelativeLayout layoutProfileInfo;
        private final View layoutEditMode;
        private final CheckBox checkBox;
        private final View viewLinePoiDish;
        public final SnapRatingBar snapRatingBar;
        public final TextView textViewPrice;
        public ViewHolder(View itemView) {
            super(itemView);
            poiLabel = (TextView) itemView.findViewById(R.id.photo_item_poi_label);
            dishLabel = (TextView) itemView.findViewById(R.id.photo_item_dish_label);
            usernameLabel = (TextView) itemView.findViewById(R.id.photo_item_userName_label);
            captionLabel = (TextView) itemView.findViewById(R.id.photo_item_caption_label);
            avatarImageView = (AvatarView) itemView.findViewById(R.id.photo_item_avatar_view);
            imageView = (OpenSnapImageView) itemView.findViewById(R.id.photo_item_imageview);
            imageViewLike = (ImageView) itemView.findViewById(R.id.image_view_photo_like);
            imageViewScrum = (ImageView) itemView.findViewById(R.id.scrum_imageview);
            textViewLikeCount = (TextView) itemView.findViewById(R.id.text_view_like_count);
            imageViewLikeAnim = (ImageView) itemView.findViewById(R.id.image_view_like_anim);
            layoutProfileInfo = (RelativeLayout) itemView.findViewById(R.id.layout_profile_info);
            layoutEditMode = itemView.findViewById(R.id.layout_edit_mode);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            viewLinePoiDish = itemView.findViewById(R.id.view_line_poi_dish);
            snapRatingBar = (SnapRatingBar) itemView.findViewById(R.id.rating_bar);
            textViewPrice = (TextView) itemView.findViewById(R.id.text_view_price);
        }


    }
}
