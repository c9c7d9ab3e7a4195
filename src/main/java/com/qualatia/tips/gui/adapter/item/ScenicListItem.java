/*
 * Shows one scenic row with photo, name, distance, an optional audio player control and optional
 * map and tips buttons. The owner fills it through bind, forwards play state through
 * setPlayButtonImageResource and setProgress, and attaches its own handlers to the map and tips
 * buttons.
 */
package com.qualatia.tips.gui.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.common.lib.util.DistanceUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.audio.AudioPlayer;
import com.qualatia.tips.gui.widget.PlayerControlView;

/**
 * 景点列表单行
 */
public class ScenicListItem extends RelativeLayout {
    private ImageView photoView;
    private TextView nameView;
    private TextView distanceView;
    private View tipsButton;
    private View mapButton;
    private PlayerControlView playerControl;

    public ScenicListItem(Context context) {
        this(context, null);
    }

    public ScenicListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        photoView = (ImageView) findViewById(R.id.scenic_list_image);
        nameView = (TextView) findViewById(R.id.scenic_list_text_name);
        distanceView = (TextView) findViewById(R.id.scenic_list_text_distance);
        playerControl = (PlayerControlView) findViewById(R.id.scenic_list_player_control);

        mapButton = findViewById(R.id.scenic_list_tag_map);
        tipsButton = findViewById(R.id.scenic_list_tag_tips);
    }

    /**
     * This and setProgress pass straight through to the player control.
     */
    public void setPlayButtonImageResource(int useDefaultImage) {
        playerControl.setPlayButtonImageResource(useDefaultImage);
    }

    public void setProgress(String progress) {
        playerControl.setProgress(progress);
    }

    /**
     * Sets every part of the row on each call so a recycled row keeps nothing from its last use;
     * the three booleans choose whether the audio control, map button and tips button are visible.
     */
    public void bind(String photo, String name, String audioMp3, String audioM3u8, double dist,
                     boolean audioBtnShow, boolean map, boolean tips, AudioPlayer audioPlayer) {
        nameView.setText(name);
        // The distance text is the localized distance label followed directly by the formatted
        // value, with nothing in between.
        String distance = DistanceUtils.format(dist);
        distanceView.setText(String.format("%s%s",
                getResources().getString(R.string.distance), distance));
        if (audioBtnShow) {
            playerControl.setVisibility(VISIBLE);
            // The media is only handed over when the control is shown; a hidden control keeps
            // whatever media it had.
            playerControl.setMedia(name, audioMp3, audioM3u8, photo, audioPlayer);
        } else {
            playerControl.setVisibility(GONE);
        }

        if (map) {
            mapButton.setVisibility(VISIBLE);
        } else {
            mapButton.setVisibility(GONE);
        }
        if (tips) {
            tipsButton.setVisibility(VISIBLE);
        } else {
            tipsButton.setVisibility(GONE);
        }
        // Uses the photo view's measured width and height as the target size, which are those of
        // its last measure pass, with default_destination as placeholder.
        ImageLoader.getInstance().loadImage(photoView, R.mipmap.default_destination, photo,
                photoView.getMeasuredWidth(), photoView.getMeasuredHeight(), false);
    }

    public void showPlayerControls() {
        playerControl.showControls();
    }

    public void hidePlayerControls() {
        playerControl.hideControls();
    }

    /**
     * These handlers are set on the buttons directly and bind does not change them.
     */
    public void setOnTipsButtonClickListener(OnClickListener listener) {
        tipsButton.setOnClickListener(listener);
    }

    public void setOnMapButtonClickListener(OnClickListener listener) {
        mapButton.setOnClickListener(listener);
    }
}
