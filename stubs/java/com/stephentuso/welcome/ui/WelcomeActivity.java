// Stand-in for the welcome-screen library's activity: a pager of the configured pages, each on its colour, with
// a button that moves to the next page and, on the last, finishes with RESULT_OK. Back leaves with RESULT_CANCELED.
package com.stephentuso.welcome.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.stephentuso.welcome.R;
import com.stephentuso.welcome.util.WelcomeScreenConfiguration;

/**
 * Shows the configured pages in a ViewPager, mirroring positions through pageAt when the layout is
 * right to left: with three pages, position 0 then holds page 2, and paging starts at position 2.
 * Each page selected recolours the pager and relabels the next button, and skip finishes without
 * setting a result.
 */
public abstract class WelcomeActivity extends AppCompatActivity {
    private WelcomeScreenConfiguration config;
    private ViewPager pager;
    private Button nextButton;

    protected abstract WelcomeScreenConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = configuration();
        setContentView(R.layout.welcome_activity);

        final int count = config.pages.size();
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return config.pages.get(pageAt(position)).fragment();
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });

        nextButton = (Button) findViewById(R.id.welcome_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() == config.lastPageIndex()) {
                    setResult(RESULT_OK);
                    finish();
                } else
                    pager.setCurrentItem(pager.getCurrentItem() + (config.isRtl() ? -1 : 1));
            }
        });

        View skipButton = findViewById(R.id.welcome_skip);
        skipButton.setVisibility(config.canSkip ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int first = config.isRtl() ? count - 1 : 0;
        pager.setCurrentItem(first);
        showPage(first);
    }

    /** Index in config.pages of the page at a pager position. */
    private int pageAt(int position) {
        return config.isRtl() ? config.pages.size() - 1 - position : position;
    }

    private void showPage(int position) {
        pager.setBackgroundColor(config.colors.get(pageAt(position)));
        nextButton.setText(position == config.lastPageIndex() ? R.string.welcome_done : R.string.welcome_next);
    }
}
