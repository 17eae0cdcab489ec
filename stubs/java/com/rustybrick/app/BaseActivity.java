// Stand-in for the maker's unpublished library (com.rustybrick.app.BaseActivity): an AppCompat
// activity that shows each ContentFragment in a container with back navigation.
package com.rustybrick.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.rustybrick.net.Request;

public abstract class BaseActivity extends AppCompatActivity {
    private int mainContainerId;

    public abstract String getScreenName();

    public abstract void showError(Request.Response error);

    public void setMainContainerId(int id) {
        mainContainerId = id;
    }

    public void showFragment(int container, Fragment fragment, FragmentOptions options) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = findFragment(container);
        if (options != null && options.parentClass != null) {
            // A deep-linked screen gets its parent screen below it, so back leads there.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            current = findFragment(container);
            if (current == null || !current.getClass().getName().equals(options.parentClass)) {
                current = Fragment.instantiate(this, options.parentClass, options.parentArgs);
                fm.beginTransaction().replace(container, current).commitNowAllowingStateLoss();
            }
        }
        FragmentTransaction t = fm.beginTransaction().replace(container, fragment);
        if (container == mainContainerId && current != null)
            t.addToBackStack(null);
        t.commitAllowingStateLoss();
    }

    public void showFragment(int container, Class<? extends Fragment> clazz, Bundle args) {
        showFragment(container, Fragment.instantiate(this, clazz.getName(), args), null);
    }

    public Fragment findFragment(int container) {
        return getSupportFragmentManager().findFragmentById(container);
    }

    public ContentFragment getCurrentFragment() {
        Fragment f = findFragment(mainContainerId);
        return f instanceof ContentFragment ? (ContentFragment) f : null;
    }

    boolean isMainContainer(int id) {
        return id == mainContainerId;
    }

    @Override
    public void onBackPressed() {
        ContentFragment current = getCurrentFragment();
        if (current != null && current.consumesBack())
            current.onBackPressed();
        else
            navigateBack();
    }

    /** Leaves the current screen: the previous one on the back stack, else the activity. */
    void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }
}
