/*
 * Lets the user position a photo under a circular mask and saves the cropped area as an avatar
 * PNG. onCreate turns the argument into a file path, resolving it as a URI when no such file
 * exists. onCreateView loads the bitmap on a background task behind a modal progress dialog, and
 * the mask's size callback passes its insets to the image view. finishPhotoEdit, called by the
 * host, crops and writes the image on another background task, then reports the saved path to the
 * host. The host must implement OnAvatarFragmentInteractionListener.
 */
package com.norvitix.snap.activity.profile.editPhoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.photos.filter.PhotoFilterFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.CircleCropMaskView;
import com.norvitix.snap.activity.widget.GesturedImageView;
import com.norvitix.snap.cn.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.StoragePaths;

public class ProfileEditAvatarFragment extends OpenSnapSuperFragment {

	private GesturedImageView mImageViewPhoto;
    private CircleCropMaskView mViewCropMask;
    private PhotoFilterFragment.PhotoSource mCurrentPhotoSource;
    private OnAvatarFragmentInteractionListener mListener;
    private Bitmap mOriginalBitmap;
    private ProgressDialog mProgressDialog;
    private String mPhotoSource;
    private String mPicturePath;
    /**
     * Written by the loading task and read by the crop mask's size callback to decide whether the
     * image view also turns the image.
     */
    private boolean adjustOrientation;

	public static ProfileEditAvatarFragment newInstance(String path, String source) {
        ProfileEditAvatarFragment fragment = new ProfileEditAvatarFragment();
        Bundle args = new Bundle();
        args.putString("file_path", path);
        args.putString("photo_source", source);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileEditAvatarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mPicturePath = args.getString("file_path");
        mPhotoSource = args.getString("photo_source");
        
        // if mPicturePath is not an image path, means it's from photo album.
        File f = new File(mPicturePath);
        // When no file exists at the given string, the string is treated as a URI and resolved to
        // a path through FileUtils.
        if (f == null || f.exists() == false) {
        	Uri imageUri = Uri.parse(mPicturePath);
        	mPicturePath = FileUtils.getPath(getActivity(), imageUri);
        }
        
        // If the URI cannot be resolved, the original argument is used again, so the loader still
        // receives some path.
        if (mPicturePath == null) {
        	mPicturePath = args.getString("file_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_profile_edit_avatar, container, false);

        mImageViewPhoto = (GesturedImageView) layout.findViewById(R.id.image_view_content);
        mViewCropMask = (CircleCropMaskView) layout.findViewById(R.id.view_crop_mask);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Shown before the load starts and dismissed in onPostExecute. It cannot be cancelled, so
        // the user cannot interact until the bitmap is set.
        mProgressDialog.show();

        mViewCropMask.setOnSizeChangedListener(new CircleCropMaskView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
                // Each inset is applied to both sides of its axis (top to top and bottom, left to
                // left and right), which centres the crop window. reset then lays the image out
                // again against the new insets.
                int insetTopAndBottom = (int)mViewCropMask.getInsetTop();
                int insetLeftAndRight = (int)mViewCropMask.getInsetLeft();

                mImageViewPhoto.insetTop = insetTopAndBottom;
                mImageViewPhoto.insetBottom = insetTopAndBottom;
                mImageViewPhoto.insetLeft = insetLeftAndRight;
                mImageViewPhoto.insetRight = insetLeftAndRight;
                mImageViewPhoto.reset();
                if (adjustOrientation == true) {
                	mImageViewPhoto.rotateCenter();
                }
            }
        });

	    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Only the exact name of the CAMERA constant maps to CAMERA. Any other non-null
                // string means PHOTO_ALBUM, and null leaves the field unset.
                if (mPhotoSource != null) {
                    if (mPhotoSource.equals(PhotoFilterFragment.PhotoSource.CAMERA.toString())) {
                        mCurrentPhotoSource = PhotoFilterFragment.PhotoSource.CAMERA;
                    } else {
                        mCurrentPhotoSource = PhotoFilterFragment.PhotoSource.PHOTO_ALBUM;
                    }
                }

                if (mPicturePath != null) {
                    try {
                    	// If loading throws, the exception is only printed, mOriginalBitmap keeps
                    	// its earlier value (null on first load), and onPostExecute sets that
                    	// bitmap on the view.
                    	adjustOrientation = BitmapUtils.needsRotation(mPicturePath);
                        mOriginalBitmap = BitmapUtils.loadBitmap(getActivity(), mPicturePath);
                        
                        if (adjustOrientation == true) {
	                        // A needed rotation is always a fixed 90 degrees here.
	                        mOriginalBitmap = BitmapUtils.rotateBitmap(mOriginalBitmap, 90f);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                mProgressDialog.dismiss();
                // Runs on the UI thread after the background load, so the view is only touched
                // from that thread.
                mImageViewPhoto.setImageBitmap(mOriginalBitmap);
            }
        };
        task.execute();

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the listener.
        mListener = (OnAvatarFragmentInteractionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a save finishing after detach does not call the old activity;
        // onPostExecute checks for null.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void finishPhotoEdit() {
        // Reuses the dialog created in onCreateView, so this may only be called once the view
        // exists.
        mProgressDialog.show();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The crop is taken on the background thread, from the image view's current
                // position and scale.
                Bitmap rendedBitmap = mImageViewPhoto.getCroppedBitmap();

                String dirPath = StoragePaths.appDir;

                File dir = new File(dirPath);
                if (!dir.exists())
                    dir.mkdirs();

                // Create a media file name
                String timeStamp = "avatar" + System.currentTimeMillis();
                File mediaFile;
                mediaFile = new File(dir, timeStamp + ".png");

                try {
                    FileOutputStream fos = new FileOutputStream(mediaFile);
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 85.
                    rendedBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
                    fos.flush();
                    fos.close();
                    // A path is returned only when writing succeeds; on either exception the task
                    // returns null and the listener is not called.
                    return mediaFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                if (filePath != null && mListener != null) {
                    mListener.onAvatarFinished(filePath);
                }
                // The dialog is dismissed whether or not saving succeeded.
                mProgressDialog.dismiss();
            }
        };
        task.execute();
    }

    public interface OnAvatarFragmentInteractionListener {
        void onAvatarFinished(String filePath);
    }
}
