/*
 * Shows a toast in the app's dark primary color.
 */
package team.sls.digrass;

import android.content.Context;

import androidx.core.content.ContextCompat;

import team.sls.customviews.ToastHelper;

public class ColorSnackbar {
    public static void showMessage(Context ctx, String text) {
        ToastHelper.showToast(ctx, text, ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
    }
}
