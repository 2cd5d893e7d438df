/*
 * Shows a camera preview through the legacy Camera API and turns preview frames into cropped
 * bitmaps for a PhotoCallback. configure inflates the layout, wires the buttons and installs a
 * SurfaceListener, which calls startCamera once the texture exists; startCamera opens the camera
 * on a background thread and attaches previewCallback. Each frame is kept in latestFrame; in
 * CONTINUE mode every frame, and in ONE_SHOT mode the frame held when the shutter is tapped, goes
 * through emitFrame, which converts, rotates, mirrors, crops to the overlay window and may scale
 * it. startCamera, the surface-destroyed release and tap-to-focus all lock CameraView.class.
 */
package team.sls.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends RelativeLayout
{
	/**
	 * Holds a CameraInfo facing constant, which startCamera passes to Camera.open as the camera
	 * index.
	 */
	private int cameraId;
	private boolean flashOn;
	private Camera camera;
	private TextureView textureView;
	private PhotoCallback photoCallback;
	private AppCompatImageView flashButton;
	/**
	 * Most recent raw NV21 preview buffer, written by previewCallback and read by emitFrame; null
	 * until the first frame arrives.
	 */
	private byte[] latestFrame;
	private View takePhotoButton;
	private boolean landscape;
	private boolean fixedSize;
	private CaptureMode captureMode;
	private ResolutionMode resolution;
	private AppCompatActivity activity;
	private CropOverlayView overlay;
	
	/**
	 * Stores every frame, but only CONTINUE mode converts each one right away; ONE_SHOT waits for
	 * the shutter button.
	 */
	private Camera.PreviewCallback previewCallback = (byte[] data, Camera camera) ->
	{
		this.latestFrame = data;
		if (this.captureMode == CaptureMode.CONTINUE)
		{
			this.emitFrame();
		}
	};
	
	public CameraView(Context context)
	{
		this(context, null);
	}
	
	public CameraView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * The context is cast to AppCompatActivity, so any other context fails here; the overlay is
	 * created now so configure can set its desired size before adding it.
	 */
	public CameraView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		this.flashOn = false;
		this.activity = (AppCompatActivity) context;
		this.overlay = new CropOverlayView(this.activity);
	}
	
	/**
	 * Returns a new bitmap turned by the given degrees with filtering; the input bitmap is left as
	 * it is.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int rotation)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * NV21 bytes are turned into a Bitmap by compressing to JPEG at quality 90 and decoding that;
	 * width and height must match the preview size the buffer was captured at.
	 */
	private Bitmap yuvToBitmap(byte[] data, int width, int height)
	{
		YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, width, height), 90, os);
		byte[] bytes = os.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	private synchronized void setFlashState(boolean on)
	{
		this.flashOn = on;
		// The icon shows the action the button would take next, so flash on shows the flash-off
		// icon.
		this.flashButton.setImageResource(this.flashOn ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);
		// Flash takes effect only through a full parameter reapply, which also resets focus mode
		// and preview size.
		this.applyParameters();
	}
	
	private Bitmap mirrorBitmap(Bitmap bitmap)
	{
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Clearing the callback before stopPreview and release keeps frames from arriving for a
	 * released camera; setting the field to null makes the other camera methods skip their work.
	 */
	final void stopCamera()
	{
		if (this.camera != null)
		{
			this.clearPreviewCallback();
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}
	
	/**
	 * Sets continuous-video focus and torch or off only when the device lists them, then the
	 * preview size; any exception is swallowed so startCamera can still start the preview.
	 */
	private void applyParameters()
	{
		if (this.camera == null)
		{
			return;
		}
		try
		{
			Camera.Parameters params = this.camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			if (this.flashOn)
			{
				List<String> flashModes = params.getSupportedFlashModes();
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
				{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
			}
			else if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF))
			{
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			Camera.Size bestSize = this.getBestPreviewSize();
			if (bestSize == null)
			{
				// With no usable size, setParameters is never called, so focus and flash changes
				// above are not applied either.
				return;
			}
			params.setPreviewSize(bestSize.width, bestSize.height);
			this.camera.setParameters(params);
		}
		catch (Throwable ignored)
		{
		}
	}
	
	/**
	 * Runs off the UI thread because Camera.open can block; the order matters, as the preview
	 * texture and callback must be attached before startPreview. Any failure is shown as a toast
	 * on the UI thread.
	 */
	final void startCamera()
	{
		new Thread(() ->
		{
			synchronized (CameraView.class)
			{
				try
				{
					this.camera = Camera.open(this.cameraId);
					this.camera.setPreviewTexture(this.textureView.getSurfaceTexture());
					this.camera.setPreviewCallback(this.previewCallback);
					this.applyParameters();
					this.applyDisplayOrientation();
					this.adjustPreviewLayout();
					this.camera.startPreview();
				}
				catch (Throwable e)
				{
					this.activity.runOnUiThread(() -> Toast.makeText(this.activity, e.toString(), Toast.LENGTH_SHORT).show());
				}
			}
		}).start();
	}
	
	private synchronized void clearPreviewCallback()
	{
		if (this.camera != null)
		{
			this.camera.setPreviewCallback(null);
		}
	}
	
	/**
	 * STANDARD keeps only sizes within 640 by 480, and the result is null if none remain. The size
	 * whose aspect ratio is closest to the view's wins; the scan runs backwards, so among equals the
	 * last listed one wins. If none passes, the first size is returned.
	 */
	private Camera.Size getBestPreviewSize()
	{
		if (this.camera == null)
		{
			return null;
		}
		Camera.Parameters params = this.camera.getParameters();
		List<Camera.Size> supportedSizes = params.getSupportedPreviewSizes();
		List<Camera.Size> sizes = new ArrayList<>();
		for (Camera.Size size : supportedSizes)
		{
			if (this.resolution == ResolutionMode.STANDARD && (size.width > 640 || size.height > 480))
			{
				continue;
			}
			sizes.add(size);
		}
		if (sizes.isEmpty())
		{
			return null;
		}
		Camera.Size bestSize = sizes.get(0);
		// Both ratios are long side over short side, so orientation does not matter: a 1080 by
		// 1920 view gives 1.78 and a 640 by 480 size gives 1.33, a difference of 0.44.
		float viewRatio = Math.max(this.getWidth(), this.getHeight()) / (float) Math.min(this.getWidth(), this.getHeight());
		float bestDifference = Math.max(sizes.get(0).width, sizes.get(0).height) / (float) Math.min(sizes.get(0).width, sizes.get(0).height);
		for (int i = sizes.size() - 1; i >= 0; i--)
		{
			Camera.Size candidate = sizes.get(i);
			float ratio = Math.max(candidate.width, candidate.height) / (float) Math.min(candidate.width, candidate.height);
			float difference = Math.abs(viewRatio - ratio);
			if (difference < bestDifference)
			{
				bestSize = candidate;
				bestDifference = difference;
			}
		}
		return bestSize;
	}
	
	/**
	 * Decodes with the size from getBestPreviewSize, which is the size applyParameters set, so the
	 * buffer length fits. The crop rect is computed for the sensor size with its short side as
	 * width, matching the bitmap after the 90 or 270 degree turn: a 640 by 480 frame becomes 480
	 * by 640 before cropping.
	 */
	private void emitFrame()
	{
		if (this.latestFrame == null)
		{
			return;
		}
		boolean isFrontCamera = this.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.Size size = this.getBestPreviewSize();
		if (size == null)
		{
			return;
		}
		final int width = size.width;
		final int height = size.height;
		Bitmap orientedBitmap = this.yuvToBitmap(this.latestFrame, width, height);
		// Back camera frames are turned 90 degrees and front camera frames 270 to reach portrait.
		int degrees = isFrontCamera ? 270 : 90;
		orientedBitmap = this.rotateBitmap(orientedBitmap, degrees);
		if (isFrontCamera && !this.landscape)
		{
			orientedBitmap = this.mirrorBitmap(orientedBitmap);
		}
		RectF croppedRect = this.overlay.computeCropRect(width, height);
		Bitmap croppedBitmap = Bitmap.createBitmap(orientedBitmap, (int) croppedRect.left, (int) croppedRect.top, (int) (croppedRect.right - croppedRect.left), (int) (croppedRect.bottom - croppedRect.top));
		// In landscape the portrait crop is turned back the other way, 270 for the back camera and
		// 90 for the front.
		if (this.landscape)
		{
			croppedBitmap = this.rotateBitmap(croppedBitmap, isFrontCamera ? 90 : 270);
		}
		if (this.fixedSize)
		{
			int desiredWidth = this.overlay.getDesiredWidth();
			int desiredHeight = this.overlay.getDesiredHeight();
			float shortSide = Math.min(width, height);
			float longSide = Math.max(width, height);
			// Scales only when both desired sides are smaller than the preview's short and long
			// sides; in landscape the two are swapped because configure stored them swapped.
			if (desiredWidth < shortSide && desiredHeight < longSide)
			{
				if (this.landscape)
				{
					croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, desiredHeight, desiredWidth, false);
				}
				else
				{
					croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, desiredWidth, desiredHeight, false);
				}
			}
		}
		Bitmap finalBitmap = croppedBitmap;
		// The callback runs on the UI thread; returning true turns the flash off and stops further
		// frames, ending CONTINUE capture.
		this.activity.runOnUiThread(() ->
		{
			if (this.photoCallback != null)
			{
				boolean stop = this.photoCallback.onBitmap(finalBitmap);
				if (stop)
				{
					this.setFlashState(false);
					this.clearPreviewCallback();
				}
			}
		});
	}
	
	/**
	 * Scans every camera and switches to the back facing id only if one exists; otherwise cameraId
	 * keeps its previous value.
	 */
	private void useBackCamera()
	{
		this.flashButton.setVisibility(View.VISIBLE);
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); ++i)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
		}
	}
	
	private void applyDisplayOrientation()
	{
		if (this.camera == null)
		{
			return;
		}
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(this.cameraId, info);
		// Converts the display rotation constant to degrees so it can be combined with the sensor
		// mounting angle.
		int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation)
		{
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			// Front camera, sensor at 270 and display at 0: 270, then 360 minus 270 gives 90,
			// which also undoes the mirror.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		}
		else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
		{
			// Back camera, sensor at 90 and display at 90: (90 - 90 + 360) % 360 gives 0.
			result = (info.orientation - degrees + 360) % 360;
		}
		else
		{
			result = 0;
		}
		this.camera.setDisplayOrientation(result);
	}
	
	private void useFrontCamera()
	{
		this.flashButton.setVisibility(View.INVISIBLE);
		this.flashButton.setImageResource(R.drawable.ic_flash_on);
		this.flashOn = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); ++i)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
		}
	}
	
	/**
	 * Posts to the UI thread and then to the texture view's queue so its width is measured before
	 * use. Height is width times the preview ratio: a 1080 wide view with a 640 by 480 size
	 * becomes 1440 tall, and the overlay gets the same params object.
	 */
	private void adjustPreviewLayout()
	{
		this.activity.runOnUiThread(() ->
		{
			this.textureView.post(() ->
			{
				Camera.Size size = this.getBestPreviewSize();
				if (size == null)
				{
					return;
				}
				float ratio = Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
				ViewGroup.LayoutParams params = this.textureView.getLayoutParams();
				params.width = this.textureView.getWidth();
				params.height = (int) (this.textureView.getWidth() * ratio);
				this.textureView.setLayoutParams(params);
				this.overlay.setLayoutParams(params);
			});
		});
	}
	
	/**
	 * The camera is released before the facing flips; startCamera then reopens asynchronously with
	 * the new id.
	 */
	private synchronized void switchCamera()
	{
		this.stopCamera();
		if (this.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			this.useBackCamera();
		}
		else
		{
			this.useFrontCamera();
		}
		this.startCamera();
	}
	
	/**
	 * Must be called once before the texture surface becomes available, since it inflates the
	 * views this class uses and installs the listener that starts the camera.
	 */
	public void configure(CaptureMode captureMode, ResolutionMode resolution, int width, int height, boolean fixedSize, boolean useFrontCamera, boolean landscape, PhotoCallback callback)
	{
		this.captureMode = captureMode;
		this.resolution = resolution;
		this.fixedSize = fixedSize;
		this.landscape = landscape;
		this.photoCallback = callback;
		if (this.landscape)
		{
			// Landscape swaps the desired width and height so the overlay and cropping can always
			// work in portrait terms.
			this.overlay.setDesiredSize(height, width);
			RelativeLayout.inflate(this.getContext(), R.layout.camera_view_landscape, this);
		}
		else
		{
			this.overlay.setDesiredSize(width, height);
			RelativeLayout.inflate(this.getContext(), R.layout.camera_view, this);
		}
		this.textureView = this.findViewById(R.id.textureView);
		this.takePhotoButton = this.findViewById(R.id.imageTakePhoto);
		this.flashButton = this.findViewById(R.id.imageFlashlight);
		if (useFrontCamera)
		{
			this.useFrontCamera();
		}
		else
		{
			this.useBackCamera();
		}
		if (captureMode == CaptureMode.CONTINUE)
		{
			this.takePhotoButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			this.takePhotoButton.setVisibility(View.VISIBLE); // single shot
		}
		
		ViewGroup overlayContainer = this.findViewById(R.id.overlayContainer);
		overlayContainer.addView(this.overlay);
		final View switchCameraButton = this.findViewById(R.id.imageSwitchCamera);
		switchCameraButton.setOnClickListener(view -> this.switchCamera());
		// The assignment flips flashOn inside the argument, so setFlashState receives the new
		// value.
		this.flashButton.setOnClickListener(view -> this.setFlashState(this.flashOn = !this.flashOn));
		// Hides the preview and controls, turns the flash off and stops new frames before
		// emitting, so the frame sent is the one held at the tap.
		this.takePhotoButton.setOnClickListener(view ->
		{
			this.textureView.setVisibility(View.INVISIBLE);
			this.overlay.setVisibility(View.INVISIBLE);
			this.takePhotoButton.setVisibility(View.INVISIBLE);
			switchCameraButton.setVisibility(View.INVISIBLE);
			this.flashButton.setVisibility(View.INVISIBLE);
			this.setFlashState(false);
			this.clearPreviewCallback();
			
			this.emitFrame();
		});
		// Tap-to-focus takes the same class lock as camera opening so the camera is not released
		// while autoFocus is called; its result is ignored.
		this.textureView.setOnClickListener(view ->
		{
			synchronized (CameraView.class)
			{
				if(this.camera != null)
				{
					this.camera.autoFocus((success, camera) ->
					{
					});
				}
			}
		});
		this.textureView.setSurfaceTextureListener(new SurfaceListener(this));
	}
}
