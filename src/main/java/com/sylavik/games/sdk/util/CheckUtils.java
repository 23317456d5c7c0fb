/*
 * Static helpers for the SDK screens and requests: resource lookup by name, toasts, detaching
 * overlay views, channel filtering, input checks, query building, retry delays, time formatting
 * and device facts. encodeParams builds the body that HttpClient.request sends, and buildQuery the
 * raw form; both follow the map's iteration order, so the caller's map type decides the order of
 * keys.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small checks and helpers shared by the SDK screens and requests.
 */
public class CheckUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Passwords and bind codes: 6 to 16 letters or digits.
     */
    private static final Pattern CODE = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /**
     * keyName has the form "R.type.name", e.g. "R.string.channel"; 0 when there is no such
     * resource in the app.
     */
    public static int getResourceId(Context context, String keyName) {
        // Split limit 3 keeps later dots in the name: "R.string.a.b" gives type string and name
        // a.b.
        String[] parts = keyName.split("\\.", 3);
        // Two parts, as in "string.channel", cannot name a resource.
        if (parts.length < 3) {
            return 0;
        }
        // The first part is never checked; getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context means the toast holds no reference to the calling activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a view added on top of an activity off its parent again.
     */
    public static void removeView(View view) {
        // Does nothing for null or for a view without a ViewGroup parent, so a second call is
        // harmless.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * True when name is in the server's list of closed channels.
     */
    public static boolean isChannelDisabled(String[] closed, String name) {
        // No list from the server means no channel is closed.
        if (closed == null) {
            return false;
        }
        for (String item : closed) {
            // Case is ignored, so "Google" matches "google"; null entries never match.
            if (name.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean notContains(String[] list, String name) {
        // Inverse of isChannelDisabled, hence true for a null list.
        return !isChannelDisabled(list, name);
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Passwords and bind codes share CODE: "ab!" fails on its character, "abc12" on length,
        // and "code4711" passes.
        return password != null && CODE.matcher(password).matches();
    }

    public static boolean isValidBindCode(String code) {
        return code != null && CODE.matcher(code).matches();
    }

    /**
     * "k1=v1&k2=v2" with the values as they are; the caller encodes what needs it.
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value becomes empty, so k with null gives "k=".
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Like buildQuery, with every value URL-encoded as UTF-8.
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Form encoding: a space becomes + and & becomes %26, so values cannot break the
                // query; keys are written as they are.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Wait before the next try of a purchase confirmation: longer as the tries left run out, 1 s
     * with 3 left, 2 s with 2, 3 s with 1.
     */
    public static long getRetryDelay(int retryCount) {
        // Only the lower side is clamped: 0 tries left gives 4 s, and 5 left gives the 1 s
        // minimum.
        return 1000L * Math.max(1, 4 - retryCount);
    }

    public static String formatTime(long millis) {
        // A new formatter each call, because SimpleDateFormat must not be shared between threads;
        // the device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static long toSeconds(long millis) {
        // Integer division truncates, so 1999 ms becomes 1 s.
        return millis / 1000;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
