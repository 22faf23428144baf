/*
 * Shows one topic's detail screen: a collapsible header with cover image, title, parent name and
 * bookmark toggle, a horizontal strip of sibling sub-topics, and a two-page pager whose page 0 is
 * a restaurant list and page 1 a dish list, each a child fragment. onCreateView resolves
 * mCurrentTopic and mParentTopic from the arguments written by newInstance. onViewCreated then
 * builds the pager, calls initEvents to create the listeners and size the header, and calls
 * populateHeader to fill it. The child lists report scrolling through onChildScrollListener, which
 * slides the filter button, and the header-height host methods fade the toolbar as the header
 * shrinks. Picking a sibling topic, or receiving a filter through setPoiFilter or setDishFilter,
 * pushes the change into the cached child fragments, which both also read mCurrentTopic when first
 * built.
 */
package com.norvitix.snap.activity.topic.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.FilterCondition.FilterType;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.TopicModel.SubType;
import com.norvitix.snap.lib.network.models.api.FilterStatisticApiModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import android.support.v4.app.FragmentManager;
import unnamed.ApiCallback;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.CityManager;
import unnamed.DeviceIdProvider;
import unnamed.DialogHelper;
import unnamed.ItemListAdapter;
import unnamed.LocationHelper;
import unnamed.OfflineSchema;
import unnamed.ShareIntentFactory;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.AuthSession;
import unnamed.Tracker;
import unnamed.ViewAnimator;

/**
 * Acts as the header host passed to the child lists' scrollToFill calls, and keeps the topic,
 * filter and child-fragment state that all of its listeners share.
 */
public class TopicDetailFragment extends OpenSnapSuperFragment implements HeaderImageEffectHost
{
    public static final String TAG = "TopicDetailFragment";
    /**
     * Horizontal strip listing the parent's sub-topics; initEvents hides it when the parent has
     * one sub-topic or fewer, or when bookmarkcat is set.
     */
    private WaterfullView mWvOtherTopic;
    private ItemListAdapter mSubTopicAdapter;
    private OpenSnapImageView mImageViewCover;
    private TextView mTextViewTopicTitle, mTextViewTopicParent, mTextViewBookmark;
    private LinearLayout mLayoutBookmarkTopic;
    private ImageView mImageViewBookmarkIcon;
    private View mRootView;
    /**
     * mCurrentTopic is the topic whose content is listed, and mParentTopic supplies the sibling
     * strip and the parent label. Both are set in onCreateView, and nearly every method
     * dereferences them.
     */
    private TopicModel mCurrentTopic, mParentTopic;
    /**
     * Cached child pages, filled by getItem, instantiateItem or the restore loop in initEvents;
     * they stay null until then, so the listeners check them before use.
     */
    private TopicDishFragment topicDishFragment;
    private TopicRestaurantFragment topicRestaurantFragment;
    private int mCityId;
    /**
     * mDoorHeight is the expanded header height read from the session bar, 0 until the bar has
     * been measured. mCurrentHeaderHeight stays -1 until setHeaderHeight first runs.
     */
    private int mDoorHeight, mCurrentHeaderHeight = -1;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private OnScrollListener onChildScrollListener;
    private RelativeLayout.LayoutParams mParentParams;
    private RelativeLayout mLayoutSessionBar;
    private boolean showShare = false, bookmarkcat = false, isDish = false, isFromBookmark = false;
    private ListItemClickListener<SubTopicListItem> mSelectTopicListener;
    /**
     * mParentLevel defaults to "" and only the value "level2" switches the tracking to third-level
     * events. The two button texts hold each tab's filter summary; an empty or null text means no
     * filter is applied and selects the screen names without ".Filter.".
     */
    private String mParentLevel = "", dishFilterBtnText, poiFilterBtnText;
    /**
     * Toolbar background whose alpha setHeaderHeight drives, from 0 with the header expanded to
     * 255 once it has collapsed to the minimum height.
     */
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Pixel height from the theme's actionBarSize attribute; it stays 0 if the attribute does not
     * resolve.
     */
    private int actionBarHeight;
    private float finalRatio;
    private LinearLayout filterBtn;
    private TextView filterBtnLabel;
    /**
     * Last filter applied on each tab, handed back to the filter screen so it opens with the
     * previous selection.
     */
    private Filter dishFilter;
    /**
     * Filter statistic for the current topic, null until requestFilterStatistic succeeds; only the
     * poi filter screen receives it.
     */
    private FilterStatisticModel mFilterStatisticModel;
    private Filter poiFilter;

