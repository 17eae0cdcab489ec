// Replacement for the maker's unpublished library: a plain message dialog.
package com.rustybrick.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {
    public static void showMessage(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }
}
