/*
 * Collects an email and a username to register a new account from a Weibo or QQ sign-in. The
 * "login_flag" argument picks the platform: "weibo" selects the Weibo stores and SnsShareManager,
 * and any other value selects the QQ stores and QQLoginManager. Text watchers enable the submit
 * button once both fields are non-empty. Tapping it shows the loading dialog and runs
 * registerWithSNS, which posts the stored platform credentials. On success it fetches the session,
 * may post a share, and restarts the main activity as a new task; each failure clears the sessions
 * and shows an error. The platform listener added in onViewCreated is removed in onDetach.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.setting.SNSConnectFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.SNSRegisterApiModel;

import unnamed.ApiCallback;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.SnapLegacyApiManager;
import unnamed.PlatformStatusListener;
import unnamed.ShareContent;
import unnamed.PlatformType;
import unnamed.DialogHelper;
import unnamed.LoadingDialog;
import unnamed.QQLoginManager;
import unnamed.QqInfoStore;
import unnamed.AuthSession;
import unnamed.UserSession;
import unnamed.WeiboSessionStore;
import unnamed.SnsShareManager;
import unnamed.CityManager;

public class SNSRegisterFragment extends OpenSnapSuperFragment {

    public static final int REQUEST_FB_PERMISSION_REQUEST_CODE = 0;
    /**
     * Only one of these two handlers is created, chosen by flag in onViewCreated; onDetach removes
     * the one that matches the same flag.
     */
    private PublishPermissionWeiboResultHandler weiboResultHandler;
    private PublishPermissionQqResultHandler qqResultHandler;
    private View lineView;
    private EditText emailEditText;
    private String username;
    private EditText usernameEditText;
    /**
     * Its checked state is sent to the server as "1" or "0" in registerWithSNS.
     */
    private CheckBox receiveEmailCheckBox; // For newsletter
    private CheckBox shareToWallCheckBox;
    private LoadingDialog progressDialog;
    /**
     * emailEntered and usernameEntered both have to be true before notifySubmitButton enables the
     * submit button.
     */
    private boolean emailEntered = false;
    private boolean usernameEntered = false;
    /**
     * Read after a successful registration to decide whether to post a share message to the
     * platform.
     */
    private boolean isShareToWall = false;
    private Button submitBtn;
    private TextView tVRegisterSingUp;
    /**
     * email and flag come from the fragment arguments; flag equal to "weibo" selects Weibo, and
     * any other value, including the empty default, selects QQ.
     */
    private String email, flag;

    /**
     * Stores the three strings under the keys that onCreate reads back, so they survive fragment
     * re-creation through the arguments bundle.
     */
    public static SNSRegisterFragment newInstance(String defaultFbEmail,
                                                     String suggestedUsername, String loginFlag) {
        SNSRegisterFragment registerFragment = new SNSRegisterFragment();
        Bundle args = new Bundle();
        args.putString("DefaultFbEmail",
                defaultFbEmail);
        args.putString("SuggestedUsername",
                suggestedUsername);
        args.putString("login_flag", loginFlag);
        registerFragment.setArguments(args);

        return registerFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
       // Must branch on flag the same way onViewCreated does, so the listener that was registered
       // is the one removed from its manager.
       if(flag.equals("weibo"))
       {
           if (weiboResultHandler != null) {
               SnsShareManager.getInstance(getActivity()).removeListener(weiboResultHandler);
           }
       }
        else
       {
           if (qqResultHandler != null) {
               QQLoginManager.getInstance().removeListener(qqResultHandler);
           }
       }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key falls back to an empty string, so an absent email leaves the field visible
        // and an absent flag selects QQ.
        if (getArguments() != null) {
            email= getArguments().getString(
                    "DefaultFbEmail", "");
            username=getArguments().getString(
                    "SuggestedUsername", "");
            flag=getArguments().getString(
                    "login_flag", "");
        }

        // Created once and shared by the submit handler, the platform result handler and every
        // failure path of the registration callbacks.
        progressDialog = new LoadingDialog(
                getActivity());
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sns_register, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lineView = (View)view.findViewById(R.id.view_line_facebook_register);
        emailEditText = (EditText) view.findViewById(R.id.facebook_register_email_edit_text);
        usernameEditText = (EditText) view.findViewById(R.id.facebook_register_username_edit_text);
        receiveEmailCheckBox = (CheckBox) view
                .findViewById(R.id.facebook_register_check_box_register_e_news);
        shareToWallCheckBox = (CheckBox) view.findViewById(R.id.facebook_register_check_box_share_to_wall);
        TextView tVshareToWalltext = (TextView) view.findViewById(R.id.facebook_register_text_share_to_wall);
        tVRegisterSingUp = (TextView) view.findViewById(R.id.text_view_register_sing_up);
        String social_Share =null;
        String social_Register= null;
        // The labels are built from the Facebook strings by replacing the Facebook platform name
        // with the Weibo or QQ name, so one set of strings serves both platforms.
        if(flag.equals("weibo")){
            social_Share= getString(R.string.register_checkbox_share_to_wall).replace(getString(R.string.sharing_settings_page_facebook_text),getString(R.string.sharing_settings_page_weibo_text));
            social_Register= getString(R.string.register_facebook_desc).replace(getString(R.string.sharing_settings_page_facebook_text),getString(R.string.sharing_settings_page_weibo_text));
        }else
        {
            social_Share= getString(R.string.register_checkbox_share_to_wall).replace(getString(R.string.sharing_settings_page_facebook_text),getString(R.string.sharing_settings_page_qq_text));
            social_Register= getString(R.string.register_facebook_desc).replace(getString(R.string.sharing_settings_page_facebook_text),getString(R.string.sharing_settings_page_qq_text));
        }
        tVRegisterSingUp.setText(social_Register);
        tVshareToWalltext.setText(social_Share);

        submitBtn = (Button) view
                .findViewById(R.id.facebook_register_submit_btn);

        // isShareToWall takes the new state before any login check, so it follows the box whether
        // or not a platform session exists.
        shareToWallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isShareToWall = isChecked;
                if(isShareToWall){
                    if(flag.equals("weibo")){
                        if (SnsShareManager.getInstance(getActivity()).isLoggedIn(getActivity())) {
                            shareToWallCheckBox.setChecked(isShareToWall);
                        }
                    }else{
                        if (QQLoginManager.getInstance().isLoggedIn(getActivity())){
                            shareToWallCheckBox.setChecked(isShareToWall);
                        }
                    }
                }else{
                    shareToWallCheckBox.setChecked(isShareToWall);
                }
            }
        });

        if (emailEditText != null) {

            // A prefilled email hides the field and its divider and counts as entered, so the user
            // only has to supply a username.
            if(!email.isEmpty()){
                emailEntered = true;
                emailEditText.setVisibility(View.GONE);
                if (lineView!=null){
                    lineView.setVisibility(View.GONE);
                }
            }
            // The text is set before the watcher is attached, so the prefill does not fire
            // afterTextChanged; that is why emailEntered is set by hand above.
            emailEditText.setText(email);
            emailEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only emptiness is checked here; any non-empty text counts as an entered
                    // email.
                    if (emailEditText.getText().length() > 0) {
                        emailEntered = true;
                    } else {
                        emailEntered = false;
                    }

                    notifySubmitButton();
                }
            });
        }

        if (usernameEditText != null) {
            // Set before its watcher is attached too, so notifySubmitButton is called directly;
            // with a suggested username and no email the button still stays off until an email is
            // typed.
            usernameEditText.setText(username);
            if (username!=null && !username.isEmpty()) {
                usernameEntered = true;
                notifySubmitButton();
            }

            usernameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (usernameEditText.getText().length() > 0) {
                        usernameEntered = true;
                    } else {
                        usernameEntered = false;
                    }

                    notifySubmitButton();
                }
            });
        }

        if (submitBtn != null) {

            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed only on failure paths; on success the activity is
                    // finished instead.
                    progressDialog.show();
                    // Register & login
                    registerWithSNS();
                }
            });
        }

        // The handler is registered with the manager that matches flag and gets the shared loading
        // dialog.
        if(flag.equals("weibo")) {
            weiboResultHandler = new PublishPermissionWeiboResultHandler(getActivity());
            weiboResultHandler.setProgressDialog(progressDialog);
            SnsShareManager.getInstance(getActivity()).addListener(weiboResultHandler);
        }
        else
        {
            qqResultHandler = new PublishPermissionQqResultHandler(getActivity());
            qqResultHandler.setProgressDialog(progressDialog);
            QQLoginManager.getInstance().addListener(qqResultHandler);
        }
    }

    /**
     * Receives Weibo status callbacks and holds the loading dialog; postStatus only delegates to
     * the superclass.
     */
    class PublishPermissionWeiboResultHandler extends PlatformStatusListener {

        private CheckBox mCheckboxShareToWall;
        private LoadingDialog mProgressDialog;

        public PublishPermissionWeiboResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(LoadingDialog progressDialog) {
            mProgressDialog = progressDialog;
        }
        @Override
        public void postStatus(PlatformType platform, boolean isSuccess, Object exception) {
            super.postStatus(platform, isSuccess, exception);
        }
    }

    /**
     * QQ counterpart of the Weibo handler; postStatus likewise only delegates to the superclass.
     */
    class PublishPermissionQqResultHandler extends PlatformStatusListener {

        private CheckBox mCheckboxShareToWall;
        private LoadingDialog mProgressDialog;

        public PublishPermissionQqResultHandler(Activity activity) {
            super(activity);
        }
        public void setProgressDialog(LoadingDialog progressDialog) {
            mProgressDialog = progressDialog;
        }
        @Override
        public void postStatus(PlatformType platform, boolean isSuccess, Object exception) {
            super.postStatus(platform, isSuccess, exception);
        }
    }

    /**
     * Example: with email "a@b" and an empty username, emailEntered is true and usernameEntered is
     * false, so the button is disabled.
     */
    private void notifySubmitButton() {
        if (emailEntered && usernameEntered) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(false);
        }
    }
    /**
     * Reads the platform account details stored at sign-in, adds the form values, and calls the
     * platform's register API; every outcome either navigates to the main activity or shows an
     * error dialog.
     */
    private void registerWithSNS() {

        // SNS account info
        String userName, snsId, accessToken, emailName = null, genderType, allBirth;
        // The typed username replaces the suggested one from the arguments and is the value sent
        // as the account's username.
        username = usernameEditText.getText().toString();

        // userName here is the platform's own display name, distinct from the username field; QQ
        // supplies no birthday, so allBirth is null on that path.
        if(flag.equals("weibo")){
            userName = WeiboSessionStore.readUsername(getActivity());
            snsId = WeiboSessionStore.readWeiboId(getActivity());
            accessToken = WeiboSessionStore.readAccessToken(getActivity()).getToken();
            emailName=WeiboSessionStore.readEmail(getActivity());
            genderType= WeiboSessionStore.readGender(getActivity());
            allBirth =WeiboSessionStore.readBirthday(getActivity());
        }else{
            userName =QqInfoStore.getQqUsername(getActivity());
            snsId= QqInfoStore.getQqId(getActivity());
            accessToken=QqInfoStore.getAccessToken(getActivity());
            emailName= QqInfoStore.getQqEmail(getActivity());
            genderType=QqInfoStore.getQqGender(getActivity());
            allBirth=null;
        }

        // Defaults to "0" when the checkbox view is missing from the layout.
        String receive_eNews = "0";
        if (receiveEmailCheckBox != null) {
            if (receiveEmailCheckBox.isChecked()) {
                receive_eNews = "1";
            } else {
                receive_eNews = "0";
            }
        }

        // When the email was prefilled the field is hidden but still holds that text, so it is
        // sent unchanged.
        String emailAddr = emailEditText.getText().toString();
        // The region is looked up from the user's current living city, not entered on this screen.
        int regionId = CityManager.getInstance(getActivity()).getRegionIdByCityId(
                CityManager.getInstance(getActivity()).getLivingCityId());

        if(flag.equals("weibo")){
            // Most fields are passed as empty strings; the platform id, access token and profile
            // values come from the Weibo store.
            SnapApiClient.getInstance().registerWeiboUser(getActivity(), regionId, emailAddr, "", "",
                    username, "", "1", "", snsId, accessToken, emailName, userName, "", genderType, allBirth,
                    receive_eNews, "",
                    new ApiCallback<SNSRegisterApiModel>() {
                        @Override
                        public void onSuccess(int statusCode, int responseCode,
                                              byte[] response, SNSRegisterApiModel data) {
                            // Registration counts as successful only when Succeed is true and
                            // AuthToken is non-empty; otherwise the else branch treats it as a
                            // failure with an empty message.
                            if (data.Succeed && data.AuthToken != null && !data.AuthToken.isEmpty()) {
                                // A session fetch must succeed before the screen moves on; its
                                // failure clears both sessions just like a failed registration.
                                SnapLegacyApiManager.getInstance().fetchSnapSession(getActivity(), 0, false, new ApiCallback() {
                                    @Override
                                    public void onSuccess(int statusCode, int responseCode, byte[] response, Object data) {
                                        // The callback can arrive after the fragment is detached,
                                        // when getActivity() returns null, so it stops here.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Both callbacks are empty and navigation below does not
                                        // wait for this request to complete.
                                        SnapApiClient.getInstance().fetchCurrentUser(getActivity(), new ApiCallback() {
                                            @Override
                                            public void onSuccess(int statusCode, int responseCode, byte[] response, Object data) {

                                            }

                                            @Override
                                            public void onFailure(int statusCode, int responseCode, Exception exception, Object data) {

                                            }
                                        });

                                        if (isShareToWall) {
                                            // The message template's %USERNAME% placeholder is
                                            // replaced with the username now held in UserSession.
                                            String shareMessage = getActivity()
                                                    .getResources()
                                                    .getString(
                                                            R.string.facebook_connect_success_to_share_message)
                                                    .replace(
                                                            "%USERNAME%",
                                                            UserSession.getUsername());

                                            ShareContent shareContent = new ShareContent(getActivity()
                                                    .getResources()
                                                    .getString(R.string.app_name), "", shareMessage, "http://www.photoshare.example/index.html",
                                                    SNSConnectFragment.SHARE_PIC_NET_Path, "",null, "");
                                            // The Weibo branch shares through SnsShareManager; the
                                            // QQ branch uses QQLoginManager instead.
                                            SnsShareManager.getInstance(getActivity()).share(getActivity(), shareContent);
                                        }
                                        // The dialog-shown flag and SnapApplication.initialized
                                        // are both reset to false before the main activity is
                                        // restarted.
                                        DialogHelper.setDialogShown(getActivity(), false);
                                        SnapApplication.initialized = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                        // NEW_TASK together with CLEAR_TASK clears the current
                                        // task so the main activity becomes its root, and finish()
                                        // ends the login activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, int responseCode, Exception exception, Object data) {

                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Both session stores are cleared so no partial login
                                        // remains after a failed session fetch.
                                        UserSession.clear(getActivity());
                                        AuthSession.clear(getActivity());

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // No detail is shown for this failure; the dialog carries
                                        // only its title.
                                        showErrorDialog("");

                                    }
                                });
                            } else {

                                // Same detach guard as in the async callbacks, since this branch
                                // also runs after the network reply.
                                if (getActivity() == null) {
                                    return;
                                }
                                UserSession.clear(getActivity());
                                AuthSession.clear(getActivity());

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                showErrorDialog("");

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, int responseCode,
                                              Exception error, SNSRegisterApiModel data) {

                            if (getActivity() == null) {
                                return;
                            }
                            // The outcome matches the other failure paths, except that the message
                            // comes from the exception.
                            UserSession.clear(getActivity());
                            AuthSession.clear(getActivity());

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // The raw exception message is passed through formatErrorMessage
                            // before it is shown.
                            String errorMsg = StringUtils.formatErrorMessage(getActivity(), error.getMessage());
                            showErrorDialog(errorMsg);
                        }
                    });
        }else{
            // Mirrors the Weibo branch, differing only in the register call, the stored
            // credentials and the manager used to share.
            SnapApiClient.getInstance().registerQqUser(getActivity(), regionId,  emailAddr,"","",
                    username,"","1","",snsId,accessToken,emailName,userName,"",genderType,allBirth,
                    receive_eNews,"",
                    new ApiCallback<SNSRegisterApiModel>() {
                @Override
                public void onSuccess(int statusCode, int responseCode,
                                      byte[] response, SNSRegisterApiModel data) {
                    // Same success rule as the Weibo path: Succeed plus a non-empty AuthToken.
                    if (data.Succeed && data.AuthToken != null && !data.AuthToken.isEmpty()) {
                        SnapLegacyApiManager.getInstance().fetchSnapSession(getActivity(), 0, false, new ApiCallback() {
                            @Override
                            public void onSuccess(int statusCode, int responseCode, byte[] response, Object data) {
                                if (getActivity() == null) {
                                    return;
                                }
                                SnapApiClient.getInstance().fetchCurrentUser(getActivity(), new ApiCallback() {
                                    @Override
                                    public void onSuccess(int statusCode, int responseCode, byte[] response, Object data) {

                                    }

                                    @Override
                                    public void onFailure(int statusCode, int responseCode, Exception exception, Object data) {

                                    }
                                });

                                if (isShareToWall) {
                                    String shareMessage = getActivity()
                                            .getResources()
                                            .getString(
                                                    R.string.facebook_connect_success_to_share_message)
                                            .replace(
                                                    "%USERNAME%",
                                                    UserSession.getUsername());

                                    ShareContent shareContent = new ShareContent(getActivity()
                                            .getResources()
                                            .getString(R.string.app_name), "", shareMessage,"http://www.photoshare.example/index.html",
                                            SNSConnectFragment.SHARE_PIC_NET_Path,"",null, "");
                                    // QQ shares go through QQLoginManager rather than
                                    // SnsShareManager.
                                    QQLoginManager.getInstance().share(getActivity(), shareContent);
                                }
                                DialogHelper.setDialogShown(getActivity(), false);
                                SnapApplication.initialized = false;
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }

                            @Override
                            public void onFailure(int statusCode, int responseCode, Exception exception, Object data) {

                                if (getActivity() == null) {
                                    return;
                                }
                                UserSession.clear(getActivity());
                                AuthSession.clear(getActivity());

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                showErrorDialog("");

                            }
                        });
                    } else {

                        if (getActivity() == null) {
                            return;
                        }
                        // Clears both sessions, dismisses the dialog and shows an error with an
                        // empty message, as on the Weibo path.
                        UserSession.clear(getActivity());
                        AuthSession.clear(getActivity());

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        showErrorDialog("");

                    }
                }

                @Override
                public void onFailure(int statusCode, int responseCode,
                                      Exception error, SNSRegisterApiModel data) {

                    if (getActivity() == null) {
                        return;
                    }
                    UserSession.clear(getActivity());
                    AuthSession.clear(getActivity());

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String errorMsg = StringUtils.formatErrorMessage(getActivity(), error.getMessage());
                    showErrorDialog(errorMsg);
                }
            });
        }
    }

    /**
     * Shows a titled alert whose only button closes it without further action; an empty errorMsg
     * leaves just the title and the button.
     */
    private void showErrorDialog(String errorMsg) {

        new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.Error))
                .setMessage(errorMsg)
                .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }
}
