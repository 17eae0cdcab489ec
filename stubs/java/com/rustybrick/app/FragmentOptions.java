// Stand-in for the maker's unpublished library: options for BaseActivity.showFragment.
package com.rustybrick.app;

import android.os.Bundle;

public class FragmentOptions {
    String parentClass;
    Bundle parentArgs;

    /** The screen that back leads to from the shown one. */
    public FragmentOptions setParent(String className, Bundle args) {
        parentClass = className;
        parentArgs = args;
        return this;
    }
}
