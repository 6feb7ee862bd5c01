/*
 * Drives the app from SplashActivity to MainActivity under Robolectric with native graphics, so
 * real pixels are drawn for each screen. followToMain builds a screen with setup() and saves a
 * picture of it. It then polls that screen's shadow for the intent it started and builds the named
 * activity with that intent, repeating until MainActivity appears. StartPathTest reuses
 * followToMain for its fresh-install path. The main looper is idled before every poll and every
 * drawing, so posted work and layout passes have run.
 */
package com.drarodex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drarodex.app.help.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does, with Robolectric as its host: SplashActivity, its
 * start-up, then each screen it leads to, up to the main screen. Each screen reached is printed
 * and saved as target/screens/<n>-<Screen>.png. Not a test: run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (Activity screen : followToMain()) {
            System.out.println("Reached " + screen.getClass().getSimpleName());
        }
    }

    /**
     * Launches SplashActivity and follows every activity started, pressing SupportActivity's
     * continue button, until MainActivity shows. Returns the screens in the order reached.
     */
    public static List<Activity> followToMain() throws InterruptedException, IOException {
        List<Activity> reached = new ArrayList<>();
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // splash's start-up has already begun before the loop.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            reached.add(screen);
            // The list size after add is the screen's 1-based position, so the splash is saved as
            // 1-SplashActivity.png and the next screen as 2-….
            save(screen, reached.size());
            if (screen instanceof MainActivity) {
                return reached;
            }
            // SupportActivity moves on through its continue button, so it is clicked here so that
            // a started intent exists for the poll below.
            if (screen instanceof SupportActivity) {
                screen.findViewById(R.id.supportContinueBtn).performClick();
            }
            Intent next = waitForStartedActivity(screen);
            // The started intent itself is passed to the new activity, so extras set by one screen
            // reach the next.
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    /**
     * Polls at most 100 times, 100 ms apart, so about ten seconds of real time, well over the
     * splash's 2000 ms delay. The real sleep lets the Timer thread run, and the next idle runs
     * whatever that thread posted to the main looper.
     */
    private static Intent waitForStartedActivity(Activity from) throws InterruptedException {
        // The splash moves on from a Timer thread after 2000 ms.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric removes the intent it returns, so each start is seen only once.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException(from.getClass().getSimpleName() + " started no screen");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component; the class is loaded by name so that any activity
            // the app starts can be built.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Activity screen, int number) throws IOException {
        // Idling first lets pending layout run so the decor view has its size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Both sides are clamped to at least 1 because createBitmap rejects a zero size, which a
        // view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, number + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
