/*
 * Stand-in for the app store expansion-file downloader's helpers: the expansion file's name and
 * path in the app's OBB folder (<external storage>/Android/obb/<package>), its checks, and the
 * preferences that keep its lengths. Without an argument they work for
 * UnityPlayer.currentActivity.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public final class l {
    /**
     * Where the service keeps, in b(Context), the length of the file that it delivered.
     */
    public static final String DELIVERED_LENGTH = "DeliveredLength";

    public static String a(Context context, String fileName) {
        return new File(obbFolder(context), fileName).getPath();
    }

    /**
     * True when the file exists with that size; on a mismatch it is deleted if asked.
     */
    public static boolean a(Context context, String path, long size, boolean deleteOnMismatch) {
        File file = new File(path);
        if (file.exists() && file.length() == size) {
            return true;
        }
        if (deleteOnMismatch) {
            file.delete();
        }
        return false;
    }

    /**
     * True when the expansion file has the length that the service delivered.
     */
    public static boolean a(Context context) {
        return a(context, a(context, fileName(context)), b(context).getLong(DELIVERED_LENGTH, -1), false);
    }

    public static boolean b() {
        return a(UnityPlayer.currentActivity);
    }

    public static void b(long length) {
        expansionPreferences().edit().putLong("FileLength", length).commit();
    }

    public static SharedPreferences b(Context context) {
        return context.getSharedPreferences("DownloaderPreferences", Context.MODE_PRIVATE);
    }

    public static String c() {
        return fileName(UnityPlayer.currentActivity);
    }

    public static String d() {
        return a(UnityPlayer.currentActivity, c());
    }

    /**
     * The saved length, or -1 when none is saved.
     */
    public static long e() {
        return expansionPreferences().getLong("FileLength", -1);
    }

    public static void f() {
        obbFolder(UnityPlayer.currentActivity).mkdirs();
    }

    private static File obbFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    }

    private static SharedPreferences expansionPreferences() {
        return UnityPlayer.currentActivity.getSharedPreferences("ExpansionPreference", Context.MODE_PRIVATE);
    }

    // main.<versionCode>.<package>.obb
    private static String fileName(Context context) {
        try {
            String packageName = context.getPackageName();
            int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return "main." + versionCode + "." + packageName + ".obb";
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
