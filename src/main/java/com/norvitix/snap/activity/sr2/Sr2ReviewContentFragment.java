/*
 * Shows one review: an avatar, the review title, the author with submit time, and a list of rows
 * for the body, the ratings and optional details such as visit date, spending per head,
 * recommended dish, wait time, dining offer and occasion. The review arrives as a Parcelable
 * argument, read in onCreate. onViewCreated only wires the views and puts a load-more item into
 * the adapter. The header and rows are filled by populateView when that item calls onLoading or a
 * retry, and populateView then clears the loading item. Tapping the avatar opens the profile of
 * the first listed user.
 */
package com.norvitix.snap.activity.sr2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOtherListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewContentListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewRatingListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.CityManager;
import unnamed.StringUtils;

public class Sr2ReviewContentFragment extends OpenSnapSuperFragment {

    private AvatarView mImageViewAvatar;

    private TextView mTextViewTitle;

    private TextView mTextViewNameTime;

    private WaterfullView mRecyclerViewReview;

    /**
     * Null when no arguments were given; both load-more callbacks then do nothing and the list
     * keeps its loading item.
     */
    private ReviewApiModel mReview;

    private OpenSnapRecyclerViewAdapter mAdapter;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    public static Sr2ReviewContentFragment newInstance(ReviewApiModel review) {
        Sr2ReviewContentFragment fragment = new Sr2ReviewContentFragment();
        Bundle args = new Bundle();
        args.putParcelable("review", review);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mReview = getArguments().getParcelable("review");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_review_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageViewAvatar = (AvatarView) view.findViewById(R.id.image_view_avatar);
        mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        mTextViewNameTime = (TextView) view.findViewById(R.id.text_view_name_time);
        mRecyclerViewReview = (WaterfullView) view.findViewById(R.id.waterfull_view_review);

        mAdapter = new OpenSnapRecyclerViewAdapter();
        // The loading item starts the filling of the screen: binding it calls onLoading, and its
        // retry button takes the same path.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                if (mReview != null) {
                    populateView();
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                if (mReview != null) {
                    populateView();
                }
            }
        };
        // The adapter holds only this loading item until populateView runs.
        mAdapter.setLoading(mLoadMoreItem);
        mRecyclerViewReview.setAdapter(mAdapter);

        // Takes the first entry of the review's user list; the listener is set before the content
        // loads, so the same user is picked whether or not populateView has run.
        mImageViewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel user = mReview.users.get(0);
                if (user != null) {
                    Intent i = new Intent(getActivity(), ProfileActivity.class);
                    // The two user ids and the user name together identify the user for
                    // ProfileActivity.
                    i.putExtra("sso_user_id", user.SSOUserId);
                    i.putExtra("snap_user_id", user.SnapUserId);
                    i.putExtra("user_name", user.Username);
                    getActivity().startActivity(i);
                }
            }
        });
    }

    /**
     * Needs mReview.users to hold at least one user. Rows are appended without clearing first, so
     * each call adds another full set, and the order of the add calls is the order the rows appear
     * on screen.
     */
    private void populateView() {
        mImageViewAvatar.setUserModel(mReview.users.get(0));
        mTextViewTitle.setText(mReview.title);
        mTextViewNameTime.setText(mReview.users.get(0).Username + " " + mReview.submitTime);

        // The body row comes first and the rating row second; both are always added, while each
        // detail row below is added only when its text is non-empty.
        mAdapter.add(new Sr2ReviewContentListItem(mReview));

        StringUtils.isEmpty(mReview.otherInfo);
        mAdapter.add(new Sr2ReviewRatingListItem(mReview));
        if (!StringUtils.isEmpty(mReview.mealDate)) {
            mAdapter.add(new Sr2InfoOtherListItem(getString(R.string.review_date_of_visit), mReview.mealDate));
        }
        // The currency sign comes from the first POI, looked up from region to city to country;
        // with no POIs it stays empty and the amount shows the price alone.
        if (!StringUtils.isEmpty(mReview.price)) {
            String currencySign = "";
            if (mReview.pois.size() > 0) {
                CityManager cm = CityManager.getInstance(getActivity().getApplicationContext());
                currencySign = cm.getCurrencySign(cm.findCityById(cm
                        .findCityByRegionId(mReview.pois.get(0).regionId).getCityId()).getCountryId());
            }

            // For example, price "120" with price type "Dinner" gives the approximately text, a
            // space, the currency sign, "120", then " (Dinner)".
            String amount = getString(R.string.review_approximately) + " " + currencySign + mReview.price;
            if (mReview.priceTypes.size() > 0 && !StringUtils.isEmpty(mReview.priceTypes.get(0).nameLang1)) {
                amount += " (" + mReview.priceTypes.get(0).nameLang1 + ")";
            }
            mAdapter.add(new Sr2InfoOtherListItem(getString(R.string.review_spending_per_head), amount));
        }
        // Only the first tag is shown as the recommended dish.
        if (mReview.tags.size() > 0 && !StringUtils.isEmpty(mReview.tags.get(0))) {
            mAdapter.add(new Sr2InfoOtherListItem(getString(R.string.review_recomended_dish), mReview.tags.get(0)));
        }
        // Both values are needed: the dining method becomes the row label, and the wait time
        // followed by the minutes text becomes its value.
        if (!StringUtils.isEmpty(mReview.waitTime) && !StringUtils.isEmpty(mReview.diningMethod)) {
            mAdapter.add(new Sr2InfoOtherListItem(mReview.diningMethod, mReview.waitTime + " " + getString(R.string.review_minutes)));
        }

        if (!StringUtils.isEmpty(mReview.diningOfferLang1)) {
            mAdapter.add(new Sr2InfoOtherListItem(getString(R.string.review_dining_offer), mReview.diningOfferLang1));

        }

        if (!StringUtils.isEmpty(mReview.dayCategoryLang1)) {
            mAdapter.add(new Sr2InfoOtherListItem(getString(R.string.review_celebrating), mReview.dayCategoryLang1));
        }

        // The loading item is cleared from the adapter before the change notice is posted.
        mAdapter.setLoading(null);
        // This runs while the list binds the loading item, when the list refuses change notices,
        // so the notice goes out once that layout pass is over.
        mRecyclerViewReview.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
