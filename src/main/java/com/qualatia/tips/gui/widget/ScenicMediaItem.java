/*
 * List row for one audio item that shows its icon, spot name and a progress text, and exposes its
 * DownloadButton for the caller to drive.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.ScenicMediaResultAudios;

public class ScenicMediaItem extends RelativeLayout {

    private ImageView iconView;
    /**
     * Public, and also returned by getDownloadButton, so callers may reach it either way.
     */
    public DownloadButton downloadButton;
    public TextView nameView,progressTextView;

    public ScenicMediaItem(Context context) {
        super(context);
    }

    public ScenicMediaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.adapter_scenic_media_icon);
        nameView = (TextView) findViewById(R.id.adapter_scenic_media_name);
        progressTextView = (TextView) findViewById(R.id.adapter_scenic_media_progress_text);
        downloadButton = (DownloadButton) findViewById(R.id.adapter_scenic_media_button);
    }

    public void setItem(ScenicMediaResultAudios audios) {
        // Passes the icon's current measured size, which is 0 by 0 before the view has been laid
        // out.
        ImageLoader.getInstance().displayImage(iconView, audios.getPic(), iconView.getMeasuredWidth(), iconView.getMeasuredHeight(), false);
        nameView.setText(audios.getSpot_name());
    }

    /**
     * Shows whatever string the caller passes, such as a file size.
     */
    public void setProgressText(String fileSize){
        progressTextView.setText(fileSize);
    }

    public DownloadButton getDownloadButton(){
        return downloadButton;
    }
}
