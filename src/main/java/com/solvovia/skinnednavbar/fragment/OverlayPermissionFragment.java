/*
 * Inflates the permission page and wires its one button to the system settings screen where the
 * user lets this app draw over other apps.
 */
package com.solvovia.skinnednavbar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaouan.skinnednavbar.R;

/**
 * Welcome page shown while the overlay permission is missing: it asks Android for it. The
 * activity gets the answer as request 1001.
 */
public class OverlayPermissionFragment extends Fragment {

    public static OverlayPermissionFragment newInstance() {
        return new OverlayPermissionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay_permission, container, false);

        view.findViewById(R.id.overlayPermissionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity rather than the fragment, so the support library
                // does not rewrite the request code and the activity receives exactly 1001.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), 1001);
            }
        });
        return view;
    }
}
