/*
 * Robolectric tests for SearchActivity against the local poetry API server: searches from the
 * search button, the Enter key and the hot-poet grid, paging with the load-more cell, the
 * no-result notice, clearing the box, and a stopped server. setUp starts the server before
 * building the activity and makes the search box the focused view. Result rows are read through
 * the adapter, and searches wait on the result count via MainActivityTest.idleUntil.
 */
package com.prilelix.tangpoetry.view;

import static com.prilelix.tangpoetry.view.MainActivityTest.idleUntil;
import static com.prilelix.tangpoetry.view.MainActivityTest.startedPoem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prilelix.tangpoetry.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import poetryapi.PoetryApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private PoetryApiServer api;

    private SearchActivity activity;

    private EditText box;

    private GridView results;

    @Before
    public void setUp() throws Exception {
        api = PoetryApiServer.startAsProxy();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box = activity.findViewById(R.id.et_search);
        results = activity.findViewById(R.id.rv_search_result);
        shadowOf(activity).setCurrentFocus(box);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private String cell(int position, int id) {
        // Builds the row fresh from the adapter, so it does not depend on which children the grid
        // has laid out.
        return ((TextView) results.getAdapter().getView(position, null, results).findViewById(id)).getText().toString();
    }

    private void search(String keyword) throws InterruptedException {
        box.setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> results.getCount() > 0);
    }

    @Test
    public void keywordSearchesShowOnlyTheirOwnResults() throws Exception {
        search("明月");
        assertEquals(View.VISIBLE, results.getVisibility());
        // Two matching poems plus the trailing cell, which reads "加载更多".
        assertEquals(3, results.getCount());
        assertEquals("静夜思", cell(0, R.id.tv_title_str));
        assertEquals("李白", cell(0, R.id.tv_poet_str));
        assertEquals("床前明月光，疑是地上霜。举头望明月，低头思故乡。", cell(0, R.id.tv_content_str));
        assertEquals("加载更多", cell(2, R.id.tv_more_oprea));
        results.performItemClick(null, 1, 1);
        assertEquals("出塞", startedPoem(activity, PopetryDetailActivity.class).getTitle());

        box.setText("杜牧");
        // Enter in the box starts a search just as the button does, replacing the earlier results.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idleUntil(() -> results.getCount() > 0);
        assertEquals(3, results.getCount());
        assertEquals("清明", cell(0, R.id.tv_title_str));
        assertEquals("山行", cell(1, R.id.tv_title_str));
    }

    @Test
    public void hotPoetSearchesAndLoadMoreAppendsUntilAllAreLoaded() throws Exception {
        GridView hot = activity.findViewById(R.id.gv_hot_poet);
        // Choosing a hot poet copies the name into the box and runs the search.
        hot.performItemClick(null, 0, 0);
        assertEquals("李白", box.getText().toString());
        // Five cells are a first page of four poems plus the load-more cell.
        idleUntil(() -> results.getCount() == 5);
        assertEquals("望天门山", cell(3, R.id.tv_title_str));

        results.performItemClick(null, 4, 4);
        // Loading more appends the remaining two poems, making seven cells, while cell 0 stays the
        // first poem.
        idleUntil(() -> results.getCount() == 7);
        assertEquals("静夜思", cell(0, R.id.tv_title_str));
        assertEquals("独坐敬亭山", cell(5, R.id.tv_title_str));
        results.performItemClick(null, 6, 6);
        // Once every match is loaded, the last cell only shows a toast.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        search("王维");
        assertEquals(3, results.getCount());
        assertEquals("鹿柴", cell(0, R.id.tv_title_str));
    }

    @Test
    public void noMatchShowsNoticeAndEmptyBoxBringsBackHotPoets() throws Exception {
        View notice = activity.findViewById(R.id.tv__no_result);
        box.setText("宋词");
        activity.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // With no match the server answers with an empty result, so the notice shows and the
        // hot-poet section hides.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hot).getVisibility());

        // Emptying the box restores the hot section and hides the notice and the results without
        // running a search.
        box.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_hot).getVisibility());
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void unreachableApiLeavesHomeAndSearchAsTheyWere() throws Exception {
        // The server is stopped before home is built, so both home's random-poem request and this
        // search fail.
        api.stop();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        box.setText("李白");
        activity.findViewById(R.id.tv_search).performClick();
        // Two failures are expected under this tag, and neither screen may change or finish
        // because of them.
        idleUntil(() -> ShadowLog.getLogsForTag("网络请求失败...").size() == 2);
        assertEquals(2, ShadowLog.getLogsForTag("网络请求失败...").size());
        assertEquals("", ((TextView) home.findViewById(R.id.tv_random_content)).getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv__no_result).getVisibility());
        assertFalse(home.isFinishing() || activity.isFinishing());
    }
}
