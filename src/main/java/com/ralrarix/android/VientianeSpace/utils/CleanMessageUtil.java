/*
 * Measures and empties the internal and external cache folders; the size is summed recursively
 * over both folders and formatted in binary units.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** Size and clearing of the app's internal and external cache folders. */
public class CleanMessageUtil {

    /** "暂无缓存" when nothing is cached, otherwise e.g. "512B", "1.5KB", "12.34MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return size == 0 ? "暂无缓存" : format(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // listFiles gives null for a plain file (or an unreadable folder), which then counts by
        // its own length.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before they are deleted, since File.delete fails on a non-empty
            // folder; the two cache folders themselves are kept.
            deleteContents(child);
            child.delete();
        }
    }

    private static String format(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        BigDecimal value = new BigDecimal(size);
        int unit = 0;
        BigDecimal k = new BigDecimal(1024);
        // Divides by 1024 at two decimals, rounding half up, until the value is under 1024 or the
        // unit is TB: 1536 becomes 1.50, then "1.5KB" once trailing zeros are stripped;
        // toPlainString prints 100.00 as "100" rather than 1E+2.
        while (value.compareTo(k) >= 0 && unit < units.length - 1) {
            value = value.divide(k, 2, BigDecimal.ROUND_HALF_UP);
            unit++;
        }
        return value.stripTrailingZeros().toPlainString() + units[unit];
    }
}
