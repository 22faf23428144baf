/*
 * Checks that the photo viewer starts its coach mark on the first visit only. setUp stores one
 * photo and builds a viewer intent for it with the extras the viewer reads. The test opens the
 * viewer and finds the CoachmarkActivity it started, then checks the bubble text and that OK
 * finishes it. A second viewer opened with the same intent must start no coach mark.
 */
package com.norvitix.snap.activity.coachmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.LocalServer;
import backend.Store;
import support.Backend;

/** J3: a screen's coach mark is shown on its first visit only. */
@RunWith(RobolectricTestRunner.class)
public class CoachmarkTest {
    private Intent photoViewer;

    @Before
    public void setUp() {
        LocalServer server = Backend.start();
        Store.User author = server.store().addUser("coach", "coach@example.com", "secret1");
        Store.Photo stored = server.store().addPhoto(author, 0, "http://127.0.0.1/none.jpg");
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = String.valueOf(stored.id);
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(photo);
        // The one-photo list, noAnimation and empty track1–track3 extras are the extras the viewer
        // reads on start.
        photoViewer = new Intent(Backend.context(), EnlargeActivity.class).putParcelableArrayListExtra("photos", photos)
                .putExtra("noAnimation", true).putExtra("track1", "").putExtra("track2", "").putExtra("track3", "");
    }

    /**
     * Drains the screen's started activities and returns the first coach mark; anything else is
     * dropped, and null means none was started.
     */
    private static Intent coachmarkStartedBy(EnlargeActivity screen) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(CoachmarkActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void photoViewerCoachmarkShowsOnTheFirstVisitOnly() {
        EnlargeActivity first = Robolectric.buildActivity(EnlargeActivity.class, photoViewer).setup().get();
        Intent coach = coachmarkStartedBy(first);
        assertNotNull(coach);
        CoachmarkActivity overlay = Robolectric.buildActivity(CoachmarkActivity.class, coach).setup().get();
        TextView bubble = (TextView) overlay.findViewById(R.id.text_view_coachmark);
        assertEquals(overlay.getString(R.string.coach_mark_bookmark_photo), bubble.getText().toString());
        overlay.findViewById(R.id.button_ok).performClick();
        assertTrue(overlay.isFinishing());

        // The second viewer runs in the same test, after the first coach mark was dismissed, so it
        // counts as a later visit.
        EnlargeActivity second = Robolectric.buildActivity(EnlargeActivity.class, photoViewer).setup().get();
        assertNull(coachmarkStartedBy(second));
    }
}
