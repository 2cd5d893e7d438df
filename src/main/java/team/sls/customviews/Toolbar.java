/*
 * Builds a toolbar view that inflates its own layout into itself, then styles its navigation and
 * additional icon buttons, title, subtitle, background and separator from SlsToolbar XML
 * attributes, falling back to defaults from ColorIds. After construction, public setters change
 * each part directly. Unlike ThemedButton it keeps no colour state, so an icon tint acts only on
 * the drawable present when the tint is set.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import team.sls.customviews.util.ColorUtils;
import team.sls.customviews.util.ShapeBuilder;

public class Toolbar extends ConstraintLayout {

    private ImageView navigationButton;
    private ImageView additionalButton;
    private TextView titleView;
    private TextView subTitleView;
    private View backgroundView;
    private View separatorView;

    public Toolbar(final Context context) {
        this(context, null);
    }

    public Toolbar(final Context context,
                   @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Toolbar(final Context context,
                   @Nullable final AttributeSet attrs,
                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls that follow can find them.
        inflate(context, LayoutIds.toolbar, this);

        navigationButton = findViewById(ViewIds.toolbarButtonNavigation);
        additionalButton = findViewById(ViewIds.toolbarButtonAdditional);
        titleView = findViewById(ViewIds.toolbarTitle);
        subTitleView = findViewById(ViewIds.toolbarSubTitle);
        backgroundView = findViewById(ViewIds.toolbarBackground);
        separatorView = findViewById(ViewIds.toolbarSeparator);

        // Values read from the TypedArray are valid only until recycle at the end of the
        // constructor, so every attribute is read before that call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlsToolbar);

        titleView.setText(typedArray.getString(R.styleable.SlsToolbar_toolbarTitleText));
        subTitleView.setText(typedArray.getString(R.styleable.SlsToolbar_toolbarSubTitleText));

        // Icons are set before tinting because tintIcon acts only on a drawable already present;
        // with no icon attribute, the layout's own drawable, if any, is kept and tinted.
        Drawable navigationIcon = typedArray.getDrawable(R.styleable.SlsToolbar_toolbarNavigationIconImage);
        if (navigationIcon != null) {
            navigationButton.setImageDrawable(navigationIcon);
        }

        Drawable additionalIcon = typedArray.getDrawable(R.styleable.SlsToolbar_toolbarAdditionalIconImage);
        if (additionalIcon != null) {
            additionalButton.setImageDrawable(additionalIcon);
        }

        // Ripple backgrounds are set before the tints. Icon colours default to colorBlack, and
        // ripples always use colorRipple because no attribute is read for them.
        int navigationIconColor = typedArray.getColor(R.styleable.SlsToolbar_toolbarNavigationIconColor, ContextCompat.getColor(context, ColorIds.colorBlack));
        setNavigationIconRippleColor(ContextCompat.getColor(getContext(), ColorIds.colorRipple));
        setNavigationIconColor(navigationIconColor);

        int additionalIconColor = typedArray.getColor(R.styleable.SlsToolbar_toolbarAdditionalIconColor, ContextCompat.getColor(context, ColorIds.colorBlack));
        setAdditionalIconRippleColor(ContextCompat.getColor(getContext(), ColorIds.colorRipple));
        setAdditionalIconColor(additionalIconColor);

        // By default the navigation icon and separator are shown and the additional icon and
        // subtitle are hidden; hidden parts use GONE, so they take no layout space.
        navigationButton.setVisibility(typedArray.getBoolean(R.styleable.SlsToolbar_toolbarNavigationIconVisible, true) ? View.VISIBLE : View.GONE);
        additionalButton.setVisibility(typedArray.getBoolean(R.styleable.SlsToolbar_toolbarAdditionalIconVisible, false) ? View.VISIBLE : View.GONE);
        subTitleView.setVisibility(typedArray.getBoolean(R.styleable.SlsToolbar_toolbarSubTitleVisible, false) ? View.VISIBLE : View.GONE);
        setToolbarSeparatorVisible(typedArray.getBoolean(R.styleable.SlsToolbar_toolbarSeparatorVisible, true));
        // The background colour, colorWhite by default, goes on backgroundView, not on the toolbar
        // itself.
        backgroundView.setBackgroundColor(typedArray.getColor(R.styleable.SlsToolbar_toolbarColor, ContextCompat.getColor(context, ColorIds.colorWhite)));

        // One colour, colorTextDark by default, serves both the title and the subtitle.
        int textColor = typedArray.getColor(R.styleable.SlsToolbar_toolbarTextColor, ContextCompat.getColor(context, ColorIds.colorTextDark));
        titleView.setTextColor(textColor);
        subTitleView.setTextColor(textColor);

        typedArray.recycle();
    }

    /**
     * mutate() keeps the SRC_IN tint from reaching other views that share the same drawable; an
     * ImageView with no drawable is left as it is.
     */
    private void tintIcon(ImageView imageView, int color) {
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Uses Color.parseColor directly, so any failure, such as "12345" or null, falls back to
     * colorBlack instead of throwing.
     */
    private void tintIcon(ImageView imageView, String colorHex) {
        int color;
        try {
            color = Color.parseColor(colorHex);
        } catch (Throwable t) {
            color = ContextCompat.getColor(getContext(), ColorIds.colorBlack);
        }
        tintIcon(imageView, color);
    }

    /**
     * Gives the icon an oval ripple background through ShapeBuilder; no fill or stroke is set
     * here.
     */
    private void applyRippleBackground(ImageView imageView, int rippleColor) {
        ShapeBuilder shapeBuilder = new ShapeBuilder(imageView);
        shapeBuilder.setShape(ShapeBuilder.ShapeType.OVAL);
        shapeBuilder.setRippleColor(rippleColor);
        shapeBuilder.build();
    }

    public void setAdditionalButtonClickListener(@Nullable final View.OnClickListener listener) {
        additionalButton.setOnClickListener(listener);
    }

    /**
     * A new image drops the earlier tint, since the colour filter was set on the old drawable;
     * call setAdditionalIconColor again afterwards.
     */
    public void setAdditionalButtonImageBitmap(@Nullable final Bitmap imageBitmap) {
        additionalButton.setImageBitmap(imageBitmap);
    }

    public void setAdditionalButtonImageResource(int resId) {
        additionalButton.setImageResource(resId);
    }

    public void setAdditionalButtonVisible(boolean visible) {
        additionalButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAdditionalIconColor(@ColorInt final int color) {
        tintIcon(additionalButton, color);
    }

    public void setAdditionalIconColor(@NonNull final String colorHex) {
        tintIcon(additionalButton, colorHex);
    }

    public void setAdditionalIconRippleColor(@ColorInt final int rippleColor) {
        applyRippleBackground(additionalButton, rippleColor);
    }

    public void setColor(@ColorInt final int color) {
        backgroundView.setBackgroundColor(color);
    }

    public void setColor(@NonNull final String colorHex) {
        // This and setTextColor(String) rely on ColorUtils.parseColor rather than the fallback in
        // tintIcon, so bad input is handled however that method handles it.
        backgroundView.setBackgroundColor(ColorUtils.parseColor(colorHex));
    }

    public void setNavigationButtonClickListener(@Nullable final View.OnClickListener listener) {
        navigationButton.setOnClickListener(listener);
    }

    /**
     * As with the additional button, a new image here comes without tint until
     * setNavigationIconColor is called again.
     */
    public void setNavigationButtonImageBitmap(@Nullable final Bitmap imageBitmap) {
        navigationButton.setImageBitmap(imageBitmap);
    }

    public void setNavigationButtonImageResource(int resId) {
        navigationButton.setImageResource(resId);
    }

    public void setNavigationButtonVisible(boolean visible) {
        navigationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationIconColor(@ColorInt final int color) {
        tintIcon(navigationButton, color);
    }

    public void setNavigationIconColor(@NonNull final String colorHex) {
        tintIcon(navigationButton, colorHex);
    }

    public void setNavigationIconRippleColor(@ColorInt final int rippleColor) {
        applyRippleBackground(navigationButton, rippleColor);
    }

    public void setSubTitle(@Nullable final String value) {
        subTitleView.setText(value);
    }

    public void setSubTitleVisible(boolean visible) {
        subTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextColor(@ColorInt final int color) {
        titleView.setTextColor(color);
        subTitleView.setTextColor(color);
    }

    public void setTextColor(@NonNull final String colorHex) {
        titleView.setTextColor(ColorUtils.parseColor(colorHex));
        subTitleView.setTextColor(ColorUtils.parseColor(colorHex));
    }

    public void setTitle(@Nullable final String value) {
        titleView.setText(value);
    }

    public void setToolbarSeparatorVisible(boolean visible) {
        separatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
