package com.lorsabex.hcmobile.util;

import java.util.Locale;

/**
 * Durations as text.
 */
public class TimeUtil {

    /**
     * The duration in milliseconds as text: format 1 "HH:mm:ss", format 2 "mm:ss" (minutes go past
     * 59), any other format the whole seconds.
     */
    public static String getTime(long ms, int format) {
        // Negative durations count as zero. Milliseconds are cut, so 1999 ms is one second.
        long seconds = Math.max(0, ms) / 1000;
        switch (format) {
            case 1:
                // 3,725,000 ms gives 01:02:05 here and 62:05 in format 2. Locale.ROOT keeps ASCII
                // digits.
                return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            case 2:
                return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
            default:
                return String.valueOf(seconds);
        }
    }
}
