package team.sls.customviews.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Density-independent pixels to screen pixels, with the display metrics of the given context.
 * dpToPx and toPx are the same conversion under the two names the callers use.
 */
public class DensityUtils {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
