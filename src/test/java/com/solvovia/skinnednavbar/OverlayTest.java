/*
 * Drives the overlay service NS under Robolectric and checks the windows it adds. One is a
 * bar-sized overlay showing the chosen emojis and background. The other is a one-pixel end window
 * whose relayouts tell the service when the system bar hides. Each test clears the static state
 * shared with SkinActivity and NS, starts NS with create and one start command, and reads the
 * windows back from the shadow window manager in the order they were added.
 */
package com.solvovia.skinnednavbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaouan.skinnednavbar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private Context app;
    private ShadowWindowManagerImpl windowManager;
    private int bar;

    @Before
    public void setUp() {
        // Static fields can outlive a single test, so both are cleared; otherwise a skin list or
        // running flag left by an earlier test would leak in.
        SkinActivity.skins = null;
        NS.isRunning = false;
        app = RuntimeEnvironment.getApplication();
        windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The expected bar size is read like ScreenUtils reads it, but without the fallback to 0,
        // so a missing resource fails the setup instead of hiding a zero.
        bar = app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    private ServiceController<NS> startOverlay(Intent intent) {
        // Checks that the intent really names NS before the service is built from it.
        assertEquals(NS.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        ServiceController<NS> service = Robolectric.buildService(NS.class, intent).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return service;
    }

    private List<View> windows() {
        return windowManager.getViews();
    }

    /** The overlay window: NS adds it just before the end window, after any activity's own. */
    private View overlay() {
        // Needs at least two windows; with fewer, the index is negative and get throws.
        return windows().get(windows().size() - 2);
    }

    private View end() {
        return windows().get(windows().size() - 1);
    }

    private String shown(int id) {
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    /**
     * NS registers for the configuration-change broadcast (the destroy test checks it is
     * unregistered), so the broadcast is sent after the qualifiers change.
     */
    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bootBroadcastStartsTheOverlay() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        // The boot receiver only asks for the service, so the test starts it from the recorded
        // intent.
        startOverlay(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(NS.isRunning);
        // Two windows, the overlay and the end window, because no activity is open.
        assertEquals(2, windows().size());
    }

    @Test
    public void overlayShowsWhatTheScreenChooses() {
        // With the permission granted, SkinActivity starts NS directly instead of going through
        // the welcome flow.
        ShadowSettings.setCanDrawOverlays(true);
        SkinActivity activity = Robolectric.buildActivity(SkinActivity.class).setup().get();
        ServiceController<NS> service = startOverlay(shadowOf(activity).getNextStartedService());

        View overlay = overlay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Example: with a 126 px bar the overlay is 126 px high, and y = -126 under bottom gravity
        // moves it down over the system bar.
        assertEquals(bar, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
        assertEquals(-bar, params.y);
        // In portrait the end window is one pixel wide.
        assertEquals(1, end().getLayoutParams().width);
        assertEquals("😁", shown(R.id.emojiLeft));
        assertEquals("", shown(R.id.emojiLeftLeft));
        // Emoji text size is 60% of the bar height.
        assertEquals(bar * 0.6f, ((TextView) overlay.findViewById(R.id.emojiLeft)).getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.horizontalEmojis).getVisibility());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.verticalEmojis).getVisibility());
        // No background is set until the background switch is turned on.
        assertNull(overlay.findViewById(R.id.horizontalBackground).getBackground());

        ListView list = activity.findViewById(R.id.listView);
        // Row 66 is the last of the 67 built-in sets; it only exists as a child once it has been
        // scrolled into view.
        list.setSelection(66);
        shadowOf(getMainLooper()).idle();
        list.getChildAt(66 - list.getFirstVisiblePosition()).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("I", shown(R.id.emojiLeftLeft));
        // The side layout reuses the middle two slots: left shows up top and right shows at the
        // bottom.
        assertEquals("❤", shown(R.id.emojiUp));
        assertEquals("N", shown(R.id.emojiDown));
        assertEquals("Y", shown(R.id.emojiRightRight));

        activity.findViewById(R.id.backgroundSwitch).performClick();
        shadowOf(getMainLooper()).idle();
        // Turning the switch on gives a solid ColorDrawable in the first colour.
        assertEquals(0xFFFF00FF, ((ColorDrawable) overlay.findViewById(R.id.horizontalBackground).getBackground()).getColor());

        ((Spinner) activity.findViewById(R.id.gradientSpinner)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        GradientDrawable horizontal = (GradientDrawable) overlay.findViewById(R.id.horizontalBackground).getBackground();
        GradientDrawable vertical = (GradientDrawable) overlay.findViewById(R.id.verticalBackground).getBackground();
        // Gradient choice 2 gives a two-colour gradient that runs across the bottom bar and up the
        // side bar. Its second stop equals the solid colour seen just before.
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, horizontal.getOrientation());
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, vertical.getOrientation());
        assertEquals(0xFFFF0000, horizontal.getColors()[0]);
        assertEquals(0xFFFF00FF, horizontal.getColors()[1]);

        // Destroy must remove both windows, the configuration receiver and the local ImageChanged
        // receiver; LocalBroadcastManager.sendBroadcast returns false when no receiver matched.
        int open = windows().size();
        service.destroy();
        assertEquals(open - 2, windows().size());
        assertFalse(NS.isRunning);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)));
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ImageChanged")));
    }

    @Test
    public void rotationMovesTheBarToTheSideOnPhonesOnly() {
        // Started directly without an activity, so only NS's own two windows exist.
        startOverlay(new Intent(app, NS.class));
        View overlay = overlay();

        // +land keeps the default small width, so the bar moves to the right edge, and the end
        // window switches from one pixel wide to one pixel high.
        rotate("+land");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(bar, params.width);
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        assertEquals(-bar, params.x);
        assertEquals(1, end().getLayoutParams().height);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.verticalEmojis).getVisibility());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.horizontalEmojis).getVisibility());

        rotate("+port");
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.horizontalEmojis).getVisibility());

        // A smallest width of 600dp keeps the bar at the bottom even in landscape, as
        // ScreenUtils.isLandscape decides.
        rotate("sw600dp-w960dp-h600dp-land");
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.horizontalEmojis).getVisibility());
    }

    /** What Android does to the full-height end window when the screen's usable height changes. */
    private void relayoutEndWindow() {
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(end(), end().getLayoutParams());
        // Advances the clock a full second instead of only draining the queue, so any delayed or
        // animated reaction ends before alpha is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void overlayFadesWhileTheBarIsHidden() {
        startOverlay(new Intent(app, NS.class));
        View overlay = overlay();
        int height = app.getResources().getConfiguration().screenHeightDp;

        // The screen grows by the bar's height when the bar hides.
        RuntimeEnvironment.setQualifiers("h" + (height + bar) + "dp");
        relayoutEndWindow();
        // Exactly 0, so any fade must have finished within the idled second.
        assertEquals(0f, overlay.getAlpha(), 0f);

        RuntimeEnvironment.setQualifiers("h" + height + "dp");
        relayoutEndWindow();
        // Back at the original height, the overlay returns to full opacity.
        assertEquals(1f, overlay.getAlpha(), 0f);
    }
}
