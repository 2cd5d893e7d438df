/*
 * A LinearLayoutManager that sizes every child to an equal share of the RecyclerView along its
 * orientation and turns off scrolling in both directions. All three ways of creating child layout
 * params pass through applySpanSize, which divides the space inside the padding by the item count.
 */
package team.sls.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpanningLinearLayoutManager extends LinearLayoutManager {
    /**
     * Creates a LinearLayoutManager that splits the available space evenly between its items.
     *
     * @param context       Current context, will be used to access resources.
     * @param orientation   Layout orientation. Should be {@link LinearLayoutManager#HORIZONTAL} or {@link
     *                      LinearLayoutManager#VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpanningLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Only the dimension along the orientation is set. Example: horizontal, width 1080, no padding
     * and 7 items gives 1080 / 7 = 154.29, rounded to 154 per item. The size is fixed when the
     * params are generated, using the width and count at that moment.
     */
    private RecyclerView.LayoutParams applySpanSize(RecyclerView.LayoutParams layoutParams) {
        if (this.getOrientation() == HORIZONTAL) {
            layoutParams.width = (int) Math.round(getAvailableWidth() / (double) getItemCount());
        } else if (this.getOrientation() == VERTICAL) {
            layoutParams.height = (int) Math.round(getAvailableHeight() / (double) getItemCount());
        }
        return layoutParams;
    }

    /**
     * Auto-measure lets the RecyclerView measure itself from its children, for example when it
     * uses wrap_content.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        RecyclerView.LayoutParams params = super.generateLayoutParams(c, attrs);
        return applySpanSize(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        RecyclerView.LayoutParams params = super.generateLayoutParams(lp);
        return applySpanSize(params);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Disable horizontal scrolling
        return false;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }

    @Override
    public boolean canScrollVertically() {
        // Disable vertical scrolling
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
        return applySpanSize(params);
    }
}
