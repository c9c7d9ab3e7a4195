/*
 * Frame that shows a rounded cover image beside a PlayButton, and passes the same media details to
 * that button for playback through the given AudioPlayer.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.lib.ImageLoader;
import com.qualatia.tips.R;
import com.qualatia.tips.player.AudioPlayer;

public class ScenicRaidersPlayButton extends FrameLayout {
    private ImageView imageView;
    private PlayButton playButton;
    /**
     * Edge length in pixels for the loaded image, read once from a dimension resource and
     * truncated to an int.
     */
    private int imageSize;


    public ScenicRaidersPlayButton(Context context) {
        this(context, null);
    }

    public ScenicRaidersPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageSize = (int) context.getResources().getDimension(R.dimen.scenic_raiders_image_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = (PlayButton) findViewById(R.id.scenic_raiders_play_button);
        imageView = (ImageView) findViewById(R.id.scenic_raiders_image);
    }

    public void setMedia(String imageUrl, String title, String mp3Url, String m3u8Url, AudioPlayer audioPlayer) {
        // Loads the image as a square of imageSize on each side, with corners rounded by the large
        // button radius. The result arrives later in the callback, and on failure the image view
        // keeps what it showed before.
        ImageLoader.getInstance().loadRoundedDrawable(imageUrl, imageSize, imageSize, false, (int) getResources().getDimension(R.dimen.button_radius_large), new ImageLoader.ImageLoadCallback<Drawable>() {
            @Override
            public void onLoaded(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onFailed() {

            }
        });
        // Runs as soon as the load has started, so the button gets its media without waiting for
        // the image.
        playButton.setMedia(title, mp3Url, m3u8Url, imageUrl, audioPlayer);
    }

    /**
     * Forwards the resource to the inner play button's image.
     */
    public void setPlayButtonImageResource(int ResourceId){
        playButton.setImageResource(ResourceId);
    }
}
