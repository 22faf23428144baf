/*
 * Shows the user's bookmarks as four swipeable tabs (topics, offers, restaurants, photos), each
 * backed by a child fragment and headed by a tab that shows a count. onViewCreated builds the four
 * fragments, wires them into the pager and tab strip, works out the living region, then doDownload
 * asks the server for the counts; the replies fill the tab numbers through the adapter's
 * setPageTitle. The hosting activity drives edit mode, removal and country changes through the
 * public methods, which pass each action to whichever fragment sits at mCurrentPagePosition. Child
 * fragments report additions and removals back through the update*Count methods, which adjust the
 * cached counts and redraw one tab's number.
 */
package com.norvitix.snap.activity.bookmarks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.BookmarkInfoApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;

import android.support.v4.app.FragmentManager;
import unnamed.ApiCallback;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.Country2;
import unnamed.CityManager;
import unnamed.CountryHelper;
import unnamed.RestaurantApi;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;

public class BookmarksFragment extends OpenSnapSuperFragment
{
    public static final String TAG = "BookmarksFragment";
    /**
     * Holds no fragments of its own: getItem hands back the four fields below, so those fields
     * must be set before the pager asks for a page.
     */
    private BookmarksPagerAdapter mAdapterViewPager;

    private BookmarksRestaurantFragment mFragmentRestaurant;
    private BookmarksPhotoFragment mFragmentPhoto;
    private BookmarksTopicFragment mFragmentTopic;
    private BookmarksOfferFragment mFragmentOffer;

    private SlidingTabLayout mSlidingTab;
    private BookmarksViewPager mViewPager;
    private String mRegionId;
    private View mViewMask;

    /**
     * Stays null until the offer count request succeeds; until then updateOfferCount ignores
     * changes.
     */
    private Integer mBookmarkedOfferCount;
    /**
     * Holds the topic, restaurant and photo counts from the server; null until doDownload's first
     * request succeeds, so the matching update methods do nothing before that.
     */
    private BookmarkInfoApiModel mBookmarkInfo;
    private int mCurrentPagePosition;//0:topic, 1:offers

