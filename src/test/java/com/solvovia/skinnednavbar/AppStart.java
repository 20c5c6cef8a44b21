/*
 * Walks the app's start-up path under Robolectric and saves a picture of the last screen. It
 * launches the activity named by the package's launch intent. It then follows at most one activity
 * that screen starts for a result and creates at most one service it asked for. Finally it drains
 * the main looper and renders the final screen's decor view into a PNG.
 */
package com.solvovia.skinnednavbar;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app as Android would on a tap of its icon, lets it go on, and
 * draws the screen it ends on to target/screen.png. Not part of the test run: see the README.
 * -Dgrant=true grants the overlay permission first, as a user would in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property, so without -Dgrant the permission stays
        // denied and the welcome activity is the next screen.
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("grant"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launch);
        // Only the first result request is followed; a screen that starts another one in turn is
        // not launched.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        if (next != null)
            screen = launch(next.intent);
        // The service is only created, not given a start command, so only what it sets up in
        // onCreate exists when the screen is drawn.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null)
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        shadowOf(getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out by setup and the idled looper, otherwise its
        // size is zero and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen drawn to " + out.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The component's class name is resolved by reflection because Robolectric builds
        // activities from a class; an intent without an explicit component fails here.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return started;
    }
}
