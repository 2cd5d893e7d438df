/*
 * Supplies shared state and styling for button views built on a ConstraintLayout, whose subclasses
 * assign backgroundView, labelView and iconView. Every colour, outline and enabled setter stores
 * its value and then calls refreshAppearance, which rebuilds the background and recolours text and
 * icon from the stored fields. Clicks go through backgroundView rather than the layout itself, and
 * only while enabled. The String setter overloads parse through ColorUtils.parseColor and then
 * take the int path.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.util.ColorUtils;
import team.sls.customviews.util.DensityUtils;
import team.sls.customviews.util.ShapeBuilder;

public abstract class ThemedButton
        extends ConstraintLayout {

    /**
     * Used as the fill, or as the stroke when outlined; any colour field not yet set is 0 when
     * refreshAppearance reads it.
     */
    protected @ColorInt int backgroundColor;
    protected View backgroundView;
    protected String text;
    protected MaterialTextView labelView;
    protected @ColorInt int textColor;
    protected AppCompatImageView iconView;
    protected @ColorInt int iconColor;
    protected @ColorInt int rippleColor;
    protected boolean outlined;
    protected boolean enabled = true;
    /**
     * Kept so that setEnabled can attach or withhold it each time the enabled state changes.
     */
    protected OnClickListener clickListener;

    public ThemedButton(final Context context) {
        this(context, null);
    }

    public ThemedButton(final Context context,
                        @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedButton(final Context context,
                        @Nullable final AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each of these three helpers returns without effect while its target view is null.
     */
    private void setImageViewColor(int color) {
        if (iconView == null) {
            return;
        }

        ColorUtils.tintImage(iconView, color);
    }

    private void setTextViewColor(int color) {
        if (labelView == null) {
            return;
        }

        labelView.setTextColor(color);
    }

    private void setViewBackgroundDrawable(Drawable drawable) {
        if (backgroundView == null) {
            return;
        }

        backgroundView.setBackground(drawable);
    }

    /**
     * When enabled, builds the background through ShapeBuilder from backgroundColor as stroke or
     * fill, plus the ripple colour; when disabled, uses a plain rounded rectangle in the disabled
     * colour with no ripple. Text and icon are recoloured in the same pass, so it has to run after
     * any field change.
     */
    protected void refreshAppearance() {
        if (enabled) {
            ShapeBuilder shapeBuilder;
            if (outlined) {
                shapeBuilder = new ShapeBuilder(backgroundView);
                shapeBuilder.setRippleColor(rippleColor);
                shapeBuilder.setStrokeColor(backgroundColor);
            } else {
                shapeBuilder = new ShapeBuilder(backgroundView);
                shapeBuilder.setRippleColor(rippleColor);
                shapeBuilder.setFillColor(backgroundColor);
            }
            shapeBuilder.build();

            setTextViewColor(textColor);
            setImageViewColor(iconColor);
        } else {
            GradientDrawable disabledDrawable = new GradientDrawable();

            disabledDrawable.setShape(GradientDrawable.RECTANGLE);
            disabledDrawable.setColor(ContextCompat.getColor(getContext(), ColorIds.colorButtonDisabled));
            // The radius comes from 16 dp; the stroke below comes from 2 dp in the same disabled
            // colour and is cast to int, dropping any fraction.
            disabledDrawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 16.0f));

            if (outlined) {
                disabledDrawable.setStroke(
                        (int) DensityUtils.dpToPx(getContext(), 2.0f),
                        ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.colorButtonDisabled)));
            }

            setViewBackgroundDrawable(disabledDrawable);

            // The text uses the disabled text colour, while the icon uses the button's disabled
            // fill colour.
            setTextViewColor(ContextCompat.getColor(getContext(), ColorIds.colorTextDisabled));
            setImageViewColor(ContextCompat.getColor(getContext(), ColorIds.colorButtonDisabled));
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isEnabled() {
        // Reports the field set by setEnabled, not the enabled state kept by View.
        return enabled;
    }

    @Override
    public void setBackgroundColor(final @ColorInt int color) {
        backgroundColor = color;
        refreshAppearance();
    }

    public void setBackgroundColor(@NonNull final String colorHex) {
        setBackgroundColor(ColorUtils.parseColor(colorHex));
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (backgroundView != null) {
            // Passing null stops clicks while disabled; the listener stays in clickListener for
            // when the button is enabled again.
            backgroundView.setOnClickListener(enabled ? this.clickListener : null);
        }

        refreshAppearance();
    }

    public void setIconColor(final @ColorInt int color) {
        iconColor = color;
        refreshAppearance();
    }

    public void setIconColor(@NonNull final String colorHex) {
        setIconColor(ColorUtils.parseColor(colorHex));
    }

    public void setImageRes(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        clickListener = listener;
        // Running setEnabled again with the current flag attaches the new listener only if
        // enabled; otherwise it waits until setEnabled(true).
        setEnabled(enabled);
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
        refreshAppearance();
    }

    public void setRippleColor(final @ColorInt int color) {
        rippleColor = color;
        refreshAppearance();
    }

    public void setRippleColor(@NonNull final String colorHex) {
        setRippleColor(ColorUtils.parseColor(colorHex));
    }

    /**
     * The text is stored even without labelView, so getText returns it either way.
     */
    public void setText(final String text) {
        this.text = text;
        if (this.labelView != null) {
            this.labelView.setText(text);
        }
    }

    public void setTextColor(final @ColorInt int color) {
        textColor = color;
        refreshAppearance();
    }

    public void setTextColor(@NonNull final String colorHex) {
        setTextColor(ColorUtils.parseColor(colorHex));
    }
}
