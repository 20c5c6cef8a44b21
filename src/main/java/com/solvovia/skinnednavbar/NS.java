/*
 * Draws a non-touchable emoji overlay over the system navigation bar, along with a one-pixel probe
 * window used to tell whether that bar is showing. onCreate reads preferences and screen metrics,
 * builds the window params for the current rotation, then adds both windows. A configuration
 * broadcast repositions them and swaps which emoji group is shown. A local "ImageChanged"
 * broadcast re-reads preferences and redraws the emojis and background. A layout listener on the
 * probe fades the overlay out whenever the probe's edge reaches maxHeight.
 */
package com.solvovia.skinnednavbar;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvovia.skinnednavbar.utils.ScreenUtils;
import com.jaouan.skinnednavbar.R;

public class NS extends Service {

    /**
     * Static flag that is true between onCreate and the end of onDestroy, so other code can check
     * whether the overlay is up.
     */
    public static boolean isRunning = false;

    /**
     * Guards loadPreferences in onCreate. It is a per-instance field that starts false, so the
     * guard only blocks a second load within the same instance.
     */
    private boolean prefsLoaded = false;

    private View overlayView;
    private View endView;
    private View endViewChild;

    private View horizontalView;
    private View verticalView;

    private ImageView horizontalBackground;
    private ImageView verticalBackground;

    private TextView emojiLeftView;
    private TextView emojiRightView;
    private TextView emojiLeftLeftView;
    private TextView emojiRightRightView;

    private TextView emojiUpView;
    private TextView emojiDownView;
    private TextView emojiUpUpView;
    private TextView emojiDownDownView;

    private SharedPreferences prefs;

    private WindowManager windowManager;

    /**
     * Read from the "gradient" preference. 0 means a solid color1 background; 1 and above choose a
     * gradient direction in createGradient.
     */
    private int gradientMode;
    private boolean backgroundEnabled;

    private int color1;
    private int color2;

    private String leftEmoji;
    private String rightEmoji;
    private String leftLeftEmoji;
    private String rightRightEmoji;
    private int rotation;

    private WindowManager.LayoutParams navbarParams;
    private WindowManager.LayoutParams endParams;

    private DisplayMetrics displayMetrics;

    /**
     * True while the layout listener has faded the overlay to alpha 0.
     */
    boolean hidden = false;

    /**
     * Stays 0 until the first updateLayout, which sets it to the screen height plus one
     * navigation-bar size. The layout listener compares the probe child's edges against this
     * value.
     */
    private int maxHeight = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first, because everything below uses windowManager and the inflated views.
        initViews();
        isRunning = true;

