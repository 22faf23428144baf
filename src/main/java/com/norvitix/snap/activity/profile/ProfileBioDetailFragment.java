/*
 * Shows a user's bio in full on a screen without the action bar. newInstance packs the username
 * and bio into the arguments, and onViewCreated fills in a title and body from them. The close
 * button behaves like the back key. While the fragment is attached, the host's support action bar
 * is hidden, and it is shown again on detach, so the host must be an ActionBarActivity.
 */
package com.norvitix.snap.activity.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

public class ProfileBioDetailFragment extends OpenSnapSuperFragment {

    /**
     * Values are stored as given. A null bio shows as empty text, and onViewCreated inserts the
     * username into the title.
     */
    public static ProfileBioDetailFragment newInstance(String username, String bio) {
        ProfileBioDetailFragment fragment = new ProfileBioDetailFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("bio", bio);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileBioDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_bio_detail, container, false);
    }

    /**
     * Hiding the bar on attach and showing it on detach keep the host's bar hidden for exactly as
     * long as this fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * The bar is shown again before super.onDetach, while getActivity() still returns the host.
     */
    @Override
    public void onDetach() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
        super.onDetach();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageViewClose = (ImageView) view.findViewById(R.id.image_view_close_bio);
        TextView textViewUsername = (TextView) view.findViewById(R.id.text_view_username);
        TextView textViewBio = (TextView) view.findViewById(R.id.text_view_bio_detail);

        if(getArguments() != null) {
            Bundle bundle = getArguments();
            String username = bundle.getString("username");
            String bio = bundle.getString("bio");

            // Every literal "%s" in the title string is replaced with the username; for example,
            // "About %s" with "cook42" becomes "About cook42".
            textViewUsername.setText(getResources().getString(R.string.profile_bio_detail_title).replace("%s", username));
            textViewBio.setText(bio);
        }

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing takes the same path as the system back key, so the host decides what is
                // removed.
                getActivity().onBackPressed();
            }
        });
    }
}
