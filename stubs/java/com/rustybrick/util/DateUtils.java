// Replacement for the maker's unpublished library: the civil date format of the home screen.
package com.rustybrick.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    public static final DateFormat englishDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
}
