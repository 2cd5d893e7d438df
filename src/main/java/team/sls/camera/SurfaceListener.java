/*
 * Starts the CameraView's camera when its preview texture becomes available and releases it when
 * the texture is destroyed; size changes and frame updates are ignored.
 */
package team.sls.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class SurfaceListener implements TextureView.SurfaceTextureListener
{
	final CameraView owner;
	
	SurfaceListener(CameraView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		this.owner.startCamera();
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Takes the same class lock as startCamera so the release cannot interleave with an open
		// still running.
		synchronized (CameraView.class)
		{
			this.owner.stopCamera();
		}
		// Returning true lets the texture view release the surface texture itself.
		return true;
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}
}
