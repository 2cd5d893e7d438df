/*
 * Parses color strings with a fallback value and tints the drawable shown in an ImageView.
 */
package team.sls.customviews.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

public class ColorUtils {
    public static @ColorInt
    int parseColor(String color){
        // Input that cannot be parsed yields opaque black.
        return parseColorOrDefault(color, Color.BLACK);
    }
    public static @ColorInt
    int parseColorOrDefault(String color, @ColorInt int defaultValue){
        // Any throw from Color.parseColor, for example on an unknown color name, returns
        // defaultValue instead.
        try {
            return Color.parseColor(color);
        } catch (Throwable e){
            return defaultValue;
        }
    }

    public static void tintImage(ImageView imageView, @ColorInt int tint){
        // With no drawable there is nothing to tint. mutate() gives this drawable its own state,
        // so the filter does not reach other views that share it. SRC_IN keeps the drawable's
        // shape and paints it in the tint.
        if (imageView.getDrawable() == null) return;
        imageView.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }
}
