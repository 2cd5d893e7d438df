/*
 * Collects a shape type and optional fill, stroke and ripple colors through chained setters, which
 * only record values. build() then makes a rounded GradientDrawable from them and installs it as
 * the view's background. When a ripple color is set, the shape is first wrapped in a
 * RippleDrawable. A part whose setter was never called is left out of the drawable.
 */
package team.sls.customviews.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class ShapeBuilder {
    public enum ShapeType {RECTANGLE, OVAL}
    private View view;
    private ShapeType shape = ShapeType.RECTANGLE;
    /**
     * Null means the part is not set. The boxed Integer keeps that apart from any ARGB value,
     * including 0.
     */
    private Integer rippleColor = null;
    private Integer fillColor = null;
    private Integer strokeColor = null;

    public ShapeBuilder(View view) {
        this.view = view;
    }
    public ShapeBuilder setShape(ShapeType shape){
        this.shape = shape;
        return this;
    }
    public ShapeBuilder setFillColor(@ColorInt int color){
        this.fillColor = color;
        return this;
    }
    /**
     * The Res setters resolve the color through the view's context at once, so they need a
     * non-null view. build(), by contrast, simply returns when the view is null.
     */
    public ShapeBuilder setFillColorRes(@ColorRes int color){
        this.fillColor = ContextCompat.getColor(view.getContext(), color);
        return this;
    }
    public ShapeBuilder setStrokeColor(@ColorInt int color){
        this.strokeColor = color;
        return this;
    }
    public ShapeBuilder setStrokeColorRes(@ColorRes int color){
        this.strokeColor = ContextCompat.getColor(view.getContext(), color);
        return this;
    }
    public ShapeBuilder setRippleColor(@ColorInt int color){
        this.rippleColor = color;
        return this;
    }
    public ShapeBuilder setRippleColorRes(@ColorRes int color){
        this.rippleColor = ContextCompat.getColor(view.getContext(), color);
        return this;
    }
    public void build(){
        if (view == null) return;
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(this.shape == ShapeType.OVAL ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (fillColor != null) shapeDrawable.setColor(fillColor);
        // Stroke width is fixed at 2 dp and the corner radius at 16 dp, both converted to pixels
        // for the view's screen density.
        if (strokeColor != null) shapeDrawable.setStroke((int) DensityUtils.dpToPx(view.getContext(), 2), strokeColor);
        shapeDrawable.setCornerRadius(DensityUtils.dpToPx(view.getContext(), 16));
        if (rippleColor != null){
            // The mask only sets the bounds of the ripple, so its color matters only as opaque
            // coverage. It repeats the shape and corner radius so the ripple stays inside the
            // visible shape.
            GradientDrawable shapeMask = new GradientDrawable();
            shapeMask.setShape(this.shape == ShapeType.OVAL ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shapeMask.setColor(Color.BLACK);
            shapeMask.setCornerRadius(DensityUtils.dpToPx(view.getContext(), 16));
            ColorStateList rippleColor = ColorStateList.valueOf(this.rippleColor);
            // The shape drawable becomes the ripple's content, so it is drawn beneath the ripple
            // effect.
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, shapeDrawable, shapeMask);
            view.setBackground(rippleDrawable);
        } else {
            view.setBackground(shapeDrawable);
        }
    }
}
