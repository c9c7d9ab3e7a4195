/*
 * Header of the download page for one scenic spot: a cover image and name above two rows, one for
 * the map and one for the audio, each driven by a DownloadButton. bind fills the view from a
 * ScenicMediaResult, hides rows whose source is missing and attaches a button listener to each
 * row. Map work goes through a MapDownloader whose ProgressListener updates the map row; audio
 * work goes through the shared DownloadManager with audioItem passed along. In batch mode,
 * setBatchDownloadState or setBatchDeleteState switches both buttons to selection, isAllSelected
 * reports whether selection is complete, and applyBatchAction runs the action and returns how many
 * rows it acted on. onFinishInflate must run before any of these.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.framework.lib.StorageUtil;
import com.qualatia.tips.R;
import com.qualatia.tips.manager.MapDownloader;
import com.qualatia.tips.manager.download.DownloadManager;
import com.qualatia.tips.manager.download.DownloadState;
import com.qualatia.tips.manager.download.DownloadTask;
import com.qualatia.tips.entity.ScenicMediaResult;

import org.xutils.ex.DbException;

/**
 * 景点媒体和地图下载页面的头布局。
 */
public class MediaDownloadHeader extends LinearLayout {

    private ImageView coverImage;
    private TextView nameText;
    /**
     * Holders built around the two inflated rows; in onFinishInflate their inherited name,
     * progress and button fields are pointed at each row's own views.
     */
    private MediaItemHolder mapItem, audioItem;
    private View divider;

    /**
     * The result last given to bind, null before that. The downloaded checks treat null as done,
     * but applyBatchAction reads it unguarded, so bind must have run first.
     */
    private ScenicMediaResult mediaResult;
    private DownloadManager downloadManager;
    private MapDownloader mapDownloader;

    // 批量下载的状态，真表示批量下载，否，表示批量删除
    private boolean batchDownload;

    /**
     * Receives every checkbox change from either row; may stay null.
     */
    private CheckBoxChangedListener checkBoxListener;

    public void setCheckBoxChangedListener(CheckBoxChangedListener listener) {
        checkBoxListener = listener;
    }

    public MediaDownloadHeader(Context context) {
        super(context);
    }

    public MediaDownloadHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverImage = (ImageView) findViewById(R.id.media_download_image);
        nameText = (TextView) findViewById(R.id.media_download_name);

        // Created with no task; its views come from the inflated row below rather than being built
        // here.
        mapItem = new MediaItemHolder(getContext(), null);
        mapItem.itemView = (MediaDownloadHeaderItem) findViewById(R.id.media_download_scenic_map);
        mapItem.itemName = mapItem.itemView.getItemName();
        mapItem.progressText = mapItem.itemView.getProgressText();
        mapItem.downloadButton = mapItem.itemView.getDownloadButton();

        audioItem = new MediaItemHolder(getContext(), null);
        audioItem.itemView = (MediaDownloadHeaderItem) findViewById(R.id.media_download_scenic_media);
        audioItem.itemName = audioItem.itemView.getItemName();
        audioItem.progressText = audioItem.itemView.getProgressText();
        audioItem.downloadButton = audioItem.itemView.getDownloadButton();
        // The map row gets a fixed resource name here; the audio row is named per result in bind.
        mapItem.setItemName(getResources().getString(R.string.scenic_map));

        divider = findViewById(R.id.media_download_line);

