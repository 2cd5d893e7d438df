// Stands in for the phone's camera under Robolectric (tests only): a back camera (sensor turned 90 degrees) whose
// preview shows a given picture. It extends Robolectric's ShadowCamera, makes the TextureView of the app's
// team.sls.camera.CameraView available as a real device would (so CameraView opens the camera and sets its preview
// callback), and then delivers NV21 preview frames of the picture through that callback. The platform's NV21 -> JPEG
// encoder (YuvImage.compressToJpeg, native, absent under Robolectric) is stood in for by the nested Jpeg shadow.
// Use: @Config(shadows = {FrameSource.class, FrameSource.Jpeg.class}) and @GraphicsMode(NATIVE); then, with a
// CameraView on screen, FrameSource.show(activity, picture).
package stub.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import team.sls.camera.CameraView;

@Implements(Camera.class)
public class FrameSource extends ShadowCamera {
    /** The camera a CameraView last set a preview callback on. */
    private static volatile FrameSource latest;

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        if (callback != null) latest = this;
    }

    /**
     * Holds picture in front of the camera of the CameraView on screen: starts that camera if its view has no
     * surface yet, then delivers one preview frame (on the calling, main, thread, as CameraView expects).
     */
    public static void show(Activity activity, Bitmap picture) {
        CameraView cameraView = find(activity.getWindow().getDecorView(), CameraView.class);
        if (cameraView == null) throw new IllegalStateException("No CameraView on screen");
        TextureView texture = find(cameraView, TextureView.class);
        if (texture.getSurfaceTexture() == null) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
            latest = null;
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        }
        long end = System.currentTimeMillis() + 10000;
        while (latest == null || !latest.isPreviewing()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new IllegalStateException("The camera did not start: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Camera.Size size = latest.getParameters().getPreviewSize();
        latest.invokePreviewCallback(frame(picture, size.width, size.height));
    }

    /**
     * An NV21 frame of the sensor (w x h, turned 90 degrees from the upright scene) that shows picture upright,
     * scaled to fit the middle square of the scene, on white.
     */
    static byte[] frame(Bitmap picture, int w, int h) {
        int pw = picture.getWidth(), ph = picture.getHeight();
        int[] pixels = new int[pw * ph];
        picture.getPixels(pixels, 0, pw, 0, 0, pw, ph);
        int side = Math.min(w, h);
        float scale = Math.min(side / (float) pw, side / (float) ph);
        // the scene is h wide and w high; the picture's top-left corner in it
        float left = (h - pw * scale) / 2, top = (w - ph * scale) / 2;
        int[] argb = new int[w * h];
        for (int fy = 0; fy < h; fy++) {
            for (int fx = 0; fx < w; fx++) {
                // turning the frame 90 degrees clockwise puts sensor pixel (fx, fy) at scene pixel (h - 1 - fy, fx)
                int x = (int) ((h - 1 - fy - left) / scale), y = (int) ((fx - top) / scale);
                argb[fy * w + fx] = x >= 0 && y >= 0 && x < pw && y < ph ? pixels[y * pw + x] : 0xFFFFFFFF;
            }
        }
        return toNv21(argb, w, h);
    }

    /** BT.601 studio-swing NV21: a full Y plane, then V and U interleaved for each 2 x 2 block. */
    static byte[] toNv21(int[] argb, int w, int h) {
        byte[] out = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x], r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    out[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    /** Decodes NV21 back to ARGB (the inverse of toNv21). */
    static int[] toArgb(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = w * h + (y / 2) * 2 * ((w + 1) / 2) + (x / 2) * 2;
                int c = 298 * ((nv21[y * w + x] & 0xFF) - 16), v = (nv21[i] & 0xFF) - 128, u = (nv21[i + 1] & 0xFF) - 128;
                int r = clamp((c + 409 * v + 128) >> 8), g = clamp((c - 100 * u - 208 * v + 128) >> 8), b = clamp((c + 516 * u + 128) >> 8);
                argb[y * w + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return argb;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Stands in for the platform's native NV21 -> JPEG encoder of YuvImage (through Bitmap.compress). */
    @Implements(YuvImage.class)
    public static class Jpeg {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            int w = image.getWidth();
            Bitmap whole = Bitmap.createBitmap(toArgb(image.getYuvData(), w, image.getHeight()), w, image.getHeight(), Bitmap.Config.ARGB_8888);
            return Bitmap.createBitmap(whole, rect.left, rect.top, rect.width(), rect.height()).compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }
}
