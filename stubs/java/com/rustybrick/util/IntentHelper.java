// Replacement for the maker's unpublished library: builds the intents for links, sharing, calls,
// email and directions, and shows a message when no app can take one.
package com.rustybrick.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class IntentHelper {
    public static void startActivity(Context context, Intent intent, String noAppMessage) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, noAppMessage, Toast.LENGTH_LONG).show();
        }
    }

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "No application found to open the link");
    }

    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(context, Intent.createChooser(intent, null), "No application found to share with");
    }

    public static void dial(Context context, String phone) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), "No application found to call");
    }

    public static void sendEmail(Context context, String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, to).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
        startActivity(context, intent, "No email application found");
    }

    public static void openDirections(Context context, String latitude, String longitude, String name, String mode) {
        String uri = "https://maps.google.com/maps?daddr=" + latitude + "," + longitude;
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), "No application found for directions");
    }
}
