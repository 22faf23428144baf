/*
 * Drives the photo comment screen against the shared local server. setUp gives a fresh user a
 * photo owned by bob that already has one comment, and signs that user in; open starts
 * EnlargedCommentActivity for that photo, and send types into the comment box and taps send. Rows
 * are read back through the WaterfullView's ItemListAdapter, whose CommentListitem rows show the
 * author name and the body as one text. Posting runs in the background, so every check waits
 * through Backend.waitFor instead of asserting at once.
 */
package com.norvitix.snap.activity.enlarge.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import support.Backend;
import unnamed.ItemListAdapter;

/** J17: comments are posted through BackgroundScheduler; a failed one stays as a draft to retry. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private Store store;
    private Store.User amy;
    private Store.Photo photo;

    @Before
    public void setUp() {
        store = Backend.start().store();
        // The store is shared with the server thread, so every change and read of it here holds
        // its lock.
        synchronized (store) {
            // The server lives for the whole run: each test signs up a user of its own.
            amy = store.addUser("amy" + store.newId(), null, "secret1");
            Store.User bob = store.addUser("bob", null, "secret2");
            photo = store.addPhoto(bob, 101, "");
            Store.Comment c = new Store.Comment();
            c.id = store.newId();
            c.userId = bob.id;
            c.body = "Try the custard buns";
            photo.comments.add(c);
        }
        // Signing in must return ok before any screen opens, because the sends below post as amy.
        assertEquals("ok", Backend.login(amy.username, "secret1"));
    }

    private EnlargedCommentActivity open() {
        // The photo id is passed as a String extra under SnapPhotoId, not as a long.
        Intent intent = new Intent(Backend.context(), EnlargedCommentActivity.class).putExtra("SnapPhotoId", String.valueOf(photo.id));
        return Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().visible().get();
    }

    private static ItemListAdapter rows(EnlargedCommentActivity a) {
        return (ItemListAdapter) ((WaterfullView) a.findViewById(R.id.enlarge_comment_list)).getAdapter();
    }

    private static String row(EnlargedCommentActivity a, int i) {
        // Reads the bound view of row i, so that row must already have a view holder; the asserts
        // show the text has the form author, space, body.
        return ((CommentListitem) rows(a).get(i)).currentViewHolder.contentLabel.getText().toString();
    }

    private static void send(EnlargedCommentActivity a, String text) {
        ((EditText) a.findViewById(R.id.commentEditText)).setText(text);
        a.findViewById(R.id.commentSendBtn).performClick();
    }

    @Test
    public void aPostedCommentShowsUnderTheOthers() {
        EnlargedCommentActivity a = open();
        Backend.waitFor(() -> rows(a).getDataCount() == 1 && rows(a).get(0) instanceof CommentListitem);
        assertEquals("bob Try the custard buns", row(a, 0));

        send(a, "Agreed!");
        // A PhotoCommentId on the new row marks that the server accepted it. Until then the row
        // exists only locally, so waiting on the count alone would check too early.
        Backend.waitFor(() -> rows(a).getDataCount() == 2 && ((CommentListitem) rows(a).get(1)).commentModel.PhotoCommentId != null);
        assertEquals(amy.username + " Agreed!", row(a, 1));
        // The comment must also be stored on the server under amy, after bob's existing one.
        synchronized (store) {
            assertEquals("Agreed!", photo.comments.get(1).body);
            assertEquals(amy.id, photo.comments.get(1).userId);
        }
    }

    @Test
    public void aFailedSendStaysAsADraftAndRetrySendsIt() {
        EnlargedCommentActivity a = open();
        Backend.waitFor(() -> rows(a).getDataCount() == 1);
        synchronized (store) {
            // With the photo marked deleted, both sends below fail. Each still adds its row, which
            // the test then expects to hold loadStatus 2.
            photo.deleted = true;
        }
        send(a, "Agreed!");
        Backend.waitFor(() -> rows(a).getDataCount() == 2 && ((CommentListitem) rows(a).get(1)).commentModel.loadStatus == 2);
        send(a, "Me too");
        Backend.waitFor(() -> rows(a).getDataCount() == 3 && ((CommentListitem) rows(a).get(2)).commentModel.loadStatus == 2);
        // The view holder is set only once the list binds the row, so the retry button can be read
        // only after this wait.
        Backend.waitFor(() -> ((CommentListitem) rows(a).get(2)).currentViewHolder != null);
        assertEquals(View.VISIBLE, ((CommentListitem) rows(a).get(2)).currentViewHolder.retryBtn.getVisibility());

        synchronized (store) {
            photo.deleted = false;
        }
        // The drafts survive leaving the screen: they come back after the server's comments.
        a.finish();
        EnlargedCommentActivity again = open();
        Backend.waitFor(() -> rows(again).getDataCount() == 3 && ((CommentListitem) rows(again).get(2)).currentViewHolder != null);
        assertEquals("bob Try the custard buns", row(again, 0));
        assertEquals(amy.username + " Agreed!", row(again, 1));
        assertEquals(amy.username + " Me too", row(again, 2));
        // Neither draft reached the server while the photo was deleted, so it still holds only
        // bob's comment.
        assertEquals(1, photo.comments.size());
        ((CommentListitem) rows(again).get(1)).currentViewHolder.retryBtn.performClick();
        Backend.waitFor(() -> {
            synchronized (store) {
                return photo.comments.size() == 2;
            }
        });
        // The sent one moves in among the server's comments, ahead of the remaining draft.
        Backend.waitFor(() -> ((CommentListitem) rows(again).get(1)).commentModel.PhotoCommentId != null);
        assertEquals("Agreed!", photo.comments.get(1).body);
        assertEquals(amy.username + " Agreed!", row(again, 1));
        // The other draft was not sent along with it and still has loadStatus 2.
        assertEquals(2, ((CommentListitem) rows(again).get(2)).commentModel.loadStatus);
    }
}