        // prefs has to be assigned before loadPreferences, which reads from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (!prefsLoaded) {
            loadPreferences();
            prefsLoaded = true;
        }

        Display display = windowManager.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        rotation = windowManager.getDefaultDisplay().getRotation();

        registerReceiver(rotationReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(imageReceiver, new IntentFilter("ImageChanged"));

        // Creates navbarParams and endParams. Both addView calls below need them, so this has to
        // run before the views are added.
        updateLayout();
        updateOverlay(false);


        windowManager.addView(overlayView, navbarParams);
        windowManager.addView(endView, endParams);

        // Attached after addView so the listener reacts to the probe's real layout in its window.
        observeNavbarLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(rotationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageReceiver);

        // Remove overlay view.

        try {
            windowManager.removeView(overlayView);
            windowManager.removeView(endView);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        isRunning = false;
    }

    /**
     * When rot is true, only the visibility swap runs: landscape shows the horizontal group,
     * anything else the vertical group. When rot is false, the emoji text and backgrounds are also
     * reapplied from the loaded preference fields.
     */
    private void updateOverlay(boolean rot) {
        try {
            if (ScreenUtils.isLandscape(this)) {
                verticalView.setVisibility(View.INVISIBLE);
                horizontalView.setVisibility(View.VISIBLE);
            } else {
                horizontalView.setVisibility(View.INVISIBLE);
                verticalView.setVisibility(View.VISIBLE);
            }
            if (!rot) {


                emojiLeftView.setText(leftEmoji);
                emojiRightView.setText(rightEmoji);
                // The vertical group reuses the left and right strings: Up and UpUp show the left
                // values, Down and DownDown the right ones.
                emojiUpView.setText(leftEmoji);
                emojiDownView.setText(rightEmoji);
                emojiLeftLeftView.setText(leftLeftEmoji);
                emojiRightRightView.setText(rightRightEmoji);
                emojiUpUpView.setText(leftLeftEmoji);
                emojiDownDownView.setText(rightRightEmoji);

                if (backgroundEnabled) {
                    if (gradientMode >= 1) {
                        horizontalBackground.setBackground(createGradient(false));
                        verticalBackground.setBackground(createGradient(true));
                    } else {
                        horizontalBackground.setBackgroundColor(color1);
                        verticalBackground.setBackgroundColor(color1);
                    }
                } else {
                    horizontalBackground.setBackground(null);
                    verticalBackground.setBackground(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * When side is true (the vertical background), gradient mode 1 runs left to right; when false
     * (the horizontal background), mode 2 does. Every other mode gives bottom to top. For example,
     * mode 1 makes the vertical background horizontal and the horizontal background vertical, and
     * mode 3 makes both bottom to top.
     */
    private Drawable createGradient(boolean side) {
        GradientDrawable.Orientation orientation;
        if (side) {
            switch (gradientMode) {
                case 1:
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
                default:
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                    break;
            }
          } else {
                switch (gradientMode) {
                case 2:
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
                default:
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                    break;
            }
        }

        // The colors are listed as color2 then color1, so the gradient starts at color2 and ends
        // at color1.
        GradientDrawable gradient = new GradientDrawable(
                orientation,
                new int[]{color2, color1});
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setGradientCenter(0.5f, 0.5f);
        return gradient;
    }

    /**
     * Defaults when a key is missing: null emoji strings, background off, gradient 0, Color1
     * magenta and Color2 red.
     */
    private void loadPreferences() {
        leftEmoji = prefs.getString("emojiLeft", null);
        rightEmoji = prefs.getString("emojiRight", null);
        leftLeftEmoji = prefs.getString("emojiLeftLeft", null);
        rightRightEmoji = prefs.getString("emojiRightRight", null);
        backgroundEnabled = prefs.getBoolean("background", false);
        gradientMode = prefs.getInt("gradient", 0);
        color1 = prefs.getInt("Color1", Color.MAGENTA);
        color2 = prefs.getInt("Color2", Color.RED);
    }

    private void initViews() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_navbar, null, false);
        endView = LayoutInflater.from(this).inflate(R.layout.overlay_end, null, false);
        endViewChild = endView.findViewById(R.id.endViewChild);

        emojiLeftView = overlayView.findViewById(R.id.emojiLeft);
        emojiRightView = overlayView.findViewById(R.id.emojiRight);
        emojiLeftLeftView = overlayView.findViewById(R.id.emojiLeftLeft);
        emojiRightRightView = overlayView.findViewById(R.id.emojiRightRight);
        emojiUpView = overlayView.findViewById(R.id.emojiUp);
        emojiDownView = overlayView.findViewById(R.id.emojiDown);
        emojiUpUpView = overlayView.findViewById(R.id.emojiUpUp);
        emojiDownDownView = overlayView.findViewById(R.id.emojiDownDown);

        horizontalView = overlayView.findViewById(R.id.horizontalEmojis);
        verticalView = overlayView.findViewById(R.id.verticalEmojis);

        horizontalBackground = overlayView.findViewById(R.id.horizontalBackground);
        verticalBackground = overlayView.findViewById(R.id.verticalBackground);
    }

    /**
     * Handles the system CONFIGURATION_CHANGED broadcast. It reads fresh metrics and rotation,
     * rebuilds the params and passes true so emoji text and backgrounds are not redrawn. The end
     * view's params are applied inside the position methods.
     */
    private BroadcastReceiver rotationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Display display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            rotation = windowManager.getDefaultDisplay().getRotation();
            updateLayout();
            updateOverlay(true);
            windowManager.updateViewLayout(overlayView, navbarParams);
        }
    };


    /**
     * Handles the app-local "ImageChanged" broadcast. It reloads every preference and fully
     * redraws, but leaves window positions as they are.
     */
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadPreferences();
            updateOverlay(false);
        }
    };

    void observeNavbarLayout() {
        endViewChild.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The end view reaching the full height means the system navigation bar is hidden.
                        boolean nowVisible = endViewChild.getBottom() != maxHeight && endViewChild.getRight() != maxHeight;
                        if (nowVisible) {
                            hidden = false;
                            overlayView.animate().alpha(1f).start();
                        } else {
                            hidden = true;
                            overlayView.animate().alpha(0f).start();
                        }
                    }
                });
    }

    /**
     * Builds a full-width bar one navigation-bar size tall, anchored bottom-left. Because gravity
     * is BOTTOM, a negative y pushes the window down by its own height, into the system bar's
     * area; FLAG_LAYOUT_NO_LIMITS lets it go past the screen edge. The probe becomes a
     * one-pixel-wide strip as tall as the parent.
     */
    void positionBottomBar() {
        navbarParams = new WindowManager.LayoutParams(
                displayMetrics.widthPixels,
                ScreenUtils.getNavigationBarSize(getResources()),
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT
        );
        navbarParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        navbarParams.y = -ScreenUtils.getNavigationBarSize(getResources());
        navbarParams.x = 0;

        // Update end view layout.
        endParams = new WindowManager.LayoutParams(
                1,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // On the first call from onCreate the end view has not been added yet, so this update can
        // fail. The catch lets setup go on, and addView then applies the same endParams.
        try {
            endParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            windowManager.updateViewLayout(endView, endParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bar one navigation-bar size wide and as tall as the screen, anchored top-right. A
     * negative x shifts it right by its own width, and a negative y raises it by the status-bar
     * height. The probe becomes a one-pixel-tall strip across the bottom.
     */
    void positionSideBar() {
        navbarParams = new WindowManager.LayoutParams(
                ScreenUtils.getNavigationBarSize(getResources()),
                displayMetrics.heightPixels,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT
        );
        navbarParams.gravity = Gravity.RIGHT | Gravity.TOP;
        navbarParams.y = -ScreenUtils.getStatusBarHeight(getResources());
        navbarParams.x = -ScreenUtils.getNavigationBarSize(getResources());

        // Update end view layout.
        endParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Same guard as in positionBottomBar, for calls made before the end view is attached.
        try {
            endParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            windowManager.updateViewLayout(endView, endParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects rotation to be current. Metrics are filled in here if they are still null, so this
     * method also works when displayMetrics has not been set.
     */
    void updateLayout() {

        if (displayMetrics == null) {

            Display display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
        }

        // Grows but never shrinks, because it is only reset when a taller height arrives. For
        // example, a 1920 px portrait height with a 144 px bar gives 2064. A later landscape
        // height of 1080 leaves it at 2064.
        if (maxHeight == 0 || displayMetrics.heightPixels > maxHeight) {
            maxHeight = displayMetrics.heightPixels + ScreenUtils.getNavigationBarSize(getResources());
        }
        // Rotations 0 and 180 always use the bottom bar. For 90 and 270, the bottom bar is used
        // only if the device reports landscape; otherwise the side bar is used. Any other value
        // leaves the existing params unchanged.
        switch (rotation) {


            case Surface.ROTATION_0:
                positionBottomBar();
                break;
            case Surface.ROTATION_90:
                if (ScreenUtils.isLandscape(this)) {
                    positionBottomBar();
                } else {
                    positionSideBar();
                }
                break;
            case Surface.ROTATION_180:
                positionBottomBar();
                break;
            case Surface.ROTATION_270:
                if (ScreenUtils.isLandscape(this)) {
                    positionBottomBar();
                } else {
                    positionSideBar();
                }
                break;
        }

        // Emoji glyphs take 60% of the bar thickness in pixels, for example 144 px gives 86.4 px.
        // The size is applied to all eight views so both groups match after any rotation.
        float itemSize = ScreenUtils.getNavigationBarSize(getResources()) * 0.6f;

        emojiDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiDownDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiRightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiRightRightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiUpUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
        emojiLeftLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
    }
}
