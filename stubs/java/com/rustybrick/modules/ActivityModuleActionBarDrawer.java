// Replacement for the maker's unpublished library: the navigation drawer of an activity.
package com.rustybrick.modules;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

public class ActivityModuleActionBarDrawer {
    private final DrawerLayout drawerLayout;

    public ActivityModuleActionBarDrawer(AppCompatActivity activity, DrawerLayout drawerLayout, int shadowRes, String title) {
        this.drawerLayout = drawerLayout;
        drawerLayout.setDrawerShadow(shadowRes, GravityCompat.START);
        drawerLayout.setDrawerLockMode(isDrawerEnabled(GravityCompat.START)
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected boolean isDrawerEnabled(int gravity) {
        return true;
    }

    public void closeDrawer(int gravity) {
        drawerLayout.closeDrawer(gravity);
    }
}
