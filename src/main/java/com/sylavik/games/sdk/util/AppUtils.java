/*
 * Static lookups about the host app and the device: the AppsFlyer id from a string resource, app
 * name, version, locale, the SDK log folder, network state and status bar height. Missing items
 * yield an empty string, zero or false rather than an exception.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Facts about the app and the device.
 */
public class AppUtils {

    /**
     * The app's id with AppsFlyer, from the host setting afKey.
     */
    public static String getAppId(Context context) {
        // Looked up by name through CheckUtils.getResourceId, so a host app without afKey gets 0
        // and an empty id.
        int id = CheckUtils.getResourceId(context, "R.string.afKey");
        return id > 0 ? context.getString(id) : "";
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLocale(Context context) {
        // First locale of the current configuration, in Locale.toString form such as en_US.
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    /**
     * Folder of the SDK's crash log, made when missing.
     */
    public static File getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "ujoy_log");
        // The result of mkdirs is ignored; it is false both when the folder already exists and
        // when it cannot be made.
        dir.mkdirs();
        return dir;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Events are sent only while there is a network; meanwhile they stay in the local table.
     */
    public static boolean isReportingEnabled(Context context) {
        // A null context never reports.
        return context != null && isNetworkAvailable(context);
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the android package; 0 when the platform has no such dimen.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
