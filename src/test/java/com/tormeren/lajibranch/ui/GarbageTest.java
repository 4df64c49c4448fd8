package com.tormeren.lajibranch.ui;

import static com.tormeren.lajibranch.TestSupport.await;
import static com.tormeren.lajibranch.TestSupport.dragUpThenTap;
import static com.tormeren.lajibranch.TestSupport.texts;
import static com.tormeren.lajibranch.TestSupport.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.lajibranch.R;
import com.tormeren.lajibranch.helper.DatabaseInstaller;
import com.tormeren.lajibranch.helper.GarbageCache;
import com.tormeren.lajibranch.prefs.AppPrefs;
import com.tormeren.lajibranch.ui.category.CategoryFragment;
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity;
import com.tormeren.lajibranch.ui.recognition.CitySelectActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The garbage data, the category tab, the city screen and the result screen, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class GarbageTest {
    /**
     * Kept so the last test can ask which requests arrived; started once for the whole class.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void categoryTabShowsTheCityAndReloadsWhenAnotherIsPicked() throws Exception {
        // hosted as the home screen hosts its tabs
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CategoryFragment()).commitNow();
        RecyclerView list = home.findViewById(R.id.category_recycler_view);
        // An empty list maps to null, so the wait ends only once rows are there, not on the still
        // empty first layout.
        List<String> shown = await(() -> texts(list).isEmpty() ? null : texts(list));
        // The header and its description sit in child 0, which is why child 1 below is the first
        // item, 塑料瓶.
        assertEquals(asList("可回收物", "适宜回收利用和资源化利用的生活废弃物", "塑料瓶", "旧报纸"), shown.subList(0, 4));

        // an item opens its result screen
        ((View) list.getChildAt(1)).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GarbageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("塑料瓶", opened.getStringExtra("name"));

        // Run before the city changes, so the sections checked are those of the starting city.
        tilesBringTheirSectionsUp(home, list);

        // the city screen lists the data's cities by code, the current one marked; a tap saves, closes, reloads
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        RecyclerView rows = cities.findViewById(R.id.recycler_view);
        settle();
        assertEquals(asList("北京市", "上海市", "杭州市"), texts(rows));
        // Child 1, 上海市, is marked as current before any choice; the others keep the plain colour.
        assertEquals(cities.getColor(R.color.cl_main_color), ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        assertEquals(cities.getColor(R.color.cl_333_color), ((TextView) rows.getChildAt(0)).getCurrentTextColor());
        rows.getChildAt(0).performClick();
        settle();
        assertTrue(cities.isFinishing());
        assertEquals("010", AppPrefs.INSTANCE.getCurrentCityCode());
        assertEquals("北京市", AppPrefs.INSTANCE.getCurrentCity());
        // The reload shows up as the Beijing data's third type, 厨余垃圾, where the starting city has
        // 湿垃圾.
        await(() -> texts(list).contains("厨余垃圾"));
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void onATallPhoneEachTileStillBringsItsSectionUp() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // The tab click only schedules the fragment; without running it the list is not found.
        home.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = home.findViewById(R.id.category_recycler_view);
        await(() -> !texts(list).isEmpty());
        tilesBringTheirSectionsUp(home, list);
    }

    /** Each tile brings its type's header (26 names a type in the data) to the top and stays marked. */
    private static void tilesBringTheirSectionsUp(AppCompatActivity home, RecyclerView list) {
        int[] tiles = {R.id.rl_recyclable_garbage, R.id.rl_harmfun_garbage, R.id.rl_wet_garbage, R.id.rl_dry_garbage};
        int[] marks = {R.id.iv_recyclable_triangle, R.id.iv_harmfun_triangle, R.id.iv_wet_triangle, R.id.iv_dry_triangle};
        List<String> headers = asList("可回收物", "有害垃圾", "湿垃圾", "干垃圾");
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Going from the last tile back leaves the list at its top, where the hand scroll below
        // starts.
        for (int tile = tiles.length - 1; tile >= 0; tile--) {
            home.findViewById(tiles[tile]).performClick();
            settle();
            // A header and 26 names make 27 rows per type, so tile 3, 干垃圾, puts its header at row
            // 81.
            assertEquals(27 * tile, grid.findFirstVisibleItemPosition());
            // A top of 0 means the header sits flush at the top, not just somewhere on screen.
            assertEquals(0, list.getChildAt(0).getTop());
            assertEquals(headers.get(tile), texts(list).get(0));
            for (int mark = 0; mark < marks.length; mark++) {
                assertEquals(mark == tile ? View.VISIBLE : View.INVISIBLE, home.findViewById(marks[mark]).getVisibility());
            }
        }
        // scrolling by hand into the next section marks its tile
        list.scrollBy(0, 27 * list.getChildAt(1).getHeight());
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_harmfun_triangle).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_recyclable_triangle).getVisibility());
    }

    @Test
    public void resultScreenShowsTheMatchTheSimilarNamesOrNotRecorded() throws Exception {
        // Rows come in pairs of name then type.
        assertEquals(asList("废电池", "有害垃圾", "纽扣电池", "有害垃圾"), results("电池"));
        // A name missing from the data still gets a row, marked 暂未收录.
        assertEquals(asList("手机", "暂未收录"), results("手机"));
        // last: the match's drop animation repeats for good, so no later screen could settle.
        // An exact match with no other similar names lists itself under the similar names too (GarbageLoader).
        assertEquals(asList("废电池", "有害垃圾", "相似垃圾", "废电池", "有害垃圾"), results("废电池"));
    }

    @Test
    public void aTapAfterADragUpLeavesTheResultOpen() throws Exception {
        Intent intent = new Intent(app, GarbageActivity.class).putExtra("name", "手机");
        GarbageActivity screen = Robolectric.buildActivity(GarbageActivity.class, intent).setup().get();
        dragUpThenTap(screen.findViewById(R.id.result_recycler));
        settle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void databaseIsCopiedOncePerVersion() throws Exception {
        File db = app.getDatabasePath("garbage.db");
        long assetSize = app.getAssets().open("garbage.db").readAllBytes().length;
        // The first start copies the whole asset and records version 1.
        assertEquals(assetSize, db.length());
        assertEquals(1, AppPrefs.INSTANCE.getDbVersion());

        // A one-byte file shows whether a call copies again: the same version leaves it, a higher
        // one replaces it.
        Files.write(db.toPath(), new byte[] {1});
        DatabaseInstaller.INSTANCE.ensureDatabaseVersion(app, 1);
        assertEquals(1, db.length());
        DatabaseInstaller.INSTANCE.ensureDatabaseVersion(app, 2);
        assertEquals(assetSize, db.length());
        assertEquals(2, AppPrefs.INSTANCE.getDbVersion());
    }

    @Test
    public void typesComeFromTheAssetUntilTheServerAnswers() throws Exception {
        SharedPreferences cache = app.getSharedPreferences("cache_table_name", Context.MODE_PRIVATE);
        // With the cache cleared the types come from the asset; 021's third type is 湿垃圾.
        cache.edit().clear().commit();
        assertEquals("湿垃圾", GarbageCache.INSTANCE.getTypesByCity("021").get(2).getName());

        // A cached answer with empty lists takes the asset's place and gives null until the fetch
        // replaces it.
        cache.edit().putString("cache_garbage", "{\"city_list\":{},\"type_list\":{}}").commit();
        assertNull(GarbageCache.INSTANCE.getTypesByCity("021"));
        GarbageCache.INSTANCE.fetchGarbage();
        assertEquals("厨余垃圾", await(() -> GarbageCache.INSTANCE.getTypesByCity("010")).get(2).getName());
        assertNotNull(server.lastRequest("/garbage/type_enum"));
    }

    private List<String> results(String name) throws Exception {
        Intent intent = new Intent(app, GarbageActivity.class).putExtra("name", name);
        GarbageActivity screen = Robolectric.buildActivity(GarbageActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.result_recycler);
        return await(() -> texts(list).isEmpty() ? null : texts(list));
    }
}
