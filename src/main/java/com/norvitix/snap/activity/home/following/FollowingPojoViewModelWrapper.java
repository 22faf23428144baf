/*
 * Turns one page of the following feed into two lists for display. The constructor first copies
 * the response's shared object references, then walks its items in order. Each banner item becomes
 * a ViewModel holding its matching BannerObjectRef. Each post item becomes a ViewModel holding its
 * photo, person and poi references, plus a flattened PhotoModel. The private lookups resolve
 * references by type and id against the copied list, and the sequence numbers of the first and
 * last posts are kept for callers.
 */
package com.norvitix.snap.activity.home.following;

import android.util.Log;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.pojo.snap.common.BannerItem;
import com.norvitix.snap.lib.network.pojo.snap.common.BannerObjectRef;
import com.norvitix.snap.lib.network.pojo.snap.common.IItem;
import com.norvitix.snap.lib.network.pojo.snap.common.IObjectRef;
import com.norvitix.snap.lib.network.pojo.snap.common.PersonObjectRef;
import com.norvitix.snap.lib.network.pojo.snap.common.PhotoObjectRef;
import com.norvitix.snap.lib.network.pojo.snap.common.PoiObjectRef;
import com.norvitix.snap.lib.network.pojo.snap.common.PostItem;
import com.norvitix.snap.lib.network.pojo.snap.following.FollowingPojo;

import java.util.ArrayList;

public class FollowingPojoViewModelWrapper {

    /**
     * Pairs a feed item with the references resolved for it: a banner item fills only banner,
     * while a post item fills person, photo and poi. Any of these may be null when no matching
     * reference was found. As a non-static inner class, it can only be created through an instance
     * of the wrapper.
     */
    public class ViewModel {

        private IItem item;

        private BannerObjectRef banner;
        private PersonObjectRef person;
        private PhotoObjectRef photo;
        private PoiObjectRef poi;

        public ViewModel(IItem item, BannerObjectRef banner, PersonObjectRef person, PhotoObjectRef photo, PoiObjectRef poi) {
            this.item = item;
            this.banner = banner;
            this.person = person;
            this.photo = photo;
            this.poi = poi;
        }

        public IItem getItem() {
            return item;
        }

        public BannerObjectRef getBanner() {
            return banner;
        }

        public PersonObjectRef getPerson() {
            return person;
        }

        public PhotoObjectRef getPhoto() {
            return photo;
        }

        public PoiObjectRef getPoi() {
            return poi;
        }
    }

    /**
     * Holds one PhotoModel per post item only, so when banners are present its indexes do not line
     * up with viewModels.
     */
    private ArrayList<PhotoModel> photoViewModels = new ArrayList<>();
    /**
     * One entry per banner or post item, in feed order; items of any other type are skipped.
     */
    private ArrayList<ViewModel> viewModels = new ArrayList<>();
    private ArrayList<IObjectRef> objectRefs = new ArrayList<>();

    /**
     * Seq num of the first post. lastPostSeqNum is overwritten by every later post, so with a
     * single post it stays null. For example, posts with seq nums 7, 8, 9 give first 7 and last 9.
     */
    private String firstPostSeqNum;
    private String lastPostSeqNum;

