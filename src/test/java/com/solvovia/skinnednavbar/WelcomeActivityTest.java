/*
 * Follows the onboarding round trip that SkinActivity starts when the overlay permission is
 * missing. Each test launches SkinActivity with the permission denied and captures the
 * WelcomeActivity request it makes with code 1002. Robolectric only records started activities, so
 * the test builds the welcome screen itself and hands results back to both screens with
 * receiveResult. The checks cover the three-page pager, its colour per page, the permission
 * request 1001, and how SkinActivity reacts to OK and to cancel.
 */
package com.solvovia.skinnednavbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.jaouan.skinnednavbar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private SkinActivity skin;
    private ShadowActivity.IntentForResult welcomeRequest;

    @Before
    public void startWithoutPermission() {
        SkinActivity.skins = null;
        NS.isRunning = false;
        // Denied, so SkinActivity opens the welcome flow instead of starting NS.
        ShadowSettings.setCanDrawOverlays(false);
        skin = Robolectric.buildActivity(SkinActivity.class).setup().get();
        welcomeRequest = shadowOf(skin).getNextStartedActivityForResult();
    }

    private WelcomeActivity openWelcome() {
        // Built from the captured intent, so whatever SkinActivity put in it is present.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeRequest.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return welcome;
    }

    private static int pageColor(WelcomeActivity welcome) {
        // Idles first, in case the page colour is applied after the page change.
        shadowOf(getMainLooper()).idle();
        return ((ColorDrawable) welcome.findViewById(R.id.view_pager).getBackground()).getColor();
    }

    @Test
    public void onboardingAsksForThePermissionThenStartsTheOverlay() {
        assertEquals(WelcomeActivity.class.getName(), welcomeRequest.intent.getComponent().getClassName());
        assertEquals(1002, welcomeRequest.requestCode);
        // No service yet, because NS is not started without the permission.
        assertTrue(shadowOf(skin).getNextStartedService() == null);

        WelcomeActivity welcome = openWelcome();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(welcome.getColor(R.color.welcomeBegin), pageColor(welcome));
        boolean welcomeTracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            welcomeTracked |= item.msg.contains("screen=Welcome {type=screenview}");
        assertTrue(welcomeTracked);

        welcome.findViewById(R.id.welcome_next).performClick();
        // One tap on next reaches the permission page, which uses the accent colour.
        assertEquals(welcome.getColor(R.color.colorAccent), pageColor(welcome));
        welcome.findViewById(R.id.overlayPermissionButton).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // The URI names the app's own package, so settings opens on this app.
        assertEquals("package:com.jaouan.skinnednavbar", ask.intent.getDataString());
        assertEquals(1001, ask.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result arrives, as a user would do in settings; the
        // result alone moves the pager to the last page.
        shadowOf(welcome).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(welcome.getColor(R.color.welcomeDone), pageColor(welcome));

        welcome.findViewById(R.id.welcome_next).performClick();
        // Next on the last page finishes with RESULT_OK.
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

        shadowOf(skin).receiveResult(welcomeRequest.intent, Activity.RESULT_OK, null);
        // OK with the permission now granted makes SkinActivity start NS and stay open.
        Intent service = shadowOf(skin).getNextStartedService();
        assertEquals(NS.class.getName(), service.getComponent().getClassName());
        assertFalse(skin.isFinishing());
    }

    @Test
    public void welcomeLeftWithoutThePermissionComesBackOrClosesTheApp() {
        WelcomeActivity welcome = openWelcome();
        welcome.findViewById(R.id.welcome_next).performClick();
        welcome.findViewById(R.id.welcome_next).performClick();
        // Three taps pass the permission page without granting it and finish the flow from the
        // last page.
        welcome.findViewById(R.id.welcome_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

        shadowOf(skin).receiveResult(welcomeRequest.intent, Activity.RESULT_OK, null);
        // OK without the permission makes SkinActivity ask again with a new 1002 request, and
        // still no service is started.
        welcomeRequest = shadowOf(skin).getNextStartedActivityForResult();
        assertEquals(1002, welcomeRequest.requestCode);
        assertTrue(shadowOf(skin).getNextStartedService() == null);

        welcome = openWelcome();
        // Back cancels the welcome screen, and a cancelled result closes SkinActivity too.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).getResultCode());
        shadowOf(skin).receiveResult(welcomeRequest.intent, Activity.RESULT_CANCELED, null);
        assertTrue(skin.isFinishing());
    }
}
