// Plain stand-in for the Crashlytics crash-report service, which is not part of this build.
package com.crashlytics.android;

public class Crashlytics {
}
