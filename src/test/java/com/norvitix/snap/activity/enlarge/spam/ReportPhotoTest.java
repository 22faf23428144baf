/*
 * Drives the photo report flow from EnlargeActivity's toolbar menu against the shared local
 * server. setUp signs in a fresh user and gives bob one photo. openReport opens the
 * ReportSpamFragment and waits until its rows are bound, row finds a row by type and name, and
 * dialogMessage reads the latest alert. The first test picks a reason, adds a typed reason, turns
 * on blocking and submits, then checks the stored feedback and that bob's comments vanish from
 * another photo. The second test checks that a submit with nothing chosen sends nothing, and that
 * a block alone is stored as a blacklist entry rather than as feedback.
 */
package com.norvitix.snap.activity.enlarge.spam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.enlarge.PhotoViewerTest;
import com.norvitix.snap.activity.enlarge.comment.CommentListitem;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.enlarge.spam.listitems.BlockUserListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.MoreSpamListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.SimpleSpamListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;

import backend.Store;
import support.Backend;
import unnamed.ItemListAdapter;
import unnamed.ListItem;

/** J18: a report with a reason reaches the server; blocking the author hides them. */
@RunWith(RobolectricTestRunner.class)
public class ReportPhotoTest {
    private Store store;
    private Store.User amy;
    private Store.User bob;
    private Store.Photo photo;

    @Before
    public void setUp() {
        store = Backend.start().store();
        // The lock is held because the server thread reads the same store.
        synchronized (store) {
            amy = store.addUser("amy" + store.newId(), null, "secret1");
            bob = store.addUser("bob", null, "secret2");
            photo = store.addPhoto(bob, 101, "");
        }
        assertEquals("ok", Backend.login(amy.username, "secret1"));
    }

    private static Menu menu(EnlargeActivity a) {
        return ((Toolbar) a.findViewById(R.id.enlarge_toolbar)).getMenu();
    }

