/*
 * Shows the name, title and description of one topic summary in a fragment, with a close button
 * that reports back to the host activity. newInstance stores the summary in the arguments bundle
 * as a Serializable, onCreate reads it back, and onViewCreated fills the three labels from it.
 * onAttach requires the host to implement onFragmentInteraction, and onDetach drops that
 * reference.
 */
package com.norvitix.snap.activity.editorPick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.StringUtils;
import unnamed.TopicSummary;

public class EditorPickInfoFragment extends OpenSnapSuperFragment {
    public static final String TAG = "EditorPickInfoFragment";
    /**
     * This bundle key is written by newInstance and read by onCreate, so both must use the same
     * value.
     */
    private static final String ARG_PARAM1 = "EditorPick";
    private onFragmentInteraction mListener;

    private TopicSummary editorPick;

    private ImageView closeBtn;
    private TextView nameLabel;
    private TextView titleLabel;
    private TextView descLabel;

    public EditorPickInfoFragment() {

    }

    /**
     * Passing the summary through setArguments rather than a constructor lets the framework
     * restore it when it recreates the fragment.
     */
    public static EditorPickInfoFragment newInstance(TopicSummary editorPick) {
        EditorPickInfoFragment fragment = new EditorPickInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, editorPick);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails as soon as the fragment attaches.
            // The exception is rethrown with a message naming the activity.
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, editorPick stays null and every label keeps the text it was inflated
        // with.
        if (getArguments() != null) {
            editorPick = (TopicSummary) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editor_pick_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeBtn = (ImageView) view.findViewById(R.id.info_close_btn);
        nameLabel = (TextView) view.findViewById(R.id.info_name_label);
        titleLabel = (TextView) view.findViewById(R.id.info_title_label);
        descLabel = (TextView) view.findViewById(R.id.info_desc_label);

        // mListener is assigned in onAttach, so this click relies on the fragment still being
        // attached.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentEditorPickInfoInteraction();
            }
        });
        // Each field is checked on its own, so a missing title still lets the name and description
        // show.
        if (editorPick != null) {
            if (!StringUtils.isEmpty(editorPick.name)) {
                nameLabel.setText(editorPick.name);
            }
            if (!StringUtils.isEmpty(editorPick.title)) {
                titleLabel.setText(editorPick.title);
            }
            if (!StringUtils.isEmpty(editorPick.description)) {
                descLabel.setText(editorPick.description);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding on to its old activity after
        // detaching.
        mListener = null;
    }

    public interface onFragmentInteraction {
        void onFragmentEditorPickInfoInteraction();
    }

}
