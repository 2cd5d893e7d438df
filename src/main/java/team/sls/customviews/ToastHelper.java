/*
 * Shows a short toast whose view is inflated from custom_toast, with the message in its textToast
 * view and that view's background tinted bgColor.
 */
package team.sls.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textview.MaterialTextView;

public class ToastHelper {

    public static void showToast(final Context context,
                                 final String message,
                                 final int bgColor) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;

        // With no inflater the method returns without showing anything.
        if (inflater != null) {
            layout = inflater.inflate(LayoutIds.custom_toast, null);

            MaterialTextView textView = layout.findViewById(ViewIds.textToast);
            // mutate() gives this view its own drawable state, so the tint does not recolour other
            // views that share the drawable; SRC_IN paints bgColor while keeping the background's
            // alpha, and so its shape.
            textView.getBackground()
                    .mutate()
                    .setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            textView.setText(message);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }
}