    /** Opens the report page from the viewer's menu and waits for the reasons. */
    private static ItemListAdapter openReport(EnlargeActivity a) {
        // The report item shows only once the viewer has loaded the photo, so the test waits for
        // it before tapping.
        Backend.waitFor(() -> menu(a).findItem(R.id.action_report).isVisible());
        menu(a).performIdentifierAction(R.id.action_report, 0);
        Backend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG) != null);
        WaterfullView list = (WaterfullView) a.getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG)
                .getView().findViewById(R.id.waterfull_view);
        ItemListAdapter rows = (ItemListAdapter) list.getAdapter();
        // The report list is complete once its last row, the block switch, exists and is bound.
        // Checking only the count could catch the list half filled or before the view holders
        // exist.
        Backend.waitFor(() -> rows.getDataCount() > 0 && rows.get(rows.getDataCount() - 1) instanceof BlockUserListItem
                && ((BlockUserListItem) rows.get(rows.getDataCount() - 1)).currentViewHolder != null);
        return rows;
    }

    private static <T extends ListItem> T row(ItemListAdapter rows, Class<T> type, String text) {
        for (int i = 0; i < rows.getDataCount(); i++) {
            ListItem item = rows.get(i);
            // A non-null text is compared through a cast to SimpleSpamListItem, so it works only
            // for that row type. Other types are looked up with null, which returns the first row
            // of that type.
            if (type.isInstance(item) && (text == null || text.equals(((SimpleSpamListItem) item).feedbackTypeModel.name))) {
                return type.cast(item);
            }
        }
        // The error names the type and text, so a missing row shows clearly in the test report
        // instead of as a null pointer later.
        throw new AssertionError("no row " + type.getSimpleName() + " " + text);
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown in this test; the second test relies on
        // this to check that no confirmation appeared.
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aReportWithAReasonAndABlockReachesTheServer() {
        EnlargeActivity a = PhotoViewerTest.open(photo.id);
        ItemListAdapter rows = openReport(a);
        // Besides the four simple reasons, the list holds three more rows.
        assertEquals(4, rows.getDataCount() - 3);
        row(rows, SimpleSpamListItem.class, "Not food related").currentViewHolder.checkBox.performClick();

        // The own reason is typed on its own page and comes back to the report.
        row(rows, MoreSpamListItem.class, null).currentViewHolder.itemView.performClick();
        Backend.waitFor(() -> a.findViewById(R.id.edit_text_more_reason) != null && menu(a).findItem(R.id.action_done) != null);
        ((EditText) a.findViewById(R.id.edit_text_more_reason)).setText("Posted five times");
        menu(a).performIdentifierAction(R.id.action_done, 0);
        Backend.waitFor(() -> row(rows, MoreSpamListItem.class, null).hasContent);

        row(rows, BlockUserListItem.class, null).currentViewHolder.switchOnOff.setChecked(true);
        Backend.waitFor(() -> menu(a).findItem(R.id.action_submit_report) != null);
        menu(a).performIdentifierAction(R.id.action_submit_report, 0);
        // The thank-you dialog is the signal that the submit call has come back.
        Backend.waitFor(() -> "Thank you. Your report has been sent.".equals(dialogMessage()));
        synchronized (store) {
            // Feedback from earlier tests stays on the shared server, so the count subtracts rows
            // sent by other users: exactly one must be amy's.
            assertEquals(1, store.feedbacks.size() - countOthers());
            Store.Feedback f = store.feedbacks.get(store.feedbacks.size() - 1);
            assertEquals(photo.id, f.photoId);
            // The server records the id of the ticked reason as a string, and keeps the typed
            // reason in a separate field.
            assertEquals("2", f.reasonId);
            assertEquals("Posted five times", f.customReason);
            assertTrue(f.blockUser);
        }
        Backend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG) == null);

        // Blocked: bob's comments no longer show to amy.
        Store.Photo other;
        synchronized (store) {
            // A new photo by a new user gets one comment from bob and one from its owner.
            other = store.addPhoto(store.addUser("carl" + store.newId(), null, "x"), 0, "");
            for (long author : new long[]{bob.id, other.userId}) {
                Store.Comment c = new Store.Comment();
                c.id = store.newId();
                c.userId = author;
                c.body = "Looks good";
                other.comments.add(c);
            }
        }
        Intent intent = new Intent(Backend.context(), EnlargedCommentActivity.class).putExtra("SnapPhotoId", String.valueOf(other.id));
        EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().visible().get();
        ItemListAdapter commentRows = (ItemListAdapter) ((WaterfullView) comments.findViewById(R.id.enlarge_comment_list)).getAdapter();
        Backend.waitFor(() -> commentRows.getDataCount() == 1);
        // Only the owner's comment is left, so the blacklist filters bob out of what amy sees.
        assertEquals(String.valueOf(other.userId), ((CommentListitem) commentRows.get(0)).commentModel.commentUser.SnapUserId);
    }

    private int countOthers() {
        int n = 0;
        // Counts feedback not sent by amy. Amy is new in each test, so all the other feedback came
        // from other tests.
        for (Store.Feedback f : store.feedbacks) if (f.userId != amy.id) n++;
        return n;
    }

    @Test
    public void withoutAReasonOnlyABlockIsSent() {
        EnlargeActivity a = PhotoViewerTest.open(photo.id);
        ItemListAdapter rows = openReport(a);
        int before = store.feedbacks.size();
        // A submit before any reason or block is chosen must neither store feedback nor show the
        // thank-you dialog.
        menu(a).performIdentifierAction(R.id.action_submit_report, 0);
        Backend.waitFor(() -> true);
        assertEquals(before, store.feedbacks.size());
        assertEquals(null, dialogMessage());

        row(rows, BlockUserListItem.class, null).currentViewHolder.switchOnOff.setChecked(true);
        menu(a).performIdentifierAction(R.id.action_submit_report, 0);
        Backend.waitFor(() -> "Thank you. Your report has been sent.".equals(dialogMessage()));
        synchronized (store) {
            assertEquals(before, store.feedbacks.size());
            // The block alone adds bob to amy's blacklist and adds no feedback row.
            assertEquals(new HashSet<>(java.util.Collections.singleton(bob.id)), store.blacklists.get(amy.id));
        }
    }
}
