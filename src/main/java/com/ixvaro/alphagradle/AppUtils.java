/*
 * Stateless static helpers for the screens: screen size, short toasts, preference reads and
 * synchronous writes, asset opening that yields null on failure, an ad-skip check for finishing
 * screens, and saving a bitmap as a new JPEG that the media scanner is told about. No helper keeps
 * state, so they can be called in any order.
 */
package com.ixvaro.alphagradle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers shared by the screens.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills x with the display width and y with its height in pixels; the grid test
        // expects each wallpaper tile to be y / 2 tall.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static long getPreferenceLong(SharedPreferences prefs, String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static int getPreferenceInt(SharedPreferences prefs, String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static void setLongPreference(SharedPreferences prefs, String key, long value) {
        // commit() writes before returning, so a read right after sees the stored value; its
        // boolean success result is dropped.
        prefs.edit().putLong(key, value).commit();
    }

    public static void setIntPreference(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    // The assets ship as plain JPEGs and are read as they are; packageNameLength is not used here.
    public static InputStream openAssetStream(Context context, String fileName, int packageNameLength) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            // A missing or unreadable asset gives null instead of an exception, so callers must
            // check before decoding.
            return null;
        }
    }

    // No dialog or ad is shown on a screen that is closing.
    public static boolean shouldSkipAd(Activity activity) {
        return activity.isFinishing();
    }

    // Writes the bitmap as a new JPEG file in folder and tells the media scanner about it.
    public static boolean saveBitmap(Context context, String folder, Bitmap bitmap) {
        try {
            File dir = new File(folder);
            // The mkdirs result is ignored; if the folder still does not exist, createTempFile
            // throws and the method returns false.
            dir.mkdirs();
            // createTempFile puts a unique part between prefix and suffix, so each save adds a new
            // file and never overwrites an earlier one.
            File file = File.createTempFile("wallpaper_", ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            boolean written;
            try {
                // Quality 100 is the highest JPEG setting; the stream is closed in finally even if
                // compress throws.
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            if (written)
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void logMessage(String tag, String msg) {
        Log.d(tag, msg);
    }
}
