/*
 * One row of the scenic download header: a name label, a DownloadButton and a progress label,
 * found by id in onFinishInflate. The getters expose these views directly so the header can drive
 * them, and they return null until inflation has finished.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;

/**
 * 景点媒体和地图下载页面的子条目的布局。包括名称，按钮和下载进度。
 */
public class MediaDownloadHeaderItem extends RelativeLayout {

    private TextView itemName;
    private DownloadButton downloadButton;
    private TextView progressText;

    public MediaDownloadHeaderItem(Context context) {
        super(context);
    }

    public MediaDownloadHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        itemName = (TextView) findViewById(R.id.adapter_media_download_text);
        downloadButton = (DownloadButton) findViewById(R.id.adapter_media_download_button);
        progressText = (TextView) findViewById(R.id.adapter_media_download_progress);
    }

    public void setItemName(String name) {
        itemName.setText(name);
    }

    public DownloadButton getDownloadButton() {
        return downloadButton;
    }

    public TextView getItemName() {
        return itemName;
    }

    public TextView getProgressText() {
        return progressText;
    }

    /**
     * Only the button changes mode; both labels are left as they are, and the delete switch below
     * works the same way.
     */
    public void setBatchDownloadState(boolean batchDownload) {
        downloadButton.setBatchDownloadState(batchDownload);
    }

    public void setBatchDeleteState(boolean batchDelete) {
        downloadButton.setBatchDeleteState(batchDelete);
    }
}
