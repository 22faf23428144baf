/*
 * Drives the photo editor on a generated picture and checks the saved output pixel by pixel.
 * openEditor writes a grey JPEG with a red square to the cache directory and opens
 * PhotoFilterActivity on it. editWith switches to filter mode, scrolls to and taps the filter with
 * the given title id, presses Next, and decodes the picture path passed on to UploadPhotoActivity.
 * Native graphics mode makes drawing and getPixel work on real pixels. The fixed screen qualifier
 * keeps view sizes the same on every run.
 */
package com.norvitix.snap.activity.photos.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.filter.render.Sticker;
import com.norvitix.snap.activity.photos.filter.render.StickerView;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivity;
import com.norvitix.snap.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import support.Backend;
import unnamed.ItemListAdapter;

/** J29: edit a picked photo on PhotoFilterActivity; the chosen filter is in the saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoFilterTest {

    /** Opens the editor on a grey picture with a red 75-px square at (60, 60), ready to edit. */
    private static PhotoFilterActivity openEditor() throws IOException {
        // 300 by 300 is the reference size that the square checks below scale from.
        Bitmap grey = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        Paint red = new Paint();
        red.setColor(Color.RED);
        // drawRect covers 60 up to but not including 135, a 75-pixel square.
        new Canvas(grey).drawRect(60, 60, 135, 135, red);
        File picked = new File(Backend.context().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Quality 100 keeps the JPEG error small, so the colour checks can use a tolerance of
            // 4.
            grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(Backend.context(), PhotoFilterActivity.class).putExtra("file_path", picked.getPath());
        PhotoFilterActivity activity = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();
        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.recycler_view_effects);
        // The filter list's adapter appears only once the editor has loaded the picture.
        Backend.waitFor(() -> filters.getAdapter() != null);
        return activity;
    }

    /** Edits the grey picture with the named filter, presses Next, returns the saved picture. */
    private static Bitmap editWith(int filterTitle) throws IOException {
        PhotoFilterActivity activity = openEditor();
        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.recycler_view_effects);
        activity.findViewById(R.id.button_act_filter).performClick();
        Backend.waitFor(() -> filters.getChildCount() > 0);
        String name = activity.getString(filterTitle);
        ItemListAdapter items = (ItemListAdapter) filters.getAdapter();
        for (int i = 0; i < items.getDataCount(); i++) {
            // Scrolling to the filter's position lays out its row, since filterRow only searches
            // rows that are currently attached.
            if (((PhotoFilterListItem) items.get(i)).titleId == filterTitle) filters.scrollToPosition(i);
        }
        Backend.waitFor(() -> filterRow(filters, name) != null);
        filterRow(filters, name).performClick();
        // Runs main-looper work due within a second, so the tapped filter is applied before
        // saving.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        shadowOf(activity).clickMenuItem(R.id.action_next);
        // Pressing Next finishes the editor once the picture is saved.
        Backend.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The saved file's path travels to the upload screen in the file_path extra.
        return BitmapFactory.decodeFile(next.getStringExtra("file_path"));
    }

    private static android.view.View filterRow(RecyclerView filters, String name) {
        for (int i = 0; i < filters.getChildCount(); i++) {
            // Each row's label is matched by its displayed text, the localized title of the
            // filter.
            TextView label = (TextView) filters.getChildAt(i).findViewById(R.id.text_view_filter_name);
            if (label.getText().toString().equals(name)) return filters.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aFilterChangesTheSavedPicture() throws IOException {
        Bitmap original = editWith(R.string.smiley_editor_page_filter_icon_original);
        Bitmap lighter = editWith(R.string.smiley_editor_page_filter_icon_lighten);
        // The centre pixel lies in the grey area, away from the red square.
        int before = Color.red(original.getPixel(original.getWidth() / 2, original.getHeight() / 2));
        int after = Color.red(lighter.getPixel(lighter.getWidth() / 2, lighter.getHeight() / 2));
        // With no filter the grey of 128 survives within 4; the lighten filter is expected to
        // raise it to about 163.
        assertTrue("original " + before, Math.abs(before - 128) <= 4);
        assertTrue("lightened " + after, Math.abs(after - 163) <= 4);

        // The square picture is framed whole and undistorted: the red square keeps its place and shape.
        Rect box = new Rect(original.getWidth(), original.getHeight(), 0, 0);
        for (int y = 0; y < original.getHeight(); y++) {
            for (int x = 0; x < original.getWidth(); x++) {
                int c = original.getPixel(x, y);
                // Red above 200 with green below 80 picks the square's pixels and skips the grey
                // ones.
                if (Color.red(c) > 200 && Color.green(c) < 80) box.union(x, y);
            }
        }
        // The saved picture may be larger or smaller than the 300-pixel source. A 600-pixel output
        // gives a scale of 2, so the square is expected at 120 with a side of 150.
        float scale = original.getWidth() / 300f;
        // A square output shows the picture was not stretched in one direction.
        assertEquals(original.getWidth(), original.getHeight());
        assertEquals(box.toShortString(), 60 * scale, box.left, 3);
        assertEquals(box.toShortString(), 60 * scale, box.top, 3);
        assertEquals(box.toShortString(), 75 * scale, box.width(), 3);
        assertEquals(box.toShortString(), 75 * scale, box.height(), 3);
    }

    @Test
    public void cropModeShowsThePhotoToFrame() throws IOException {
        PhotoFilterActivity activity = openEditor();
        activity.findViewById(R.id.button_act_filter).performClick();
        activity.findViewById(R.id.button_act_crop).performClick();
        android.widget.ImageView photo = (android.widget.ImageView) activity.findViewById(R.id.image_view_content);
        // An alpha of 255 means the photo is shown fully opaque in crop mode.
        assertEquals(255, photo.getImageAlpha());
    }

    @Test
    public void aNewStickerLandsInTheMiddleOfThePhoto() throws IOException {
        PhotoFilterActivity activity = openEditor();
        activity.findViewById(R.id.button_act_sticker).performClick();
        ViewPager pages = (ViewPager) activity.findViewById(R.id.view_pager_stickers);
        // Polls until the first sticker page has laid out at least one sticker to tap.
        Backend.waitFor(() -> pages.getChildCount() > 0 && ((RecyclerView) pages.getChildAt(0)).getChildCount() > 0);
        ((RecyclerView) pages.getChildAt(0)).getChildAt(0).performClick();
        Sticker sticker = ((StickerView) activity.findViewById(R.id.sticker_view)).getStickers().get(0);
        android.view.View photo = activity.findViewById(R.id.image_view_content_thumbnails);
        // The sticker's x and y match the centre of the photo view within one pixel.
        assertEquals(photo.getWidth() / 2f, sticker.x, 1);
        assertEquals(photo.getHeight() / 2f, sticker.y, 1);
    }
}