    private boolean isFirstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // Pending requests tagged with this class are dropped so their callbacks don't touch views
        // that are being torn down; the callbacks also check getActivity() for replies that slip
        // through.
        SnapApi.getInstance().cancelRequests(BookmarksFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mViewPager = (BookmarksViewPager) view.findViewById(R.id.view_pager);
        mViewMask = view.findViewById(R.id.view_mask);

        // The four fragments are created fresh on every view creation; after a state restore,
        // instantiateItem swaps these fields for the restored instances the pager returns.
        mAdapterViewPager = new BookmarksPagerAdapter(getChildFragmentManager());
        mFragmentPhoto = BookmarksPhotoFragment.newInstance(UserSession.getUserId());
        mFragmentRestaurant = BookmarksRestaurantFragment.newInstance(UserSession.getUserId(), UserSession.getSsoUserId());
        mFragmentTopic = BookmarksTopicFragment.newInstance(UserSession.getUserId());
        mFragmentOffer = BookmarksOfferFragment.newInstance(UserSession.getUserId(), UserSession.getSsoUserId());

        mViewPager.setAdapter(mAdapterViewPager);
        // With four pages, a limit of 4 keeps every page within reach of any other, so none of the
        // child fragments is destroyed while switching tabs.
        mViewPager.setOffscreenPageLimit(4);

        // The custom tab layout carries a title view and a number view; setPageTitle and
        // getPageTitle later look these up by id within each tab.
        mSlidingTab.setCustomTabView(R.layout.sliding_tab_number_and_text_item, R.id.sliding_tab_item_title);
        mSlidingTab.setNeedFixWidth(true);
        mSlidingTab.setDividerColors(getResources().getColor(R.color.pageBackground));
        mSlidingTab.setViewPager(mViewPager);

        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // mCurrentPagePosition still holds the page being left here, so the toolbar is
                // refreshed both when moving onto the offer page and when moving off it, e.g. from
                // 1 to 2 or from 0 to 1.
                if ((mAdapterViewPager.getItem(position) instanceof BookmarksOfferFragment
                        || mAdapterViewPager.getItem(mCurrentPagePosition) instanceof BookmarksOfferFragment)
                        && getActivity() instanceof BookmarksActivity)
                {
                    ((BookmarksActivity) getActivity()).updateToolBar();
                }

                // Updated only after the check above, which needs the old value.
                mCurrentPagePosition = position;

                // Each page sends one event and one screen view; the offer page also adds the
                // living city id to the event label.
                if (position == 0)//0:topic, 1:offers
                {
                    Tracker.getInstance().trackEvent(BookmarksFragment.this.getActivity(), "Bookmark", "Topic", "sr: Self");

                    Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Topics");
                }
                else if (position == 1)
                {
                    int id = CityManager.getInstance(
                            getActivity().getApplicationContext()).getLivingCityId();
                    Tracker.getInstance().trackEvent(BookmarksFragment.this.getActivity(), "Bookmark", "Offer", "sr: Self; CityID:" + id);
                    Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Offers");
                }
                else if (position == 2)
                {
                    Tracker.getInstance().trackEvent(BookmarksFragment.this.getActivity(), "Bookmark", "Restaurants", "sr: Self");
                    Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Restaurant");
                }
                else if (position == 3)
                {
                    Tracker.getInstance().trackEvent(BookmarksFragment.this.getActivity(), "Bookmark", "Dish", "sr: Self");
                    Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Photos");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        CityManager uff = CityManager.getInstance(getActivity().getApplicationContext());
        // Must be set before doDownload, which parses it into an int for the offer count request.
        mRegionId = "" + uff.getRegionIdByCityId(uff.getLivingCityId());

        doDownload();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Re-sends only the screen view for the page now showing, using the same screen names as
     * onPageSelected but without the events; does nothing if the view hasn't been created yet.
     */
    public void checkGA()
    {
        if (mViewPager != null)
        {
            if (mViewPager.getCurrentItem() == 0)
            {
                Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Topics");
            }
            else if (mViewPager.getCurrentItem() == 1)
            {
                Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Offers");
            }
            else if (mViewPager.getCurrentItem() == 2)
            {
                Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Restaurant");
            }
            else if (mViewPager.getCurrentItem() == 3)
            {
                Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Photos");
            }
        }
    }

    /**
     * Calls updateToEditMode on the fragment of the current page, then reads back that fragment's
     * isEditMode to decide whether swiping is locked and the mask is shown.
     */
    public void updateToEditMode()
    {
        boolean isEditMode = false;
        Fragment frag = mAdapterViewPager.getItem(mCurrentPagePosition);
        if (frag instanceof BookmarksTopicFragment)
        {
            ((BookmarksTopicFragment) frag).updateToEditMode();
            isEditMode = ((BookmarksTopicFragment) frag).isEditMode;
        }
        else if (frag instanceof BookmarksPhotoFragment)
        {
            ((BookmarksPhotoFragment) frag).updateToEditMode();
            isEditMode = ((BookmarksPhotoFragment) frag).isEditMode;
        }
        else if (frag instanceof BookmarksRestaurantFragment)
        {
            ((BookmarksRestaurantFragment) frag).updateToEditMode();
            isEditMode = ((BookmarksRestaurantFragment) frag).isEditMode;
        }
        else if (frag instanceof BookmarksOfferFragment)
        {
            ((BookmarksOfferFragment) frag).updateToEditMode();
            isEditMode = ((BookmarksOfferFragment) frag).isEditMode;
        }
        // While editing, paging is turned off so the user can't swipe away from the page whose
        // items are being selected.
        mViewPager.setPagingEnabled(!isEditMode);
        if (isEditMode)
        {
            mViewMask.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewMask.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the removal to the current page's fragment, but only when that fragment is in edit
     * mode; otherwise the call has no effect.
     */
    public void removeSelectedItem()
    {
        Fragment frag = mAdapterViewPager.getItem(mCurrentPagePosition);
        if (frag instanceof BookmarksTopicFragment)
        {
            if (((BookmarksTopicFragment) frag).isEditMode)
            {
                ((BookmarksTopicFragment) frag).removeSelectedItem();
            }
        }
        else if (frag instanceof BookmarksPhotoFragment)
        {
            if (((BookmarksPhotoFragment) frag).isEditMode)
            {
                ((BookmarksPhotoFragment) frag).removeSelectedItem();
            }
        }
        else if (frag instanceof BookmarksRestaurantFragment)
        {
            if (((BookmarksRestaurantFragment) frag).isEditMode)
            {
                ((BookmarksRestaurantFragment) frag).removeSelectedItem();
            }
        }
        else if (frag instanceof BookmarksOfferFragment)
        {
            if (((BookmarksOfferFragment) frag).isEditMode)
            {
                ((BookmarksOfferFragment) frag).removeSelectedItem();
            }
        }
    }

    /**
     * Only the topic page takes editor pick lists; the call is dropped if that fragment doesn't
     * exist yet.
     */
    public void updateEditorPickList(TopicListApiModel eb_topic)
    {
        if (mFragmentTopic != null)
        {
            mFragmentTopic.updateEditorPickList(eb_topic);
        }
    }

    /**
     * Starts a fresh offer count request for the new country before handing the country to the
     * offer page; a null country throws at getCountryId.
     */
    public void setOffersCountry(Country country)
    {
        int countryId = country.getCountryId();
        getBookmarkedOfferCount(CountryHelper.getCountry(countryId), countryId);
        if (mFragmentOffer != null)
        {
            mFragmentOffer.setOffersCountry(country);
        }
    }

    /**
     * Adds or subtracts count and clamps at zero, e.g. 2 topics with count 3 and isRemove true
     * gives -1, stored and shown as 0 on tab 0.
     */
    public void updateTopicCount(int count, boolean isRemove)
    {
        if (mBookmarkInfo != null)
        {
            if (isRemove)
            {
                mBookmarkInfo.topicCount -= count;
            }
            else
            {
                mBookmarkInfo.topicCount += count;
            }
            if (mBookmarkInfo.topicCount < 0)
            {
                mBookmarkInfo.topicCount = 0;
            }
            mAdapterViewPager.setPageTitle(0, null, String.valueOf(mBookmarkInfo.topicCount));
        }
    }

    /**
     * Same clamp as the topic count, applied to tab 1 and to the Integer from the offer count
     * request; skipped until that request has filled it.
     */
    public void updateOfferCount(int count, boolean isRemove)
    {
        if (mBookmarkedOfferCount != null)
        {
            if (isRemove)
            {
                mBookmarkedOfferCount -= count;
            }
            else
            {
                mBookmarkedOfferCount += count;
            }
            if (mBookmarkedOfferCount < 0)
            {
                mBookmarkedOfferCount = 0;
            }
            mAdapterViewPager.setPageTitle(1, null, String.valueOf(mBookmarkedOfferCount));
        }
    }

    /**
     * Adjusts poiCount in the cached server info and redraws tab 2; skipped while no server info
     * has arrived.
     */
    public void updateRestaurantCount(int count, boolean isRemove)
    {
        if (mBookmarkInfo != null)
        {
            if (isRemove)
            {
                mBookmarkInfo.poiCount -= count;
            }
            else
            {
                mBookmarkInfo.poiCount += count;
            }
            if (mBookmarkInfo.poiCount < 0)
            {
                mBookmarkInfo.poiCount = 0;
            }
            mAdapterViewPager.setPageTitle(2, null, String.valueOf(mBookmarkInfo.poiCount));
        }
    }

    /**
     * Adjusts photoCount in the cached server info and redraws tab 3, clamping at zero.
     */
    public void updateDishCount(int count, boolean isRemove)
    {
        if (mBookmarkInfo != null)
        {
            if (isRemove)
            {
                mBookmarkInfo.photoCount -= count;
            }
            else
            {
                mBookmarkInfo.photoCount += count;
            }
            if (mBookmarkInfo.photoCount < 0)
            {
                mBookmarkInfo.photoCount = 0;
            }
            mAdapterViewPager.setPageTitle(3, null, String.valueOf(mBookmarkInfo.photoCount));
        }
    }

    /**
     * Sends two independent requests: one for the topic, restaurant and photo counts, and one for
     * the offer count; either can finish first, as each writes only its own tabs.
     */
    private void doDownload()
    {
        SnapApi.getInstance().getBookmarkedCount(getActivity(), BookmarksFragment.class, new ApiCallback<BookmarkInfoApiModel>()
        {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] rawResponse, BookmarkInfoApiModel response)
            {
                if (getActivity() == null)//Fragment is no longer attached
                {
                    return;
                }

                if (response != null)
                {
                    mBookmarkInfo = response;

                    // Tab 1 is left alone here because its number comes from the separate offer
                    // count request.
                    mAdapterViewPager.setPageTitle(0, null, String.valueOf(mBookmarkInfo.topicCount));
                    mAdapterViewPager.setPageTitle(2, null, String.valueOf(mBookmarkInfo.poiCount));
                    mAdapterViewPager.setPageTitle(3, null, String.valueOf(mBookmarkInfo.photoCount));
                }

            }

            // On failure the tabs keep the placeholder text they were created with.
            @Override
            public void onFailure(int requestId, int statusCode, Exception exception, BookmarkInfoApiModel response)
            {
            }

        });

        // If mRegionId isn't an integer, the stack trace is printed and 0 is passed on, so
        // getBookmarkedOfferCount looks up no region id.
        int cityId = 0;
        try
        {
            cityId = Integer.parseInt(mRegionId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        getBookmarkedOfferCount(CountryHelper.getCountry(mRegionId), cityId);

    }

    /**
     * Only the ids 1 and 11 get a region id looked up through CityManager; any other value sends
     * null as the region id with the request.
     */
    private void getBookmarkedOfferCount(Country2 country, int countryId)
    {
        String regionId = null;
        if (countryId == 1)
        {
            regionId = CityManager.getInstance(getActivity()).getRegionIdByCityId(countryId) + "";
        }
        else if (countryId == 11)
        {
            regionId = CityManager.getInstance(getActivity()).getRegionIdByCityId(countryId) + "";
        }
        RestaurantApi.getInstance().getBookmarkedOfferCount(getActivity(), country, regionId, UserSession.getSsoUserId(), new ApiCallback<Integer>()
        {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] response, Integer count)
            {
                // The reply may arrive after the fragment is detached, when getActivity() is null
                // and the tab views may be gone.
                if (getActivity() == null)
                {
                    return;
                }

                if (count != null)
                {
                    // Replaces the cached count rather than adding to it, so a later country
                    // change resets any adjustments made through updateOfferCount.
                    mBookmarkedOfferCount = count;
                    mAdapterViewPager.setPageTitle(1, null, String.valueOf(mBookmarkedOfferCount));
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, Integer response)
            {
            }
        });
    }

    public class BookmarksPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * One pair per page in page order: first is the tab title, second the number text, which
         * starts as the no-count placeholder for all four; its size sets getCount.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>()
        {
            private static final long serialVersionUID = -8085949852226957173L;

            {
                add(new Pair<String, String>(BookmarksFragment.this.getString(R.string.bookmarks_topic), BookmarksFragment.this.getString(R.string.common_no_count)));
                add(new Pair<String, String>(BookmarksFragment.this.getString(R.string.bookmarks_offers), BookmarksFragment.this.getString(R.string.common_no_count)));
                add(new Pair<String, String>(BookmarksFragment.this.getString(R.string.bookmarks_restaurant), BookmarksFragment.this.getString(R.string.common_no_count)));
                add(new Pair<String, String>(BookmarksFragment.this.getString(R.string.bookmarks_photo), BookmarksFragment.this.getString(R.string.common_no_count)));
            }
        };

        public BookmarksPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int index)
        {
            // Besides returning the title, this writes the pair's second value into the tab's
            // number view; strips is never changed after construction, so that value is always the
            // placeholder string.
            View v = mSlidingTab.findViewById(index, R.id.sliding_tab_item_number);
            if (v instanceof TextView)
            {
                ((TextView) v).setText(String.valueOf(strips.get(index).second));
            }
            return strips.get(index).first;
        }

        /**
         * Writes straight into the tab views rather than into strips; each call in this class
         * passes null for title, and a view is written only when StringUtils.isEmpty rejects the
         * value.
         */
        public void setPageTitle(int index, String title, String number)
        {
            View v1 = mSlidingTab.findViewById(index, R.id.sliding_tab_item_title);
            if (v1 instanceof TextView && !StringUtils.isEmpty(title))
            {
                ((TextView) v1).setText(title);
            }
            View v2 = mSlidingTab.findViewById(index, R.id.sliding_tab_item_number);
            if (v2 instanceof TextView && !StringUtils.isEmpty(number))
            {
                ((TextView) v2).setText(number);
            }
        }

        @Override
        public int getCount()
        {
            return strips.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // After recreation the adapter returns restored fragments, so keep the fields on them.
            Object item = super.instantiateItem(container, position);
            if (item instanceof BookmarksTopicFragment)
            {
                mFragmentTopic = (BookmarksTopicFragment) item;
            }
            else if (item instanceof BookmarksOfferFragment)
            {
                mFragmentOffer = (BookmarksOfferFragment) item;
            }
            else if (item instanceof BookmarksRestaurantFragment)
            {
                mFragmentRestaurant = (BookmarksRestaurantFragment) item;
            }
            else if (item instanceof BookmarksPhotoFragment)
            {
                mFragmentPhoto = (BookmarksPhotoFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the stored fields instead of building fragments, so the pager and the fields
            // always refer to the same instances; any position past 3 gives null.
            if (position == 0)
            {
                return mFragmentTopic;
            }
            else if (position == 1)
            {
                return mFragmentOffer;
            }
            else if (position == 2)
            {
                return mFragmentRestaurant;
            }
            else if (position == 3)
            {
                return mFragmentPhoto;
            }

            return null;
        }
    }
}
