/*
 * Shows a Camera preview on a SurfaceView drawn above the window. setCamera registers the view for
 * surface callbacks. Once the surface exists, surfaceCreated binds the camera, rotates the display
 * 90 degrees, picks auto focus when it is offered and a size from pickPreviewSize, and then starts
 * the preview. surfaceChanged restarts the preview on the same holder.
 */
package com.qualatia.tips.gui.widget.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {

	private SurfaceHolder holder;

	private Camera camera;

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZOrderOnTop(true);
		setZOrderMediaOverlay(true);
	}

	/**
	 * Must run before the surface is created for surfaceCreated to bind the camera; with a null
	 * camera, surfaceCreated does nothing.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (this.camera != null) {
			// Only IOException is caught here; other exceptions from the camera calls propagate to
			// the caller.
			try {
				this.camera.setPreviewDisplay(getHolder());

				this.camera.setDisplayOrientation(90);

				Camera.Parameters parameters = this.camera.getParameters();

				List<String> supportedFocusModes = parameters.getSupportedFocusModes();
				if (supportedFocusModes != null
						&& supportedFocusModes.contains("auto")) {
					parameters.setFocusMode("auto");
				}

				List<Camera.Size> supportedPreviewSizes = parameters
						.getSupportedPreviewSizes();
				Camera.Size size = pickPreviewSize(supportedPreviewSizes);
				parameters.setPreviewSize(size.width, size.height);

				this.camera.setParameters(parameters);
				this.camera.startPreview();
			} catch (IOException e) {

			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Uses the holder saved by setCamera, so setCamera must have run first.
		if (this.holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			this.camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		try {
			this.camera.setPreviewDisplay(this.holder);
			this.camera.startPreview();
		} catch (Exception e) {

		}

	}

	// first 4:3 size, otherwise the last supported one
	public Camera.Size pickPreviewSize(List<Camera.Size> previewSizes) {
		Camera.Size previewSize = null;
		for (Camera.Size size : previewSizes) {
			// Integer division accepts exact and near 4:3 sizes. For example, 640x480 gives 160
			// and 160 and is chosen, while 1280x720 gives 320 and 240 and is skipped.
			if (size.width / 4 == size.height / 3) {
				previewSize = size;
				break;
			}
		}

		if (previewSize == null) {
			// An empty list makes get(-1) throw IndexOutOfBoundsException.
			previewSize = previewSizes.get(previewSizes.size() - 1);
		}
		return previewSize;
	}

}
