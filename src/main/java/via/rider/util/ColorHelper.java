/*
 * Scales a colour's alpha by one factor and its red, green and blue channels by another.
 */
package via.rider.util;

import android.graphics.Color;

public class ColorHelper {

    public static int adjustColor(float alphaFactor, float brightnessFactor, int color) {
        return Color.argb(scale(Color.alpha(color), alphaFactor),
                scale(Color.red(color), brightnessFactor),
                scale(Color.green(color), brightnessFactor),
                scale(Color.blue(color), brightnessFactor));
    }

    private static int scale(int channel, float factor) {
        // Each channel is rounded and clamped to 0..255, e.g. 200 * 1.5 = 300 becomes 255.
        return Math.max(0, Math.min(255, Math.round(channel * factor)));
    }
}
