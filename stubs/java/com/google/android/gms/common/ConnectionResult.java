// Stand-in for Google Play services (its AARs need the Play services app, which no host here has).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