    /**
     * Packs every argument under the keys that onCreateView reads back. topicId picks which entry
     * of topic's sub-topic list becomes the current topic, and parentLevel is compared with
     * "level2" for tracking.
     */
    public static TopicDetailFragment newInstance(TopicModel topic, long topicId, boolean bookmarkcat, boolean isDish, boolean isFromBookmark, int cityId, String parentLevel)
    {
        TopicDetailFragment f = new TopicDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", topic);
        args.putLong("selected_id", topicId);
        args.putBoolean("bookmark_cat", bookmarkcat);
        args.putBoolean("isDish", isDish);
        args.putBoolean("isFromBookmark", isFromBookmark);
        args.putInt("cityId", cityId);
        args.putString("level", parentLevel);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        // populateHeader, requestFilterStatistic and the trackers all read mCurrentTopic, which is
        // only set inside this block, so the fragment needs its arguments.
        if (getArguments() != null)
        {
            mParentTopic = (TopicModel) getArguments().getSerializable("topic_data");
            long topicId = getArguments().getLong("selected_id");
            bookmarkcat = getArguments().getBoolean("bookmark_cat", false);
            isDish = getArguments().getBoolean("isDish", false);
            isFromBookmark = getArguments().getBoolean("isFromBookmark", false);
            // The living city serves as the default only when the arguments lack the cityId key.
            mCityId = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            mParentLevel = getArguments().getString("level", "");

            // Picks the sub-topic whose id equals selected_id; if several match, the last one
            // wins. A matching entry must exist, because the subtype check below dereferences the
            // result.
            for (TopicModel sub : mParentTopic.subTopicModel)
            {
                if (topicId == sub.id)
                {
                    mCurrentTopic = sub;
                    showShare = true;
                    invalidActionBar(showShare);
                }
            }
            if (mCurrentTopic.subtype == SubType.level1)
            {
                long id = getArguments().getLong("selected_id");
                for (TopicModel sub : mParentTopic.subTopicModel)
                {
                    if (id == sub.id)
                    {
                        mCurrentTopic = sub;
                        showShare = true;
                        invalidActionBar(showShare);
                    }
                }
            }
            else if (mCurrentTopic.subtype == SubType.level2)
            {
                if (mCurrentTopic.subTopicModel.size() > 0 )
                {
                    mParentTopic = mCurrentTopic;
                    if (mCurrentTopic.subTopicModel.size() > 0)
                        mCurrentTopic = mCurrentTopic.subTopicModel.get(0);
                    showShare = true;
                    invalidActionBar(showShare);
                }
            }

        }
        // Starts the asynchronous statistic fetch for the topic just resolved; the result lands in
        // mFilterStatisticModel later.
        requestFilterStatistic();
        // The container's params must be RelativeLayout params. Clearing the BELOW rule with
        // anchor 0 stops the container from being placed under another view, and onDetach puts the
        // BELOW rule for the toolbar back through the same params object.
        mParentParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        mParentParams.addRule(RelativeLayout.BELOW, 0);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_topic_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mTextViewTopicTitle = (TextView) view.findViewById(R.id.text_view_topic_title);
        mTextViewTopicParent = (TextView) view.findViewById(R.id.text_view_topic_genre);
        mLayoutBookmarkTopic = (LinearLayout) view.findViewById(R.id.layout_bookmark_topic);
        mImageViewBookmarkIcon = (ImageView) view.findViewById(R.id.image_view_bookmark_topic);
        mTextViewBookmark = (TextView) view.findViewById(R.id.text_view_bookmark_topic);

        mImageViewCover = (OpenSnapImageView) view.findViewById(R.id.image_view_topic_cover);
        mWvOtherTopic = (WaterfullView) view.findViewById(R.id.waterfull_view_other_topic);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mLayoutSessionBar = (RelativeLayout) view.findViewById(R.id.topic_session_bar);

        filterBtn = (LinearLayout) view.findViewById(R.id.search_result_filterBtn);
        filterBtnLabel = (TextView) view.findViewById(R.id.search_result_filterDataLabel);

        filterBtn.setBackgroundColor(getResources().getColor(R.color.filter_btn_bg));

        // TopicPagerAdapter supplies the two child pages, with restaurants at index 0 and dishes
        // at index 1, and the tab strip is bound to this pager.
        mViewPager.setAdapter(new TopicPagerAdapter(getChildFragmentManager()));

        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_main_item, R.id.sliding_tab_item_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.pageBackground));
        mSlidingTabLayout.setViewPager(mViewPager);

        // A parent level of "level2" logs a third-level event labelled with the source tab; any
        // other level logs a second-level event. Dish topics also open on page 1.
        if (isDish)
        {
            if (mParentLevel.equals("level2"))
            {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Topic.third." + mCurrentTopic.id, "sr: Dish");
            }
            else
            {
                Tracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level", "Topic.second." + mCurrentTopic.id);
            }
            // This switch happens before initEvents registers the page-change listener, so that
            // listener's onPageSelected does not run for it.
            mViewPager.setCurrentItem(1);
        }
        else
        {
            if (mParentLevel.equals("level2"))
            {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Topic.third." + mCurrentTopic.id, "sr: Restaurant");
            }
            else
            {
                Tracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level", "Topic.second." + mCurrentTopic.id);
            }
        }
        // This must run before populateHeader, because populateHeader hands mSelectTopicListener
        // to every strip item; in the reverse order the items would get a null listener.
        initEvents();

        populateHeader();

        // The coachmark is shown once per key, with the class name as the key. The bubble sits at
        // half the screen width and at the screen height minus filter_height minus 36dp. Example:
        // a 1920 px screen, filter_height of 150 px and 36dp at 3x density (108 px) give a Y of
        // 1662.
        if (getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), TopicDetailFragment.class.getName()))
        {
            ArrayList<CoachmarkBubble> coachmarkBubbles;

            coachmarkBubbles = new ArrayList<>();

            int bubbleX = DeviceIdProvider.getScreenWidth(getActivity()) / 2;
            int bubbleY = DeviceIdProvider.getScreenHeight(getActivity()) - getResources().getDimensionPixelSize(R.dimen.filter_height) - ViewAnimator.dpToPx(getResources(), 36.0F);
            coachmarkBubbles.add(new CoachmarkBubble(bubbleX, bubbleY, getString(R.string.coach_mark_filter)));

            CoachmarkManager.displayCoachmark(getActivity(), coachmarkBubbles, TopicDetailFragment.class.getName());
        }
    }

    /**
     * Creates the strip, page, bookmark, filter and child-scroll listeners, resolves the action
     * bar height, makes the toolbar transparent, sizes the header, and reconnects restored child
     * fragments.
     */
    private void initEvents()
    {
        mSelectTopicListener = new ListItemClickListener<SubTopicListItem>()
        {
            // Switches the screen to another sibling topic; the parent stays the same. Clicking
            // the topic that is already current does nothing.
            @Override
            public void onClickListener(SubTopicListItem data)
            {
                if (data.model.id == mCurrentTopic.id)
                {
                    return;
                }

                Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.2nd.Level", "Topic.third.switch", String.format("From topic %s to %s", mCurrentTopic.id + "", data.model.id + ""));

                // Any page other than 0 is the dish page, because the adapter has only two pages.
                // The setCurrentItem call keeps that page and the label picks the tab being
                // tracked.
                if (mViewPager.getCurrentItem() != 0)
                {
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Topic.third." + data.model.id, "sr: Dish");
                    mViewPager.setCurrentItem(1);
                }
                else
                {
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Topic.third." + data.model.id, "sr: Restaurant");
                }

                // Clears the selection on every strip entry; entries that are not SubTopicListItem
                // are skipped.
                for (int i = 0; i < mSubTopicAdapter.getItemCount(); i++)
                {
                    if (mSubTopicAdapter.get(i) instanceof SubTopicListItem)
                        ((SubTopicListItem) mSubTopicAdapter.get(i)).isSelected = false;
                }
                data.isSelected = true;
                mWvOtherTopic.notifyDataSetChanged();
                mCurrentTopic = data.model;
                // name is preferred over title; if both are null the title label keeps its
                // previous text.
                if (mCurrentTopic.name != null)
                    mTextViewTopicTitle.setText(mCurrentTopic.name);
                else if (mCurrentTopic.title != null)
                    mTextViewTopicTitle.setText(mCurrentTopic.title);
                if (mParentTopic.name != null)
                    mTextViewTopicParent.setText(mParentTopic.name);
                else if (mParentTopic.title != null)
                    mTextViewTopicParent.setText(mParentTopic.title);

                mImageViewCover.setImageUrl(mCurrentTopic.coverUrl);
                mLayoutBookmarkTopic.setVisibility(View.VISIBLE);
                changeBookmarkButtonState();

                // A child page that does not exist yet needs no reload, because getItem later
                // builds it from the new mCurrentTopic.
                if (topicRestaurantFragment != null)
                {
                    topicRestaurantFragment.reloadWithDifferentTopic(mCurrentTopic);
                }
                if (topicDishFragment != null)
                {
                    topicDishFragment.reloadWithDifferentTopic(mCurrentTopic);
                }
                // The old mFilterStatisticModel stays in place until the new request succeeds, so
                // a poi filter opened in between receives the previous topic's statistics.
                requestFilterStatistic();

                if (mViewPager.getCurrentItem() == 0)
                {
                    if (!StringUtils.isEmpty(poiFilterBtnText))
                    {
                        Tracker.getInstance().trackScreen(getActivity(), ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id);
                    }
                    else
                    {
                        Tracker.getInstance().trackScreen(getActivity(), ".TopicLv3.Restaurant." + mCurrentTopic.id);
                    }
                }
                else if (mViewPager.getCurrentItem() == 1)
                {
                    if (!StringUtils.isEmpty(dishFilterBtnText))
                    {
                        Tracker.getInstance().trackScreen(getActivity(), ".TopicLv3.Dish.Filter." + mCurrentTopic.id);
                    }
                    else
                    {
                        Tracker.getInstance().trackScreen(getActivity(), ".TopicLv3.Dish." + mCurrentTopic.id);
                    }
                }
            }
        };

        // Keeps the header, the filter button and the tracking in step with the pager. Its fields
        // hold the last selected page, the last scroll state, and whether the current drag has
        // already been handled.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            int currentPage = 0, currentState = 0;
            boolean startScroll = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Runs once per drag, on the first scroll callback after the user starts dragging.
                // It aligns the incoming page's list with the current header: from page 0 the dish
                // list is prepared, and in every other case, including page 0 before the dish
                // fragment exists, the restaurant list is prepared.
                if (!startScroll && currentState == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    startScroll = true;
                    if (currentPage == 0 && topicDishFragment != null)
                    {
                        topicDishFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicDishFragment);
                    }
                    else if (topicRestaurantFragment != null)
                    {
                        topicRestaurantFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicRestaurantFragment);
                    }
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                currentPage = position;
                startScroll = false;

                // A negative bottom margin means the filter button is partly or fully slid off, so
                // a newly selected page brings it fully back.
                LayoutParams btnParam = (LayoutParams) filterBtn.getLayoutParams();
                if (btnParam.bottomMargin < 0)
                {
                    showFilter(true);
                }
                // Page 1 aligns the dish list; any other page, or page 1 while the dish fragment
                // is still null, aligns the restaurant list.
                if (currentPage == 1 && topicDishFragment != null)
                {
                    topicDishFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicDishFragment);
                }
                else if (topicRestaurantFragment != null)
                {
                    topicRestaurantFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicRestaurantFragment);
                }
                // Here the ".Bookmark" screen prefix follows bookmarkcat, while onResume uses
                // isFromBookmark for the same prefix.
                String fromBookmark = "";
                if (bookmarkcat)
                {
                    fromBookmark = ".Bookmark";
                }
                // The shared filter label shows the selected tab's own filter summary, and is
                // hidden when that tab has none.
                if (currentPage == 0)
                {
                    if (!StringUtils.isEmpty(poiFilterBtnText))
                    {
                        filterBtnLabel.setText(poiFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id);
                    }
                    else
                    {
                        filterBtnLabel.setVisibility(View.GONE);
                        Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Restaurant." + mCurrentTopic.id);
                    }
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Topic.third." + mCurrentTopic.id, "sr: Restaurant");
                }
                else
                {

                    if (!StringUtils.isEmpty(dishFilterBtnText))
                    {
                        filterBtnLabel.setText(dishFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Dish.Filter." + mCurrentTopic.id);
                    }
                    else
                    {
                        filterBtnLabel.setVisibility(View.GONE);
                        Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Dish." + mCurrentTopic.id);
                    }
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Topic.third." + mCurrentTopic.id, "sr: Dish");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Records the raw ViewPager scroll state so onPageScrolled can tell a user drag
                // from a settling or programmatic scroll.
                currentState = state;
            }
        });

        // complexToDimensionPixelSize turns the attribute's dimension, such as a dp value, into
        // whole pixels for the current display.
        final TypedValue value = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, value, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        // The toolbar lives in the activity's layout. Its background starts at alpha 0 so the
        // header shows through. On API 21 and up the drawable is mutated first, so the alpha
        // change does not spread to other drawables built from the same resource.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_awesome_toolbar);
        mActionBarBackgroundDrawable = toolbar.getBackground();
        if (Build.VERSION.SDK_INT >= 21)
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        else
            mActionBarBackgroundDrawable.setAlpha(0);

        // Parents with more than one sub-topic, when not opened as bookmarkcat, get the taller
        // header with the sibling strip; all others get the shorter header and no strip. getHeight
        // returns the last measured height, which is 0 before the first layout pass, so
        // getHeaderHeight reads it again while it is 0.
        if (mParentTopic != null)
        {
            if (mParentTopic.subTopicModel.size() > 1 && !bookmarkcat)
            {
                mLayoutSessionBar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.topic_page_header);
                mLayoutSessionBar.requestLayout();
                mDoorHeight = mLayoutSessionBar.getHeight();
                mWvOtherTopic.setVisibility(View.VISIBLE);
            }
            else
            {
                mLayoutSessionBar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.topic_page_no_sub_header);
                mLayoutSessionBar.requestLayout();
                mDoorHeight = mLayoutSessionBar.getHeight();
                mWvOtherTopic.setVisibility(View.GONE);
            }
        }

        // Guests only see the login dialog. For other users the bookmark flag is toggled on the
        // topic object, the button is redrawn, and the change is written to the offline store with
        // the id narrowed to int.
        mLayoutBookmarkTopic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Bookmark.source", "Topic", "sr: tp3");
                if (AuthSession.isGuest())
                {
                    DialogHelper.showLoginDialog(getActivity());
                }
                else
                {
                    mCurrentTopic.isBookmarked = !mCurrentTopic.isBookmarked;
                    changeBookmarkButtonState();
                    OfflineSchema.getInstance(getActivity().getApplicationContext()).updateBookmark((int) mCurrentTopic.id, mCurrentTopic.cityId, mCurrentTopic.isBookmarked);
                }
            }
        });

        // Opens the filter screen for the visible tab: page 0 sends the poi filter with statistics
        // under request code 60001, and page 1 sends the dish filter without statistics under
        // 60002.
        filterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int indexerPage = mViewPager.getCurrentItem();
                if (indexerPage == 0)
                {
                    //poi tab
                    boolean tempShowLocation = false;
                    // The two ifs below act as an OR: for any subtype other than location, the
                    // location section shows when either the selected search tips or the selected
                    // landmarks are null or empty. A null subtype leaves both sections off.
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != SubType.location)
                    {
                        // The host activity must be a TopicDetailActivity, because these casts
                        // throw ClassCastException otherwise.
                        ArrayList<SearchTipItemModel> selectedSearchTips = ((TopicDetailActivity) getActivity()).selectedSearchTips;
                        ArrayList<LandmarkModel> selectedLandmarks = ((TopicDetailActivity) getActivity()).selectedLandmarks;
                        if ((selectedSearchTips == null || selectedSearchTips.size() <= 0))
                        {
                            tempShowLocation = true;
                        }
                        if ((selectedLandmarks == null || selectedLandmarks.size() <= 0))
                        {
                            tempShowLocation = true;
                        }
                    }
                    boolean tempShowCuisines = false;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != SubType.food)
                    {
                        ArrayList<SubCuisinesModel> selectedSubCuisines = ((TopicDetailActivity) getActivity()).selectedSubCuisines;
                        if (selectedSubCuisines == null || selectedSubCuisines.size() <= 0)
                        {
                            tempShowCuisines = true;
                        }
                    }
                    // These fixed cases override the list checks above. Food forces location on
                    // and cuisines off, level2 forces location off and cuisines on, and location
                    // only sets topicType to 0. Example: a location topic with no cuisines
                    // selected keeps location off, gets cuisines on, and hides the distance and
                    // top-rate checkbox.
                    int topicType = 1;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype == SubType.food)
                    {
                        topicType = 1;
                        tempShowLocation = true;
                        tempShowCuisines = false;
                    }
                    else if (mCurrentTopic.subtype != null && mCurrentTopic.subtype == SubType.level2)
                    {
                        topicType = 1;
                        tempShowLocation = false;
                        tempShowCuisines = true;
                    }
                    else if (mCurrentTopic.subtype != null && mCurrentTopic.subtype.equals(SubType.location))
                    {
                        topicType = 0;
                    }

                    Intent filterActivityIntent = new Intent();
                    filterActivityIntent.setClass(getActivity(), GlobalFilterActivity.class);

                    FilterCondition filterCondition = new FilterCondition(FilterType.TopicPoi);
                    filterCondition.showLocation = tempShowLocation;
                    filterCondition.showCuisines = tempShowCuisines;
                    if (topicType == 0)
                    {
                        filterCondition.isShowDistanceTopRateCheckBox = false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    // The statistic may still be null if the request has not returned yet or has
                    // failed.
                    bundle.putParcelable("filterStatistic", mFilterStatisticModel);
                    bundle.putParcelable("filter", poiFilter);
                    filterActivityIntent.putExtras(bundle);

                    // The result is started from the activity, so it reaches the activity's
                    // onActivityResult under this request code and not this fragment's.
                    getActivity().startActivityForResult(filterActivityIntent, 60001);
                    getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R.anim.animation_activity_none);
                }
                else if (indexerPage == 1)
                {
                    //dish tab
                    boolean tempShowLocation = false;
                    // The dish tab uses the same rules in one combined condition. It has no
                    // location-specific case and sends no statistic.
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != SubType.location)
                    {
                        ArrayList<SearchTipItemModel> selectedSearchTips = ((TopicDetailActivity) getActivity()).selectedSearchTips;
                        ArrayList<LandmarkModel> selectedLandmarks = ((TopicDetailActivity) getActivity()).selectedLandmarks;
                        if ((selectedSearchTips == null || selectedSearchTips.size() <= 0) || (selectedLandmarks == null || selectedLandmarks.size() <= 0))
                        {
                            tempShowLocation = true;
                        }
                    }
                    boolean tempShowCuisines = false;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != SubType.food)
                    {
                        ArrayList<SubCuisinesModel> selectedSubCuisines = ((TopicDetailActivity) getActivity()).selectedSubCuisines;
                        if (selectedSubCuisines == null || selectedSubCuisines.size() <= 0)
                        {
                            tempShowCuisines = true;
                        }
                    }
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype == SubType.food)
                    {
                        tempShowLocation = true;
                        tempShowCuisines = false;
                    }
                    else if (mCurrentTopic.subtype != null && mCurrentTopic.subtype == SubType.level2)
                    {
                        tempShowLocation = false;
                        tempShowCuisines = true;
                    }
                    Intent filterActivityIntent = new Intent();
                    filterActivityIntent.setClass(getActivity(), GlobalFilterActivity.class);

                    FilterCondition filterCondition = new FilterCondition(FilterType.TopicDish);
                    filterCondition.showLocation = tempShowLocation;
                    filterCondition.showCuisines = tempShowCuisines;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    bundle.putParcelable("filter", dishFilter);
                    filterActivityIntent.putExtras(bundle);

                    getActivity().startActivityForResult(filterActivityIntent, 60002);
                    getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R.anim.animation_activity_none);
                }
            }
        });

        // Slides the filter button with the list. Each scroll step subtracts dy from the bottom
        // margin, clamped between minus (button height + 12dp) and 12dp. Example: a 120 px button
        // with 12dp equal to 36 px gives a range of [-156, 36]; scrolling down 50 px from 36 gives
        // -14.
        onChildScrollListener = new OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                int offset = ViewAnimator.dpToPx(getResources(), 12.0F);
                int offset2 = filterBtn.getHeight() + offset;

                LayoutParams btnParam = (LayoutParams) filterBtn.getLayoutParams();
                btnParam.bottomMargin += -dy;
                if (btnParam.bottomMargin < -offset2)
                {
                    btnParam.bottomMargin = -offset2;
                }
                if (btnParam.bottomMargin > offset)
                {
                    btnParam.bottomMargin = offset;
                }
                filterBtn.setLayoutParams(btnParam);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // When the list settles with the button partly off screen, the button snaps: below
                // minus half its height it hides fully, otherwise it shows fully. Example: for a
                // 120 px button the threshold is -60, so -14 shows and -100 hides.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    LayoutParams btnParam;
                    int offset = (int) ((float) filterBtn.getHeight() * 0.5) * -1;
                    btnParam = (LayoutParams) filterBtn.getLayoutParams();
                    if (btnParam.bottomMargin < 0)
                    {
                        if (btnParam.bottomMargin < offset)
                        {
                            showFilter(false);
                        }
                        else
                        {
                            showFilter(true);
                        }
                    }
                }
            }
        };
        // Restored children build their lists (and may get a filter result) before the pager's
        // first layout reaches instantiateItem, so the cache and listener are set here too.
        if (getChildFragmentManager().getFragments() != null)
        {
            // instanceof is false for null, so null entries in the fragment list are passed over.
            for (Fragment child : getChildFragmentManager().getFragments())
            {
                if (child instanceof TopicRestaurantFragment)
                {
                    topicRestaurantFragment = (TopicRestaurantFragment) child;
                    topicRestaurantFragment.onScrollListener = onChildScrollListener;
                }
                else if (child instanceof TopicDishFragment)
                {
                    topicDishFragment = (TopicDishFragment) child;
                    topicDishFragment.onScrollListener = onChildScrollListener;
                }
            }
        }
    }

    /**
     * Mirrors mCurrentTopic.isBookmarked in the label text and the icon's selected state; it has
     * to run after every change to the flag or to the current topic.
     */
    private void changeBookmarkButtonState()
    {
        if (mCurrentTopic.isBookmarked)
        {
            mTextViewBookmark.setText(R.string.bookmarked);
            mImageViewBookmarkIcon.setSelected(true);
        }
        else
        {
            mTextViewBookmark.setText(R.string.bookmark);
            mImageViewBookmarkIcon.setSelected(false);
        }
    }

    /**
     * Hands the button to ViewAnimator for a 200 ms animation with a 12dp margin; isFull selects
     * the fully shown end rather than the hidden one.
     */
    public void showFilter(boolean isFull)
    {
        ViewAnimator.animateView(filterBtn, 200, ViewAnimator.dpToPx(getResources(), 12.0F), isFull);
    }

    /**
     * Animates the bottom margin over 100 ms through an Animation that rewrites the layout params
     * on each frame. isHidden true moves the margin from its current value to 0; for example, -60
     * passes -30 halfway and ends at 0. isHidden false ends at minus the button height whatever
     * the start; for example, from 36 with a 120 px button it moves 36 - 156·t and ends at -120.
     */
    private void showFilterButton(final boolean isHidden)
    {
        final LayoutParams btnParam = (LayoutParams) filterBtn.getLayoutParams();

        if (isHidden)
        {
            float from = -((LayoutParams) filterBtn.getLayoutParams()).bottomMargin;
            final float to = from;
            Animation anim = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    LayoutParams param = (LayoutParams) filterBtn.getLayoutParams();
                    param.bottomMargin = -(int) (to - to * interpolatedTime);
                    filterBtn.setLayoutParams(param);
                }
            };
            anim.setDuration(100);
            filterBtn.startAnimation(anim);
        }
        else
        {
            float to = ((LayoutParams) filterBtn.getLayoutParams()).bottomMargin;
            final float from = to;
            to += filterBtn.getHeight();
            final float bottomMargin = to;
            Animation anim = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    LayoutParams param = (LayoutParams) filterBtn.getLayoutParams();
                    param.bottomMargin = (int) (from - bottomMargin * interpolatedTime);
                    filterBtn.setLayoutParams(param);
                }
            };
            anim.setDuration(100);
            filterBtn.startAnimation(anim);
        }

    }

    /**
     * Restores the BELOW-toolbar rule that onCreateView cleared on the container's params, before
     * the fragment leaves its activity.
     */
    @Override
    public void onDetach()
    {
        mParentParams.addRule(RelativeLayout.BELOW, R.id.my_awesome_toolbar);
        super.onDetach();
    }

    /**
     * Requests a location fix, copies the topic's name, or else its title, into the host's toolbar
     * title, and logs the screen for the visible tab. The ".Bookmark" prefix here depends on
     * isFromBookmark.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        LocationHelper.getInstance(getActivity()).requestLocation();

        if (getActivity() instanceof TopicDetailActivity && ((TopicDetailActivity) getActivity()).actionBarTitleLabel != null)
        {
            if (!StringUtils.isEmpty(mCurrentTopic.name))
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setText(mCurrentTopic.name);
            else if (!StringUtils.isEmpty(mCurrentTopic.title))
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setText(mCurrentTopic.title);
        }

        String fromBookmark = "";
        if (isFromBookmark)
        {
            fromBookmark = ".Bookmark";
        }
        if (mViewPager.getCurrentItem() == 0)
        {
            if (!StringUtils.isEmpty(poiFilterBtnText))
            {
                Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id);
            }
            else
            {
                Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Restaurant." + mCurrentTopic.id);
            }
        }
        else if (mViewPager.getCurrentItem() == 1)
        {

            if (!StringUtils.isEmpty(dishFilterBtnText))
            {
                Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Dish.Filter." + mCurrentTopic.id);
            }
            else
            {
                Tracker.getInstance().trackScreen(getActivity(), fromBookmark + ".TopicLv3.Dish." + mCurrentTopic.id);
            }
        }
    }

    /**
     * Share builds an intent from the current topic and the visible page index, redirects it to
     * the share dialog activity, and suppresses the transition. Home triggers back navigation and
     * still falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_share)
        {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.3rd.Level", "Share", "Share: Others");
            Intent i = ShareIntentFactory.createShareIntent(mCurrentTopic, getActivity(), null, mViewPager.getCurrentItem());
            i.setClass(getActivity(), OpenSnapShareDialog.class);
            i.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(0, 0);
            return true;
        }
        else if (item.getItemId() == android.R.id.home)
        {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu is not inflated here, so findItem relies on the menu already containing
     * action_share; when opened from a bookmark that item is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (isFromBookmark)
        {
            menu.findItem(R.id.action_share).setVisible(false);
        }
    }

    /**
     * Stores the flag and asks the activity to rebuild its options menu, which triggers
     * onCreateOptionsMenu again.
     */
    private void invalidActionBar(boolean showBackbtn)
    {
        showShare = showBackbtn;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Fills the header from mCurrentTopic and mParentTopic, builds the sibling strip with one item
     * per distinct sub-topic id, marks the current topic as selected, and syncs the bookmark
     * button.
     */
    private void populateHeader()
    {
        mTextViewTopicParent.setVisibility(View.VISIBLE);
        mTextViewTopicTitle.setVisibility(View.VISIBLE);
        mImageViewCover.setVisibility(View.VISIBLE);

        if (mCurrentTopic.name != null)
            mTextViewTopicTitle.setText(mCurrentTopic.name);
        else if (mCurrentTopic.title != null)
            mTextViewTopicTitle.setText(mCurrentTopic.title);
        if (mParentTopic.name != null)
            mTextViewTopicParent.setText(mParentTopic.name);
        else if (mParentTopic.title != null)
            mTextViewTopicParent.setText(mParentTopic.title);
        mImageViewCover.setImageUrl(mCurrentTopic.coverUrl);

        mSubTopicAdapter = new ItemListAdapter();

        int i = 0;
        /**
         * draw divider between each sub Topic in other topic RecyclerView.
         */
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 0);
        mWvOtherTopic.addItemDecoration(dividerItemDecoration);

        // The strip scrolls horizontally, in the normal item order, starting from the first item.
        mWvOtherTopic.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mWvOtherTopic.setAdapter(mSubTopicAdapter);
        mWvOtherTopic.scrollToPosition(0);
        Set<Long> setIds = new HashSet<>();
        {

            for (TopicModel sub : mParentTopic.subTopicModel)
            {
                // When ids repeat, only the first entry with that id gets a strip item.
                if (setIds.contains(sub.id))
                {
                    continue;
                }
                setIds.add(sub.id);
                // Selection is matched by id, and every item carries the parent topic and the
                // shared click listener.
                if (sub.id == mCurrentTopic.id)
                    mSubTopicAdapter.add(new SubTopicListItem(sub, mParentTopic, true, mSelectTopicListener));
                else
                    mSubTopicAdapter.add(new SubTopicListItem(sub, mParentTopic, false, mSelectTopicListener));

                i++;
            }

            mSubTopicAdapter.notifyItemRangeInserted(0, mParentTopic.subTopicModel.size());
        }
        mLayoutBookmarkTopic.setVisibility(View.VISIBLE);
        changeBookmarkButtonState();
    }

    /**
     * Measures the expanded height lazily and keeps it once it is non-zero, so later size changes
     * of the session bar are not picked up.
     */
    @Override
    public int getHeaderHeight()
    {
        if (mDoorHeight == 0)
        {
            mDoorHeight = mLayoutSessionBar.getHeight();
        }
        return mDoorHeight;
    }

    /**
     * The fully collapsed height is the tab strip height plus the action bar height;
     * setHeaderHeight treats this value as the point where the toolbar becomes opaque.
     */
    @Override
    public int getMinimumHeaderHeight()
    {
        return mSlidingTabLayout.getHeight() + actionBarHeight;
    }

    /**
     * ratio = 1 - (height - min) / (mDoorHeight - min). Example: with mDoorHeight 600, min 250 and
     * height 425, ratio is 0.5 and alpha 127; height 600 gives alpha 0 and height 250 gives 255.
     * Alpha is clamped only at 0, and because the division is in float, equal door and minimum
     * heights yield an infinite or NaN ratio, not an exception.
     */
    @Override
    public void setHeaderHeight(int headerHeight)
    {
        mCurrentHeaderHeight = headerHeight;
        float realHeight = headerHeight - getMinimumHeaderHeight();
        float diff = mDoorHeight - getMinimumHeaderHeight();
        float ratio = 1 - realHeight / diff;
        int alpha = (int) (255 * ratio);
        if (alpha < 0)
            alpha = 0;

        if (Build.VERSION.SDK_INT >= 21)
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        else
            mActionBarBackgroundDrawable.setAlpha(alpha);

        // The new params replace any layout rules the session bar had, keeping only full width and
        // the given height.
        mLayoutSessionBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        if (getActivity() instanceof TopicDetailActivity)
        {
            if (((TopicDetailActivity) getActivity()).actionBarTitleLabel != null)
            {
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(ratio);
            }
            if (((TopicDetailActivity) getActivity()).mMenu != null)
            {
                // Past a ratio of 0.9, when the toolbar is nearly opaque, the share item (assumed
                // to be the first menu item) and the up indicator switch to the other pair of
                // drawables.
                if (ratio > 0.9)
                {
                    ((TopicDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.a_common_header_share_off);
                    ((TopicDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_bk);
                }
                else
                {
                    ((TopicDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.a_common_header_share_wb);
                    ((TopicDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
                }
            }
        }
    }

    /**
     * Clears the host container's padding and sets the toolbar title's alpha to finalRatio; the
     * host must be a TopicDetailActivity with a title label.
     */
    public void restoreActionbarHeight()
    {
        if (getActivity() instanceof TopicDetailActivity)
        {
            ((TopicDetailActivity) getActivity()).containerView.setPadding(0, 0, 0, 0);
            ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(finalRatio);
        }
    }

    /**
     * Fixed two-page adapter. The title order (restaurant, then dish) must match the indices used
     * by getItem, instantiateItem, the filter button and the tracking code.
     */
    class TopicPagerAdapter extends FragmentStatePagerAdapter
    {

        ArrayList<String> titleArr;

        public TopicPagerAdapter(FragmentManager fm)
        {
            super(fm);
            this.titleArr = new ArrayList<>();
            this.titleArr.add(getString(R.string.restaurant));
            this.titleArr.add(getString(R.string.dish));
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArr.get(position);
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        /**
         * Returns the cached child or creates it from the current topic. isShowChildTopic uses the
         * same condition as the header sizing in initEvents, and each new child gets the shared
         * scroll listener.
         */
        @Override
        public Fragment getItem(int args)
        {
            boolean isShowChildTopic = (mParentTopic.subTopicModel.size() > 1 && !bookmarkcat);

            if (args == 0)
            {
                if (topicRestaurantFragment == null)
                {
                    topicRestaurantFragment = TopicRestaurantFragment.newInstance(mCurrentTopic, isShowChildTopic, mCityId, isFromBookmark);
                    topicRestaurantFragment.onScrollListener = onChildScrollListener;
                }
                return topicRestaurantFragment;
            }
            else
            {
                if (topicDishFragment == null)
                {
                    topicDishFragment = TopicDishFragment.newInstance(mCurrentTopic, isShowChildTopic, mCityId, isFromBookmark);
                    topicDishFragment.onScrollListener = onChildScrollListener;
                }
                return topicDishFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Restored children are returned here without getItem, so the cache and listener are
            // refreshed from whatever instance the pager hands back.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Position 0 is cast to the restaurant page and every other position to the dish page,
            // matching getCount of 2.
            if (position == 0)
            {
                topicRestaurantFragment = (TopicRestaurantFragment) fragment;
                topicRestaurantFragment.onScrollListener = onChildScrollListener;
            }
            else
            {
                topicDishFragment = (TopicDishFragment) fragment;
                topicDishFragment.onScrollListener = onChildScrollListener;
            }
            return fragment;
        }
    }

    /**
     * Stores the dish filter, pushes each of its fields into the dish page, and re-queries that
     * page. The dish fragment must already exist. The shared label is overwritten with the dish
     * summary whichever page is showing, and is hidden when the summary is empty.
     */
    public void setDishFilter(Filter filter)
    {
        this.dishFilter = filter;
        topicDishFragment.setDistrict(filter.selectedDistrict);
        topicDishFragment.setLandmarks(filter.selectedLandmarks);
        topicDishFragment.setSortBy(filter.sortBy);
        topicDishFragment.setRating(filter.rating);
        topicDishFragment.setCuisines(filter.selectedSubCuisines);
        topicDishFragment.setPrice(filter.priceMin, filter.priceMax);
        topicDishFragment.applyFilter();
        dishFilterBtnText = Filter.getFilterDisplayText(getActivity(), filter);
        filterBtnLabel.setText(dishFilterBtnText);
        if (filterBtnLabel.getText().length() > 0)
        {
            filterBtnLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            filterBtnLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow for the restaurant page, which takes conditions in place of the dish page's rating
     * and price range.
     */
    public void setPoiFilter(Filter filter)
    {
        this.poiFilter = filter;
        topicRestaurantFragment.setDistrict(filter.selectedDistrict);
        topicRestaurantFragment.setLandmarks(filter.selectedLandmarks);
        topicRestaurantFragment.setSortBy(filter.sortBy);
        topicRestaurantFragment.setConditions(filter.selectedConditions);
        topicRestaurantFragment.setCuisines(filter.selectedSubCuisines);
        topicRestaurantFragment.applyFilter();
        poiFilterBtnText = Filter.getFilterDisplayText(getActivity(), filter);
        filterBtnLabel.setText(poiFilterBtnText);
        if (filterBtnLabel.getText().length() > 0)
        {
            filterBtnLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            filterBtnLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches statistics for the current topic id. A success is kept only while the fragment is
     * still available and the response has items; failures are ignored, so the previous value
     * stays.
     */
    private void requestFilterStatistic()
    {
        SnapApi.getInstance().getFilterStatistic(getActivity(), mCurrentTopic.id, new ApiCallback<FilterStatisticApiModel>()
        {
            @Override
            public void onSuccess(int requestCode, int statusCode, byte[] rawData, FilterStatisticApiModel model)
            {
                if (isFragmentAvailable() && model != null && model.items != null)
                {
                    mFilterStatisticModel = model.items;
                }
            }

            @Override
            public void onFailure(int requestCode, int statusCode, Exception exception, FilterStatisticApiModel result)
            {

            }
        });
    }

    /**
     * Returns -1 until setHeaderHeight has been called at least once.
     */
    @Override
    public int getCurrentHeaderHeight()
    {
        return mCurrentHeaderHeight;
    }

}
