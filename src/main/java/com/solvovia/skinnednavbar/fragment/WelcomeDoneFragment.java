/*
 * Inflates the final welcome page from a static layout without attaching it, so the pager can add
 * it. Nothing here reacts to taps; closing the welcome flow is handled by the host activity.
 */
package com.solvovia.skinnednavbar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaouan.skinnednavbar.R;

/**
 * Last welcome page: the app is ready.
 */
public class WelcomeDoneFragment extends Fragment {

    public static WelcomeDoneFragment newInstance() {
        return new WelcomeDoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_done, container, false);
    }
}
