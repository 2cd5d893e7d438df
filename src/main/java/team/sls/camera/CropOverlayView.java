/*
 * Draws a shade over the camera preview with a clear window of the desired aspect ratio.
 * computeCropRect gives that window both to onSizeChanged for drawing and to CameraView for
 * cropping frames, so the saved image matches what the user framed.
 */
package team.sls.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class CropOverlayView extends View
{
	private Paint fillPaint;
	private Path shadePath;
	private int desiredWidth;
	private int desiredHeight;
	
	public CropOverlayView(Context context)
	{
		this(context, null);
	}
	
	public CropOverlayView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.shadePath = new Path();
		this.desiredHeight = this.desiredWidth = 0;
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(ContextCompat.getColor(context, R.color.colorCameraBackground));
	}
	
	/**
	 * Works in portrait terms, width being the short side. A wide or square target spans the full
	 * short side and is centred vertically; a tall target spans the full short side as its height.
	 * Example: desired 300 by 400 on 480 by 640 gives width 360, height 480, left 60, top 80.
	 */
	public RectF computeCropRect(float w, float h)
	{
		float shortSide = Math.min(w, h);
		float longSide = Math.max(w, h);
		float left, top;
		float rectWidth, rectHeight;
		if (this.desiredWidth >= this.desiredHeight)
		{
			float ratio = this.desiredHeight / (float) this.desiredWidth;
			left = 0;
			rectWidth = shortSide;
			rectHeight = rectWidth * ratio;
			top = (longSide - rectHeight) / 2;
		}
		else
		{
			float ratio = this.desiredWidth / (float) this.desiredHeight;
			rectWidth = shortSide * ratio;
			// The two ratios cancel, so rectHeight equals shortSide.
			ratio = this.desiredHeight / (float) this.desiredWidth;
			rectHeight = rectWidth * ratio;
			left = (shortSide - rectWidth) / 2;
			top = (longSide - rectHeight) / 2;
		}
		return new RectF(left, top, left + rectWidth, top + rectHeight);
	}
	
	public void setDesiredSize(int width, int height)
	{
		this.desiredWidth = width;
		this.desiredHeight = height;
	}
	
	public int getDesiredHeight()
	{
		return desiredHeight;
	}
	
	public int getDesiredWidth()
	{
		return desiredWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawPath(this.shadePath, this.fillPaint);
	}
	
	/**
	 * The outer rectangle is added clockwise and the window counter-clockwise, so under the
	 * default non-zero fill rule the window is left unpainted; the path is rebuilt on every size
	 * change.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		float w = Math.min(width, height);
		float h = Math.max(width, height);
		this.shadePath.reset();
		this.shadePath.addRect(0, 0, w, h, Path.Direction.CW);
		RectF rect = this.computeCropRect(w, h);
		this.shadePath.addRect(rect, Path.Direction.CCW);
	}
}
