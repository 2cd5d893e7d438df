/*
 * A ThemedButton that can swap its label for an indeterminate spinner. The constructor inflates
 * the layout, points the inherited view fields at it, then reads the text, outline mode and colors
 * from styled attributes. refreshAppearance extends the inherited styling by tinting the spinner
 * to match.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class ProgressButton extends ThemedButton {
    private ProgressBar progressBar;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflate(context, LayoutIds.progress_button, this);
        backgroundColor = ContextCompat.getColor(getContext(), ColorIds.colorWhite);
        rippleColor = ContextCompat.getColor(getContext(), ColorIds.colorRipple);
        backgroundView = findViewById(ViewIds.viewBackground);
        labelView = findViewById(ViewIds.textView);

        progressBar = findViewById(ViewIds.progressBar);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        // Kept in text so that setLoading(false) can restore the label after loading emptied it.
        text = typedArray.getString(R.styleable.ProgressButton_progressButtonText);
        labelView.setText(text);
        outlined = typedArray.getBoolean(R.styleable.ProgressButton_progressButtonIsOutLined, false);
        setBackgroundColor(typedArray.getColor(R.styleable.ProgressButton_progressButtonBackgroundColor, ContextCompat.getColor(getContext(), ColorIds.colorBlack)));
        setTextColor(typedArray.getColor(R.styleable.ProgressButton_progressButtonTextColor, ContextCompat.getColor(getContext(), ColorIds.colorWhite)));
        setRippleColor(typedArray.getColor(R.styleable.ProgressButton_progressButtonRippleColor, ContextCompat.getColor(getContext(), ColorIds.colorRipple)));
        typedArray.recycle();

    }

    /**
     * The label is emptied rather than hidden while the spinner shows, and the stored text comes
     * back when loading ends.
     */
    public void setLoading(Boolean loading) {
        if (loading) {
            labelView.setText("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            labelView.setText(text);
        }

    }

    @Override
    protected void refreshAppearance() {
        super.refreshAppearance();
        // Enabled outlined buttons use the background color, enabled filled buttons use the text
        // color, and disabled buttons use the disabled text color. MULTIPLY then blends that color
        // into the spinner drawable.
        int filterColor = enabled ? outlined ? backgroundColor : textColor : ContextCompat.getColor(getContext(), ColorIds.colorTextDisabled);
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        }

    }
}
