/*
 * Base fragment for login screens that sign in through Weibo or QQ. Each inner handler listens to
 * its platform manager. A failed login or profile fetch only hides the loading dialog. A
 * successful profile fetch sends the platform id, token and name, plus a region id derived from
 * the user's living city, to SnsAccountManager. The server reply chooses the next screen: an
 * SNSConnectedUserApiModel opens SNSRegisterActivity with a suggested email and username, while a
 * SnapSessionPojo opens the main activity as a fresh task. Subclasses set the click flags and
 * create the handlers, and the handlers are removed from the singleton managers on detach or
 * through notifySocialFragment.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;
import com.norvitix.snap.lib.network.pojo.snap.legacy.SnapSessionPojo;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.FriendRecord;
import unnamed.LoadingDialog;
import unnamed.PlatformStatusListener;
import unnamed.PlatformType;
import unnamed.QQLoginManager;
import unnamed.SnsAccountManager;
import unnamed.SnsShareManager;

public class SuperSocialFragment extends OpenSnapSuperFragment {
    /**
     * Bundle key under which the server's suggested default email is passed to
     * SNSRegisterActivity; SUGGESTED_USER_NAME is the matching key for the suggested username.
     */
    public static final String DEFAULT_FACEBOOK_EMAIL = "DefaultFbEmail";
    public static final String SUGGESTED_USER_NAME = "SuggestedUsername";
    /**
     * Set by the subclass when the user taps a platform. getProfileStatus contacts the server only
     * when the matching flag is true, and notifySocialFragment uses it to decide which listener to
     * remove.
     */
    public boolean isWeiboClick;
    public boolean isQqClick;
    protected LoadingDialog progressDialog;
    /**
     * Kept as fields so the same instances can later be removed from SnsShareManager and
     * QQLoginManager; they stay null until a subclass creates them.
     */
    public LoginWeiboResultHandler resultWeiboHandler;
    public LoginQQResultHandler resultQqHandler;

    /**
     * With isActivityClear true, only the listeners for platforms the user tapped are removed.
     * With false, every non-null handler is removed regardless of the flags.
     */
    public void notifySocialFragment(boolean isActivityClear) {
        if (isActivityClear) {
            if (isWeiboClick) {
                SnsShareManager.getInstance(getActivity()).removeListener(resultWeiboHandler);
            }

            if (isQqClick) {
                QQLoginManager.getInstance().removeListener(resultQqHandler);
            }
        } else {
            unregisterFacebookServiceCallback();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the handlers here stops the singleton managers from calling back into a
        // fragment that has left its activity.
        unregisterFacebookServiceCallback();
    }

    /**
     * Removes whichever of the Weibo and QQ handlers exist; the null checks let this run before
     * either handler has been created.
     */
    private void unregisterFacebookServiceCallback() {
        if (resultWeiboHandler != null) {
            SnsShareManager.getInstance(getActivity()).removeListener(resultWeiboHandler);
        }

        if (resultQqHandler != null) {
            QQLoginManager.getInstance().removeListener(resultQqHandler);
        }
    }

    /**
     * Weibo listener: a failed login only hides the dialog, and a successful profile fetch starts
     * the server sign-in through loginWithSns.
     */
    public class LoginWeiboResultHandler extends PlatformStatusListener {
        private LoadingDialog mProgressDialog;

        public LoginWeiboResultHandler(Activity activity) {
            super(activity);
        }

        /**
         * Should be called before the platform login starts so every failure or server reply can
         * dismiss the dialog; while it is null, all dismiss calls are skipped.
         */
        public void setProgressDialog(LoadingDialog progressDialog) {
            this.mProgressDialog = progressDialog;
        }

        @Override
        public void loginStatus(PlatformType platform, boolean success, Object result) {
            // A successful login does nothing here, so the dialog stays visible until
            // getProfileStatus reports and the server replies.
            if (!success && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void getProfileStatus(PlatformType platform, boolean success, Object result) {
            if (success) {
                // On success the result is cast to FriendRecord, which supplies snsId, token and
                // name for the server call.
                FriendRecord friendRecord = (FriendRecord) result;
                // SN account login
                if (isWeiboClick) {
                    // The region id is looked up from the living city id. The SNS id, token, null
                    // and the display name then follow it in the argument list.
                    SnsAccountManager.getInstance().loginWithSns(mActivity,
                            CityManager.getInstance(mActivity).getRegionIdByCityId(CityManager.getInstance(mActivity).getLivingCityId()),
                            friendRecord.snsId, friendRecord.token, null, friendRecord.name,
                            new ApiCallback() {
                                @Override
                                public void onSuccess(int responseCode, int resultCode, byte[] rawBody, Object entity) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }

                                    // The reply type picks the destination.
                                    // SNSConnectedUserApiModel means no app account is linked yet,
                                    // so registration opens; SnapSessionPojo means a session was
                                    // returned, so the main screen opens.
                                    if (entity instanceof SNSConnectedUserApiModel) {
                                        // Removing the listener before leaving stops later Weibo
                                        // callbacks from starting a second server call.
                                        if (resultWeiboHandler != null) {
                                            SnsShareManager.getInstance(SuperSocialFragment.this.getActivity()).removeListener(resultWeiboHandler);
                                        }

                                        // redirect to create account
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString(DEFAULT_FACEBOOK_EMAIL, ((SNSConnectedUserApiModel) entity).DefaultFBEmail);
                                        bundle.putString(SUGGESTED_USER_NAME, ((SNSConnectedUserApiModel) entity).SuggestedUsername);
                                        // "connectPageSNSFlag" tells SNSRegisterActivity which
                                        // platform started the sign-up, here "weibo".
                                        bundle.putString("connectPageSNSFlag", "weibo");
                                        intent.putExtras(bundle);
                                        intent.setClass(mActivity, SNSRegisterActivity.class);
                                        mActivity.startActivity(intent);
                                    } else if (entity instanceof SnapSessionPojo) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, OpenSnapMainActivity.class);
                                        // NEW_TASK together with CLEAR_TASK clears the existing
                                        // task, so the main activity becomes its only entry and
                                        // Back cannot return to the login screens; finish() then
                                        // closes the current activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mActivity.startActivity(intent);
                                        mActivity.finish();
                                    }
                                }

                                @Override
                                public void onFailure(int responseCode, int errorCode, Exception error, Object entity) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    // Without an activity there is nothing to build the alert on,
                                    // so only the dialog dismissal above takes effect.
                                    if (mActivity == null) {
                                        return;
                                    }
                                    // The exception message is shown as-is as the alert body.
                                    String errorMsg = error.getMessage();
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity)
                                            .setTitle(mActivity.getString(R.string.Error))
                                            .setMessage(errorMsg)
                                            .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                // The neutral button has no action of its own;
                                                // tapping it just closes the alert.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alertDialog.create().show();
                                }
                            });
                }
            } else {
                // A failed profile fetch makes no server call and only hides the dialog.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * QQ counterpart of the Weibo handler. It calls registerWithSns instead of loginWithSns, tags
     * registration with "qq", and removes itself from QQLoginManager.
     */
    public class LoginQQResultHandler extends PlatformStatusListener {

        private LoadingDialog mProgressDialog;

        public LoginQQResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(LoadingDialog progressDialog) {
            this.mProgressDialog = progressDialog;
        }

        @Override
        public void loginStatus(PlatformType platform, boolean success, Object result) {
            if (!success && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void getProfileStatus(PlatformType platform, boolean success, Object result) {
            if (success) {
                FriendRecord friendRecord = (FriendRecord) result;
                // SN account login
                if (isQqClick) {
                    // Same arguments as the Weibo path (region from living city, snsId, token,
                    // null, name), but sent through registerWithSns; both reply types are handled
                    // as in the Weibo path.
                    SnsAccountManager.getInstance().registerWithSns(mActivity, CityManager.getInstance(mActivity).getRegionIdByCityId(CityManager.getInstance(mActivity).getLivingCityId()),
                            friendRecord.snsId, friendRecord.token, null, friendRecord.name,
                            new ApiCallback() {

                                @Override
                                public void onSuccess(int responseCode, int resultCode, byte[] rawBody, Object entity) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }

                                    if (entity instanceof SNSConnectedUserApiModel) {
                                        // Removing the listener keeps further QQ callbacks from
                                        // starting another registration call once the user moves
                                        // on.
                                        if (resultQqHandler != null) {
                                            QQLoginManager.getInstance().removeListener(resultQqHandler);
                                        }

                                        // redirect to create account
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString(DEFAULT_FACEBOOK_EMAIL, ((SNSConnectedUserApiModel) entity).DefaultFBEmail);
                                        bundle.putString(SUGGESTED_USER_NAME, ((SNSConnectedUserApiModel) entity).SuggestedUsername);
                                        // Marks QQ as the platform for SNSRegisterActivity.
                                        bundle.putString("connectPageSNSFlag", "qq");
                                        intent.putExtras(bundle);
                                        intent.setClass(mActivity, SNSRegisterActivity.class);
                                        mActivity.startActivity(intent);
                                    } else if (entity instanceof SnapSessionPojo) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, OpenSnapMainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mActivity.startActivity(intent);
                                        mActivity.finish();
                                    }
                                }

                                @Override
                                public void onFailure(int responseCode, int errorCode, Exception error, Object entity) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    if (mActivity == null) {
                                        return;
                                    }
                                    String errorMsg = error.getMessage();
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity)
                                            .setTitle(mActivity.getString(R.string.Error))
                                            .setMessage(errorMsg)
                                            .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alertDialog.create().show();
                                }
                            });
                }
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}
