/*
 * Loads a picture given as a file path or a content Uri string, shows it in a gesture-driven image
 * view under a rectangular crop mask, and on request saves the cropped area as a PNG whose path
 * goes to the host activity. onCreate resolves the path. onCreateView builds the views, then
 * starts a background load while a non-cancelable progress dialog is shown. The mask's size
 * callback passes its insets to the image view. finishPhotoEdit reuses the dialog and image view
 * made in onCreateView, so it must be called after the view exists, and it reports through
 * OnCoverFragmentInteractionListener.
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

import com.norvitix.snap.activity.photos.filter.PhotoFilterFragment.PhotoSource;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.GesturedImageView;
import com.norvitix.snap.activity.widget.RectCropMaskView;
import com.norvitix.snap.cn.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.StoragePaths;

public class ProfileEditCoverFragment extends OpenSnapSuperFragment {

    private RectCropMaskView mViewCropMask;

    private GesturedImageView mImageViewPhoto;

    /**
     * Starts as the "file_path" argument. After onCreate it holds an existing file path, a path
     * resolved from a Uri, or the raw argument again when resolution gave null.
     */
    private String mPicturePath;
    /**
     * Compared with PhotoSource.CAMERA.toString(). Any other non-null value is treated as
     * PHOTO_ALBUM.
     */
    private String mPhotoSource;

    /**
     * Written on the loader's background thread and handed to the image view in onPostExecute. It
     * stays null if loading throws before assignment.
     */
    private Bitmap mOriginalBitmap;

    private PhotoSource mCurrentPhotoSource;
    /**
     * Shared between the background loader, which sets it from BitmapUtils.isRotated, and the
     * mask's size listener, which reads it to decide on rotateCenter.
     */
    private boolean adjustOrientation;

    private ProgressDialog mProgressDialog;

    public ProfileEditCoverFragment() {
    }

    /**
     * Stores both values under the keys "file_path" and "photo_source", which onCreate reads back.
     * The path may be a filesystem path or a Uri string.
     */
    public static ProfileEditCoverFragment newInstance(String filePath, String photoSource) {
        ProfileEditCoverFragment fragment = new ProfileEditCoverFragment();
        Bundle args = new Bundle();
        args.putString("file_path", filePath);
        args.putString("photo_source", photoSource);
        fragment.setArguments(args);
        return fragment;
    }

    private OnCoverFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mPicturePath = bundle.getString("file_path");
        mPhotoSource = bundle.getString("photo_source");

        // A path that names no existing file is taken to be a Uri string and resolved through
        // FileUtils.getPath.
        File file = new File(mPicturePath);

        // That means Uri is used
        if (file == null || !file.exists()) {
            Uri uri = Uri.parse(mPicturePath);
            mPicturePath = FileUtils.getPath(getActivity(), uri);
        }

        // In case mPicturePath is null, we still need Uri loaded
        if (mPicturePath == null) {
            mPicturePath = bundle.getString("file_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit_cover, container, false);

        mImageViewPhoto = (GesturedImageView) rootView.findViewById(R.id.image_view_content);
        mViewCropMask = (RectCropMaskView) rootView.findViewById(R.id.view_crop_mask);

        // The dialog is shown at once and only dismissed by the loader's onPostExecute, so the
        // screen is blocked until the bitmap is set.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.show();

        // Each time the mask is laid out, its top and bottom insets are copied into the image view
        // and the view is reset, so the crop area follows the mask's current size.
        mViewCropMask
                .setOnSizeChangedListener(new RectCropMaskView.OnSizeChangedListener() {

                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        int top = (int) mViewCropMask.getInsetTop();
                        int bottom = (int) mViewCropMask.getInsetBottom();
                        mImageViewPhoto.insetTop = top;
                        mImageViewPhoto.insetBottom = bottom;
                        mImageViewPhoto.reset();

                        // if it is original orientation,
                        // rotate the bitmap by 90 degree center
                        // then fix
                        if (adjustOrientation) {
                            mImageViewPhoto.rotateCenter();
                        }
                    }

                });

        AsyncTask<Void, Void, Void> loadBitmapTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // mCurrentPhotoSource stays unset when no source argument was given.
                if (mPhotoSource != null) {
                    if (mPhotoSource.equals(PhotoSource.CAMERA.toString())) {
                        mCurrentPhotoSource = PhotoSource.CAMERA;
                    } else {
                        mCurrentPhotoSource = PhotoSource.PHOTO_ALBUM;
                    }
                }

                if (mPicturePath != null) {
                    try {
                        // The rotation check runs on the path before decoding. When it is true,
                        // the decoded bitmap is turned by 90 degrees.
                        adjustOrientation = BitmapUtils.isRotated(mPicturePath);
                        mOriginalBitmap = BitmapUtils.loadBitmap(getActivity(), mPicturePath);

                        // if it is original orientation,
                        // rotate the bitmap by 90 degree center
                        // then fix
                        if (adjustOrientation) {
                            mOriginalBitmap = BitmapUtils.rotateBitmap(mOriginalBitmap, 90.0F);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mProgressDialog.dismiss();

                mImageViewPhoto.setImageBitmap(mOriginalBitmap);
            }

        };

        loadBitmapTask.execute();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnCoverFragmentInteractionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Crops and writes the file on a background thread, then on the main thread reports the path
     * and dismisses the dialog shown here.
     */
    public void finishPhotoEdit() {
        mProgressDialog.show();
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The crop is taken inside doInBackground, so it is read off the main thread.
                Bitmap bitmap = mImageViewPhoto.getCroppedBitmap();
                String folder = StoragePaths.appDir;
                File storageDirectory = new File(folder);
                if (!storageDirectory.exists()) {
                    storageDirectory.mkdirs();
                }
                // The name is "cover" followed by the current millisecond count, so successive
                // saves do not overwrite each other.
                File file = new File(storageDirectory, "cover" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Android ignores the quality argument for PNG, because PNG is lossless, so 85
                    // has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                    out.flush();
                    out.close();
                    return file.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returned after an exception. onPostExecute then skips the listener but still
                // dismisses the dialog.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The path is delivered only when a file was written and the fragment is still
                // attached, since onDetach clears mListener.
                if (result != null && mListener != null) {
                    mListener.onCoverFinished(result);
                }
                mProgressDialog.dismiss();
            }

        };

        asyncTask.execute();
    }

    /**
     * Must be implemented by the host activity. onAttach casts the activity to it, and that cast
     * throws ClassCastException otherwise.
     */
    public interface OnCoverFragmentInteractionListener {
        public void onCoverFinished(String path);
    }

}
