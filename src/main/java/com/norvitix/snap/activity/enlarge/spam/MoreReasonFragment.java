package com.norvitix.snap.activity.enlarge.spam;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvitix.snap.cn.R;

/**
 * Page for typing the report's own reason; Done hands the text to the activity and goes back.
 */
public class MoreReasonFragment extends Fragment {
    private static final String ARG_REASON = "reason";

    public interface onFragmentInteraction {
        void onFragmentMoreReasonInteraction(String reason);
    }

    private EditText mEditText;
    private onFragmentInteraction mListener;

    public static MoreReasonFragment newInstance(String reason) {
        MoreReasonFragment fragment = new MoreReasonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REASON, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (onFragmentInteraction) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_reason, container, false);
        mEditText = (EditText) view.findViewById(R.id.edit_text_more_reason);
        mEditText.setText(getArguments().getString(ARG_REASON));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_more_reason, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            mListener.onFragmentMoreReasonInteraction(mEditText.getText().toString());
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
