/*
 * Drives the comment screen against the test server. A signed-in reader sends comments and deletes
 * his own after a confirmation, and a guest taps an avatar to reach that commenter's profile. Each
 * test opens the screen for post id 1 of type blog_admin and waits for its two comments before
 * acting, because the list fills after the reply arrives.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends AppTestBase {

    @Test
    public void addsCommentIgnoresBlankAndDeletesOwnAfterAsking() throws Exception {
        // Ben, a reader, on a post with his comment and Chen's
        signIn("1000000002");
        Intent intent = new Intent().putExtra("id", "1").putExtra("type", "blog_admin");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvList);
        // Starting from a known count of two lets the later counts of three and two prove exactly
        // one row was added and then removed.
        waitFor("the comments", () -> count(rv) == 2);

        EditText et = activity.findViewById(R.id.etComment);
        // A whitespace-only text is sent first; the later server count of exactly one post-comment
        // call shows it never left the screen.
        et.setText("   ");
        activity.findViewById(R.id.ivSend).performClick();
        et.setText("Thanks, Chen");
        activity.findViewById(R.id.ivSend).performClick();
        waitFor("the new comment", () -> count(rv) == 3);
        assertEquals(1, server.calls("/photoblog/post-comment"));
        // A successful send empties the input field.
        assertEquals("", et.getText().toString());

        // Lays out the list so view holders exist; findViewHolderForAdapterPosition returns null
        // for rows that have not been laid out.
        layout(activity);
        // someone else's comment: nothing is asked
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlBody).performLongClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Row 0 is the signed-in user's own comment, so this long click is the one that raises the
        // confirmation dialog.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlBody).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted to the main looper before the wait for the
        // server's deletion.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the deletion", () -> count(rv) == 2 && server.calls("/photoblog/delete-comment") == 1);
        layout(activity);
        // Once the own comment is gone, the other comment moves up to position 0.
        assertEquals("Adding this to my list.", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvComment)).getText().toString());
    }

    @Test
    public void avatarOpensTheCommentersProfile() {
        Intent intent = new Intent().putExtra("id", "1").putExtra("type", "blog_admin");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvList);
        waitFor("the comments", () -> count(rv) == 2);
        layout(activity);
        // Position 1 holds the other commenter, whose avatar should open profile id 3.
        assertEquals("Chen Li", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName)).getText().toString());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivProfile).performClick();
        Intent profile = nextStarted(activity);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("id"));
    }
}
