/*
 * Shows one full-screen welcome page: a header text and a background image, both given as resource
 * ids. The image is decoded at reduced color depth when the view is built, and it is recycled when
 * the fragment is destroyed.
 */
package com.norvitix.snap.activity.welcome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import java.io.InputStream;

public class WelcomeBackgroundFragment extends OpenSnapSuperFragment {

    /**
     * Constants
     */
    private static final String ARGUMENT_STRING_ID = "string_id";
    private static final String ARGUMENT_IMAGE_ID = "image_id";

    /**
     * Components
     */
    private View mRootView;
    private TextView mTextViewHeader;
    private ImageView mImageView;
    private Bitmap mBitmap;
    public WelcomeBackgroundFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores both resource ids in the arguments bundle, which the framework keeps
     * across fragment recreation, so the page can be rebuilt without these ids being passed again.
     */
    public static WelcomeBackgroundFragment newInstange(int stringId, int imageId) {
        WelcomeBackgroundFragment fragment = new WelcomeBackgroundFragment();

        Bundle args = new Bundle();
        args.putInt(ARGUMENT_STRING_ID, stringId);
        args.putInt(ARGUMENT_IMAGE_ID, imageId);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater, container);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Frees the decoded bitmap's pixel memory once the fragment itself is gone.
        isRecycleImBm();
    }

    /**
     * Without arguments the views keep their layout defaults and mBitmap stays null.
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_welcome_background, container, false);
        mTextViewHeader = (TextView) mRootView.findViewById(R.id.textview_welcome);
        mImageView = (ImageView)mRootView.findViewById(R.id.image_view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the resource cannot be decoded, decodeStream returns null and the image view is
            // cleared.
            mBitmap = readBitMap(getActivity(), bundle.getInt(ARGUMENT_IMAGE_ID));
            mImageView.setImageBitmap(mBitmap);
            mTextViewHeader.setText(bundle.getInt(ARGUMENT_STRING_ID));
        }
        return mRootView;
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 1080x1920 image
     * takes about 4.1 MB (2,073,600 pixels times 2) rather than 8.3 MB; it drops alpha, so the
     * image should be opaque.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap. Config.RGB_565;
        opt.inPurgeable = true ;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null ,opt);
    }

    /**
     * The null and isRecycled checks make repeated calls harmless, and nulling the field means the
     * second call does nothing.
     */
    public void isRecycleImBm(){
        if(null!=mBitmap&&!mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap= null;
        }
    }

}
