// Stand-in for the welcome-screen library: collects the pages of a welcome screen.
package com.stephentuso.welcome;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.stephentuso.welcome.ui.WelcomeFragmentHolder;
import com.stephentuso.welcome.util.WelcomeScreenConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WelcomeScreenBuilder {
    private final Context context;
    private final List<WelcomeFragmentHolder> pages = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private boolean canSkip = true;

    public WelcomeScreenBuilder(Context context) {
        this.context = context;
    }

    /** Adds a page shown on the colour resource given. */
    public WelcomeScreenBuilder page(WelcomeFragmentHolder page, int colorRes) {
        pages.add(page);
        colors.add(ContextCompat.getColor(context, colorRes));
        return this;
    }

    /** Whether a skip button lets the user leave before the last page. */
    public WelcomeScreenBuilder canSkip(boolean canSkip) {
        this.canSkip = canSkip;
        return this;
    }

    public WelcomeScreenConfiguration build() {
        return new WelcomeScreenConfiguration(context, pages, colors, canSkip);
    }
}
