package com.kk.poem;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.poem.server.PoemServer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the host: the server replacement
 * runs in-process, Robolectric creates the manifest's application, the manifest's launcher
 * activity starts, and every activity it starts in turn is started until the screen settles.
 * Prints the texts on the screen and writes target/screen.png. Run with
 * {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PoemServer.start();
        Activity screen = launch();
        print(screen.getWindow().getDecorView(), "");
        View root = screen.getWindow().getDecorView();
        // The decor view must be laid out with a nonzero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the project root under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Launches the manifest's launcher and follows the activities it starts; returns the last. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to the app's package, so only the app's own launcher activity resolves.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // Made explicit, because start() loads the class named by the component.
        intent.setClassName(app, launcher.activityInfo.name);
        Activity current = null;
        // Follows at most 10 screens; stops as soon as a screen starts nothing.
        for (int i = 0; i < 10 && intent != null; i++) {
            current = start(intent);
            intent = null;
            // Up to 20 rounds of 500 ms, i.e. 10 s of looper time per screen, before the screen
            // counts as settled.
            for (int s = 0; s < 20 && intent == null; s++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    // Only called while nothing has started; on screens without the guide's pager
                    // it does nothing.
                    finishGuide(current);
                    // Background work (the splash copies the poem database) needs real time.
                    Thread.sleep(20);
                }
            }
        }
        // Lets the last screen finish 2 s of posted work before it is returned.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return current;
    }

    /** On the first launch the guide waits for the user: page to its end and tap its button. */
    private static void finishGuide(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.splash_viewpager_id);
        if (pager != null && pager.getAdapter() != null) {
            // Without smooth scrolling the last page is current at once.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            // Runs the page change's posted work, so the enter button's visibility is up to date.
            ShadowLooper.idleMainLooper();
            View enter = activity.findViewById(R.id.enter_btn);
            // The button is clicked only when shown; otherwise the next round tries again.
            if (enter != null && enter.isShown()) {
                enter.performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; an implicit one fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Two spaces of indent per level of depth.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
