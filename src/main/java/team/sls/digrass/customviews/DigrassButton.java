/*
 * Custom button whose icon, text and alignment come from XML attributes and whose clicks are taken
 * by an inner background view, not by this layout. The enabled flag and the click listener are
 * stored separately, and setEnabled attaches the listener only while enabled, so both can be set
 * in either order.
 */
package team.sls.digrass.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.R;

public class DigrassButton extends ConstraintLayout {
    /**
     * True at start so a listener set before any setEnabled call is active at once.
     */
    private boolean enabledState = true;
    private OnClickListener clickListener;
    private View backgroundView;

    public DigrassButton(Context context) {
        this(context, null);
    }

    public DigrassButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigrassButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DigrassButton);
        Drawable drawable = typedArray.getDrawable(R.styleable.DigrassButton_digrassButtonIcon);
        String text = typedArray.getString(R.styleable.DigrassButton_digrassButtonText);
        boolean centerAligned = typedArray.getBoolean(R.styleable.DigrassButton_digrassButtonAlignCenter, false);
        // The icon, text and alignment are copied out before recycle, which the TypedArray needs
        // once reading is done.
        typedArray.recycle();

        // Either layout must contain viewBackground, textView and imageView, because both are
        // looked up by these ids right after.
        inflate(context, centerAligned ? R.layout.digrass_button_align_center : R.layout.digrass_button, this);

        backgroundView = findViewById(R.id.viewBackground);

        // The ripple and stroke colours are applied to the background view that receives the
        // clicks.
        ShapeBuilder shapeBuilder = new ShapeBuilder(backgroundView);
        shapeBuilder.setRippleColorRes(R.color.colorRipple);
        shapeBuilder.setStrokeColorRes(R.color.colorPrimary);
        shapeBuilder.build();

        MaterialTextView textView = findViewById(R.id.textView);
        textView.setText(text);

        AppCompatImageView imageView = findViewById(R.id.imageView);
        // Without an icon attribute the image the layout itself defines is kept.
        if (drawable != null) imageView.setImageDrawable(drawable);
    }

    // The enabled state only controls whether the background view forwards clicks.
    @Override
    public void setEnabled(boolean enabledState) {
        this.enabledState = enabledState;
        // Disabling detaches the listener; super.setEnabled is not called, so the View's own
        // enabled flag stays as it was.
        backgroundView.setOnClickListener(enabledState ? clickListener : null);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the background view and not to super; re-applying setEnabled
        // attaches it only when the current state allows.
        clickListener = listener;
        setEnabled(enabledState);
    }
}
