/*
 * Shows a help-and-feedback form where the user picks an enquiry type from a dialog, writes a
 * comment in SettingBioActivity, and sends both with name, email and device details through
 * SnapApiClient.postContactUs. Picking a type and returning a comment each recompute canSubmit,
 * and the submit menu item does nothing while canSubmit is false. The request's callback hides the
 * progress bar and shows a result dialog whose confirm button pops this fragment off the back
 * stack. While the page is shown the toolbar carries the help page title, and detaching puts back
 * the settings title.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.DeviceIdProvider;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.LanguageManager;
import unnamed.UserSession;

public class SettingHelpFeedBackFragment extends OpenSnapSuperFragment {

    /**
     * Request code for the comment editor; onActivityResult only handles results that carry this
     * code.
     */
    public static final int REQUEST_CODE_SETTING_FEEDBACK_COMMENT = 1311;

    public static SettingHelpFeedBackFragment newInstance() {
        return new SettingHelpFeedBackFragment();
    }

    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private TextView mTextViewEnquiryType;
    private LinearLayout mLayoutEnquiryType;
    private LinearLayout mLayoutComment;
    private TextView mCommentTextName;
    private String mComment;
    private ProgressBarIndeterminate progressBarIndeterminate;

    private List<String> enquiryTypeOptionsList;

    private ArrayAdapter<String> enquiryAdapter;
    /**
     * One-based enquiry type sent to the server, or -1 while no type has been picked; -1 keeps
     * canSubmit false.
     */
    private int mEnquiryTypePosition = -1;

    private String mName;
    private String mEmail;

    /**
     * True only when a non-empty comment and an enquiry type are both set; updateSubmitButtonState
     * recomputes it after each change.
     */
    boolean canSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canSubmit = false;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_help_feed_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditTextName = (EditText) view.findViewById(R.id.help_and_feedback_page_name_edit_text);
        mEditTextEmail = (EditText) view.findViewById(R.id.help_and_feedback_page_email_edit_text);
        mTextViewEnquiryType = (TextView) view.findViewById(R.id.help_and_feedback_page_enquiry_text);
        mLayoutEnquiryType = (LinearLayout) view.findViewById(R.id.help_and_feedback_page_enquiry_type_layout);
        mLayoutComment = (LinearLayout) view.findViewById(R.id.help_and_feedback_page_comment_layout);
        mCommentTextName = (TextView) view.findViewById(R.id.help_and_feedback_page_comment);
        progressBarIndeterminate = (ProgressBarIndeterminate) view.findViewById(R.id.help_and_feedback_page_progressbar);

        // A known username or email is filled in and its field locked; an empty one stays
        // editable, and sendHelpFeedback reads whatever the fields hold at submit time.
        mName = UserSession.getUsername();
        mEmail = UserSession.getEmail();

        if (!StringUtils.isEmpty(mName)) {
            mEditTextName.setText(mName);
            mEditTextName.setEnabled(false);
        }
        if (!StringUtils.isEmpty(mEmail)) {
            mEditTextEmail.setText(mEmail);
            mEditTextEmail.setEnabled(false);
        }
        mEditTextEmail.setText(mEmail);


        initEvents();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The settings title is restored when the page leaves, undoing the help title set in
     * onCreateOptionsMenu.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
    }

    /**
     * The three enquiry options are built in display order, and each list index plus one is the
     * type code sent to the server, so reordering them changes what is sent.
     */
    private void initEvents() {
        enquiryTypeOptionsList = new ArrayList<>();
        enquiryTypeOptionsList.add(getString(R.string.help_and_feedback_enquiry_options_questions));
        enquiryTypeOptionsList.add(getString(R.string.help_and_feedback_enquiry_options_opinion));
        enquiryTypeOptionsList.add(getString(R.string.help_and_feedback_enquiry_options_unknown));

        // The adapter is built once and reused by every dialog opened from the enquiry row.
        enquiryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, enquiryTypeOptionsList);

        mLayoutEnquiryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.setting_enquiry_dialog);
                dialog.setTitle(getString(R.string.help_and_feedback_page_enquiry_type_text));

                ListView listView = (ListView) dialog.findViewById(R.id.setting_enquiry_dialog_listview);
                listView.setAdapter(enquiryAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mTextViewEnquiryType.setText(enquiryTypeOptionsList.get(position));
                        mTextViewEnquiryType.setTextAppearance(getActivity(), R.style.dgy16N);
                        // Shifts to one-based: picking the second option, position 1, stores 2,
                        // which is later sent as "2".
                        mEnquiryTypePosition = position + 1;

                        updateSubmitButtonState();

                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.show();
            }
        });

        mLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bio editor is reused for the comment: the current comment goes out under
                // user_bio, the flag marks the feedback use, and the edited text comes back under
                // the same key in onActivityResult.
                final Intent i = new Intent(getActivity(), SettingBioActivity.class);

                i.putExtra("user_bio", mComment);
                i.putExtra("is_feedback_comment", true);

                startActivityForResult(i, REQUEST_CODE_SETTING_FEEDBACK_COMMENT);
            }
        });

        // Runs once at setup so canSubmit matches the starting state, which is false because
        // nothing is chosen yet.
        updateSubmitButtonState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items added by the activity are cleared so only the submit action from menu_report_spam
        // shows while this page is open.
        menu.clear();
        inflater.inflate(R.menu.menu_report_spam, menu);
        super.onCreateOptionsMenu(menu, inflater);
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.help_and_feedback_page_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Submitting goes through sendHelpFeedback, which ignores the tap unless canSubmit is
        // true; the item is still passed on to the superclass afterwards.
        if (id == R.id.action_submit_report) {
            sendHelpFeedback();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING_FEEDBACK_COMMENT:
                    mComment = data.getStringExtra("user_bio");
                    // An empty returned comment restores the placeholder text and lighter style,
                    // and the state update below then turns submitting off.
                    if (!StringUtils.isEmpty(mComment)) {
                        mCommentTextName.setText(mComment);
                        mCommentTextName.setTextAppearance(getActivity(), R.style.dgy16N);
                    } else {
                        mCommentTextName.setText(R.string.help_and_feedback_page_comment_text);
                        mCommentTextName.setTextAppearance(getActivity(), R.style.lgy16N);
                    }

                    updateSubmitButtonState();

                    break;
            }

        }
    }

    private void updateSubmitButtonState() {
        canSubmit = !StringUtils.isEmpty(mComment) && mEnquiryTypePosition != -1;
    }

    /**
     * Any response other than Boolean.TRUE, including a null one, shows the failure message;
     * confirming pops this fragment off the back stack in both cases.
     */
    private void showResultDialog(Boolean result) {
        new AlertDialog.Builder(getActivity())
                .setMessage((result == Boolean.TRUE) ?
                        R.string.help_and_feedback_callback_sucess :
                        R.string.help_and_feedback_callback_fail)
                .setPositiveButton(R.string.help_and_feedback_callback_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SettingHelpFeedBackFragment.this == null || SettingHelpFeedBackFragment.this.getFragmentManager() == null) {
                            return;
                        }
                        SettingHelpFeedBackFragment.this.getFragmentManager().popBackStack();
                    }
                })
                .create()
                .show();
    }

    private void sendHelpFeedback() {
        if (canSubmit == false) return;

        progressBarIndeterminate.setVisibility(View.VISIBLE);

        mName = mEditTextName.getText().toString();
        mEmail = mEditTextEmail.getText().toString();
        // Stays empty if the package lookup throws, and the request is sent anyway.
        String version = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Arguments are passed by position; the enquiry type goes as its decimal string, and the
        // screen size is joined as width x height, so a width of 1080 and a height of 1920 give
        // "1080x1920".
        SnapApiClient.getInstance().postContactUs(
                getActivity(),
                "0",
                LanguageManager.getInstance(getActivity()).getCurrentLanguage().getLangCode(),
                mName,
                mEmail,
                "Hong Kong",
                String.valueOf(mEnquiryTypePosition),
                mComment,
                "",
                DeviceIdProvider.getDeviceId(),
                String.valueOf(DeviceIdProvider.getDeviceType()),
                System.getProperty("os.version"),
                DeviceIdProvider.getScreenWidth(getActivity()) + "x" + DeviceIdProvider.getScreenHeight(getActivity()),
                version,
                new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int headersHashCode, byte[] responseBody, Boolean response) {
                        // The callback can arrive after the fragment has left its activity;
                        // returning early then avoids touching the progress bar or building a
                        // dialog without an activity.
                        if (getActivity() == null) return;
                        progressBarIndeterminate.setVisibility(View.GONE);
                        showResultDialog(response);
                    }

                    @Override
                    public void onFailure(int statusCode, int headersHashCode, Exception exception, Boolean response) {
                        if (getActivity() == null) return;
                        progressBarIndeterminate.setVisibility(View.GONE);
                        showResultDialog(response);
                    }
                });

        // The comment is cleared once the request is queued, not when it completes, so canSubmit
        // drops to false and a second tap cannot resend it until a new comment is entered.
        mComment = "";

        updateSubmitButtonState();
    }

}
