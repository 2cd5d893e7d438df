/*
 * Animates a content view's height between 1dp and the natural height it measured at its first
 * layout, while rotating an indicator view. The constructor makes the content visible, waits for
 * one global layout to read its height, builds the expand and collapse animators from it, and then
 * hides the content. toggle flips expanded and starts one of the animators; until that layout has
 * happened both are null and toggle does nothing.
 */
package team.sls.digrass.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import team.sls.customviews.util.DensityUtils;

public class ExpandableController {
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * Package-private; reset to false each time the animators are built.
     */
    boolean expanded = false;
    private Context context;
    View contentView;

    public ExpandableController(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;

        // Lay the content out once to measure its full height, then hide it
        contentView.setVisibility(View.VISIBLE);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is read once, so content that grows later does not change the
                // expanded target.
                animateToHeight(contentView.getHeight());
                // Removed at once so only the first layout builds the animators.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentView.setVisibility(View.GONE);
            }
        });
    }

    private void animateToHeight(int height) {
        expanded = false;
        // Folds to 1dp rather than 0, converted to pixels for the current density.
        int foldedHeight = (int) DensityUtils.dpToPx(context, 1.0F);

        expandAnimator = ValueAnimator.ofInt(foldedHeight, height);
        expandAnimator.setDuration(300);
        expandAnimator.addUpdateListener(this::applyAnimatedHeight);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown when expanding starts, so the growth from 1dp is visible.
                contentView.setVisibility(View.VISIBLE);
            }
        });

        collapseAnimator = ValueAnimator.ofInt(height, foldedHeight);
        collapseAnimator.setDuration(300);
        collapseAnimator.addUpdateListener(this::applyAnimatedHeight);
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after collapsing ends, so the shrink can be seen.
                contentView.setVisibility(View.GONE);
            }
        });
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Writes the animated pixel height into the layout params each frame; after expanding, the
        // height stays a fixed pixel value.
        layoutParams.height = value;
        contentView.setLayoutParams(layoutParams);
    }

    public void toggle(final View v) {
        if (expandAnimator == null || collapseAnimator == null) return;

        expanded = !expanded;
        // Expanding turns the indicator by +180 degrees and collapsing by -180.
        int angle = 180;
        if (expanded) {
            expandAnimator.start();
        } else {
            collapseAnimator.start();
            angle = -180;
        }

        v.animate().rotationBy(angle).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // rotationBy is relative, so a toggle during a running turn can stop off 0 or 180;
                // the end callback snaps it to 180 when expanded and 0 when collapsed, reading
                // expanded when it ends.
                int angle = expanded ? 180 : 0;
                v.setRotation(angle);
            }
        }).start();
    }
}
