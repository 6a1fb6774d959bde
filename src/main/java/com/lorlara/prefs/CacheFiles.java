/*
 * Helpers for sharing cached images: one builds a path under the app cache's images folder, the
 * other turns a file into a FileProvider URI.
 */
package com.lorlara.prefs;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class CacheFiles {

    /**
     * Path of a file in the cache's "images" folder, which is created if missing.
     */
    public static String getImageDirPath(Context context, String name) {
        File dir = new File(context.getCacheDir(), "images");
        // The result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /**
     * A content URI other apps can read, from the app's file provider.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match a provider declared as the package name plus .fileprovider, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
