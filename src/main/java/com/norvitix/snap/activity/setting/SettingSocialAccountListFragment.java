/*
 * Shows a Weibo row and a QQ row and links one of those accounts to the signed-in user. onCreate
 * reads the stored platform ids, onViewCreated sets each row's visibility and label, and a tap in
 * onClick registers a per-platform result handler and starts the platform login. The handler's
 * getProfileStatus sends the platform id and token to the server. Based on the SSO user id that
 * comes back, it then sends the user to SNSRegisterActivity, offers to switch to the account that
 * already holds the link, or just closes the progress dialog. The click flags, the shared progress
 * dialog and the two handler fields carry state between these callbacks, and promptDialog,
 * LogoutAndLogin, onActivityResult and onDetach read that state later.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.SNSRegisterActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.Country2;
import unnamed.CountryCode;
import unnamed.DialogHelper;
import unnamed.FriendRecord;
import unnamed.LoadingDialog;
import unnamed.PlatformStatusListener;
import unnamed.PlatformType;
import unnamed.QQLoginManager;
import unnamed.QqInfoStore;
import unnamed.SnapApiClient;
import unnamed.SnapLegacyApiManager;
import unnamed.SnsShareManager;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.WeiboSessionStore;

/**
 * Fragment that is its own click listener for both rows, so onClick tells them apart by view id.
 */
public class SettingSocialAccountListFragment extends Fragment implements View.OnClickListener {

    public static final String LOGIN_FLAG = "login_flag";
    /**
     * Bundle keys that RedirectToSNSConnect fills for SNSRegisterActivity; the flag key holds
     * CONNECT_PAGE_SNS_WEIBO or CONNECT_PAGE_SNS_QQ, so the next screen knows which platform the
     * id and token belong to.
     */
    public static final String CONNECT_PAGE_SNS_ID = "connectPageSNSId";
    public static final String CONNECT_PAGE_SNS_TOKEN = "connectPageSNSToken";
    public static final String CONNECT_PAGE_SNS_EMAIL = "connectPageSNSEmail";
    public static final String CONNECT_PAGE_SNS_USERNAME = "connectPageSNSUsername";
    public static final String CONNECT_PAGE_SNS_FLAG = "connectPageSNSFlag";
    public static final String CONNECT_PAGE_SNS_WEIBO = "weibo";
    public static final String CONNECT_PAGE_SNS_QQ = "qq";
    /**
     * Request code passed to startActivityForResult in RedirectToSNSConnect; onActivityResult acts
     * only on this value.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Created on the first tap of either row and then reused; the same instance is handed to each
     * handler through setProgressDialog, so the handlers and this fragment show and dismiss one
     * dialog.
     */
    protected LoadingDialog mProgressDialog;

    private LinearLayout mWeiboClickLayout;
    private TextView mWeiboConnectText;

    private LinearLayout mQqClickLayout;
    private TextView mQqConnectText;

    /**
     * Worked out once in onCreate and not recomputed after a link succeeds here; onActivityResult
     * updates the row labels and clickability instead.
     */
    private boolean isWeiboLogged;
    private boolean isQqLogged;

    /**
     * Record which platform the current flow is for, set in onClick; promptDialog, LogoutAndLogin
     * and onActivityResult test only isWeiboClick and treat every other case as QQ.
     */
    private boolean isWeiboClick;
    private boolean isQqClick;

    /**
     * Non-null while the handler is registered with its login manager; each place that removes a
     * handler sets its field to null, so the next tap registers a new one.
     */
    private SettingSocialAcWeibpResultHandler resultWeiboHandler;
    private SettingSocialAcQQpResultHandler resultQQHandler;

