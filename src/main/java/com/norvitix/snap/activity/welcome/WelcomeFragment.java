/*
 * Runs the welcome screen: a four-page parallax pager of header texts and icons with a row of page
 * dots, plus buttons to log in, register, or skip straight into the main screen. initViews builds
 * the views, fills the two resource-id lists the pager adapter reads, shows a one-time welcome
 * dialog gated by a shared-preferences flag, and then wires the buttons in initEvents.
 * onWelcomeDialogClosed clears that flag, resets the button labels and forces every pager page to
 * be rebuilt. Skipping first authorizes with the stored living city id and only leaves once that
 * call succeeds.
 */
package com.norvitix.snap.activity.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.RegisterLoginActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ViewPagerParallax;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;

import unnamed.ApiCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.CityManager;
import unnamed.SnsAccountManager;
import unnamed.Tracker;

public class WelcomeFragment extends OpenSnapSuperFragment {


    private ViewPagerParallax mViewPagerSplash;
    private WelcomeBackgroundPagerAdapter mViewPagerAdapter;
    /**
     * Read in parallel with mImageIdList: page i shows string i with image i, so both lists must
     * keep the same length and order.
     */
    private ArrayList<Integer> mStringIdList = new ArrayList<>();
    private ArrayList<Integer> mImageIdList = new ArrayList<>();
    private TextView mTextViewWelcome;
    private Button mButtonRegiter;
    private Button mButtonLogin;
    private ImageView mImageViewPagination1;
    private ImageView mImageViewPagination2;
    private ImageView mImageViewPagination3;
    private ImageView mImageViewPagination4;
    private View mRootView;
    private Button mButtonSkip;
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view builds a fresh view tree and a new adapter and rereads the dialog flag.
        return initViews(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.getInstance().trackScreen(getActivity(), ".WelcomePage");
    }