        // Audio tasks are looked up in this shared manager by their audio source.
        downloadManager = DownloadManager.getInstance();
        mapDownloader = new MapDownloader(getContext());
    }

    public void bind(ScenicMediaResult result) {
        // A null result is ignored, and the view keeps whatever it showed before.
        if (result != null) {
            mediaResult = result;
            // The measured sizes are zero if bind runs before the first layout pass.
            ImageLoader.getInstance().display(
                    coverImage,
                    result.getPic(),
                    coverImage.getMeasuredWidth(),
                    coverImage.getMeasuredHeight(),
                    false);

            nameText.setText(result.getScenic_name());

            // A missing audio source hides the audio row and the divider, though the map block
            // below may show the divider again.
            if (result.getAudio_src() == null) {
                audioItem.itemView.setVisibility(GONE);
                divider.setVisibility(GONE);
            } else {
                audioItem.setItemName(result.getScenic_name());
                audioItem.itemView.getDownloadButton().setOnButtonClickListener(
                        new AudioButtonListener(audioItem.itemView, result));

                audioItem.itemView.setVisibility(VISIBLE);

                DownloadTask task = downloadManager.getTask(result.getAudio_src());
                divider.setVisibility(VISIBLE);
                // Only a FINISHED task marks the row done here; any other task state leaves the
                // button as it was.
                if (task != null && task.getState() == DownloadState.FINISHED) {
                    setItemState(audioItem.itemView, 2,
                            getResources().getString(R.string.download_finish));
                }
            }

            // The map block runs last, so its divider choice wins. With audio missing but a map
            // present the divider ends up visible; with the map missing it is hidden even when
            // audio is shown.
            if (result.getMap_data() == null) {
                mapItem.itemView.setVisibility(GONE);
                divider.setVisibility(GONE);
            } else {
                mapItem.itemView.setVisibility(VISIBLE);

                // The map button is made non-pausable; MapButtonListener.onPause has no body.
                mapItem.itemView.getDownloadButton().setPausable(false);
                mapItem.itemView.getDownloadButton().setOnButtonClickListener(new MapButtonListener(result));

                divider.setVisibility(VISIBLE);
                if (mapDownloader.isDownloaded(result.getMap_data())) {
                    setItemState(mapItem.itemView, 2,
                            getResources().getString(R.string.download_finish));
                }
            }
        }
    }

    /**
     * Checks both buttons, including a row that bind has hidden.
     */
    public void setSelectAll(boolean select) {
        mapItem.itemView.getDownloadButton().setChecked(select);
        audioItem.itemView.getDownloadButton().setChecked(select);
    }

    /**
     * Sets the button state and the progress label in one call; the state value is passed straight
     * to DownloadButton.setState.
     */
    private void setItemState(MediaDownloadHeaderItem item, int state, String text) {
        item.getDownloadButton().setState(state);
        item.getProgressText().setText(text);
    }

    /**
     * A missing result or a missing map counts as downloaded, so an absent row never blocks
     * isAllDownloaded.
     */
    private boolean isMapDownloaded() {
        return mediaResult == null || mediaResult.getMap_data() == null ||
                mapDownloader.isDownloaded(mediaResult.getMap_data());
    }

    private boolean isAudioDownloaded() {
        // The task is looked up only when a result is bound; a missing audio source or a FINISHED
        // task counts as downloaded.
        DownloadTask task = mediaResult == null ? null : downloadManager.getTask(mediaResult.getAudio_src());
        return mediaResult == null || mediaResult.getAudio_src() == null
                || (task != null && task.getState() == DownloadState.FINISHED);
    }

    public void setBatchDownloadState(boolean isBatchDownload) {
        // Both checkboxes are cleared first, so a selection from an earlier mode does not carry
        // over.
        mapItem.itemView.getDownloadButton().getCheckBox().setChecked(false);
        audioItem.itemView.getDownloadButton().getCheckBox().setChecked(false);

        batchDownload = isBatchDownload;
        mapItem.itemView.setBatchDownloadState(isBatchDownload);
        audioItem.itemView.setBatchDownloadState(isBatchDownload);
    }

    public boolean isAllDownloaded() {
        return isMapDownloaded() && isAudioDownloaded();
    }

    /**
     * Absent rows count as downloaded here too: a result with no map and an unfinished audio task
     * makes isAllDownloaded false but this true.
     */
    public boolean isAnyDownloaded() {
        return isMapDownloaded() || isAudioDownloaded();
    }

    public void setBatchDeleteState(boolean isBatchDelete) {
        // Clears both checkboxes like the download switch, but does not touch batchDownload.
        mapItem.itemView.getDownloadButton().getCheckBox().setChecked(false);
        audioItem.itemView.getDownloadButton().getCheckBox().setChecked(false);

        mapItem.itemView.setBatchDeleteState(isBatchDelete);
        audioItem.itemView.setBatchDeleteState(isBatchDelete);
    }

    public boolean isAllSelected() {
        // 批量下载时，已下载的条目视为已选中；
        // 批量删除时，未下载的条目视为已选中。
        boolean mapDownloaded = isMapDownloaded();
        boolean audioDownloaded = isAudioDownloaded();
        boolean mapSelected = mapItem.itemView.getDownloadButton().isSelected();
        boolean audioSelected = audioItem.itemView.getDownloadButton().isSelected();
        // Example in download mode: a map already downloaded plus audio that is undownloaded and
        // unselected gives mapSelected true and audioSelected false, so the result is false.
        if (batchDownload) {
            if (mapDownloaded) {
                mapSelected = true;
            }
            if (audioDownloaded) {
                audioSelected = true;
            }
        } else {
            if (!mapDownloaded) {
                mapSelected = true;
            }
            if (!audioDownloaded) {
                audioSelected = true;
            }
        }
        return mapSelected && audioSelected;
    }

    /**
     * Acts on what is selected, not on what is downloaded, and returns the number of rows acted
     * on, from 0 to 2.
     */
    public int applyBatchAction() {
        int selectCounts = 0;
        boolean mapSelected = mapItem.itemView.getDownloadButton().isSelected();
        boolean audioSelected = audioItem.itemView.getDownloadButton().isSelected();
        if (batchDownload) {
            if (mapSelected) {
                // Starts the map download and marks the row as downloading at once; progress then
                // arrives through ProgressListener.
                mapDownloader.download(mediaResult.getMap_data(), mediaResult.getMap_version(), new ProgressListener());
                setItemState(mapItem.itemView, 1, getResources().getString(R.string.downloading));
                selectCounts++;
            }
            if (audioSelected) {
                // A DbException is only printed, and the audio item is then not counted.
                try {
                    // The folder is StorageUtil.getAppDir's result with media/, the result id and
                    // a slash appended, so id 12 gives that result followed by media/12/.
                    downloadManager.download(mediaResult.getAudio_src(),
                            mediaResult.getScenic_name(),
                            StorageUtil.getAppDir(getContext()) + "media/" + mediaResult.getId() + "/",
                            true,
                            true,
                            audioItem);
                    selectCounts++;
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mapSelected) {
                mapDownloader.delete(mediaResult.getMap_data());
                setItemState(mapItem.itemView, 0, getResources().getString(R.string.un_download));
                selectCounts++;
            }
            if (audioSelected) {
                // The holder's task is cleared and refreshed before the row is reset, the same
                // steps as AudioButtonListener.onDelete.
                downloadManager.delete(mediaResult.getAudio_src());
                audioItem.setDownloadTask(null);
                audioItem.refresh();
                setItemState(audioItem.itemView, 0, getResources().getString(R.string.un_download));
                selectCounts++;
            }
        }

        return selectCounts;
    }

    /**
     * 用于地图下载过程中监听下载进度
     */
    private class ProgressListener implements MapDownloader.MapDownloadCallback {

        @Override
        public void onProgress(int progress) {
            // Gives the downloading text, a colon, the number and a percent sign: progress 45
            // becomes the downloading text followed by :45%.
            String text = String.format("%s:%s%%",
                    MediaDownloadHeader.this.getResources().getString(R.string.downloading),
                    progress);
            setItemState(mapItem.itemView, 2, text);
        }

        @Override
        public void onComplete() {
            // Replaces the percentage with the finished text on the map row.
            setItemState(mapItem.itemView, 2,
                    getResources().getString(R.string.download_finish));
        }
    }

    private class MapButtonListener implements DownloadButton.DownloadButtonListener {

        /**
         * The result captured at bind time; bind attaches a new listener on each call, so each
         * listener keeps the result it was made with.
         */
        private ScenicMediaResult mediaResult;

        public MapButtonListener(ScenicMediaResult result) {
            mediaResult = result;
        }

        @Override
        public void onDownload() {
            mapDownloader.download(mediaResult.getMap_data(),
                    mediaResult.getMap_version(),
                    new ProgressListener());

            setItemState(mapItem.itemView, 1,
                    getResources().getString(R.string.downloading));
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDelete() {
            mapDownloader.delete(mediaResult.getMap_data());
            setItemState(mapItem.itemView, 0,
                    getResources().getString(R.string.un_download));
        }

        /**
         * Passes the row's checkbox change on to the header's listener, if one is set.
         */
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (checkBoxListener != null) {
                checkBoxListener.onCheckedChanged(isChecked);
            }
        }
    }

    private class AudioButtonListener implements DownloadButton.DownloadButtonListener {

        private ScenicMediaResult mediaResult;
        private MediaDownloadHeaderItem itemView;

        public AudioButtonListener(MediaDownloadHeaderItem itemView, ScenicMediaResult result) {
            this.itemView = itemView;
            mediaResult = result;
        }

        /**
         * Unlike the map path, the row state is not set here; a DbException is only printed.
         */
        @Override
        public void onDownload() {
            try {
                downloadManager.download(
                        mediaResult.getAudio_src(),
                        mediaResult.getScenic_name(),
                        StorageUtil.getAppDir(MediaDownloadHeader.this.getContext()) + "media/" + mediaResult.getId() + "/",
                        true,
                        true,
                        MediaDownloadHeader.this.audioItem);

            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            // After pausing, the holder is refreshed and the row is put back to state 0 with the
            // not-downloaded text.
            downloadManager.pause(mediaResult.getAudio_src());
            MediaDownloadHeader.this.audioItem.refresh();
            setItemState(MediaDownloadHeader.this.audioItem.itemView, 0,
                    getResources().getString(R.string.un_download));
        }

        @Override
        public void onDelete() {
            downloadManager.delete(mediaResult.getAudio_src());
            MediaDownloadHeader.this.audioItem.setDownloadTask(null);
            MediaDownloadHeader.this.audioItem.refresh();

            setItemState(MediaDownloadHeader.this.audioItem.itemView, 0,
                    getResources().getString(R.string.un_download));
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (checkBoxListener != null) {
                checkBoxListener.onCheckedChanged(isChecked);
            }
        }
    }

    /**
     * A DownloadItemView that adds the header row it stands for. bind, applyBatchAction and the
     * audio listener drive its inherited fields and task methods, and audioItem is also handed to
     * DownloadManager.download.
     */
    private class MediaItemHolder extends DownloadItemView {

        MediaDownloadHeaderItem itemView;

        public MediaItemHolder(Context context, DownloadTask task) {
            super(context, task);
        }
    }

    /**
     * 地图或媒体条目的复选框状态变化时回调。
     */
    public interface CheckBoxChangedListener {
        void onCheckedChanged(boolean isChecked);
    }
}
