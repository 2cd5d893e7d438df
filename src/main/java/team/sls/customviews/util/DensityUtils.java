package team.sls.customviews.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Density-independent pixels to screen pixels, with the display metrics of the given context.
 */
public class DensityUtils {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
