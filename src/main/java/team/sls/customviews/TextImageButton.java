/*
 * A button made of a background view, an icon and a title, styled through attributes or setters.
 * Every color or outline setter stores its value and calls applyColors, which rebuilds the
 * background shape and reapplies the icon tint and text color from all stored fields at once. The
 * String overloads parse a color and forward it to the int setters. Clicks are routed to the inner
 * button view.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.util.ColorUtils;
import team.sls.customviews.util.ShapeBuilder;

public class TextImageButton extends ConstraintLayout {
    private View buttonView;

    private AppCompatImageView iconView;

    private MaterialTextView titleView;

    private boolean outlined;

    /**
     * applyColors reads all four together; textColor and iconColor stay 0 until their setters run.
     */
    private int textColor, backgroundColor, rippleColor, iconColor;

    public TextImageButton(Context context) {
        this(context, null);
    }

    public TextImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflate(context, LayoutIds.text_image_button, this);
        backgroundColor = ContextCompat.getColor(getContext(), ColorIds.colorWhite);
        rippleColor = ContextCompat.getColor(getContext(), ColorIds.colorRipple);
        buttonView = findViewById(ViewIds.viewButton);
        titleView = findViewById(ViewIds.textView);
        iconView = findViewById(ViewIds.imageView);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextImageButton);
        titleView.setText(typedArray.getString(R.styleable.TextImageButton_textImageButtonText));
        outlined = typedArray.getBoolean(R.styleable.TextImageButton_textImageButtonIsOutLined, false);
        // Each setter here triggers applyColors, so the early calls draw with colors that have not
        // been read yet. Only the state after the last setter matters.
        setBackgroundColor(typedArray.getColor(R.styleable.TextImageButton_textImageButtonBackgroundColor, ContextCompat.getColor(getContext(), ColorIds.colorBlack)));
        setRippleColor(typedArray.getColor(R.styleable.TextImageButton_textImageButtonRippleColor, ContextCompat.getColor(getContext(), ColorIds.colorRipple)));
        setTextColor(typedArray.getColor(R.styleable.TextImageButton_textImageButtonTextColor, ContextCompat.getColor(getContext(), ColorIds.colorWhite)));
        // The icon is set before its tint, so that setIconColor tints this drawable.
        Drawable icon = typedArray.getDrawable(R.styleable.TextImageButton_textImageButtonIcon);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        setIconColor(typedArray.getColor(R.styleable.TextImageButton_textImageButtonIconColor, ContextCompat.getColor(context, ColorIds.colorWhite)));
        typedArray.recycle();
    }

    /**
     * When outlined, the shape gets a stroke in backgroundColor and no fill; otherwise
     * backgroundColor fills the shape. The ripple color applies in both cases.
     */
    private void applyColors() {
        ShapeBuilder shapeBuilder;

        if (outlined) {
            shapeBuilder = new ShapeBuilder(buttonView);
            shapeBuilder.setRippleColor(rippleColor);
            shapeBuilder.setStrokeColor(backgroundColor);
        } else {
            shapeBuilder = new ShapeBuilder(buttonView);
            shapeBuilder.setRippleColor(rippleColor);
            shapeBuilder.setFillColor(backgroundColor);
        }
        shapeBuilder.build();
        ColorUtils.tintImage(iconView, iconColor);
        titleView.setTextColor(textColor);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyColors();
    }

    public void setBackgroundColor(String backgroundColor) {
        setBackgroundColor(ColorUtils.parseColor(backgroundColor));
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        applyColors();
    }

    public void setIconColor(String iconColor) {
        setIconColor(ColorUtils.parseColor(iconColor));
    }

    /**
     * Replaces the icon without calling applyColors.
     */
    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIsOutlined(boolean isOutlined) {
        this.outlined = isOutlined;
        applyColors();
    }

    /**
     * Taps are sent to the inner button view, which carries the ripple, instead of to this layout.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        buttonView.setOnClickListener(l);
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
        applyColors();
    }

    public void setRippleColor(String rippleColor) {
        setRippleColor(ColorUtils.parseColor(rippleColor));
    }

    /**
     * Changes the text only; the color stays as last set by setTextColor.
     */
    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        applyColors();
    }

    public void setTextColor(String textColor) {
        setTextColor(ColorUtils.parseColor(textColor));
    }
}
