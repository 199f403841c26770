/*
 * Robolectric tests that drive MainActivity: the reading-history grid, its clear cell and its
 * reload on return, the search bar and the random poem. Before each test a PoetryApiServer is
 * started on a free loopback port and made the JVM's HTTP proxy, so the app's requests reach it,
 * and it is stopped afterwards. History rows live in LitePal, so a test saves poems before
 * building the activity when the grid must start with them. The static helpers idleUntil, poem,
 * detailIntent and startedPoem are reused by the other activity tests.
 */
package com.prilelix.tangpoetry.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prilelix.tangpoetry.R;
import com.prilelix.tangpoetry.model.Popetry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import poetryapi.PoetryApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PoetryApiServer api;

    @Before
    public void startApi() throws Exception {
        // Each test gets a new server serving stubs/poetry-api/poems.json, and the proxy
        // properties are pointed at its new port.
        api = PoetryApiServer.startAsProxy();
    }

    @After
    public void stopApi() {
        // Stopping leaves the proxy properties set, so any later request in the same test fails as
        // if the API were unreachable.
        api.stop();
    }

    /**
     * Runs the main looper until done holds, for five seconds at the most.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of roughly 20 ms each give the five seconds. Each round runs whatever is
        // queued on the main looper and then sleeps so work on other threads can progress. On
        // timeout it returns without failing, which leaves the callers' assertions to report.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A poem as Gson reads it from the API's list.
     */
    static Popetry poem(String title, String author, String content) {
        // Builds the JSON by plain concatenation, so title, author and content must not hold
        // quotes or backslashes. The fixed explanation, translation and appreciation carry a tag,
        // an entity and a full stop so the detail tabs' cleanup can be checked.
        return new Gson().fromJson("{\"title\": \"" + title + "\", \"author\": \"" + author
                + "\", \"content\": \"" + content + "\", \"explanation\": \"<p>注：明月</p>\","
                + " \"translation\": \"<strong>译：&nbsp;月光\", \"appreciation\": \"赏析。\"}", Popetry.class);
    }

    static Intent detailIntent(Popetry popetry) {
        // The poem travels as a Serializable extra under the key "popetry", which is the key
        // startedPoem reads back.
        return new Intent(RuntimeEnvironment.getApplication(), PopetryDetailActivity.class).putExtra("popetry", popetry);
    }

    static Popetry startedPoem(Activity activity, Class<?> screen) {
        // Takes the oldest start request the activity recorded and checks that it targets screen
        // before returning its poem.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return (Popetry) started.getSerializableExtra("popetry");
    }

    @Test
    public void launcherOpensHomeWithHistoryGrid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GridView grid = activity.findViewById(R.id.rv_main_history);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // With no saved rows the grid has no cells at all, not even the clear cell that appears
        // once history exists.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void historyOpensPoemsAndLastCellClearsThem() {
        // Saved before the activity is built so it loads them: two rows give three cells, with
        // poems at 0 and 1 and the clear cell at 2.
        poem("静夜思", "李白", "床前明月光").save();
        poem("春晓", "孟浩然", "春眠不觉晓").save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.rv_main_history);
        assertEquals(3, grid.getAdapter().getCount());
        View last = grid.getAdapter().getView(2, null, grid);
        assertEquals("清除阅读历史", ((TextView) last.findViewById(R.id.tv_more_oprea)).getText().toString());

        // Position 1 opens 春晓, the second saved poem, so the grid keeps the order in which the
        // rows were saved.
        grid.performItemClick(null, 1, 1);
        assertEquals("春晓", startedPoem(activity, PopetryDetailActivity.class).getTitle());

        // The last cell empties both the adapter and the table.
        grid.performItemClick(null, 2, 2);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(LitePal.findAll(Popetry.class).isEmpty());
    }

    @Test
    public void historyReloadsOnReturnAndOpensTheNewEntry() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Home is stopped while a detail screen opens a poem, which saves it to history; the
        // restart must reload, giving one poem plus the clear cell.
        home.pause().stop();
        Robolectric.buildActivity(PopetryDetailActivity.class, detailIntent(poem("登鹳雀楼", "王之涣", "白日依山尽"))).setup();
        home.restart().start().resume();

        GridView grid = home.get().findViewById(R.id.rv_main_history);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("登鹳雀楼", startedPoem(home.get(), PopetryDetailActivity.class).getTitle());
        // Opening the poem from home only records a start request, so the table still holds the
        // single row the detail screen saved.
        assertEquals(1, LitePal.findAll(Popetry.class).size());
    }

    @Test
    public void searchBarOpensSearchWhoseBackImageClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fl_search).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        search.findViewById(R.id.iv_search_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void randomPoemIsTheSecondOfAHotPoetAndOpensIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView random = activity.findViewById(R.id.tv_random_content);
        // The random poem arrives from the API asynchronously, so the test waits for text before
        // clicking.
        idleUntil(() -> random.length() > 0);
        activity.findViewById(R.id.ll_random).performClick();
        Popetry shown = startedPoem(activity, PopetryDetailActivity.class);
        // The shown text is the content with "<br />" removed and a line break after each ，, 。 and
        // ？; for example, "床前明月光，疑是地上霜。" is shown as "床前明月光，\n疑是地上霜。\n".
        assertEquals(shown.getContent().replace("<br />", "").replace("，", "，\n").replace("。", "。\n")
                .replace("？", "？\n"), random.getText().toString());

        // The author must be one of the hot poets, and the title must be the second poem by that
        // author in the order of poems.json, which the server keeps when it pages matches.
        assertTrue(Arrays.asList(SearchActivity.stringList).contains(shown.getAuthor()));
        List<String> titles = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/poetry-api/poems.json"))) {
            for (JsonElement poem : JsonParser.parseReader(reader).getAsJsonArray()) {
                if (poem.getAsJsonObject().get("author").getAsString().equals(shown.getAuthor())) {
                    titles.add(poem.getAsJsonObject().get("title").getAsString());
                }
            }
        }
        assertEquals(titles.get(1), shown.getTitle());
    }

    @Test
    public void randomPoemOfAPoetWithOnlyOnePoemShowsAndOpensIt() throws Exception {
        // The default server is replaced by one that holds exactly one poem per hot poet, so no
        // poet has a second poem to pick.
        api.stop();
        JsonArray poems = new JsonArray();
        for (String poet : SearchActivity.stringList) {
            poems.add(JsonParser.parseString("{\"title\": \"" + poet + "诗\", \"author\": \"" + poet
                    + "\", \"content\": \"春风又绿江南岸。\"}"));
        }
        api = PoetryApiServer.startAsProxy(poems);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView random = activity.findViewById(R.id.tv_random_content);
        idleUntil(() -> random.length() > 0);
        // The only content, "春风又绿江南岸。", gets one line break after its full stop.
        assertEquals("春风又绿江南岸。\n", random.getText().toString());
        activity.findViewById(R.id.ll_random).performClick();
        Popetry shown = startedPoem(activity, PopetryDetailActivity.class);
        // Each title was built as the poet's name plus "诗", so this checks that the opened poem
        // belongs to the chosen poet.
        assertEquals(shown.getAuthor() + "诗", shown.getTitle());
    }
}
