package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.forgetpassword.ForgetPasswordActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.LoadingDialog;
import unnamed.SnsAccountManager;
import unnamed.StringUtils;

/**
 * Login page: e-mail (or user name) and password, then the main screen; Weibo and QQ sign-in
 * below, and the way to a forgotten password.
 */
public class LoginFragment extends OpenSnapSuperFragment {

    private EditText emailEditText;
    private EditText passwordEditText;
    private LoadingDialog progressDialog;
    private RegisterSocialFragment socialFragment;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEditText = (EditText) view.findViewById(R.id.login_email_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.login_password_edit_text);
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        ((Button) view.findViewById(R.id.login_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.login_forget_password_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
            }
        });
        socialFragment = addSocialFragment(this);
    }

    /**
     * Passes the page change on to this page's Weibo/QQ sign-in.
     */
    public void notifySocialFragment(boolean isActivityClear) {
        if (socialFragment != null) {
            socialFragment.notifySocialFragment(isActivityClear);
        }
    }

    private void login() {
        progressDialog.show();
        CityManager cityManager = CityManager.getInstance(getActivity());
        SnsAccountManager.getInstance().connectAccount(getActivity(), cityManager.getRegionIdByCityId(cityManager.getLivingCityId()),
                emailEditText.getText().toString(), passwordEditText.getText().toString(), new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        openMainScreen(getActivity());
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        // An API status means the server refused the logon; else the request failed.
                        showError(getActivity(), errorCode != 0 ? getString(R.string.account_login_fail_message)
                                : StringUtils.getErrorMessage(getActivity(), exception.getMessage()));
                    }
                });
    }

    /**
     * The page's Weibo/QQ sign-in buttons, added once into its social_container.
     */
    static RegisterSocialFragment addSocialFragment(OpenSnapSuperFragment page) {
        RegisterSocialFragment fragment = (RegisterSocialFragment) page.getChildFragmentManager().findFragmentById(R.id.social_container);
        if (fragment == null) {
            fragment = RegisterSocialFragment.newInstance();
            page.getChildFragmentManager().beginTransaction().add(R.id.social_container, fragment).commit();
        }
        return fragment;
    }

    /**
     * Starts the main screen afresh as the only screen of the task, as after a new launch.
     */
    static void openMainScreen(Activity activity) {
        DialogHelper.setDialogShown(activity, false);
        SnapApplication.initialized = false;
        Intent intent = new Intent(activity, OpenSnapMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    static void showError(Activity activity, String message) {
        new AlertDialog.Builder(activity).setTitle(R.string.Error).setMessage(message)
                .setNeutralButton(R.string.OK, null).create().show();
    }
}
