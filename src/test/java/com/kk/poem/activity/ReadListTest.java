package com.kk.poem.activity;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.b.a.store.SyncFileStore;
import com.kk.b.a.store.SyncKeyPair;
import com.kk.b.a.store.SyncOps;
import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.poem.data.poem.StatsAction;
import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.server.DataSync;
import com.kk.sync.core.DataListener;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.sync.core.FileUtils;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.kk.poem.AppTestSupport.idle;
import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Add or remove a poem in the read list, view and manage the read list, sync the read
 * list with the account; then the sync engine's rules: versions and deletes between devices, ops
 * made during a sync, batches of item ops, and the server's refusal of a wrong signature.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadListTest {
    /**
     * Poem ids whose rows show 静夜思 and 春望, as the titles checked below bear out.
     */
    private static final int JING_YE_SI = 8;
    private static final int CHUN_WANG = 12;

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that close() can take the screen through pause, stop and destroy.
     */
    private ActivityController<PoemReadListActivity> readListScreen;

    /**
     * Robolectric keeps the app's static fields from one test to the next, while each test has a
     * new app with its own files: the sync singletons start afresh with this test's app, and
     * nobody is signed in.
     */
    @Before
    @After
    public void freshSyncState() throws Exception {
        // Sign out first, so that no signed-in user carries into the next test.
        AccountManager.getInstance(app).logout();
        for (Class<?> type : new Class<?>[] {DataListenerRegistry.class, SyncHelper.class}) {
            // The singletons keep themselves in a static field named "instance"; setting it to
            // null makes getInstance build one for this test's app.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void addThenRemoveFromDetailScreenUpdatesReadList() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        DetailActivity detail = AppTestSupport.openFirstPoem(main);
        TextView tips = detail.findViewById(R.id.bar_readlist_add_tips_text);

        detail.findViewById(R.id.bar_readlist_btn).performClick();
        idle(100);
        assertEquals(app.getString(R.string.fav_add_success), tips.getText().toString());
        PoemReadListActivity readList = openReadList(main);
        assertEquals(Arrays.asList(detail.poemTitle), rowTitles(readList));
        close(readList);

        detail.findViewById(R.id.bar_readlist_btn).performClick();
        idle(100);
        assertEquals(app.getString(R.string.fav_del_success), tips.getText().toString());
        readList = openReadList(main);
        assertEquals(Collections.emptyList(), rowTitles(readList));
        // With no rows left, the empty view shows.
        assertTrue(readList.findViewById(R.id.emptyView).isShown());
    }

    @Test
    public void swipeRowOpenThenDeleteRemovesIt() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        DataListenerRegistry registry = DataListenerRegistry.getInstance(app);
        registry.add(0, FavoriteRecord.ofPoem(JING_YE_SI));
        registry.add(0, FavoriteRecord.ofPoem(CHUN_WANG));
        PoemReadListActivity readList = openReadList(main);
        ListView list = readList.findViewById(R.id.poem_readlist_lsw);
        // Both poems fit on screen, so both rows are child views.
        assertEquals(2, list.getChildCount());
        View row = rowShowing(list, "春望");

        SwipeLayout swipe = row.findViewById(R.id.swipe);
        View delete = row.findViewById(R.id.item_swipe_delete_btn);
        // The delete button stays hidden until the row is swiped open.
        assertFalse(delete.isShown());
        swipeLeft(swipe);
        assertEquals(SwipeLayout.OpenStatus.Open, swipe.getOpenStatus());
        assertTrue(delete.isShown());
        delete.performClick();
        idle(500);

        assertEquals(Arrays.asList("静夜思"), rowTitles(readList));
        close(readList);
        // The removal is kept: reopening the list shows the same single row.
        assertEquals(Arrays.asList("静夜思"), rowTitles(openReadList(main)));
    }

    @Test
    public void readListSyncedOnOneDeviceComesBackOnAnotherAfterSignIn() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        String userId = AccountManager.getInstance(app).getUserInfo().getUserId();
        DataListenerRegistry registry = DataListenerRegistry.getInstance(app);
        // The sync that signing in starts must finish before the list changes.
        waitFor(() -> !registry.isSyncing());
        registry.add(0, FavoriteRecord.ofPoem(JING_YE_SI));
        registry.add(0, FavoriteRecord.ofPoem(CHUN_WANG));
        PoemReadListActivity readList = openReadList(main);
        readList.findViewById(R.id.fav_sync).performClick();
        // While syncing, the progress view shows; the button comes back once the sync is done.
        assertTrue(readList.findViewById(R.id.fav_syncing).isShown());
        waitFor(() -> app.getString(R.string.sync_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(readList.findViewById(R.id.fav_sync).isShown());
        assertEquals(2, serverItems(userId).size());
        close(readList);

        // The other device: signed out, no local sync data; the server keeps the account's list.
        AccountManager.getInstance(app).logout();
        SyncHelper.getInstance(app).connect(false, false);
        // Removing the local sync files makes this look like a device that never synced.
        deleteTree(new File(app.getFilesDir(), "kksync"));
        readList = openReadList(main);
        assertEquals(Collections.emptyList(), rowTitles(readList));
        close(readList);

        AppTestSupport.signInWithQQ();
        assertEquals(userId, AccountManager.getInstance(app).getUserInfo().getUserId());
        waitFor(() -> !registry.isSyncing());
        List<String> titles = rowTitles(openReadList(main));
        // Sorted, because the order of items that come back from the server is not checked.
        Collections.sort(titles);
        assertEquals(Arrays.asList("春望", "静夜思"), titles);
    }

    @Test
    public void syncWithoutSignInAsksToSignInAndKeepsTheLocalList() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        DataListenerRegistry.getInstance(app).add(0, FavoriteRecord.ofPoem(JING_YE_SI));
        PoemReadListActivity readList = openReadList(main);

        readList.findViewById(R.id.fav_sync).performClick();
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // The sign-in screen is asked to close itself after signing in.
        assertTrue(intent.getBooleanExtra("bbs_param_login_close_flag", false));
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.qq_login_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_content) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_content);
        // Signing in with a local list asks whether to keep the old data; OK keeps it.
        assertEquals(app.getString(R.string.sync_keep_old_data), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(login.isFinishing());

        String userId = AccountManager.getInstance(app).getUserInfo().getUserId();
        // The kept poem goes up to the server once signed in.
        waitFor(() -> serverItems(userId).size() == 1);
        waitFor(() -> !DataListenerRegistry.getInstance(app).isSyncing());
        close(readList);
        assertEquals(Arrays.asList("静夜思"), rowTitles(openReadList(main)));
    }

    /**
     * A delete made on one device reaches the other at its next sync, which fetches only what
     * changed after the versions it has, while its own change made offline goes up.
     */
    @Test
    public void deleteOnOneDeviceReachesTheOtherWithItsOwnChangeKept() throws Exception {
        DataListenerRegistry registry = registryOf("u1");
        registry.add(0, FavoriteRecord.ofPoem(JING_YE_SI));
        registry.add(0, FavoriteRecord.ofPoem(CHUN_WANG));
        // A return of 0 means the sync succeeded.
        assertEquals(0, sync(registry));
        // Device A's files are put aside; device B starts with none and gets the list.
        File deviceA = new File(app.getFilesDir(), "deviceA");
        File account = new File(app.getFilesDir(), "kksync/u1");
        // Renaming the account's folder puts device A's state aside; the next sync sees no local
        // state.
        assertTrue(account.renameTo(deviceA));

        assertEquals(0, sync(registry));
        // The ids are strings, so "12" sorts before "8".
        assertEquals(Arrays.asList("12", "8"), readIds(registry));
        registry.remove(0, FavoriteRecord.ofPoem(JING_YE_SI));
        assertEquals(0, sync(registry));

        // Back on device A, which adds a poem before it syncs.
        deleteTree(account);
        assertTrue(deviceA.renameTo(account));
        // Added offline on device A, which has not seen the delete of 8.
        registry.add(0, FavoriteRecord.ofPoem(9));
        assertEquals(0, sync(registry));
        // 8 is gone from device B's delete, 12 stays, and A's 9 is kept.
        assertEquals(Arrays.asList("12", "9"), readIds(registry));
        Map<String, Map<String, Object>> items = serverItems("u1");
        assertEquals("delete", items.get("8").get("op"));
        // 4 fits one version per item change: add 8 and add 12, delete 8, add 9.
        assertEquals(4, server.store().syncData.get("u1").get("favorite_item/default").maxVer);
    }

    /** An op recorded while a sync runs is not dropped with the ops that sync sent. */
    @Test
    public void changeMadeDuringSyncGoesUpWithTheNext() throws Exception {
        DataListenerRegistry registry = registryOf("u1");
        registry.add(0, FavoriteRecord.ofPoem(JING_YE_SI));
        // The sync is not awaited, so the add on the next line happens while it runs.
        registry.sync(1, StatsAction.CLICK_SYNC);
        registry.add(0, FavoriteRecord.ofPoem(CHUN_WANG));
        waitFor(() -> !registry.isSyncing());
        // Only the op that was queued before the sync started went up.
        assertEquals(1, serverItems("u1").size());

        assertEquals(0, sync(registry));
        assertEquals(2, serverItems("u1").size());
        assertEquals(Arrays.asList("12", "8"), readIds(registry));
    }

    /** More item ops than one request takes go up in batches; the folder op only with the first. */
    @Test
    public void itemOpsGoUpInBatches() throws Exception {
        DataListenerRegistry registry = registryOf("u1");
        registry.add(0, FavoriteRecord.ofPoem(1));
        // Reads the same op file that the registry wrote for u1; it already holds the op for poem
        // 1.
        SyncFileStore store = new SyncFileStore(app, "u1");
        SyncOps.ItemOpBundle.Builder ops = store.readItemOpBundle();
        // 2000 more ops, 2001 in all with poem 1's.
        for (int id = 2; id <= 2001; id++) {
            ops.addItemOp(SyncOps.ItemOp.newBuilder().setMetadata("favorite").setParentId("default")
                    .setId(String.valueOf(id)).setOp(SyncOps.Op.ADD).setData("0"));
        }
        assertTrue(store.writeItemOpBundle(ops));

        assertEquals(0, sync(registry));
        Map<String, DataSync.Collection> account = server.store().syncData.get("u1");
        // The folder op went up once, so its collection is at version 1.
        assertEquals(1, account.get("favorite/").maxVer);
        assertEquals(2001, account.get("favorite_item/default").objects.size());
        // All ops are cleared once every batch is accepted.
        assertEquals(0, store.readItemOpBundle().getItemOpCount());
        assertEquals(2001, readIds(registry).size());
    }

    /** The server refuses a request signed with another key; the ops stay for the next sync. */
    @Test
    public void wronglySignedSyncIsRefusedAndKeepsItsOps() throws Exception {
        DataListenerRegistry registry = registryOf("u1");
        registry.setApp(app.getPackageName(), "another key");
        registry.add(0, FavoriteRecord.ofPoem(JING_YE_SI));
        assertEquals(403, sync(registry));
        // A refused request stores nothing for the account.
        assertNull(server.store().syncData.get("u1"));

        // Started again, the app signs with its own key.
        freshSyncState();
        registry = registryOf("u1");
        assertEquals(0, sync(registry));
        // The op kept from the refused sync goes up now.
        assertEquals(1, serverItems("u1").size());
    }

    /**
     * The app's registry once the app's start work has made SyncHelper, bound to the account as
     * SyncHelper binds it after a sign-in.
     */
    private DataListenerRegistry registryOf(String userId) {
        // Lets the app's start work finish before SyncHelper is asked for.
        idle(2000);
        SyncHelper.getInstance(app);
        DataListenerRegistry registry = DataListenerRegistry.getInstance(app);
        registry.connect(userId, false);
        return registry;
    }

    /** Opens the read list from the drawer and waits until it has read the list. */
    private PoemReadListActivity openReadList(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.lotMainDrawer);
        drawer.openDrawer(GravityCompat.START);
        idle(500);
        main.findViewById(R.id.side_bar_read_list_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PoemReadListActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started screen, so it is built from the intent the
        // drawer sent.
        readListScreen = Robolectric.buildActivity(PoemReadListActivity.class, intent).setup();
        PoemReadListActivity readList = readListScreen.get();
        TextView empty = readList.findViewById(R.id.emptyView);
        // The empty view's text is set once the list has been read, whether it is empty or not.
        waitFor(() -> app.getString(R.string.fav_null).equals(empty.getText().toString()));
        idle(100);
        return readList;
    }

    /** Leaves the read list with its back button; Android then destroys it. */
    private void close(PoemReadListActivity readList) {
        readList.findViewById(R.id.image_back).performClick();
        assertTrue(readList.isFinishing());
        // Only finishing does not destroy a Robolectric activity; the controller drives the rest.
        readListScreen.pause().stop().destroy();
    }

    /** The titles that the read list's rows show, top to bottom. */
    private static List<String> rowTitles(PoemReadListActivity readList) {
        ListView list = readList.findViewById(R.id.poem_readlist_lsw);
        List<String> titles = new ArrayList<>();
        // Only rows that have a child view count, that is rows laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_mingcheng)).getText().toString());
        }
        return titles;
    }

    private static View rowShowing(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.item_mingcheng)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /** Drags the row's surface from its right edge to its left edge, as a finger does. */
    private static void swipeLeft(SwipeLayout swipe) {
        long time = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f;
        // Starts 10 px inside the right edge.
        float right = swipe.getWidth() - 10;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten steps from `right` to 10: at step 10, right - (right - 10) = 10.
            float x = right - step * (right - 10) / 10;
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Released at x = 10, 100 ms after the last move at time + 1000.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, 10, y, 0));
        idle(100);
    }

    /** Syncs the read list and returns the error code that the sync finished with. */
    private static int sync(DataListenerRegistry registry) {
        int requestId = FileUtils.nextId();
        // MIN_VALUE marks no result yet; real codes seen here are 0 and 403.
        int[] result = {Integer.MIN_VALUE};
        DataListener listener = new DataListener() {
            @Override
            public void onSyncFinished(int req, int error) {
                // Other syncs may finish meanwhile; only this request's code is kept.
                if (req == requestId) {
                    result[0] = error;
                }
            }
        };
        registry.register(listener);
        registry.sync(requestId, StatsAction.CLICK_SYNC);
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        registry.unregister(listener);
        return result[0];
    }

    /** The poem ids in the read list, sorted. */
    private static List<String> readIds(DataListenerRegistry registry) {
        List<String> ids = new ArrayList<>();
        DataListener listener = new DataListener() {
            @Override
            public void onReadFinished(int req, int error, HashMap<String, ArrayList<SyncKeyPair>> values) {
                // The read list's poems come under the key of StatsAction.syncKeys.
                for (SyncKeyPair item : values.get(StatsAction.syncKeys.getKey())) {
                    ids.add(item.getFirst());
                }
            }
        };
        registry.register(listener);
        registry.recordStats(0, StatsAction.RESUME_SYNC);
        // The read must call back within this short idle, or the list comes back empty.
        idle(10);
        registry.unregister(listener);
        Collections.sort(ids);
        return ids;
    }

    /** The read-list items that the server keeps for the user, by poem id. */
    private Map<String, Map<String, Object>> serverItems(String userId) {
        Map<String, DataSync.Collection> account = server.store().syncData.get(userId);
        // No account or no read-list collection on the server gives an empty map.
        DataSync.Collection items = account == null ? null : account.get("favorite_item/default");
        return items == null ? Collections.emptyMap() : items.objects;
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing folder, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder that still has files cannot be deleted.
                deleteTree(child);
            }
        }
        file.delete();
    }
}
