package com.norvitix.snap.activity.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LoadingDialog;
import unnamed.SnapApiClient;
import unnamed.SnsAccountManager;
import unnamed.StringUtils;

/**
 * Register page: e-mail, user name and password; the new account is then logged in and the main
 * screen opens. Weibo and QQ sign-up below.
 */
public class RegisterFragment extends OpenSnapSuperFragment {

    private EditText emailEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private LoadingDialog progressDialog;
    private RegisterSocialFragment socialFragment;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEditText = (EditText) view.findViewById(R.id.register_email_edit_text);
        usernameEditText = (EditText) view.findViewById(R.id.register_username_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.register_password_edit_text);
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        ((Button) view.findViewById(R.id.register_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        socialFragment = LoginFragment.addSocialFragment(this);
    }

    public void notifySocialFragment(boolean isActivityClear) {
        if (socialFragment != null) {
            socialFragment.notifySocialFragment(isActivityClear);
        }
    }

    private void register() {
        progressDialog.show();
        CityManager cityManager = CityManager.getInstance(getActivity());
        final int regionId = cityManager.getRegionIdByCityId(cityManager.getLivingCityId());
        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        SnapApiClient.getInstance().registerAccount(getActivity(), regionId, email, usernameEditText.getText().toString(), password,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        SnsAccountManager.getInstance().connectAccount(getActivity(), regionId, email, password, new ApiCallback() {
                            @Override
                            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                                if (getActivity() == null) {
                                    return;
                                }
                                progressDialog.dismiss();
                                LoginFragment.openMainScreen(getActivity());
                            }

                            @Override
                            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                                showFailure(0, exception);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                        // API status 409: the e-mail or user name is taken; else the server's or a general error.
                        showFailure(errorCode == 409 ? R.string.account_register_fail_message : 0, exception);
                    }
                });
    }

    /**
     * The message (a string id), or with 0 the request's error.
     */
    private void showFailure(int messageId, Exception exception) {
        if (getActivity() == null) {
            return;
        }
        progressDialog.dismiss();
        LoginFragment.showError(getActivity(), messageId != 0 ? getString(messageId) : StringUtils.getErrorMessage(getActivity(), exception.getMessage()));
    }
}
