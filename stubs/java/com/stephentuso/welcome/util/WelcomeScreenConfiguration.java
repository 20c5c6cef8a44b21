// Stand-in for the welcome-screen library: the pages of a welcome screen, their colours and options.
package com.stephentuso.welcome.util;

import android.content.Context;
import android.view.View;

import com.stephentuso.welcome.ui.WelcomeFragmentHolder;

import java.util.List;

public class WelcomeScreenConfiguration {
    /** Pages in reading order, each with its background colour. */
    public final List<WelcomeFragmentHolder> pages;
    public final List<Integer> colors;
    public final boolean canSkip;
    private final boolean rightToLeft;

    public WelcomeScreenConfiguration(Context context, List<WelcomeFragmentHolder> pages, List<Integer> colors, boolean canSkip) {
        this.pages = pages;
        this.colors = colors;
        this.canSkip = canSkip;
        rightToLeft = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** True when the layout runs right to left: the pages then run backwards in the pager. */
    public boolean isRtl() {
        return rightToLeft;
    }

    /** Pager index of the last page in paging order. */
    public int lastPageIndex() {
        return rightToLeft ? 0 : pages.size() - 1;
    }
}