    public static SettingSocialAccountListFragment newInstance() {
        return new SettingSocialAccountListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id counts as linked only when it is non-empty and not "0", so a stored "0" leaves the
        // row in its connect state.
        isWeiboLogged = !StringUtils.isEmpty(UserSession.getWeiboId()) && !"0".equals(UserSession.getWeiboId());
        isQqLogged = !StringUtils.isEmpty(UserSession.getQqId()) && !"0".equals(UserSession.getQqId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting_social_account_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWeiboConnectText = (TextView) view.findViewById(R.id.account_page_weibo_answer);
        mWeiboClickLayout = (LinearLayout) view.findViewById(R.id.account_page_weibo_layout);
        // The Weibo entry is hidden while a QQ account is linked
        if (isQqLogged) {
            mWeiboClickLayout.setVisibility(View.GONE);
        } else {
            mWeiboClickLayout.setVisibility(View.VISIBLE);
        }

        // The listener is set even on a linked row; onClick then only turns clickability off for
        // that row and starts no login.
        mWeiboClickLayout.setOnClickListener(this);
        // The label is written only when the view exists in the layout; the row layouts are used
        // without a null check.
        if (mWeiboConnectText != null) {
            if (isWeiboLogged) {
                mWeiboConnectText.setText(getString(R.string.account_page_facebook_connected_text));
            } else {
                mWeiboConnectText.setText(getString(R.string.account_page_facebook_connect_text));
            }
        }

        mQqConnectText = (TextView) view.findViewById(R.id.account_page_qq_answer);
        mQqClickLayout = (LinearLayout) view.findViewById(R.id.account_page_qq_layout);
        // The QQ entry is hidden while a Weibo account is linked
        if (isWeiboLogged) {
            mQqClickLayout.setVisibility(View.GONE);
        } else {
            mQqClickLayout.setVisibility(View.VISIBLE);
        }

        mQqClickLayout.setOnClickListener(this);
        if (mQqConnectText != null) {
            if (isQqLogged) {
                mQqConnectText.setText(getString(R.string.account_page_facebook_connected_text));
            } else {
                mQqConnectText.setText(getString(R.string.account_page_facebook_connect_text));
            }
        }
    }

    /**
     * Receives Weibo login and profile events from SnsShareManager; mActivity comes from
     * PlatformStatusListener and is the activity passed to the constructor.
     */
    public class SettingSocialAcWeibpResultHandler extends PlatformStatusListener {

        /**
         * Separate from the fragment's field of the same name; code inside this class, including
         * its anonymous callbacks, uses this reference, which onClick sets to the shared dialog.
         */
        private LoadingDialog mProgressDialog;

        public SettingSocialAcWeibpResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(LoadingDialog dialog) {
            this.mProgressDialog = dialog;
        }

        @Override
        public void loginStatus(PlatformType type, boolean success, Object result) {
            // A failed login closes the dialog here; on success nothing happens until the profile
            // result arrives in getProfileStatus.
            super.loginStatus(type, success, result);
            if (!success && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void getProfileStatus(PlatformType type, boolean success, Object result) {
            super.getProfileStatus(type, success, result);
            if (success) {
                final FriendRecord mUser = (FriendRecord) result;
                // The region sent to the server is the region of the user's living city, looked up
                // in two steps through CityManager.
                int regionId = CityManager.getInstance(mActivity).getRegionIdByCityId(CityManager.getInstance(mActivity).getLivingCityId());
                // Email is passed as null and the boolean as false; the callback gets a
                // SNSConnectedUserApiModel describing which user, if any, already owns this Weibo
                // account.
                SnapApiClient.getInstance().logOnWeibo(mActivity, regionId, mUser.snsId, mUser.token, null, mUser.name, false, new ApiCallback() {
                    @Override
                    public void onSuccess(int requestCode, int statusCode, byte[] responseBody, Object data) {
                        final SNSConnectedUserApiModel apiModel = (SNSConnectedUserApiModel) data;
                        // A null model or a null ConnectedUser falls through every branch, so
                        // nothing is done with that reply.
                        if (apiModel != null && apiModel.ConnectedUser != null) {
                            // An empty SSOUserId means no user owns this Weibo account yet; the
                            // confirm dialog's Yes button sends the id and token on to the
                            // registration screen.
                            if (apiModel.ConnectedUser.SSOUserId.isEmpty()) {
                                // The shared confirmation text is adapted by swapping every
                                // occurrence of the facebook platform label for the Weibo label.
                                String connectComfirmMessage = getString(R.string.setting_facebook_connect_comfirm_message).replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_weibo_text));
                                promptDialog(getString(R.string.sharing_settings_page_weibo_text), connectComfirmMessage, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (resultWeiboHandler != null) {
                                            // The handler is unregistered before leaving for the
                                            // registration screen so it reacts to no more Weibo
                                            // events, and the field is cleared so a later tap
                                            // registers a new one.
                                            SnsShareManager.getInstance(getActivity()).removeListener(resultWeiboHandler);
                                            resultWeiboHandler = null;
                                        }
                                        RedirectToSNSConnect(mUser.snsId, mUser.token, null, mUser.name, CONNECT_PAGE_SNS_WEIBO);
                                    }
                                }, mActivity);
                            } else if (!UserSession.getSsoUserId().equals(apiModel.ConnectedUser.SSOUserId)) {
                                // The %username% placeholder in the resource string is replaced
                                // with the owning user's name.
                                String connectFailAlreadyConnectedMessage = getString(R.string.setting_weibo_connect_fail_connected_message)
                                        .replace("%username%", apiModel.ConnectedUser.Name);
                                promptDialog(getString(R.string.sharing_settings_page_weibo_text), connectFailAlreadyConnectedMessage, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogoutAndLogin(apiModel);
                                    }
                                }, mActivity);
                            } else {
                                // The owner is the current user, so the account is already linked
                                // and only the dialog is closed.
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int statusCode, Exception error, Object data) {
                        // Clearing the stored Weibo token means the next tap starts a full login
                        // rather than reusing it.
                        WeiboSessionStore.clearAccessToken(mActivity);
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();

                        // The error text is turned into a user message by StringUtils; the OK
                        // button only closes the alert.
                        String message = StringUtils.getErrorMessage(getActivity(), error.getMessage());

                        new AlertDialog.Builder(mActivity)
                                .setTitle(getString(R.string.Error))
                                .setMessage(message)
                                .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            } else {
                // Profile fetch failed: same cleanup as a failed server call, without an alert.
                WeiboSessionStore.clearAccessToken(mActivity);
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }
    }

    /**
     * QQ counterpart of the Weibo handler with the same three outcomes; it registers with
     * QQLoginManager, calls logOnQq and clears state through QqInfoStore.clearSession.
     */
    public class SettingSocialAcQQpResultHandler extends PlatformStatusListener {

        private LoadingDialog mProgressDialog;

        public SettingSocialAcQQpResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(LoadingDialog dialog) {
            this.mProgressDialog = dialog;
        }

        /**
         * Only a failed login is handled here; a successful one continues in getProfileStatus.
         */
        @Override
        public void loginStatus(PlatformType type, boolean success, Object result) {
            super.loginStatus(type, success, result);
            if (!success && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void getProfileStatus(PlatformType type, boolean success, Object result) {
            super.getProfileStatus(type, success, result);
            if (success) {
                final FriendRecord mUser = (FriendRecord) result;
                int regionId = CityManager.getInstance(mActivity).getRegionIdByCityId(CityManager.getInstance(mActivity).getLivingCityId());
                SnapApiClient.getInstance().logOnQq(mActivity, regionId, mUser.snsId, mUser.token, null, mUser.name, false, new ApiCallback() {
                    @Override
                    public void onSuccess(int requestCode, int statusCode, byte[] responseBody, Object data) {
                        final SNSConnectedUserApiModel apiModel = (SNSConnectedUserApiModel) data;
                        if (apiModel != null && apiModel.ConnectedUser != null) {
                            // No owner yet: confirm, then unregister this handler and open the
                            // registration screen with the QQ flag.
                            if (apiModel.ConnectedUser.SSOUserId.isEmpty()) {

                                String connectComfirmMessage = getString(R.string.setting_facebook_connect_comfirm_message).replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_qq_text));
                                promptDialog(getString(R.string.sharing_settings_page_qq_text), connectComfirmMessage, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (resultQQHandler != null) {
                                            QQLoginManager.getInstance().removeListener(resultQQHandler);
                                            resultQQHandler = null;
                                        }
                                        RedirectToSNSConnect(mUser.snsId, mUser.token, null, mUser.name, CONNECT_PAGE_SNS_QQ);
                                    }
                                }, mActivity);

                            } else if (!UserSession.getSsoUserId().equals(apiModel.ConnectedUser.SSOUserId)) {
                                // QQ reads its message through mActivity's resources, while the
                                // Weibo handler uses the fragment's getString.
                                String connectFailAlreadyConnectedMessage = mActivity.getResources().getString(R.string.setting_qq_connect_fail_connected_message)
                                        .replace("%username%", apiModel.ConnectedUser.Name);
                                promptDialog(getString(R.string.sharing_settings_page_qq_text), connectFailAlreadyConnectedMessage, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogoutAndLogin(apiModel);
                                    }
                                }, mActivity);
                            } else {
                                // Already linked to the current user, so only the dialog is
                                // closed.
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int statusCode, Exception error, Object data) {
                        // Server failure clears the stored QQ session before the error alert is
                        // shown.
                        QqInfoStore.clearSession(mActivity);
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();

                        String message = StringUtils.getErrorMessage(mActivity, error.getMessage());

                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.Error)
                                .setMessage(message)
                                .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            } else {
                // Profile fetch failed: session cleared and dialog closed, with no alert.
                QqInfoStore.clearSession(mActivity);
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.account_page_weibo_layout:
                // Starts a Weibo link only while none is recorded; the flags are set first because
                // later callbacks read them to pick the platform.
                if (!isWeiboLogged) {
                    isWeiboClick = true;
                    isQqClick = false;
                    // Only when the host is OpenSnapMainActivity is it asked to pass Weibo
                    // callbacks on; onDetach and the cancel button in promptDialog switch this off
                    // again.
                    if (getActivity() instanceof OpenSnapMainActivity) {
                        ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(true);
                    }

                    if (mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(getActivity());
                        mProgressDialog.setMessage(getString(R.string.loading));

                    }
                    mProgressDialog.show();

                    // The handler is created and registered when none is registered. Otherwise
                    // later taps reuse it and only start login again.
                    if (resultWeiboHandler == null) {
                        resultWeiboHandler = new SettingSocialAcWeibpResultHandler(getActivity());
                        resultWeiboHandler.setProgressDialog(mProgressDialog);
                        SnsShareManager.getInstance(getActivity()).addListener(resultWeiboHandler);
                    }
                    // Login runs with a new Handler and CountryCode.CN; its results arrive through
                    // the registered handler's loginStatus and getProfileStatus.
                    SnsShareManager.getInstance(getActivity()).login(getActivity(),
                            new Handler(),
                            CountryCode.CN);
                } else {
                    mWeiboConnectText.setClickable(false);
                }
                break;
            case R.id.account_page_qq_layout:
                if (!isQqLogged) {
                    isQqClick = true;
                    isWeiboClick = false;
                    // Same lazy dialog setup as the Weibo branch; whichever row is tapped first
                    // creates the dialog.
                    if (mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(getActivity());
                        mProgressDialog.setMessage(getString(R.string.loading));
                    }
                    mProgressDialog.show();

                    // One QQ handler per fragment while registered, as for Weibo.
                    if (resultQQHandler == null) {
                        resultQQHandler = new SettingSocialAcQQpResultHandler(getActivity());
                        resultQQHandler.setProgressDialog(mProgressDialog);
                        QQLoginManager.getInstance().addListener(resultQQHandler);
                    }
                    // QQ login uses CountryCode.LOGIN_TYPE_NORMAL_LOGIN.
                    QQLoginManager.getInstance().login(getActivity(), new Handler(), CountryCode.LOGIN_TYPE_NORMAL_LOGIN);

                }  else {
                    mQqClickLayout.setClickable(false);
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (resultWeiboHandler != null) {
            SnsShareManager.getInstance(getActivity()).removeListener(resultWeiboHandler);
            if (getActivity() instanceof OpenSnapMainActivity) {
                ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(false);
            }
        }
        if (resultQQHandler != null) {
            QQLoginManager.getInstance().removeListener(resultQQHandler);
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch, so the user must choose;
     * the positive button runs the caller's listener and the negative one undoes the current flow.
     */
    private void promptDialog(final String title, String message, final DialogInterface.OnClickListener listener, final Activity mActivity) {
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isWeiboClick picks which platform to undo.
                        if (isWeiboClick) {
                            WeiboSessionStore.clearAccessToken(mActivity);
                            // The Weibo branch removes resultWeiboHandler without a null check,
                            // clears the field and turns the host's Weibo callback off.
                            SnsShareManager.getInstance(getActivity()).removeListener(resultWeiboHandler);
                            resultWeiboHandler = null;
                            if (getActivity() instanceof OpenSnapMainActivity) {
                                ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(false);
                            }
                        } else {
                            // For QQ the stored session is always cleared, but removal and logout
                            // happen only while a handler is registered.
                            QqInfoStore.clearSession(mActivity);
                            if (resultQQHandler != null) {
                                QQLoginManager.getInstance().removeListener(resultQQHandler);
                                QQLoginManager.getInstance().logout(getActivity(), new Handler());
                                resultQQHandler = null;
                            }
                        }
                        // Both branches end by closing the loading dialog.
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();

                    }
                })
                .setPositiveButton(getString(R.string.Yes), listener)
                .setCancelable(false)
                .create().
                show();
    }

    /**
     * Closes the loading dialog, then opens SNSRegisterActivity with the platform details under
     * the CONNECT_PAGE_SNS_* keys; both callers pass null as email.
     */
    private void RedirectToSNSConnect(String userId, String SNSToken, String email, String username, String flag) {

        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Intent intent = new Intent(getActivity(), SNSRegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(CONNECT_PAGE_SNS_ID, userId);
        bundle.putString(CONNECT_PAGE_SNS_TOKEN, SNSToken);
        bundle.putString(CONNECT_PAGE_SNS_EMAIL, email);
        bundle.putString(CONNECT_PAGE_SNS_USERNAME, username);
        bundle.putString(CONNECT_PAGE_SNS_FLAG, flag);
        intent.putExtras(bundle);
        // The outcome returns to onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Signs in as the user who already owns the platform account: it fetches a session for that
     * user, rewrites the stored session and restarts the main screen.
     */
    private void LogoutAndLogin(final SNSConnectedUserApiModel apiModel) {

        final String regCountry = apiModel.ConnectedUser.RegisterCountry;
        // Name, SSO user id, register country and email of the owning user are sent to
        // SnapLegacyApiManager to get a session.
        SnapLegacyApiManager.getInstance().fetchSnapSessionForUser(getActivity(),
                apiModel.ConnectedUser.Name,
                apiModel.ConnectedUser.SSOUserId,
                regCountry,
                apiModel.ConnectedUser.Email,
                new ApiCallback() {

                    @Override
                    public void onSuccess(int requestCode, int statusCode, byte[] responseBody, Object data) {

                        // Clears the helper's loading dialog and finishes the host before the
                        // session is rewritten below.
                        DialogHelper.setLoadingDialog(getActivity(), false);

                        getActivity().finish();

                        // The country code is matched without regard to case, so "hk" and "HK"
                        // both give Country2.HK; a null or unlisted code leaves the saved country
                        // unchanged.
                        if (regCountry != null  && regCountry.toUpperCase().equals("HK")) {
                            UserSession.saveCountry(Country2.HK);
                        } else if (regCountry != null && regCountry.toUpperCase().equals("CN")) {
                            UserSession.saveCountry(Country2.CN);
                        } else if (regCountry != null && regCountry.toUpperCase().equals("TW")) {
                            UserSession.saveCountry(Country2.TW);
                        } else if (regCountry != null && regCountry.toUpperCase().equals("ID")) {
                            UserSession.saveCountry(Country2.ID);
                        } else if (regCountry != null && regCountry.toUpperCase().equals("IN")) {
                            UserSession.saveCountry(Country2.IN);
                        } else if (regCountry != null && regCountry.toUpperCase().equals("SG")) {
                            UserSession.saveCountry(Country2.SG);
                        } else if (regCountry != null && regCountry.toUpperCase().equals("MY")) {
                            UserSession.saveCountry(Country2.MY);
                        }  else if (regCountry != null && regCountry.toUpperCase().equals("PH")) {
                            UserSession.saveCountry(Country2.PH);
                        }  else if (regCountry != null && regCountry.toUpperCase().equals("TH")) {
                            UserSession.saveCountry(Country2.TH);
                        }

                        // The owning user's SSO id replaces the current one.
                        UserSession.setSsoUserId(apiModel.ConnectedUser.SSOUserId);

                        // The platform id from the reply goes into the Weibo or the QQ slot,
                        // chosen by isWeiboClick.
                        if (isWeiboClick) {
                            UserSession.setWeiboId(apiModel.SNSId);
                        } else {
                            UserSession.setQqId(apiModel.SNSId);
                        }


                        UserSession.setEmail(apiModel.ConnectedUser.Email);
                        UserSession.setUsername(apiModel.ConnectedUser.Name);
                        // Email and username are set first and then persisted together by
                        // UserSession.save.
                        UserSession.save(getActivity());

                        // The auth token comes from the original connect reply, not from the
                        // session fetch.
                        AuthSession.setAuthToken(apiModel.AuthToken);
                        AuthSession.save(getActivity());

                        // The current-user request is started with empty callbacks, so its result
                        // is not used here.
                        SnapApiClient.getInstance().fetchCurrentUser(getActivity(), new ApiCallback() {
                            @Override
                            public void onSuccess(int requestCode, int statusCode, byte[] responseBody, Object data) {
                            }

                            @Override
                            public void onFailure(int requestCode, int statusCode, Exception error, Object data) {
                            }
                        });
                        // The flag is cleared before the main activity is started again.
                        SnapApplication.initialized = false ;
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), OpenSnapMainActivity.class);
                        // Restart the main screen in a fresh task
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(int requestCode, int statusCode, Exception error, Object data) {

                        // A failed session fetch only returns; the stored session stays as it was.
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
        // The loading dialog is closed as soon as the request is issued, not when its callback
        // runs.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // A null Intent counts as not linked, as does a missing "isSNSLogged" extra.
                boolean isSNSLogged = data != null && data.getBooleanExtra("isSNSLogged", false);

                // When the link succeeded, the row stops taking taps and shows the connected
                // label.
                if (isSNSLogged) {
                    if (isWeiboClick) {
                        if(mWeiboClickLayout != null){
                            mWeiboClickLayout.setClickable(false);
                        }
                        if (mWeiboConnectText != null) {
                            mWeiboConnectText.setText(getString(R.string.account_page_facebook_connected_text));
                        }
                    } else {
                        if(mQqClickLayout != null){
                            mQqClickLayout.setClickable(false);
                        }
                        if (mQqConnectText != null) {
                            mQqConnectText.setText(getString(R.string.account_page_facebook_connected_text));
                        }
                    }
                } else {
                    // When the link did not go through, the row takes taps again and shows the
                    // connect label.
                    if (isWeiboClick) {
                        if(mWeiboClickLayout != null){
                            mWeiboClickLayout.setClickable(true);
                        }
                        if (mWeiboConnectText != null) {
                            mWeiboConnectText.setText(getString(R.string.account_page_facebook_connect_text));
                        }

                    } else {
                        if(mQqClickLayout != null){
                            mQqClickLayout.setClickable(true);
                        }
                        if (mQqConnectText != null) {
                            mQqConnectText.setText(getString(R.string.account_page_facebook_connect_text));
                        }
                        // This break leaves the switch right away, with the same effect as the
                        // break that follows.
                        break;
                    }
                }
                break;
        }
    }

}
