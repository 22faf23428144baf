/*
 * Shows a themed list dialog that lets the user pick an existing image or take a new photo, and
 * turns the choice into an Intent handed to the caller's listener rather than starting it here.
 * The album choice yields a GET_CONTENT intent for images. The camera choice first checks that
 * some activity can handle capture, then creates a target file with createImageFile and passes
 * both the intent and the file. After the dialog is shown, its title divider, title text and
 * cancel button are restyled.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoSourceDialog {

    public interface OnPhotoSourceListener {
        abstract void onCameraIntentCreated(Intent intent, File file);

        abstract void onAlbumIntentCreated(Intent intent);
    }

    private Activity activity;
    /**
     * A global flag, reset to false by every call to show.
     */
    public static boolean isShowing = false;

    public PhotoSourceDialog(Activity activity) {
        this.activity = activity;
    }

    public static void show(final Context context, String title, final OnPhotoSourceListener listener) {
        PhotoSourceDialog.isShowing = false;
        // The order must match the switch below: index 0 opens the album and index 1 the camera.
        String[] items = new String[]{
                context.getString(R.string.upload_photo_options_camera_roll),
                context.getString(R.string.upload_photo_options_take_photo)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, com.norvitix.snap.cn.R.style.AlertDialogCustom));
        builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: // choose from album
                        Intent albumIntent = new Intent();
                        albumIntent.setType("image/*");
                        albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);

                        // listener is called without a null check, so callers must pass one.
                        listener.onAlbumIntentCreated(albumIntent);
                        break;
                    case 1: // take a photo
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File file = createImageFile();
                            // Continue only if the File was successfully created
                            if (file != null) {
                                // EXTRA_OUTPUT tells the camera app to write the photo into this
                                // file, so the caller reads the image from the file it receives.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

                                listener.onCameraIntentCreated(cameraIntent, file);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        }).setNegativeButton(context.getString(com.norvitix.snap.cn.R.string.welcome_dialog_living_city_cancel), null).create();
        // The views styled below are looked up on the dialog returned here, so showing must come
        // first.
        AlertDialog alert = builder.show();

        // getIdentifier resolves the platform divider id by name. If no such view exists, the
        // lookup yields null and the styling is skipped.
        View titleDividerView = alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDividerView != null) {
            titleDividerView.setBackgroundColor(context.getResources().getColor(R.color.or));
        }
        TextView titleTextView = (TextView) alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        if (titleTextView != null) {
            titleTextView.setTextAppearance(context, R.style.gy20N);
        }

        // The cancel button has no listener, so pressing it only dismisses the dialog.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getResources().getColor(R.color.or));
        }
    }


    /**
     * Makes the app directory if needed and creates an empty file there whose name starts with the
     * current time, formatted with Locale.US so the digits stay ASCII. createTempFile adds its own
     * unique part between that prefix and the .png suffix, so two calls in the same second still
     * get different files. Returns null if creation fails.
     */
    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = new File(StoragePaths.appDir);

        if (! storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = null;
        try {
            image = File.createTempFile(
                    timeStamp,  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
