/*
 * Receives each emitted bitmap; returning true stops further frames.
 */
package team.sls.camera;

import android.graphics.Bitmap;

public interface PhotoCallback
{
	boolean onBitmap(Bitmap bitmap);
}
