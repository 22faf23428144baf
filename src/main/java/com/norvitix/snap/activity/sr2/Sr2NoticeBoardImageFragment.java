/*
 * Displays a single photo as one page of the notice board pager: the URL arrives in the arguments
 * under "image_url" and is handed to the image view once the view exists.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;

public class Sr2NoticeBoardImageFragment extends
    OpenSnapSuperFragment {

  private OpenSnapImageView mImageViewNoticeBoard;

  /**
   * The argument key must match the one onViewCreated reads.
   */
  public static Sr2NoticeBoardImageFragment newInstance(String url) {
    Sr2NoticeBoardImageFragment fragment = new Sr2NoticeBoardImageFragment();
    Bundle args = new Bundle();
    args.putString("image_url", url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_sr2_notice_board_image, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mImageViewNoticeBoard = (OpenSnapImageView) view.findViewById(R.id.image_view_notice_board);
    // Without arguments the image view is never given a URL.
    if (getArguments() != null) {
      mImageViewNoticeBoard.setImageUrl(getArguments().getString("image_url"));
    }
  }
}
