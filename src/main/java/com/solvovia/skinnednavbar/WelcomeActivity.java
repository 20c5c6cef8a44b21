/*
 * Builds a welcome flow that cannot be skipped: an intro page, an overlay-permission page added
 * only on API 23+ while the permission is missing, and a closing page. It also lets callers step
 * the pager one page in reading direction. configuration() stores screenConfig, which
 * getTargetPage and canAdvance read, and onCreate stores viewPager, so navigation works only after
 * both have run. A result with request code 1001 and the permission granted advances past the
 * permission page.
 */
package com.solvovia.skinnednavbar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.solvovia.skinnednavbar.fragment.OverlayPermissionFragment;
import com.solvovia.skinnednavbar.fragment.WelcomeDoneFragment;
import com.solvovia.skinnednavbar.fragment.WelcomeIntroFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaouan.skinnednavbar.R;
import com.stephentuso.welcome.WelcomeScreenBuilder;
import com.stephentuso.welcome.ui.WelcomeFragmentHolder;
import com.stephentuso.welcome.util.WelcomeScreenConfiguration;

public class WelcomeActivity extends com.stephentuso.welcome.ui.WelcomeActivity {
    private ViewPager viewPager;
    private WelcomeScreenConfiguration screenConfig;

    @Override
    protected WelcomeScreenConfiguration configuration() {
        final WelcomeScreenBuilder builder = new WelcomeScreenBuilder(this)
                .page(new WelcomeFragmentHolder() {
                    @Override
                    protected Fragment fragment() {
                        return WelcomeIntroFragment.newInstance();
                    }
                }, R.color.welcomeBegin)
                .canSkip(false);

        // When the permission is already granted, the flow has two pages instead of three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            builder.page(new WelcomeFragmentHolder() {
                @Override
                protected Fragment fragment() {
                    return OverlayPermissionFragment.newInstance();
                }
            }, R.color.colorAccent);

        builder.page(new WelcomeFragmentHolder() {
            @Override
            protected Fragment fragment() {
                return WelcomeDoneFragment.newInstance();
            }
        }, R.color.welcomeDone);

        screenConfig = builder.build();

        return screenConfig;
    }

    /**
     * Returns false and leaves the pager untouched when the next page would run past the last one.
     */
    public boolean goToNextPage() {
        if (!canAdvance())
            return false;

        viewPager.setCurrentItem(getTargetPage());

        return true;
    }

    public int getTargetPage() {
        // Steps back by one when screenConfig.isRtl() returns true, otherwise forward by one.
        return viewPager.getCurrentItem() + (screenConfig.isRtl() ? -1 : 1);
    }

    /**
     * For example, left to right with lastPageIndex() 2 and current item 2: the target 3 is
     * greater than 2, so advancing is refused.
     */
    public boolean canAdvance() {
        boolean canAdvance = true;

        // The target page must not pass screenConfig.lastPageIndex() in the stepping direction.
        if (screenConfig.isRtl()) {
            if (getTargetPage() < screenConfig.lastPageIndex())
                canAdvance = false;

        } else if (getTargetPage() > screenConfig.lastPageIndex())
            canAdvance = false;

        return canAdvance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passe à la page suivante une fois la permission de superposition accordée
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            goToNextPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // goToNextPage, getTargetPage and canAdvance all rely on this lookup having run.
        viewPager = findViewById(R.id.view_pager);

        // Pour le tracking avec GA
        try {
            // Errors are swallowed so analytics cannot block the welcome flow.
            Tracker t = ((SkinnedNavBarApplication) getApplication()).getTracker();
            t.setScreenName("Welcome");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (final Throwable t) {

        }
    }
}
