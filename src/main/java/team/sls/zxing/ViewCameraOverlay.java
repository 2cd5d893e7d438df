/*
 * Draws the scanning overlay on top of a camera preview: a filled mask with a square hole, a green
 * border around the hole and a red line across its middle. onSizeChanged works out the square and
 * the mask path and stores them in fields, and onDraw only reads those fields. Before the first
 * size change every coordinate is zero, so only an empty path and zero-size shapes are drawn.
 */
package team.sls.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlaid on camera preview 
 */
public class ViewCameraOverlay extends View {
    // 遮罩层的背景
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt on each size change as the whole view plus the frame in the opposite direction, so
     * that filling it leaves the frame clear.
     */
    private Path overlayPath = new Path();
    // 绘制预览框（framing rect）
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    // 预览框的布局参数
    private float left = 0;
    private float top = 0;
    private float right = 0;
    private float bottom = 0;
    /**
     * Vertical centre of the frame, where the red scan line is drawn.
     */
    private float midY = 0;
    
    public ViewCameraOverlay(Context context) {
        this(context, null);
    }
    
    public ViewCameraOverlay(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ViewCameraOverlay(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // 预览框,framePaint 是用来画预览框
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GREEN);
        framePaint.setStrokeWidth(3);
        // 遮罩背景
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(ColorIds.colorCameraBackground));
    }
    
    /**
     * 构建一个在容器正中间的，宽度为容器宽度3/5的区域，区域宽高比1:1
     */
    public RectF createFrameRect(float w, float h) {
        // For w=1000, h=1600 the side is 600, left 200 and top 500, giving RectF(200, 500, 800,
        // 1100).
        float frameSide = w / 5.0f * 3.0f;
        float left = (w - frameSide) / 2.0f;
        float top = (h - frameSide) / 2.0f;
        return new RectF(left, top, left + frameSide, top + frameSide);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 这里有个关键的点是：割出 framing rect 这个区域
        canvas.drawPath(overlayPath, backgroundPaint);
        
        // One paint draws both the line and the border, so its color is set before each use; the
        // green must be restored before the border is drawn.
        framePaint.setColor(Color.RED);
        // 画扫描线（就是中间那条红色细线）
        canvas.drawLine(left, midY, right, midY, framePaint);
        
        framePaint.setColor(Color.GREEN);
        // 预览框的绿色边框
        canvas.drawRect(left, top, right, bottom, framePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is sized from the shorter side: it is worked out with the shorter side as the
        // width, then turned back for a landscape view so that it stays centred.
        float viewWidth = w > h ? h : w;
        float viewHeight = w > h ? w : h;
        RectF frame = createFrameRect(viewWidth, viewHeight);
        // For w=1600, h=1000 the portrait frame (200, 500, 800, 1100) swaps to (500, 200, 1100,
        // 800), which is centred in 1600x1000.
        if (w > h) frame = new RectF(frame.top, frame.left, frame.bottom, frame.right);
        
        overlayPath.reset();
        // 先填满这个view
        overlayPath.addRect(0, 0, w, h, Path.Direction.CW);
        // 再割出来framing rect
        overlayPath.addRect(frame, Path.Direction.CCW);
        
        // 记录预览框的位置
        left = frame.left;
        top = frame.top;
        right = frame.right;
        bottom = frame.bottom;
        midY = (top + bottom) / 2.0f;
    }
}
