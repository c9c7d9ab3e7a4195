/*
 * Records up to 30 seconds of video while a button is held. After inflation it opens camera 0,
 * hands it to CameraPreview and sets the orientations. Pressing the button builds and starts a
 * MediaRecorder and a countdown label; releasing or cancelling stops it and passes the output file
 * to OnTakeVideoListener. The camera is shared: prepareRecorder unlocks it for the recorder and
 * releaseRecorder locks it back. switchCamera toggles between cameras 0 and 1 by reopening the
 * camera, and release frees the recorder and the camera.
 */
package com.qualatia.tips.gui.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.log.Logger;
import com.qualatia.tips.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakeVideoView extends RelativeLayout {

	private MediaRecorder mediaRecorder;

	private CameraPreview cameraPreview;

	private Camera camera;

	private View recordButton;

	private TextView progressText;

	private CountDownTimer countDownTimer;
	/**
	 * Rotation in degrees for recorded video, computed by updateCameraOrientation and applied in
	 * prepareRecorder.
	 */
	private int videoOrientation;

	/**
	 * Last file built by createOutputFile; it is reported to the listener when recording stops.
	 */
	private File outputFile;

	// 照相机ID
	private int cameraId = 0;

	private boolean recording = false;

	private OnTakeVideoListener takeVideoListener;

	public void setOnTakeVideoListener(OnTakeVideoListener takeVideoListener) {
		this.takeVideoListener = takeVideoListener;
	}

	public interface OnTakeVideoListener {
		void onVideoRecorded(File videoFile);
	}

	public TakeVideoView(Context context) {
		this(context, null);
	}

	public TakeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cameraPreview = (CameraPreview) findViewById(R.id.take_photo_texture);
		openCamera();
		progressText = (TextView) findViewById(R.id.take_photo_progress_text);
		recordButton = findViewById(R.id.take_photo_button);
		recordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Recording is tried first; if it failed, the catch in stopRecording releases
					// the recorder and resets the state.
					startRecording();
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

					if (!recording) {
						stopRecording();
						break;
					}

					final long startTime = System.currentTimeMillis();
					// Counts down from startTime + 30 s in 1 ms ticks, so millisUntilFinished
					// minus startTime is the time left. After 5 s have elapsed, the label shows
					// 25s.
					countDownTimer = new CountDownTimer(
							startTime + 30 * 1000, 1) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Stops the timer once recording has ended some other way, such as
							// through the recorder's max-duration callback.
							if (!recording) {
								stopRecording();
								countDownTimer.cancel();
							}
							progressText.setText(String.format("%ss",
									(millisUntilFinished - startTime) / 1000));
						}

						@Override
						public void onFinish() {
							Logger.getInstance().log("TakeVideoView", "onFinish");

						}
					}.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecording();
					break;
				}
				return true;
			}

		});

	}

	private void openCamera() {
		// cameraId picks camera 0 or 1; the preview must already have been found because it
		// receives the camera.
		camera = Camera.open(cameraId);
		cameraPreview.setCamera(camera);
		updateCameraOrientation();
	}

	private boolean prepareRecorder() {
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder
					.setOnInfoListener(new MediaRecorder.OnInfoListener() {
						@Override
						public void onInfo(MediaRecorder mediaRecorder, int i,
								int i2) {
							Logger.getInstance().log(
									"TakeVideoView",
									"mMediaRecorder onInfo: what=%s, extra=%s",
									i, i2);
							// Fires when the 30 s limit set below is reached and ends the
							// recording the same way a button release does.
							if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
								stopRecording();
								countDownTimer.cancel();
							}
						}
					});

			Camera.Parameters parameters = camera.getParameters();

			Camera.Size size = cameraPreview.pickPreviewSize(parameters
					.getSupportedPreviewSizes());
			// The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
			// back.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			// The audio and video sources come before setProfile, which also sets the output
			// format; the output file and video size come after it, and prepare comes last.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH));
			// 2 = video file
			mediaRecorder.setOutputFile(createOutputFile(2)
					.toString());
			mediaRecorder.setPreviewDisplay(cameraPreview.getHolder()
					.getSurface());
			mediaRecorder.setOrientationHint(videoOrientation);
			mediaRecorder.setMaxDuration(30 * 1000);

			// Overrides the profile's frame size with the size the preview also uses.
			mediaRecorder.setVideoSize(size.width, size.height);
			Logger.getInstance().log("TakeVideoView",
					"prepareVideoRecorder: size.width=%s,  size.height=%s",
					size.width, size.height);
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d("TakeVideoView",
					"IllegalStateException preparing MediaRecorder: "
							+ e.getMessage());
			releaseRecorder();
			return false;
		} catch (IOException e) {
			Log.d("TakeVideoView",
					"IOException preparing MediaRecorder: " + e.getMessage());
			releaseRecorder();
			return false;
		} catch (Exception e) {
			// Also covers a null result from createOutputFile, whose toString call above then
			// throws NullPointerException.
			releaseRecorder();
			return false;
		}
		return true;
	}

	// type: 1 = image, 2 = video
	private File createOutputFile(int type) {

		File filesDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera");
		// Creates the DCIM/Camera folder if needed and returns null when that fails.
		if (!filesDir.exists()) {
			if (!filesDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Names carry a timestamp to the second, such as VID_ followed by the date and time and
		// .mp4, so files made in the same second get the same name.
		if (type == 1) {
			outputFile = new File(filesDir.getPath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		} else if (type == 2) {
			outputFile = new File(filesDir.getPath() + File.separator + "VID_"
					+ timeStamp + ".mp4");
		} else {
			return null;
		}

		return outputFile;
	}

	private void releaseRecorder() {

		if (mediaRecorder != null) {
			// reset and release free the recorder, then lock gives camera control back to this
			// process.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private void restartCamera() {
		if (camera != null) {
			camera.stopPreview();
			cameraPreview.setCamera(null);
			camera.release();
			camera = null;
		}
		openCamera();
		// The surface already exists, so its create callback will not fire again; calling
		// surfaceCreated directly binds and starts the new camera.
		cameraPreview.surfaceCreated(cameraPreview.getHolder());
	}

	private void startRecording() {
		progressText.setVisibility(View.VISIBLE);
		if (prepareRecorder()) {

			try {
				mediaRecorder.start();
				recording = true;
			} catch (Exception e) {
				recording = false;
				releaseRecorder();
				e.printStackTrace();
			}
		} else {
			recording = false;
			releaseRecorder();
		}
	}

	private void stopRecording() {
		try {
			progressText.setVisibility(View.INVISIBLE);
			// stop throws if no recording is running; in that case the catch skips the listener,
			// releases the recorder and resets the state.
			mediaRecorder.stop(); // 停止记录

			releaseRecorder(); // 释放资源
			camera.lock();// take camera access back from MediaRecorder

			if (takeVideoListener != null) {
				takeVideoListener.onVideoRecorded(outputFile);
			}
			recording = false;
		} catch (Exception e) {
			recording = false;
			releaseRecorder();
			progressText.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
	}

	/**
	 * 摄像头旋转
	 */
	public void updateCameraOrientation() {
		try {
			int degrees = 0;
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			if (cameraId == 0) {
				android.hardware.Camera.getCameraInfo(0, info);
			} else {
				android.hardware.Camera.getCameraInfo(1, info);
			}
			int result;
			// Mounting angle of the selected camera's sensor.
			int rotation = info.orientation;// 获取初始的角度
			Camera.Parameters params = camera.getParameters();
			// getContext() must be an Activity; otherwise the cast throws and the catch below
			// skips every setting.
			switch (((Activity) getContext()).getWindowManager()
					.getDefaultDisplay().getRotation())// 判断当前界面方向
			{
			case Surface.ROTATION_0: {
				degrees = 0;
				break;
			}
			case Surface.ROTATION_90: {
				degrees = 90;
				break;
			}
			case Surface.ROTATION_180: {
				degrees = 180;
				break;
			}
			case Surface.ROTATION_270: {
				degrees = 270;
				break;
			}
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)// 前置摄像头需要额外处理一下
			{
				// Front camera: for example, orientation 270 with the display at 0 gives 270,
				// which becomes 90 after mirroring. A back camera with orientation 90 and the
				// display at 0 gives 90.
				result = (rotation + degrees) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else {
				result = (rotation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(result);// 设置录制图像的显示角度
			// 需要额外处理一下
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// For the same examples, the front camera gives (270 + 360 + 0) % 360 = 270 and
				// the back camera gives (90 + 360 - 0) % 360 = 90.
				videoOrientation = (rotation + 360 + degrees) % 360;
			} else {
				videoOrientation = (rotation + 360 - degrees) % 360;
			}
			// 设置录制好的视频方向
			{
				params.set("orientation", "portrait");
				// setRotation sets the rotation for still pictures taken with these parameters.
				params.setRotation(videoOrientation);
			}
			camera.setParameters(params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 摄像头切换
	 */
	public void switchCamera(Activity activity) {
		// Switching to camera 1 happens only when the device reports a front camera; switching
		// back to 0 is unconditional.
		if (cameraId == 1) {
			cameraId = 0;
			restartCamera();
		} else {
			if (hasFrontCamera(activity)) {
				cameraPreview.setCamera(null);
				cameraId = 1;
				restartCamera();
			}
		}

	}

	public boolean hasFrontCamera(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FRONT);
	}

	public void release() {

		// The recorder goes first because releaseRecorder locks the camera, so the camera must
		// still be open.
		releaseRecorder();
		releaseCamera();
	}
}
