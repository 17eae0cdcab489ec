// Stand-in for Google's maps initialiser: the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
