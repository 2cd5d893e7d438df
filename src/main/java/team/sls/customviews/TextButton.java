/*
 * A ThemedButton with a text label only. The constructor inflates its layout, points the inherited
 * background and label fields at it, and sets the starting colors. It then applies the label,
 * outline mode and colors from styled attributes; the defaults are a black background, white text
 * and the ripple color.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

public class TextButton extends ThemedButton {

    public TextButton(Context context) {
        this(context, null);
    }

    public TextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflate(context, LayoutIds.text_button, this);
        // These starting values hold only until the setters below replace them with values from
        // the attributes.
        backgroundColor = ContextCompat.getColor(getContext(), ColorIds.colorWhite);
        rippleColor = ContextCompat.getColor(getContext(), ColorIds.colorRipple);
        backgroundView = findViewById(ViewIds.viewBackground);
        labelView = findViewById(ViewIds.textView);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextButton);
        labelView.setText(typedArray.getString(R.styleable.TextButton_textButtonText));
        outlined = typedArray.getBoolean(R.styleable.TextButton_textButtonIsOutLined, false);
        setBackgroundColor(typedArray.getColor(R.styleable.TextButton_textButtonBackgroundColor, ContextCompat.getColor(getContext(), ColorIds.colorBlack)));
        setTextColor(typedArray.getColor(R.styleable.TextButton_textButtonTextColor, ContextCompat.getColor(getContext(), ColorIds.colorWhite)));
        setRippleColor(typedArray.getColor(R.styleable.TextButton_textButtonRippleColor, ContextCompat.getColor(getContext(), ColorIds.colorRipple)));
        typedArray.recycle();
    }

}
