/*
 * Picks black or white text for a background colour using weighted red, green and blue luminance
 * with 128 as the threshold.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    /** White on a dark colour, black on a light one, by perceived luminance. */
    public static int getContrastColor(int color) {
        // Pure red (255,0,0) gives 76.2, below 128, so white; yellow (255,255,0) gives 225.9, so
        // black. Alpha is ignored.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128 ? Color.WHITE : Color.BLACK;
    }
}
