/*
 * Lets a user who signed in through Weibo or QQ link that social account to their existing app
 * account by entering their password. The social id, token, email, user name and a platform flag
 * arrive as fragment arguments from newInstance and are read in onCreate. The flag "weibo" picks
 * Weibo, and any other value picks QQ, in every branch. onViewCreated relabels the shared strings,
 * wires the inputs and registers a status listener with the chosen platform's manager, which
 * onDetach removes. Pressing submit shows the loading dialog and calls MapAccountWithSNS, whose
 * callback either optionally posts a share, returns RESULT_OK to the calling activity and finishes
 * it, or shows an error dialog.
 */
package com.norvitix.snap.activity.setting;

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

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.ApiCallback;
import unnamed.PlatformStatusListener;
import unnamed.PlatformType;
import unnamed.LoadingDialog;
import unnamed.ShareContent;
import unnamed.SnapApiClient;
import unnamed.SnsShareManager;
import unnamed.QQLoginManager;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.CityManager;

/**
 * Order matters here: flag is set in onCreate and read by onViewCreated, the submit path and
 * onDetach, so arguments must be supplied through newInstance before the fragment is created.
 */
public class SNSConnectFragment extends OpenSnapSuperFragment {

    /**
     * Values passed in by newInstance; each is read back in onCreate with an empty string as the
     * fallback when its key is missing.
     */
    private String snsId;
    private String snsToken;
    private String snsEmail;
    private String snsUserName;
    /**
     * Platform selector: exactly "weibo" selects Weibo, and anything else, including an empty
     * string, selects QQ.
     */
    private String flag;

    private Button submitBtn;
    private EditText emailEditText;
    private EditText passwordEditText;
    private String password;
    private LoadingDialog progressDialog;
    private CheckBox receiveEmailCheckBox;

    private CheckBox shareToWallCheckBox;
    private CheckBox useFbProfileCheckBox;
    /**
     * Whether a share post is sent after linking. It follows the share-to-wall checkbox, can be
     * set from the platform's login state after recreation, and is read again on submit to choose
     * the "1"/"0" argument and whether onSuccess posts.
     */
    private boolean isShareToWall = false;
    private TextView tVRegisterSingUp;

    //SNS API
    public static final int REQUEST_FB_PERMISSION_REQUEST_CODE = 0;
    /**
     * Only the handler matching flag is created; the other stays null, which is why onDetach
     * checks for null before removing.
     */
    private PublishPermissionWeiboResultHandler weiboResultHandler;
    private PublishPermissionQqResultHandler qqResultHandler;

    /**
     * Image reference put into the ShareContent built after a successful link on either platform.
     */
    public static String SHARE_PIC_NET_Path = "http://static.photoshare.example/images/app_icon_120.png";

