/*
 * Measures and empties the app cache directory and, when there is one, the external cache
 * directory. getTotalCacheSize adds up the sizes of both trees recursively and turns the byte
 * count into short text. clearAllCache deletes everything under both roots but keeps the root
 * folders. A null or missing directory counts as zero bytes or nothing to delete, so a device
 * without external storage works the same way.
 */
package com.elvolix.dada.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache directories (internal, and external when there is one).
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * A plain file counts as its length. A directory adds the totals of its children, and a
     * directory whose listing comes back null adds 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Children are cleared depth first, so each subdirectory is already empty when its own delete
     * runs.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /**
     * Worked example: 512 gives "512.0B". 1536 divides once, giving value 1.5 and unit 0, so
     * "1.5KB". The loop stops at TB, so larger sizes stay in TB.
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + ".0B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
