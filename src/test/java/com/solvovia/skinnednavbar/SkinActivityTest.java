/*
 * Exercises SkinActivity under Robolectric with the overlay permission already granted. Tests
 * cover the skin list and its mark, the custom-set panel, the background controls, the warning
 * banner, the scroll-triggered ad and analytics. Results are read from the default
 * SharedPreferences, from the views, and from log lines the app writes under the Analytics and Ads
 * tags, which ShadowLog captures. Each test starts from a cleared skin list and a stopped overlay,
 * so its first start acts as a first launch.
 */
package com.solvovia.skinnednavbar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.gms.analytics.Tracker;
import com.jaouan.skinnednavbar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {
    private SharedPreferences prefs;

    @Before
    public void grantOverlay() {
        // Clearing the cached list makes the activity rebuild it, so a list grown by a custom set
        // in one test does not carry a row into another.
        SkinActivity.skins = null;
        NS.isRunning = false;
        // Granted so that start() stays on SkinActivity and never goes to the welcome flow.
        ShadowSettings.setCanDrawOverlays(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SkinActivity start() {
        SkinActivity activity = Robolectric.buildActivity(SkinActivity.class).setup().get();
        // Drains posted work, such as list layout and tracking calls, before any assertion runs.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String analytics() {
        StringBuilder log = new StringBuilder();
        // One line per message, so contains() below can match a whole event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            log.append(item.msg).append('\n');
        return log.toString();
    }

    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startAppliesSkinOneStartsTheOverlayAndTracksTheScreen() {
        SkinActivity activity = start();

        assertEquals("Skinned NavBar", activity.getSupportActionBar().getTitle());
        // 67 built-in sets; there is no extra row while no custom set is saved.
        assertEquals(67, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("😁", prefs.getString("emojiLeft", null));
        // On a first launch, set one (row 1) is stored. Its outer-left slot is empty, and an empty
        // slot is left out of the preferences instead of being stored as an empty string.
        assertFalse(prefs.contains("emojiLeftLeft"));
        // NS is asked to start because isRunning is false.
        assertEquals(NS.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(analytics().contains("screen=Skins list {type=screenview}"));
    }

    @Test
    public void startLeavesAStoredSkinAndARunningOverlayAlone() {
        // Row 2's set is stored beforehand and the overlay flagged as running. The start must then
        // keep that choice, skip starting NS, and mark row 2 from the stored values.
        prefs.edit().putString("emojiLeft", "😂").putString("emojiRight", "😂").apply();
        NS.isRunning = true;
        SkinActivity activity = start();

        assertEquals("😂", prefs.getString("emojiLeft", null));
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(((ListView) activity.findViewById(R.id.listView)).getChildAt(2).isActivated());
    }

    @Test
    public void tappingARowStoresAndMarksItsSkin() {
        SkinActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(list.getChildAt(1).isActivated());

        list.setSelection(66);
        shadowOf(getMainLooper()).idle();
        // A ListView holds only the rows on screen, so the child index is the position minus the
        // first visible position.
        View row = list.getChildAt(66 - list.getFirstVisiblePosition());
        assertEquals("N", ((TextView) row.findViewById(R.id.emojiRight)).getText().toString());
        row.performClick();
        shadowOf(getMainLooper()).idle();

        // The four slots map in order to emojiLeftLeft, emojiLeft, emojiRight and emojiRightRight.
        assertEquals("I", prefs.getString("emojiLeftLeft", null));
        assertEquals("❤", prefs.getString("emojiLeft", null));
        assertEquals("N", prefs.getString("emojiRight", null));
        assertEquals("Y", prefs.getString("emojiRightRight", null));
        assertTrue(row.isActivated());
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        // Scrolled back, row 1 is rebound and must come out unmarked.
        assertFalse(list.getChildAt(1).isActivated());
        // The event action carries the set's name, not its emojis.
        assertTrue(analytics().contains("{type=event, category=Skin, action=I love NY}"));

        // A skin with an empty middle-left slot stays chosen at the next launch.
        list.setSelection(56);
        shadowOf(getMainLooper()).idle();
        list.getChildAt(56 - list.getFirstVisiblePosition()).performClick();
        start();
        // If set one had been applied again, emojiLeftLeft would have been removed; the stored
        // value shows the second start kept set 56.
        assertEquals("🌞", prefs.getString("emojiLeftLeft", null));
    }

    @Test
    public void customSetIsSavedOnTopAppliedAndRemovedWhenBlank() {
        SkinActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        EditText leftLeft = activity.findViewById(R.id.emojisLeftLeftEditText);
        EditText left = activity.findViewById(R.id.emojisLeftEditText);
        EditText right = activity.findViewById(R.id.emojisRightEditText);
        EditText rightRight = activity.findViewById(R.id.emojisRightRightEditText);
        View panel = activity.findViewById(R.id.addLayout);

        activity.findViewById(R.id.fab).performClick();
        // Idles a second so any animated show has ended before visibility is read.
        idleFor(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With nothing saved, the fields start from defaults, with middle-left empty, and focus is
        // on the first field.
        assertEquals("💪", leftLeft.getText().toString());
        assertEquals("", left.getText().toString());
        assertEquals("👌", rightRight.getText().toString());
        assertTrue(leftLeft.hasFocus());

        left.setText("🐱");
        // Entering a value moves focus to the next field by itself.
        assertTrue(right.hasFocus());
        right.setText("🐶");
        activity.findViewById(R.id.saveButton).performClick();
        idleFor(1000);

        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Save stores the set under the c_ keys and applies it at once as the current skin.
        assertEquals("💪", prefs.getString("c_ll", null));
        assertEquals("🐱", prefs.getString("c_l", null));
        assertEquals("🐶", prefs.getString("c_r", null));
        assertEquals("👌", prefs.getString("c_rr", null));
        assertEquals("🐱", prefs.getString("emojiLeft", null));
        // The custom set becomes an extra row 0 above the 67 built-in ones and is the marked row.
        assertEquals(68, list.getAdapter().getCount());
        assertEquals("🐶", ((TextView) list.getChildAt(0).findViewById(R.id.emojiRight)).getText().toString());
        assertTrue(list.getChildAt(0).isActivated());
        assertTrue(analytics().contains("action=custom"));

        // Reopened, the panel holds the saved set; cancel stores nothing.
        activity.findViewById(R.id.fab).performClick();
        idleFor(1000);
        assertEquals("🐱", left.getText().toString());
        left.setText("🐭");
        activity.findViewById(R.id.cancelButton).performClick();
        idleFor(1000);
        // The unsaved edit is dropped.
        assertEquals("🐱", prefs.getString("c_l", null));

        // All fields blank, Done on the last one removes the custom set.
        activity.findViewById(R.id.fab).performClick();
        idleFor(1000);
        for (EditText field : new EditText[]{leftLeft, left, right, rightRight})
            field.setText(" ");
        // Done on the last field acts like Save.
        rightRight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(1000);

        // Removing the set drops all four c_ keys and the extra row, and clears the stored current
        // skin.
        assertFalse(prefs.contains("c_ll") || prefs.contains("c_l") || prefs.contains("c_r") || prefs.contains("c_rr"));
        assertEquals(67, list.getAdapter().getCount());
        assertNull(prefs.getString("emojiLeft", null));
        assertTrue(list.getChildAt(0).isActivated());
    }

    @Test
    public void backgroundControlsStoreEachChoice() {
        SkinActivity activity = start();
        View settings = activity.findViewById(R.id.backgroundSettings);
        View color2 = activity.findViewById(R.id.color2);
        Spinner spinner = activity.findViewById(R.id.gradientSpinner);
        // The background settings stay hidden until the switch is on.
        assertEquals(View.GONE, settings.getVisibility());

        activity.findViewById(R.id.backgroundSwitch).performClick();
        assertTrue(prefs.getBoolean("background", false));
        assertEquals(View.VISIBLE, settings.getVisibility());
        // The second colour only shows for a gradient; choice 0 is a plain colour.
        assertEquals(View.GONE, color2.getVisibility());

        spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, prefs.getInt("gradient", 0));
        assertEquals(View.VISIBLE, color2.getVisibility());
        spinner.setSelection(0);
        shadowOf(getMainLooper()).idle();
        // Read with a default of -1, so a missing key cannot pass as 0.
        assertEquals(0, prefs.getInt("gradient", -1));
        assertEquals(View.GONE, color2.getVisibility());

        activity.findViewById(R.id.color1).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose a colour", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ColorPickerView picker = findPicker(dialog.getWindow().getDecorView());
        // The outermost swatch straight right of the centre is full red.
        float x = picker.getWidth() * 0.5f + Math.min(picker.getWidth(), picker.getHeight()) * 0.48f;
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, picker.getHeight() * 0.5f, 0));
        // The positive button commits the picked colour to Color1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0xFFFF0000, prefs.getInt("Color1", 0));

        activity.findViewById(R.id.backgroundSwitch).performClick();
        // Read with a default of true, so a missing key cannot pass as false.
        assertFalse(prefs.getBoolean("background", true));
        assertEquals(View.GONE, settings.getVisibility());
    }

    /**
     * Depth-first search of the view tree; returns the first ColorPickerView found, or null if
     * there is none.
     */
    private static ColorPickerView findPicker(View view) {
        if (view instanceof ColorPickerView)
            return (ColorPickerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void warningShowsUntilItsOkIsTapped() {
        SkinActivity activity = start();
        View warning = activity.findViewById(R.id.warningLayout);
        assertEquals(View.VISIBLE, warning.getVisibility());

        activity.findViewById(R.id.warningOk).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        // The dismissal is kept, so a fresh start leaves the banner hidden.
        assertEquals(View.GONE, start().findViewById(R.id.warningLayout).getVisibility());
    }

    @Test
    public void secondScrollStopShowsOneAdHalfASecondLater() {
        SkinActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);

        // Each scroll is left a full second to settle, so each one ends in a scroll stop.
        list.smoothScrollBy(300, 100);
        idleFor(1000);
        list.smoothScrollBy(300, 100);
        idleFor(200);
        // 200 ms after the second stop nothing is logged yet, because the ad waits half a second.
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
        idleFor(1000);
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

        list.smoothScrollBy(-300, 100);
        idleFor(1000);
        list.smoothScrollBy(-300, 100);
        idleFor(2000);
        // Two more stops add no ad, so this activity shows it at most once.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    /**
     * Its tracker always throws, to show that tracking errors do not reach the screen.
     */
    public static class FailingTrackerApplication extends SkinnedNavBarApplication {
        @Override
        public synchronized Tracker getTracker() {
            throw new IllegalStateException("tracking down");
        }
    }

    @Test
    @Config(application = FailingTrackerApplication.class)
    public void trackingFailureStopsNoScreen() {
        SkinActivity activity = start();
        ((ListView) activity.findViewById(R.id.listView)).getChildAt(2).performClick();

        assertEquals("😂", prefs.getString("emojiLeft", null));
        // The tap still stores row 2's set and the activity stays open, so tracker failures are
        // absorbed on both the start path and the tap path.
        assertFalse(activity.isFinishing());
    }
}
