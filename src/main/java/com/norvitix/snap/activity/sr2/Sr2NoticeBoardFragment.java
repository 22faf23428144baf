/*
 * Shows one notice board entry: title, publish time, body text and, when it has photos, a
 * swipeable photo pager with a row of dots underneath, one per photo. The entry arrives as a
 * Parcelable in the fragment arguments and is read back in onViewCreated. Its photo list feeds
 * both the inner pager adapter, which makes one image fragment per photo, and the row of dots. A
 * page-change listener keeps exactly one dot selected. While attached, the fragment takes over the
 * host Sr2Activity's title label and puts the earlier title back on detach.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Sr2NoticeBoardFragment extends OpenSnapSuperFragment {

  private TextView mTextViewTitle;

  private TextView mTextViewTime;

  private ViewPager mViewPager;

  private TextView mTextViewBody;

  private LinearLayout mLayoutPagination;

  /**
   * Notice entry read from the arguments; stays null when there are no arguments, and then no text
   * or photos are shown.
   */
  private PoiModel.NoticeBoardModel mData;

  private NoticeBoardImagePagerAdapter mImagePagerAdapter;

  /**
   * Title label text captured in onAttach before it is overwritten, so onDetach can restore it.
   */
  private String mPrevPageTitle;

  /**
   * One dot per photo, in page order, so a pager position indexes straight into this list.
   */
  private ArrayList<ImageView> mPaginations = new ArrayList<ImageView>();

  /**
   * Stores the entry under "notice_board", the same key onViewCreated reads, so it comes back with
   * the arguments when the fragment is recreated.
   */
  public static Sr2NoticeBoardFragment newInstance(PoiModel.NoticeBoardModel data) {
    Sr2NoticeBoardFragment fragment = new Sr2NoticeBoardFragment();
    Bundle args = new Bundle();
    args.putParcelable("notice_board", data);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_sr2_notice_board, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mTextViewTitle = (TextView) view.findViewById(R.id.text_view_notice_board_title);
    mTextViewTime = (TextView) view.findViewById(R.id.text_view_notice_board_time);
    mViewPager = (ViewPager) view.findViewById(R.id.view_pager_notice_board_image);
    mTextViewBody = (TextView) view.findViewById(R.id.text_view_notice_board_body);
    mLayoutPagination = (LinearLayout) view.findViewById(R.id.layout_pagination_container);
    // Uses the child fragment manager because the page fragments are nested inside this fragment.
    mImagePagerAdapter = new NoticeBoardImagePagerAdapter(getChildFragmentManager());
    if (getArguments() != null) {
      mData = getArguments().getParcelable("notice_board");

      mTextViewTitle.setText(mData.noticeTitle);
      mTextViewTime.setText(mData.noticePublishTime);
      mTextViewBody.setText(mData.noticeBody);

      // With no photos the pager is hidden and no dots are created, so the dot list stays empty.
      if (mData.photos.size() > 0) {
        // The list is set before the adapter is attached, so getCount reports the real photo count
        // on the first layout.
        mImagePagerAdapter.photos = mData.photos;
        mViewPager.setAdapter(mImagePagerAdapter);
        this.createPaginationIcon(mData.photos.size());
      } else {
        mViewPager.setVisibility(View.GONE);
      }
    }

    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Skips the empty case where there are no photos; otherwise it relies on the dot list
        // having one entry per page, which keeps position in range.
        if (mPaginations.size() > 0) {
          for (ImageView pagination : mPaginations) {
            pagination.setSelected(false);
          }
          mPaginations.get(position).setSelected(true);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  private void createPaginationIcon(int size) {
    // Converts 4dp to pixels and truncates the result: at a display density of 1.5 this is 6px,
    // and at 2.0 it is 8px.
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());

    for (int i = 0; i < size; i++) {
      ImageView imageView = new ImageView(getActivity());
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(margin, 0, margin, 0);
      imageView.setLayoutParams(layoutParams);
      imageView.setImageResource(R.drawable.selector_welcome_icon_pagination);
      mPaginations.add(imageView);
      mLayoutPagination.addView(imageView);
    }
    // Needs size to be at least 1; the only caller passes the photo count after checking that it
    // is positive.
    mPaginations.get(0).setSelected(true);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Reads the current title before setText below replaces it; the host must be a Sr2Activity or
    // this cast throws.
    mPrevPageTitle = (String) ((Sr2Activity) activity).actionBarTitleLabel.getText();
    ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1.0f);
    ((Sr2Activity) activity).actionBarTitleLabel.setText(R.string.sr2_notice_board_title);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getActivity() instanceof Sr2Activity) {
      ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1.0f);
    }
  }

  /**
   * Restores the title saved in onAttach before the superclass detaches the fragment.
   */
  @Override
  public void onDetach() {
    ((Sr2Activity) getActivity()).actionBarTitleLabel.setText(mPrevPageTitle);
    super.onDetach();
  }

  /**
   * Makes one Sr2NoticeBoardImageFragment per photo; this state-saving base class may destroy
   * off-screen pages and rebuild them later through getItem.
   */
  class NoticeBoardImagePagerAdapter extends FragmentStatePagerAdapter {
    public List<ReviewApiModel.ReviewPhoto> photos = new ArrayList<>();

    public NoticeBoardImagePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
      // Each page receives only the medium-size URL of its photo.
      return Sr2NoticeBoardImageFragment.newInstance(photos.get(pos).urlMedium);
    }

    @Override
    public int getCount() {
      return photos.size();
    }

  }
}
