/*
 * Shows elapsed time, total time and a seek bar for the one item named by setMediaName. The
 * constructor adds a single callback to PlaybackServiceManager. Start and progress events store
 * formatted times and a percent in MediaPlayerManager for whichever item reports them, but the
 * view redraws only when that item matches mediaName. setProgress reads back from
 * MediaPlayerManager, so what ends up on screen is the stored record, not the callback's own
 * values.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.lib.IAudioPlayer;
import com.qualatia.tips.R;
import com.qualatia.tips.manager.MediaPlayerManager;
import com.qualatia.tips.manager.PlaybackServiceManager;
import com.qualatia.tips.util.TimeUtil;

public class PlayerProgressView extends RelativeLayout {
    private IAudioPlayer player;
    private SeekBar seekBar;
    private TextView leftTimeText, rightTimeText;
    private MediaPlayerManager progressFormatter = MediaPlayerManager.getInstance();
    private String mediaName;

    public PlayerProgressView(Context context) {
        this(context, null);
    }

    public PlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = PlaybackServiceManager.getInstance().getPlayer();
        PlaybackServiceManager.getInstance().addCallback(new PlaybackServiceManager.ServiceCallback() {
            @Override
            public void onStart(String recordId) throws RemoteException {
                // Duration and position are read from the player when the event arrives and
                // formatted by TimeUtil before they are stored.
                int totalTime = player.getDuration();
                int position = player.getPosition();
                String totalValue = TimeUtil.formatTime(totalTime);
                String positionValue = TimeUtil.formatTime(position);
                // A start always stores a percent of 0, even when the position read just above is
                // not zero.
                progressFormatter.saveProgress(recordId, positionValue, totalValue, 0);
                if(recordId != null && recordId.equals(mediaName)) {
                    rightTimeText.setText(totalValue);
                    leftTimeText.setText(positionValue);
                    setProgress(recordId);
                }
            }

            @Override
            public void onPause(String recordId) throws RemoteException {
                if(recordId != null && recordId.equals(mediaName)) {
                    // Pause stores the times now shown on screen together with the already stored
                    // percent, which is why it only runs for the matching item.
                    progressFormatter.saveProgress(recordId, leftTimeText.getText().toString(), rightTimeText.getText().toString(), progressFormatter.getProgress(recordId).getPercent());
                    setProgress(recordId);
                }
            }

            @Override
            public void onProgress(String recordId, int progress) throws RemoteException {
                int totalTime = player.getDuration();
                int position = player.getPosition();
                String totalValue = TimeUtil.formatTime(totalTime);
                String positionValue = TimeUtil.formatTime(position);
                // The progress value from the callback is stored as the seek bar percent.
                progressFormatter.saveProgress(recordId, positionValue, totalValue, progress);
                if(recordId != null && recordId.equals(mediaName)) {
                    rightTimeText.setText(totalValue);
                    leftTimeText.setText(positionValue);
                    setProgress(recordId);
                }
            }

            @Override
            public void onStop(String recordId) throws RemoteException {
                // Stop, resume and completion store nothing and only redraw the last stored
                // record.
                if(recordId != null && recordId.equals(mediaName)) {
                    setProgress(recordId);
                }
            }

            @Override
            public void onResume(String recordId) throws RemoteException {
                if(recordId != null && recordId.equals(mediaName)) {
                    setProgress(recordId);
                }
            }

            @Override
            public void onCompletion(String recordId) throws RemoteException {
                if(recordId != null && recordId.equals(mediaName)) {
                    setProgress(recordId);
                }
            }
        });
    }

    public void setMediaName(String recordId){
        // Redraws right away, so this must be called after onFinishInflate has found the text
        // views and seek bar.
        mediaName = recordId;
        setProgress(mediaName);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftTimeText = (TextView) findViewById(R.id.player_control_left_time_text);
        rightTimeText = (TextView) findViewById(R.id.player_control_right_time_text);
        seekBar = (SeekBar) findViewById(R.id.player_control_seek_bar);
    }

    /**
     * Fills both time labels and the seek bar from the record MediaPlayerManager holds for
     * recordId.
     */
    public void setProgress(String recordId) {
        MediaPlayerManager.MediaProgress progress = progressFormatter.getProgress(recordId);
        rightTimeText.setText(progress.getRightTime());
        leftTimeText.setText(progress.getLeftTime());
        seekBar.setProgress(progress.getPercent());
    }
}
