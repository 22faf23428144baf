/*
 * Social sign-up page with Weibo and QQ buttons. On attach it registers with RegisterLoginActivity
 * to receive activity results, then builds one loading dialog and a result handler for each
 * service, and both handlers share that dialog. A click shows the dialog, adds the matching
 * handler as a listener on its manager and starts that service's login. Activity results go to
 * SnsShareManager only after a Weibo click, and a cancelled result closes the dialog. On detach it
 * unregisters from the activity and removes the listener of each service whose button was pressed.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvitix.snap.cn.R;

import unnamed.CountryCode;
import unnamed.LoadingDialog;
import unnamed.QQLoginManager;
import unnamed.SnsShareManager;

public class RegisterSocialFragment extends SuperSocialFragment implements RegisterLoginActivity.OnRegisterFragmentActivityResult {

    private Button btnWeiboLogin, btnQqLogin;

    public static RegisterSocialFragment newInstance() {
        RegisterSocialFragment fragment = new RegisterSocialFragment();
        return fragment;
    }

    /**
     * RegisterLoginActivity calls this through the callback registered in onAttach.
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded only once the Weibo flow has been started from this page.
        if(isWeiboClick) {
            SnsShareManager.getInstance(getActivity()).handleActivityResult(getActivity(), requestCode, resultCode, data);
        }

        // Only a cancelled result closes the dialog here. Other results leave it to the handlers,
        // which hold the same dialog.
        if(resultCode == Activity.RESULT_CANCELED ){
            if(progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        ((RegisterLoginActivity) getActivity()).setOnRegisterFragmentActivityResult(this);

        // Built here so the dialog and handlers exist before any button can be clicked.
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        resultWeiboHandler = new SuperSocialFragment.LoginWeiboResultHandler(getActivity());
        resultWeiboHandler.setProgressDialog(progressDialog);
        resultQqHandler = new SuperSocialFragment.LoginQQResultHandler(getActivity());
        resultQqHandler.setProgressDialog(progressDialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((RegisterLoginActivity) getActivity()).setOnRegisterFragmentActivityResult(null);
        // These match the addListener calls in the click handlers, so a listener is removed only
        // if it was added.
        if(isWeiboClick) {
            SnsShareManager.getInstance(getActivity()).removeListener(resultWeiboHandler);
        }
        if(isQqClick) {
            QQLoginManager.getInstance().removeListener(resultQqHandler);
        }
    }

    public RegisterSocialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_social_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnWeiboLogin = (Button)view.findViewById(R.id.button_weibo_login);
        btnQqLogin = (Button)view.findViewById(R.id.button_qq_login);

        // Either button may be missing from the layout, and a missing one is simply not wired.
        if(btnWeiboLogin != null) {
            btnWeiboLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before login starts, so handleResult and onDetach both see
                    // that the Weibo flow is in progress.
                    isWeiboClick = true;
                    if(progressDialog != null) {
                        progressDialog.show();
                        // The handler is added before login starts so it is in place when the
                        // result comes back.
                        SnsShareManager.getInstance(getActivity()).addListener(resultWeiboHandler);
                        SnsShareManager.getInstance(getActivity()).login(getActivity(), new Handler(), CountryCode.CN);
                    }
                }
            });
        }

        if(btnQqLogin != null) {
            btnQqLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isQqClick = true;
                    if(progressDialog != null) {
                        progressDialog.show();
                        QQLoginManager.getInstance().addListener(resultQqHandler);
                        QQLoginManager.getInstance().login(getActivity(), new Handler(), CountryCode.LOGIN_TYPE_NORMAL_LOGIN);
                    }
                }
            });
        }
    }
}