    /**
     * Unregisters the listener added in onViewCreated from the same manager it was added to,
     * chosen by the same flag test, so that manager stops calling into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(flag.equals("weibo")){
            if(weiboResultHandler != null) {
                SnsShareManager.getInstance(getActivity()).removeListener(weiboResultHandler);
            }
        }else{
            if(qqResultHandler!=null){
                QQLoginManager.getInstance().removeListener(qqResultHandler);
            }
        }
    }

    public SNSConnectFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the social sign-in values into the argument bundle under the keys onCreate reads back;
     * arguments survive when the system recreates the fragment through the empty constructor.
     */
    public static SNSConnectFragment newInstance(String socialId, String socialToken, String socialEmail,
                                                 String socialUserName, String loginFlag) {
        SNSConnectFragment f = new SNSConnectFragment();
        Bundle args = new Bundle();
        args.putString("connectPageSNSId", socialId);
        args.putString("connectPageSNSToken", socialToken);
        args.putString("connectPageSNSEmail", socialEmail);
        args.putString("connectPageSNSUsername", socialUserName);
        args.putString("login_flag", loginFlag);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key falls back to an empty string, so a missing value reads as empty rather than
        // null.
        if (getArguments() != null) {
            snsId = getArguments().getString("connectPageSNSId", "");
            snsToken = getArguments().getString("connectPageSNSToken", "");
            snsEmail = getArguments().getString("connectPageSNSEmail", "");

            snsUserName = getArguments().getString("connectPageSNSUsername", "");
            flag = getArguments().getString("login_flag", "");
        }

        // The one loading dialog is shared: the submit handler shows it, every API callback
        // dismisses it first, and it is also handed to the platform listener.
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        //Recover state after rotation
        if (savedInstanceState != null) {
            if(flag.equals("weibo")){
                if(SnsShareManager.getInstance(getActivity()).isLoggedIn(getActivity())) {
                    isShareToWall = true;
                }
            }else{
                if(QQLoginManager.getInstance().isLoggedIn(getActivity())){
                    isShareToWall = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sns_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEditText = (EditText) view.findViewById(R.id.facebook_connect_email_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.facebook_connect_password_edit_text);

        receiveEmailCheckBox = (CheckBox) view.findViewById(R.id.facebook_connect_check_box_register_e_news);
        shareToWallCheckBox = (CheckBox) view.findViewById(R.id.facebook_connect_check_box_share_to_wall);
        useFbProfileCheckBox = (CheckBox) view.findViewById(R.id.facebook_connect_check_box_use_profile);
        submitBtn = (Button) view.findViewById(R.id.facebook_connect_submit_btn);
        tVRegisterSingUp = (TextView) view.findViewById(R.id.text_view_register_sing_up);

        String regSingTv;
        String singShareToWall;
        String singCheckBox;

        // The strings name Facebook, so each is copied with every occurrence of the Facebook text
        // replaced by the Weibo or QQ text; a string that lacks the Facebook text is shown
        // unchanged.
        if(flag.equals("weibo")){
            singShareToWall = getString(R.string.register_checkbox_share_to_wall)
                    .replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_weibo_text));
            singCheckBox = getString(R.string.setting_facebook_connect_checkbox_use_facebook_profile)
                    .replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_weibo_text));
            regSingTv = getString(R.string.setting_facebook_connect_desc)
                    .replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_weibo_text));
        }else{
            singShareToWall = getString(R.string.register_checkbox_share_to_wall)
                    .replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_qq_text));
            singCheckBox = getString(R.string.setting_facebook_connect_checkbox_use_facebook_profile)
                    .replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_qq_text));
            regSingTv = getString(R.string.setting_facebook_connect_desc)
                    .replace(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.sharing_settings_page_qq_text));
        }

        tVRegisterSingUp.setText(regSingTv);
        shareToWallCheckBox.setText(singShareToWall);
        useFbProfileCheckBox.setText(singCheckBox);

        // The e-news option is hidden in this flow; the null check tolerates a layout without that
        // view.
        if (receiveEmailCheckBox != null) {
            receiveEmailCheckBox.setVisibility(View.GONE);
        }

        // Copies the box state into isShareToWall; setting the box to the value it already holds
        // does not notify the listener again, so this does not loop.
        shareToWallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShareToWall = isChecked;
                if(isChecked){
                    if(flag.equals("weibo")) {
                        shareToWallCheckBox.setChecked(isShareToWall);
                    }else{
                        shareToWallCheckBox.setChecked(isShareToWall);
                    }
                }else {
                    shareToWallCheckBox.setChecked(isShareToWall);
                }
            }
        });

        // Prefills the session email; whatever the field holds at submit time is what gets sent.
        if (emailEditText != null) {
            emailEditText.setText(UserSession.getEmail());
        }

        if (passwordEditText != null) {
            // Submit is enabled only while the password field is non-empty, e.g. deleting the last
            // character disables it again.
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (passwordEditText.getText().length() > 0) {
                        submitBtn.setEnabled(true);
                    } else {
                        submitBtn.setEnabled(false);
                    }
                }
            });
        }

        if (submitBtn != null) {
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the box once more so the request flag and the post-success share use
                    // its current state, then shows the dialog before the request starts.
                    isShareToWall = shareToWallCheckBox.isChecked();
                    progressDialog.show();
                    MapAccountWithSNS();
                }
            });
        }

        //SNS API - register the permission result handler of the chosen platform
        if(flag.equals("weibo")) {
            // Registered once the views exist and removed in onDetach; the shared loading dialog
            // is handed to the listener too.
            weiboResultHandler = new PublishPermissionWeiboResultHandler(getActivity());
            weiboResultHandler.setProgressDialog(progressDialog);
            SnsShareManager.getInstance(getActivity()).addListener(weiboResultHandler);
        }else{
            qqResultHandler = new PublishPermissionQqResultHandler(getActivity());
            qqResultHandler.setProgressDialog(progressDialog);
            QQLoginManager.getInstance().addListener(qqResultHandler);
        }
    }

    /**
     * Weibo status listener; postStatus passes every event straight to PlatformStatusListener, so
     * any handling comes from the base class.
     */
    class PublishPermissionWeiboResultHandler extends PlatformStatusListener {
        private LoadingDialog mProgressDialog;
        private CheckBox mCheckboxShareToWall;

        public PublishPermissionWeiboResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(LoadingDialog dialog) {
            mProgressDialog = dialog;
        }

        @Override
        public void postStatus(PlatformType type, boolean wasSuccessful, Object returnValues) {
            super.postStatus(type, wasSuccessful, returnValues);
        }
    }


    /**
     * QQ counterpart of the Weibo handler; postStatus likewise only forwards to
     * PlatformStatusListener.
     */
    class PublishPermissionQqResultHandler extends PlatformStatusListener {
        private LoadingDialog mProgressDialog;
        private CheckBox mCheckboxShareToWall;

        public PublishPermissionQqResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(LoadingDialog dialog) {
            mProgressDialog = dialog;
        }


        @Override
        public void postStatus(PlatformType type, boolean wasSuccessful, Object returnValues) {
            super.postStatus(type, wasSuccessful, returnValues);
        }
    }

    /**
     * Sends a link request to the chosen platform with the region of the user's living city, the
     * session user name, the typed password and email, and the social id, token and name. It also
     * passes two "1"/"0" flags, one for using the social profile and one for sharing. Both
     * branches pass the same arguments in the same order and differ only in the API method and the
     * share manager.
     */
    private void MapAccountWithSNS() {
        CityManager cityManager = CityManager.getInstance(getActivity());
        int livingCityId = cityManager.getLivingCityId();
        // The region is derived from the living city id, so both come from the same CityManager
        // state.
        int livingRegionId = cityManager.getRegionIdByCityId(livingCityId);
        if(flag.equals("weibo")) {
            SnapApiClient.getInstance().mapWeiboAccount(getActivity(), livingRegionId,
                    UserSession.getUsername(),
                    passwordEditText.getText().toString(),
                    snsId,
                    snsToken,
                    emailEditText.getText().toString(),
                    snsUserName,
                    useFbProfileCheckBox.isChecked() ? "1" : "0",
                    isShareToWall ? "1" : "0",
                    new ApiCallback() {
                // Dismisses the dialog before the activity guard so it closes even if the fragment
                // has lost its activity; past the guard, getActivity is used without further
                // checks.
                @Override
                public void onSuccess(int apiCode, int taskId, byte[] responseData, Object resultObj) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    // Builds a message titled with the app name, with %USERNAME% replaced by the
                    // session user name, and shares it through the same platform that was just
                    // linked.
                    if (isShareToWall) {
                        String message = getActivity().getResources().getString(R.string.facebook_connect_success_to_share_message).replace("%USERNAME%", UserSession.getUsername());
                        ShareContent shareContent = new ShareContent(getActivity().getResources().getString(R.string.app_name), "", message, "http://www.photoshare.example/index.html", SHARE_PIC_NET_Path,"",null,"");
                        SnsShareManager.getInstance(getActivity()).share(getActivity(), shareContent);
                    }

                    //return the result to the calling activity
                    Intent intent = new Intent("broadcast_facebook_logged");
                    // The extra tells the caller the social login is now linked; setResult must
                    // come before finish so the caller receives RESULT_OK with this intent.
                    intent.putExtra("isSNSLogged", true);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }

                @Override
                public void onFailure(int apiCode, int taskId, Exception errorException, Object resultObj) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    String errorMessage = StringUtils.getErrorMessage(getActivity(), errorException.getMessage());

                    new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.Error)).setMessage(errorMessage).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).create().show();
                }
            });
        }else{
            //QQ connect
            SnapApiClient.getInstance().mapQqAccount(getActivity(), livingRegionId,
                    UserSession.getUsername(),
                    passwordEditText.getText().toString(),
                    snsId,
                    snsToken,
                    emailEditText.getText().toString(),
                    snsUserName,
                    useFbProfileCheckBox.isChecked() ? "1" : "0",
                    isShareToWall ? "1" : "0",
                    new ApiCallback() {
                        // Same steps as the Weibo success path, but the share goes through
                        // QQLoginManager.
                        @Override
                        public void onSuccess(int apiCode, int taskId, byte[] responseData, Object resultObj) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            if (isShareToWall) {
                                String message = getActivity().getResources().getString(R.string.facebook_connect_success_to_share_message).replace("%USERNAME%", UserSession.getUsername());
                                ShareContent shareContent = new ShareContent(getActivity().getResources().getString(R.string.app_name), "", message, "http://www.photoshare.example/index.html", SHARE_PIC_NET_Path,"",null,"");
                                QQLoginManager.getInstance().share(getActivity(), shareContent);
                            }

                            //return the result to the calling activity
                            Intent intent = new Intent("broadcast_facebook_logged");
                            intent.putExtra("isSNSLogged", true);
                            getActivity().setResult(getActivity().RESULT_OK, intent);
                            getActivity().finish();
                        }

                        // Same steps as the Weibo failure path: dismiss, check for an activity,
                        // then show the mapped error message.
                        @Override
                        public void onFailure(int apiCode, int taskId, Exception errorException, Object resultObj) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            String errorMessage = StringUtils.getErrorMessage(getActivity(), errorException.getMessage());

                            new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.Error)).setMessage(errorMessage).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).create().show();
                        }
                    });
        }
    }

}
