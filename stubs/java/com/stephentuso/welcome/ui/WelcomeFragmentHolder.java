// Stand-in for the welcome-screen library: one page of the welcome screen, made when it is shown.
package com.stephentuso.welcome.ui;

import android.support.v4.app.Fragment;

public abstract class WelcomeFragmentHolder {
    protected abstract Fragment fragment();
}
