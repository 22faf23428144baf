/*
 * Lets the user enter an email and request a password reset. Typing in the field enables the
 * submit button when any text is present and disables it when the field is empty. Tapping submit
 * sends the email and a region id to SnapApiClient.requestPasswordReset. The reply is shown in an
 * alert: the server's message in the app's current language on success, or a fixed failure text
 * otherwise.
 */
package com.norvitix.snap.activity.login.forgetpassword;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ForgetPasswordApiModel;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;

public class ForgetPasswordFragment extends OpenSnapSuperFragment {

    private EditText emailEditText;
    private Button submitBtn;

    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEditText = (EditText) view.findViewById(R.id.forgot_password_page_edit_text);
        submitBtn = (Button) view.findViewById(R.id.forgot_password_page_submit_btn);
        // Each listener is attached only if its view was found in the inflated layout.
        if (emailEditText != null) {
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any non-empty text, even a single space, enables the button; the email
                    // format is not checked here.
                    if (emailEditText.getText().length() > 0) {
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
                public void onClick(View view) {
                    requestForgetPassword();
                }
            });
        }
    }

    private void requestForgetPassword() {
        // The region id is turned into a string by concatenating it with "", so region 3 is sent
        // as "3".
        SnapApiClient.getInstance().requestPasswordReset(getActivity(), emailEditText.getText().toString(),
                CityManager.getInstance(getActivity()).getRegionIdByCityId(CityManager.getInstance(getActivity()).getLivingCityId()) + "",
                new ApiCallback<ForgetPasswordApiModel>() {
                    @Override
                    public void onSuccess(int responseCode, int resultCode, byte[] rawBody, ForgetPasswordApiModel entity) {
                        // The reply can arrive after the fragment has detached. getActivity() is
                        // then null, and the dialog builder and getString would need an attached
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // A null entity on success shows nothing.
                        if (entity != null) {
                            LanguageCode lang = LanguageManager.getInstance(getActivity()).getLanguageCode();
                            // EN, TC, SC, TH and ID each pick their own message field; any other
                            // language code falls back to the English message.
                            String tempstring = lang == LanguageCode.EN ? entity.model.messageLangEN
                                    : lang == LanguageCode.TC ? entity.model.messageLangTC
                                    : lang == LanguageCode.SC ? entity.model.messageLangSC
                                    : lang == LanguageCode.TH ? entity.model.messageLangTH
                                    : lang == LanguageCode.ID ? entity.model.messageLangID
                                    : entity.model.messageLangEN;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.forget_password))
                                    .setMessage(tempstring)
                                    .setPositiveButton(getString(R.string.OK), null);
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, int errorCode, Exception error, ForgetPasswordApiModel entity) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The error code and exception are not shown; every failure displays the
                        // same submit_fail text.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Error))
                                .setMessage(getString(R.string.submit_fail))
                                .setPositiveButton(getString(R.string.OK), null);
                        alertDialog.show();
                    }
                });
    }
}
