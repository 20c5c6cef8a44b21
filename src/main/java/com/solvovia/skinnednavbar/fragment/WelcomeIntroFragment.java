/*
 * Inflates the first welcome page from a static layout without attaching it, so the pager can add
 * it. It holds no state and no listeners; moving on is handled by the host activity.
 */
package com.solvovia.skinnednavbar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaouan.skinnednavbar.R;

/**
 * First welcome page: what the app does.
 */
public class WelcomeIntroFragment extends Fragment {

    public static WelcomeIntroFragment newInstance() {
        return new WelcomeIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_intro, container, false);
    }
}
