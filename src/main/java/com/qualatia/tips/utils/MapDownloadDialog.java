/*
 * Shows a download progress dialog as soon as it is constructed and acts as a ResultCallBack. Each
 * event is mirrored into the dialog's views and then passed on to an optional listener. Size
 * events set the bar's maximum and the total label, progress events fill the bar, and step events
 * change the caption. The path event closes the dialog.
 */
package com.qualatia.tips.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualalia.mapsdk.ResultCallBack;

public class MapDownloadDialog implements ResultCallBack {

	private Dialog mDialog;
	private Context mContext;
	private ProgressBar downloadProgress;
	private TextView downloadItem, downloadSize, downloadOver;
	private ResultCallBack mCallback;

	public MapDownloadDialog(Context context) {
		this.mContext = context;
		showDialog();
	}
	
	public MapDownloadDialog(Context context, ResultCallBack callBack) {
		this.mContext = context;
		this.mCallback = callBack;
		showDialog();
	}
	
	private void showDialog() {
		View view = View.inflate(mContext, R.layout.include_jmap_popup, null);
		downloadItem = (TextView) view.findViewById(R.id.include_jmap_text);

		downloadProgress = (ProgressBar) view
				.findViewById(R.id.include_jmap_progressBar);
		downloadProgress.setProgress(0);

		downloadSize = (TextView) view.findViewById(R.id.include_jmap_size);

		downloadOver = (TextView) view.findViewById(R.id.include_jmap_progress);

		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.show();
	}

	public void setDownloadListener(ResultCallBack callBack) {
		this.mCallback = callBack;
	}

	@Override
	public void onPath(String path) {
		// Dismissed before the listener runs, so the dialog closes even if the listener throws.
		mDialog.dismiss();
		if (mCallback != null) {
			mCallback.onPath(path);
		}
	}

	@Override
	public void onSize(long size) {
		downloadSize.setText("/" + Utils.bytes2kb(size));
		// The long is cast to int, so sizes above Integer.MAX_VALUE wrap; onProgress uses the same
		// unit and cast, keeping progress and maximum comparable.
		downloadProgress.setMax((int) size);
		if (mCallback != null) {
			mCallback.onSize(size);
		}
	}

	@Override
	public void onProgress(long pro) {
		downloadOver.setText(Utils.bytes2kb(pro));
		downloadProgress.setProgress((int) pro);
		if (mCallback != null) {
			mCallback.onProgress(pro);
		}
	}

	@Override
	public void onStep(String step) {
		downloadItem.setText(step);
		if (mCallback != null) {
			mCallback.onStep(step);
		}
	}

}
