/*
 * Robolectric test of TagActivity. It starts the activity with one tag already chosen through the
 * KEY_TAGS extra and waits until the list shows nine tags. It then clicks tags to reach the cap of
 * seven, clicks one chosen tag again to drop it, and confirms. Finally it checks that the activity
 * finished with RESULT_OK and returned the chosen tags as a serializable list under the same key.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;
import com.mivetec.blog.model.TagModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void choosesAtMostSevenWithPreselectedShownChosen() {
        ArrayList<TagModel> preselected = new ArrayList<>();
        TagModel food = new TagModel();
        food.setId("2");
        food.setTag("food");
        preselected.add(food);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class,
                new Intent().putExtra(TagActivity.KEY_TAGS, preselected)).setup().get();
        // Rows are looked up by adapter position below, and findViewHolderForAdapterPosition gives
        // null for a position that has not been laid out yet.
        RecyclerView rv = activity.findViewById(R.id.rvTags);
        waitFor("the master tags", () -> count(rv) == 9);
        layout(activity);

        // tags 1 to 9 in order, 2 already chosen: clicking the other eight adds six, then stops at seven
        for (int i = 0; i < 9; i++) {
            // Position 1 holds tag 2, which is already chosen, so clicking it here would drop it
            // instead of adding a tag.
            if (i != 1) {
                rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTag).performClick();
            }
        }
        // a second click on a chosen tag lets it go
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTag).performClick();
        activity.findViewById(R.id.bTag).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<TagModel> chosen = (ArrayList<TagModel>) shadowOf(activity).getResultIntent().getSerializableExtra(TagActivity.KEY_TAGS);
        StringBuilder ids = new StringBuilder();
        for (TagModel tag : chosen) {
            ids.append(tag.getId());
        }
        // The preselected 2 plus the clicks on 1, 3, 4, 5, 6 and 7 make seven, so the clicks on 8
        // and 9 were refused. Dropping 2 afterwards does not add them back, which leaves these six
        // ids.
        assertEquals("134567", ids.toString());
    }
}
