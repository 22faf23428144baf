/*
 * Edits a bio or feedback comment and shows a live character counter. onCreate reads the arguments
 * built by newInstance, and onViewCreated wires the text field, counter and keyboard action. On
 * back or up, backToSetting compares the edited text with the text it started with. If the text
 * changed, a bio is sent to the server and the new text is returned as the activity result.
 * Feedback text is only returned. The text watcher is attached before the field is prefilled, so
 * the counter already counts the prefilled text.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.UserSession;

public class SettingBioFragment extends OpenSnapSuperFragment {
	
	private EditText mEditTextBio;
	private ProgressBarCircularIndeterminate mProgressBar;
	private TextView mTextViewCounter;
	private String mSnapUserId;
	private String mUserBio;
	private boolean isFeedbackComment;
	/**
	 * Caps feedback text length through an input filter and sets the counter's denominator in
	 * feedback mode.
	 */
	private final int FEEDBACK_MAX_COUNT = 300;
	/**
	 * Suffix of the counter text; bio mode keeps "/500", while feedback mode replaces it with
	 * "/300".
	 */
	private String dividerString = "/500";
	
	public static SettingBioFragment newInstance(String userBio, String snapUserId, boolean isFeedbackComment) {
		SettingBioFragment fragment = new SettingBioFragment();
		Bundle args = new Bundle();
		args.putString("user_bio", userBio);
		args.putString("snap_user_id", snapUserId);
		args.putBoolean("is_feedback_comment", isFeedbackComment);
		fragment.setArguments(args);
		return fragment;
	}
	
	public SettingBioFragment() {}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        if (getArguments() != null) {
            Bundle args = getArguments();
            mUserBio = args.getString("user_bio");
            // An absent bio becomes empty, so the equals check in backToSetting cannot hit null
            // and an untouched empty field counts as unchanged.
            if (mUserBio == null) {
            	mUserBio = "";
            }
            mSnapUserId = args.getString("snap_user_id");
            isFeedbackComment = args.getBoolean("is_feedback_comment");
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting_bio, container, false);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEditTextBio = (EditText) view.findViewById(R.id.bio_page_edit_text);
		mProgressBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.bioProgressBar);
		mTextViewCounter = (TextView) view.findViewById(R.id.bio_page_counter);
		
		if (isFeedbackComment) {
			mEditTextBio.setHint(getString(R.string.comment_here));
			mEditTextBio.setFilters(new InputFilter[] {new InputFilter.LengthFilter(FEEDBACK_MAX_COUNT)});
			// Counter then reads, for example, "12/300" after twelve characters.
			dividerString  = "/" + FEEDBACK_MAX_COUNT;
		}
		
		// init counter
		mTextViewCounter.setText(String.valueOf(mEditTextBio.length())+ dividerString);
		
		// add textChangeListener
		TextWatcher tw = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against the limit, for example 42 characters in bio
				// mode gives "42/500".
				mTextViewCounter.setText(String.valueOf(s.length()) + dividerString);
			}
		};
		
		// Must come before the setText below, or the prefilled bio would not update the counter
		// from "0/500".
		mEditTextBio.addTextChangedListener(tw);
		
		// An empty bio leaves the field blank so the hint stays visible.
		if (!StringUtils.isEmpty(mUserBio)) {
			mEditTextBio.setText(mUserBio);
		}
		mEditTextBio.requestFocus();
		
		// listen to "check mark" button of soft keyboard
		mEditTextBio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any listed IME action or an Enter key event closes the keyboard. Returning true
                // for every action marks it as handled, so the IME's own action is not run.
                if (actionId == EditorInfo.IME_ACTION_DONE 
                		|| actionId == EditorInfo.IME_ACTION_GO 
                		|| actionId == EditorInfo.IME_ACTION_NEXT 
                		|| actionId == EditorInfo.IME_ACTION_NONE
                		|| actionId == EditorInfo.IME_ACTION_SEARCH 
                		|| actionId == EditorInfo.IME_ACTION_SEND 
                		|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                		|| event.getAction() == KeyEvent.KEYCODE_ENTER
                		) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
		        return true;
		    }
		});
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as the back button.
            case android.R.id.home:
            	backToSetting();
                return true;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }
	
	protected void backToSetting() {
		// Unchanged text sets no result and only finishes the activity, so the caller receives no
		// "user_bio" extra.
		if (!mUserBio.equals(mEditTextBio.getText().toString())) {
			if (!isFeedbackComment) {
				String.valueOf(CityManager.getInstance(getActivity()).getRegionIdByCityId(UserSession.getLivingCityId()));
				// Only bio edits reach the server; the text is sent with the current language code
				// and a null last argument.
				SnapApiClient.getInstance().updateUserInfo(this.getActivity(), LanguageManager.getInstance(this.getActivity()).getLanguageCode().getLangCode(), mEditTextBio.getText().toString(),
						null);
			}
			Intent i = new Intent();
			// Uses the same "user_bio" key under which the activity received the original text.
			i.putExtra("user_bio", mEditTextBio.getText().toString());
			getActivity().setResult(Activity.RESULT_OK, i);
		}
		getActivity().finish();
	}
}