    /**
     * Assigns every view field before initEvents runs, because the click listeners read those
     * fields.
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_welcome, container,  false);
        mButtonLogin = (Button) mRootView.findViewById(R.id.button_get_started);
        mButtonRegiter = (Button) mRootView.findViewById(R.id.button_register);
        mButtonSkip = (Button) mRootView.findViewById(R.id.button_skip);
        mViewPagerSplash = (ViewPagerParallax) mRootView.findViewById(R.id.view_pager);
        mImageViewPagination1 = (ImageView) mRootView.findViewById(R.id.imageview_page_1);
        mImageViewPagination2 = (ImageView) mRootView.findViewById(R.id.imageview_page_2);
        mImageViewPagination3 = (ImageView) mRootView.findViewById(R.id.imageview_page_3);
        mImageViewPagination4 = (ImageView) mRootView.findViewById(R.id.imageview_page_4);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle(getString(R.string.app_name));
        loadingDialog.setMessage(getString(R.string.loading));

        mStringIdList = new ArrayList<>();
        mStringIdList.add(R.string.welcome_header_1);
        mStringIdList.add(R.string.welcome_header_2);
        mStringIdList.add(R.string.welcome_header_3);
        mStringIdList.add(R.string.welcome_header_4);

        // The pager gets the page count from the string list (4), while the adapter's getCount
        // uses the image list, so the two must agree.
        mViewPagerSplash.set_max_pages(mStringIdList.size());
        mViewPagerSplash.setBackgroundAsset(R.raw.n_welcomescreen);
        // Keeps one page on each side of the current page built, so a swipe to a neighbour does
        // not wait on a new fragment.
        mViewPagerSplash.setOffscreenPageLimit(1);
        mImageIdList = new ArrayList<>();
        mImageIdList.add(R.drawable.n_welcomescreen_icon_search);
        mImageIdList.add(R.drawable.n_welcomescreen_icon_rating);
        mImageIdList.add(R.drawable.n_welcomescreen_icon_offer);
        mImageIdList.add(R.drawable.n_welcomescreen_icon_photo);

        mViewPagerAdapter = new WelcomeBackgroundPagerAdapter(getChildFragmentManager());

        mViewPagerSplash.setAdapter(mViewPagerAdapter);

        // The first dot is marked by hand because onPageSelected runs only when the page changes,
        // not for the initial page 0.
        mImageViewPagination1.setSelected(true);
        mViewPagerSplash.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // All four dots are cleared first so exactly one ends up selected; a position
                // above 3 hits the default branch and leaves none selected.
                mImageViewPagination1.setSelected(false);
                mImageViewPagination2.setSelected(false);
                mImageViewPagination3.setSelected(false);
                mImageViewPagination4.setSelected(false);

                switch (position) {
                    case 0:
                        mImageViewPagination1.setSelected(true);
                        break;
                    case 1:
                        mImageViewPagination2.setSelected(true);
                        break;
                    case 2:
                        mImageViewPagination3.setSelected(true);
                        break;
                    case 3:
                        mImageViewPagination4.setSelected(true);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The flag defaults to true, so the dialog shows until onWelcomeDialogClosed stores false
        // under the same file and key.
        boolean showWelcomeDialog = getActivity().getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE)
                .getBoolean("show_dialog", true);
        if (showWelcomeDialog) {
            initWelcomeDialog();
        }

        initEvents();
        return mRootView;
    }

    private void initEvents() {
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(WelcomeFragment.this.getActivity(), "Others", "Login_SignUp");
                Intent intent = new Intent(getActivity(), RegisterLoginActivity.class);
                Bundle bundle = new Bundle();
                // Both the login and register buttons open the same activity and differ only in
                // this tab index: 0 here, 1 for register.
                bundle.putInt("selectedTab", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mButtonRegiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(WelcomeFragment.this.getActivity(), "Others", "Login_SignUp");
                Intent intent = new Intent(getActivity(), RegisterLoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("selectedTab", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mButtonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker.getInstance().trackEvent(WelcomeFragment.this.getActivity(), "Others", "BrowseNow");

                // The dialog stays up while the authorization call runs and is dismissed in both
                // onSuccess and onFailure.
                loadingDialog.show();
                SnsAccountManager.getInstance().authorizeWithId(getActivity(),
                        CityManager.getInstance(getActivity()).getLivingCityId(), new ApiCallback() {
                            @Override
                            public void onSuccess(int notifyPlaceLocation, int uiId, byte[] byteResult, Object object) {
                                // The callback can arrive after the fragment has detached, when
                                // getActivity() is null, so nothing is done then.
                                if (getActivity() == null) return;

                                Intent intent = new Intent();
                                // Passes the data URI and extras that launched this activity on to
                                // the main activity, so whatever the launching intent carried is
                                // handed over.
                                intent.setData(getActivity().getIntent().getData());
                                if (getActivity().getIntent().getExtras() != null) {
                                    intent.putExtras(getActivity().getIntent().getExtras());
                                }
                                intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                // CLEAR_TOP with NEW_TASK, followed by finish(), leaves the main
                                // activity in place of the welcome screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                getActivity().finish();

                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int notifyPlaceLocation, int uiId, Exception e, Object object) {
                                // On failure the user stays on the welcome screen and can tap skip
                                // again.
                                loadingDialog.dismiss();
                            }
                        });
            }
        });
    }

    private void initWelcomeDialog() {
        WelcomeDialogFragment welcomeDialogFragment = WelcomeDialogFragment.newInstance();
        welcomeDialogFragment.show(getChildFragmentManager(), null);
        // Not cancelable, so back presses and outside taps cannot close it.
        welcomeDialogFragment.setCancelable(false);
    }

    /**
     * Storing false is what keeps initViews from showing the dialog on later launches.
     */
    public void onWelcomeDialogClosed() {
        getActivity().getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE)
                .edit().putBoolean("show_dialog", false).apply();
        mButtonLogin.setText(R.string.login_tab_title);
        mButtonRegiter.setText(R.string.register_tab_title);
        mButtonSkip.setText(R.string.welcome_button_skip);
        // Because getItemPosition reports every page as gone, this destroys and recreates all page
        // fragments, which then load their string and image resources again.
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Pages are built from the outer fragment's two id lists; being a state adapter, off-screen
     * pages are destroyed and their saved state kept.
     */
    class WelcomeBackgroundPagerAdapter extends FragmentStatePagerAdapter {

        public WelcomeBackgroundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // position runs from 0 to getCount() - 1, so both get calls stay in range only while
            // the lists have equal size.
            return WelcomeBackgroundFragment.newInstange(
                    mStringIdList.get(position),
                    mImageIdList.get(position)
            );

        }

        @Override
        public int getCount() {
            return mImageIdList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            Log.d("test", object.toString());
            // position none: pages are recreated on notifyDataSetChanged
            return -2;
        }
    }



}
