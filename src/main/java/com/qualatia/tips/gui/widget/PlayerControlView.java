/*
 * Pairs a PlayButton and a PlayerProgressView found in the inflated layout, passes media setup on
 * to both, and switches the button image when the play state changes.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qualatia.tips.R;
import com.qualatia.tips.audio.AudioPlayer;

public class PlayerControlView extends RelativeLayout implements AudioPlayer.PlayerListener {
    private PlayButton playButton;
    private PlayerProgressView progressView;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = (PlayButton) findViewById(R.id.player_control_button);
        progressView = (PlayerProgressView) findViewById(R.id.player_control__progress_view);
    }

    /**
     * The AudioPlayer serves as the button's PlaybackListener, and mediaId is the name the
     * progress view matches against player callbacks.
     */
    public void setMedia(String mediaId, String url, String fallback, String title, AudioPlayer listener) {
        playButton.setMedia(mediaId, url, fallback, title, listener);
        progressView.setMediaName(mediaId);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, String recordId) {
        // recordId is ignored, so a state change for any item switches this button's image.
        playButton.setImageResource(isPlaying ? R.mipmap.player_button_pause:R.mipmap.player_button);

    }

    public void setPlayButtonImageResource(int resId){
        playButton.setImageResource(resId);
    }

    /**
     * Redraws the progress view from the stored record for mediaId; it does not change which item
     * the view follows.
     */
    public void setProgress(String mediaId){
        progressView.setProgress(mediaId);
    }

    public void showProgress(){
        progressView.setVisibility(VISIBLE);
    }

    public void hideProgress(){
        progressView.setVisibility(GONE);
    }
}
