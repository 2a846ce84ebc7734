package com.ixvitra.library.util;

import java.text.DecimalFormat;

public class FileUtils {

    /**
     * A byte count in the largest unit that keeps it at or above 1: 512B, 1.5KB, 20.0MB, 1.2GB.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
