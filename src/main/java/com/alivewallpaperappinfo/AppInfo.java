/*
 * Static, non-instantiable source of the developer store page and privacy policy addresses, and of
 * the Garden subfolder of public Pictures where saved images go.
 */
package com.alivewallpaperappinfo;

import android.os.Environment;

import java.io.File;

/**
 * The maker's addresses and the folder where saved images go.
 */
public final class AppInfo {
    private AppInfo() {
    }

    public static String getDeveloperPageUrl(String packageName) {
        // The package name is appended unencoded as the value of the already encoded utm_source
        // referrer parameter.
        return "https://play.google.com/store/apps/developer?id=YOUR_DEVELOPER_ID&referrer=utm_source%3D"
                + packageName;
    }

    public static String getPrivacyPolicyUrl() {
        return "https://example.com/privacy-policy.html";
    }

    public static String getSaveFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "Garden";
    }
}
