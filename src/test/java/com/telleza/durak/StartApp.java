/*
 * Registers the levels provider, builds the activity from the package's launch intent and pumps
 * the main looper until the launcher overlay stops being VISIBLE. After that, describe prints the
 * visible text, and the window is drawn into a bitmap that is written out as a PNG.
 */
package com.telleza.durak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleza.durak.database.LevelsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as Android would: the manifest's content provider
 * first, then the launcher activity. Prints what the screen shows and saves it as
 * target/start-screen.png. Run it with the start command of the README; the tests don't.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app leaves its sound files open; the host's leak reports would bury the screen.
        dalvik.system.CloseGuard.setEnabled(false);
        // Gives every media source a 1000 ms duration and no preparation delay, so the app's
        // players can load sources that Robolectric has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // This must come before the activity is built, so that the activity's queries on this
        // authority find a provider.
        Robolectric.setupContentProvider(LevelsProvider.class, "com.example.durak.database");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // window has a laid-out decor view to draw later.
        Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        View overlay = activity.findViewById(R.id.llLauncher);
        // Polls up to 3000 times with a 10 ms sleep, about 30 seconds, running posted main-thread
        // work on each pass. It stops early once the overlay is hidden and carries on anyway if
        // the limit runs out.
        for (int i = 0; i < 3000 && overlay.getVisibility() == View.VISIBLE; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs whatever the step that hid the overlay posted, so the printed views are in their
        // final state.
        shadowOf(activity.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        describe(activity.getWindow().getDecorView(), shown);
        System.out.print(shown);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    /**
     * Depth-first, parent before children, and a view that isn't VISIBLE is skipped with its whole
     * subtree. A TextView counts only when its text is non-empty, and an ImageView only when it
     * has a content description, which is printed in brackets.
     */
    private static void describe(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            shown.append(((TextView) view).getText()).append('\n');
        else if (view instanceof ImageView && view.getContentDescription() != null)
            shown.append('[').append(view.getContentDescription()).append("]\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), shown);
    }
}
