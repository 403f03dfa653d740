/*
 * Walks through a master's poetry-collection flow in Robolectric against a fresh in-memory server
 * store: sign in, open the collection manager from the side bar, name a collection, write two
 * poems into it, then drag the collection away to delete it. Activity results are handed back by
 * hand through receiveResult, so each pending request must be captured before its child screen
 * finishes. writePoem only works once the viewer has started its editor for a result, and drag
 * expects the grid to be laid out with the item at the given position.
 */
package com.kk.poem.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.server.Store;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;
import com.kk.poem.view.DragGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A master's poetry collections (诗集): create one, write poems into it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class PoetryTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void createACollectionWritePoemsAndDeleteIt() throws Exception {
        Store store = server.store();
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        ForumSteps.grant(me, 2, 0);
        main.findViewById(R.id.side_bar_nickname).performClick();
        next(MineInfoActivity.class).findViewById(R.id.mine_poetry_btn).performClick();
        BBSPoetryManagerActivity manager = next(BBSPoetryManagerActivity.class);
        waitFor(() -> ForumSteps.shows(manager, "新建一部诗集"));

        manager.findViewById(R.id.poetry_manager_add_new_btn).performClick();
        // Kept so the naming screen's result can be delivered to the manager later, after the
        // poems are written.
        ShadowActivity.IntentForResult naming = shadowOf(manager).getNextStartedActivityForResult();
        BBSCreatePoetryEditTopicActivity name = next(BBSCreatePoetryEditTopicActivity.class);
        ForumSteps.type(name, R.id.edit_poetry_content, "春江集");
        name.findViewById(R.id.edit_poetry_name_save_btn).performClick();
        waitFor(name::isFinishing);
        // The store is new for this test, so its only topic is the collection just saved.
        Topic collection = store.topics.values().iterator().next();
        assertEquals("春江集", collection.title);
        assertEquals(Topic.POETRY, collection.type);
        assertEquals(Topic.PUBLISHED, collection.status);

        // The new collection opens for its first poem.
        BBSViewPoetryActivity viewer = next(BBSViewPoetryActivity.class);
        writePoem(viewer, "春江潮水连海平");
        viewer.findViewById(R.id.view_poetry_add_new_btn).performClick();
        writePoem(viewer, "海上明月共潮生");
        // One reply per poem written.
        assertEquals(2, ForumSteps.repliesOf(store, collection).size());
        waitFor(() -> ForumSteps.shows(viewer, "春江潮水连海平") && ForumSteps.shows(viewer, "2/2"));

        // Only now does the manager learn of the new collection, which makes it appear in the
        // grid.
        shadowOf(manager).receiveResult(naming.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitFor(() -> ForumSteps.shows(manager, "春江集"));
        // Position 0 is the only collection in the grid.
        drag(manager.findViewById(R.id.poetry_manager_gridview), 0);
        assertTrue(ForumSteps.shows(ShadowDialog.getLatestDialog(), "确定删除这篇诗作吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> store.topics.isEmpty() && !ForumSteps.shows(manager, "春江集"));
        // Deleting the collection removed its poems from the store as well.
        assertTrue(ForumSteps.repliesOf(store, collection).isEmpty());
    }

    /** Writes a poem in the editor that the collection's screen opened, and hands the result back. */
    private static void writePoem(BBSViewPoetryActivity viewer, String poem) {
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        // Drops the same start from the application's queue so that it is not left waiting for a
        // later lookup.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The editor is built by hand from the request's intent, so it receives the extras the
        // viewer sent.
        BBSCreatePoetryEditArticleActivity editor = Robolectric.buildActivity(
                BBSCreatePoetryEditArticleActivity.class, request.intent).setup().get();
        ForumSteps.type(editor, R.id.edit_poetry_article_content, poem);
        editor.findViewById(R.id.edit_poetry_article_save).performClick();
        waitFor(editor::isFinishing);
        // Without this the viewer never sees the saved poem.
        shadowOf(viewer).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Long-presses the grid's item and drags it down onto the trash bin at the screen's bottom. */
    private static void drag(DragGridView grid, int position) {
        View item = grid.getChildAt(position);
        // Starts at the item's centre; for example, top 0 and height 200 give y = 100.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger down long enough to count as a long press before any move.
        AppTestSupport.idle(1500);
        // Five moves of 100 px each, so with y = 100 the finger passes 200, 300 and so on up to
        // 600.
        for (int step = 1; step <= 5; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + step * 100, 0));
        }
        // Lifts 500 px below the start, the same spot the last move reached.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + 500, 0));
        AppTestSupport.idle(500);
    }
}
