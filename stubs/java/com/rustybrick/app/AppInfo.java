// Stand-in for the maker's unpublished library: the app and OS names sent with each request.
package com.rustybrick.app;

public class AppInfo {
    public static String appVersion = "1.0";
    public static String osName = "Android";
}