    public FollowingPojoViewModelWrapper(FollowingPojo followingPojo) {
        // Must run before the loop because every reference lookup scans objectRefs.
        objectRefs.addAll(followingPojo.getObjects());

        for (int i = 0; i < followingPojo.getItems().size(); i++) {
            IItem item = followingPojo.getItems().get(i);

            if (item instanceof BannerItem) {
                BannerObjectRef banner = getBannerObjectRef(item);
                ViewModel viewModel = new ViewModel(item, banner, null, null, null);
                viewModels.add(viewModel);
            }
            else if (item instanceof PostItem) {
                PhotoObjectRef photo = getPhotoObjectRef(item);
                PersonObjectRef person = getPersonObjectRef(item);
                PoiObjectRef poi = getPoiObjectRef(item);
                ViewModel viewModel = new ViewModel(item, null, person, photo, poi);
                viewModels.add(viewModel);

                PostItem postItem = (PostItem) item;
                // The null test decides which post counts as first: if that post had a null seq
                // num, the next post takes its place.
                if (firstPostSeqNum == null) {
                    firstPostSeqNum = postItem.getSeqNum();
                }
                else {
                    lastPostSeqNum = postItem.getSeqNum();
                }

                PhotoModel m = new PhotoModel();

                // Author is only set when the actor was found among the object references. The
                // celebrity and restaurant flags arrive as strings, and only "1" maps to true.
                if (person != null) {
                    UserModel user = new UserModel();
                    user.Username = person.getDisplayName();
                    user.AvatarPhoto = person.getImage().getUrl();
                    user.SSOUserId = person.getSsoUserId();
                    user.IsCelebrity = "1".equals(person.getIsCelebrity());
                    user.IsRestaurant = "1".equals(person.getIsRestaurant());
                    user.RegisterCountryId = person.getRegisterCountryId();
                    user.SnapUserId = person.getId();
                    m.Author = user;
                }

                if (poi != null) {
                    PoiModel p = new PoiModel();
                    p.Name = poi.getDisplayName();
                    p.OrPoiId = poi.getOrPoiId();
                    m.Poi = p;
                }

                // The id comes straight from the post's object reference, so it is set even when
                // no matching PhotoObjectRef was found and the photo fields stay unset.
                m.SnapPhotoId = postItem.getObject().getId();
                Log.v("os.home", "Assigning snapphotoid: " + m.SnapPhotoId);
                if (photo != null) {
                    m.PhotoUrl = photo.getUrl();
                    m.DishName = photo.getDishName();
                    m.Caption = photo.getCaption();
                }
                m.SubmitTime = postItem.getPublished();
                Log.v("os.home", "Submit time = " + m.SubmitTime.toString());
                m.SeqNum = postItem.getSeqNum();
                if (photo != null) {
                    m.Caption = photo.getCaption();
                }
                photoViewModels.add(m);
            }
        }
    }

    public String getFirstPostSeqNum() {
        return firstPostSeqNum;
    }

    public String getLastPostSeqNum() {
        return lastPostSeqNum;
    }

    public ArrayList<ViewModel> getViewModels() {
        return viewModels;
    }

    public ArrayList<PhotoModel> getPhotoViewModels() {
        return photoViewModels;
    }

    /**
     * Returns the first BannerObjectRef whose id equals the banner item's object id. It returns
     * null for a non-banner item or when nothing matches, after a linear scan over objectRefs.
     */
    private BannerObjectRef getBannerObjectRef(IItem item) {
        if (item instanceof BannerItem) {
            String refId = ((BannerItem) item).getObject().getId();

            for (IObjectRef objectRef : objectRefs) {
                if (objectRef instanceof BannerObjectRef && objectRef.getId().equals(refId)) {
                    return (BannerObjectRef) objectRef;
                }
            }
        }
        return null;
    }

    /**
     * Same linear scan, matching the post's object id against PhotoObjectRef entries.
     */
    private PhotoObjectRef getPhotoObjectRef(IItem item) {
        if (item instanceof PostItem) {
            String refId = ((PostItem) item).getObject().getId();

            for (IObjectRef objectRef : objectRefs) {
                if (objectRef instanceof PhotoObjectRef && objectRef.getId().equals(refId)) {
                    return (PhotoObjectRef) objectRef;
                }
            }
        }
        return null;
    }

    /**
     * Matches the post's actor id rather than its object id, against PersonObjectRef entries.
     */
    private PersonObjectRef getPersonObjectRef(IItem item) {
        if (item instanceof PostItem) {
            String refId = ((PostItem) item).getActor().getId();

            for (IObjectRef objectRef : objectRefs) {
                if (objectRef instanceof PersonObjectRef && objectRef.getId().equals(refId)) {
                    return (PersonObjectRef) objectRef;
                }
            }
        }
        return null;
    }

    /**
     * Resolves indirectly: the post's photo reference is looked up again, and its poi id picks the
     * PoiObjectRef, so no poi is found when the photo is missing.
     */
    private PoiObjectRef getPoiObjectRef(IItem item) {
        PhotoObjectRef photo = getPhotoObjectRef(item);

        if (photo != null) {
            // String concatenation turns the poi id into text so it can be compared with the
            // string ids; for example, a poi id of 42 is matched against "42".
            String refId = photo.getPoiId() + "";

            for (IObjectRef objectRef : objectRefs) {
                if (objectRef instanceof PoiObjectRef && objectRef.getId().equals(refId)) {
                    return (PoiObjectRef) objectRef;
                }
            }
        }
        return null;
    }
}
