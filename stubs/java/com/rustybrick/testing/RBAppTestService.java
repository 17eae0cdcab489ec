// Plain stand-in for the maker's test-automation service; it is never running in this build.
package com.rustybrick.testing;

import android.app.Activity;

public class RBAppTestService {
    private static RBAppTestService instance;

    public static RBAppTestService getInstance() {
        return instance;
    }

    public static void unregister(Activity activity) {
    }
}
