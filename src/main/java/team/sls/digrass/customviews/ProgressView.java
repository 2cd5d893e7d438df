/*
 * Progress overlay with a message line set through setText. It takes every click, so the views
 * below it cannot be used while it is shown.
 */
package team.sls.digrass.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import team.sls.digrass.R;

public class ProgressView extends ConstraintLayout {
    private MaterialTextView progressText;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.progress_view, this);
        // Swallows clicks so they do not reach views underneath
        setOnClickListener(v -> { });
        progressText = findViewById(R.id.textProgress);
    }

    public void setText(String text) {
        // The text is passed straight to the inner message view.
        progressText.setText(text);
    }
}
