/*
 * Robolectric tests for PopetryDetailActivity: the title, poet and each of four tabs rendered from
 * the poem's fields with markup removed, the back image closing the screen, and history rows
 * written when the screen opens. Poems and intents come from MainActivityTest's poem and
 * detailIntent.
 */
package com.prilelix.tangpoetry.view;

import static com.prilelix.tangpoetry.view.MainActivityTest.detailIntent;
import static com.prilelix.tangpoetry.view.MainActivityTest.poem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prilelix.tangpoetry.R;
import com.prilelix.tangpoetry.model.Popetry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopetryDetailActivityTest {

    @Test
    public void showsPoemAndEachTabCleanedUp() {
        PopetryDetailActivity activity = Robolectric.buildActivity(PopetryDetailActivity.class,
                detailIntent(poem("静夜思", "李白", "<p>床前明月光，疑是地上霜。<br />举头望明月？</p>"))).setup().get();
        assertEquals("静夜思", text(activity, R.id.tv_popetry_name));
        assertEquals("李白", text(activity, R.id.tv_popetry_poet));
        assertEquals("床前明月光，\n疑是地上霜。\n举头望明月？\n", text(activity, R.id.tv_popetry_content));

        activity.findViewById(R.id.radioButton1).performClick();
        // "<p>注：明月</p>" is shown as "注：明月", with its tags dropped.
        assertEquals("注：明月", text(activity, R.id.tv_popetry_content));
        activity.findViewById(R.id.radioButton2).performClick();
        // "<strong>译：&nbsp;月光" is shown as "译：月光": both the tag and the entity disappear.
        assertEquals("译：月光", text(activity, R.id.tv_popetry_content));
        activity.findViewById(R.id.radioButton3).performClick();
        assertEquals("赏析。\n", text(activity, R.id.tv_popetry_content));
        // The first tab brings back the same cleaned content as on opening.
        activity.findViewById(R.id.radioButton).performClick();
        assertEquals("床前明月光，\n疑是地上霜。\n举头望明月？\n", text(activity, R.id.tv_popetry_content));

        activity.findViewById(R.id.iv_deteil_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAPoemTwiceKeepsOneHistoryRow() {
        // A different poem is saved first, so the check at index 1 shows that the repeated poem
        // was appended once after it rather than twice.
        poem("春晓", "孟浩然", "春眠不觉晓").save();
        Robolectric.buildActivity(PopetryDetailActivity.class, detailIntent(poem("静夜思", "李白", "床前明月光"))).setup();
        Robolectric.buildActivity(PopetryDetailActivity.class, detailIntent(poem("静夜思", "李白", "床前明月光"))).setup();
        assertEquals(2, LitePal.findAll(Popetry.class).size());
        assertEquals("静夜思", LitePal.findAll(Popetry.class).get(1).getTitle());
    }

    private static String text(PopetryDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
