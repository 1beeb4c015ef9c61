package com.galrolor.myview.towcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera (android.hardware.Camera) of the scan screen: opens it on the preview surface,
 * starts and stops the preview and hands single preview frames to a Handler.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * Sends the next preview frame (NV21 bytes, width in arg1, height in arg2) to the handler that
	 * asked for it, once.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, previewSize.width,
						previewSize.height, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	/**
	 * Creates the single CameraManager. The camera itself needs no context.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
	}

	/**
	 * Opens the camera on the surface and starts the preview.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			previewSize = camera.getParameters().getPreviewSize();
		}
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			previewHandler = null;
		}
	}

	/**
	 * Stops the preview; a frame asked for and not yet delivered is dropped.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame, delivered to handler as message what.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
