/*
 * Media area of one feed item: the first resource decides whether it shows a tappable image cover
 * or a video that plays inline. bind sizes the cover and the video to screen width keeping the
 * resource's aspect ratio, loads the cover, and wires tap and long-tap handlers to
 * FeedActionListener. playVideo, updateVideoState and the player callbacks switch between cover
 * and video. feed and playingUrl are the state they share, and bind must run before any of them
 * because they read the first resource of feed.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.framework.lib.DeviceUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Feed;
import com.qualatia.tips.entity.FeedResource;
import com.qualatia.tips.gui.listener.FeedActionListener;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

public class FeedMediaView extends RelativeLayout
        implements PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnVideoSizeChangedListener {

    private ImageView coverImage;
    private View countIcon;
    private TextView countText;
    private View playButton;
    private PLVideoTextureView videoView;
    private Feed feed;
    private String playingUrl;
    /**
     * Read once when the view is constructed and reused by every bind.
     */
    private int screenWidth = DeviceUtils.getScreenWidth(getContext());
    /**
     * True only when the first resource is type 3; it picks between opening the image list and
     * playing the video on a cover tap, and whether the count badge shows.
     */
    private boolean imageMode = true;

    public FeedMediaView(Context context) {
        super(context);
    }

    public FeedMediaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (ImageView) findViewById(R.id.travel_item_pic);
        countText = (TextView) findViewById(R.id.travel_item_pic_count);
        countIcon = findViewById(R.id.travel_item_pic_count_icon);
        playButton = findViewById(R.id.travel_item_player_button);
        videoView = (PLVideoTextureView) findViewById(R.id.travel_item_texture_view);
        // Rotates the rendered video by 90 degrees.
        videoView.setDisplayOrientation(90);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnVideoSizeChangedListener(this);
    }

    public void bind(final Feed feed, final FeedActionListener listener) {
        this.feed = feed;
        final List<FeedResource> resources = feed.getResource();

        if (resources != null && !resources.isEmpty()) {
            coverImage.setVisibility(VISIBLE);
            countText.setText(String.valueOf(resources.size()));
            FeedResource resource = resources.get(0);
            int dHeightValue = resource.getH();
            int dWidthValue = resource.getW();
            int resourceWidth = screenWidth;
            // Height keeps the resource's aspect ratio at full width. Example: a 1080 px screen
            // and a 720 by 480 resource give 1080 / 720 * 480 = 720.
            int resourceHeight = (int) ((resourceWidth / (double) dWidthValue) * dHeightValue);
            String resourceUrl = resource.getUrl();

            ViewGroup.LayoutParams coverLp = coverImage.getLayoutParams();
            coverLp.height = resourceHeight;
            coverLp.width = resourceWidth;
            coverImage.setLayoutParams(coverLp);
            // The same params object goes to both views, so video and cover share one size.
            videoView.setLayoutParams(coverLp);

            // Type 3 is shown as an image; other types are treated as video
            if (resource.getType() != 3) {
                if (videoView.isPlaying()) {
                    // When the view is bound again with the url already playing, playVideo starts
                    // that url again; otherwise playback is stopped and the cover restored.
                    if (resource.getUrl().equals(playingUrl)) {
                        playVideo(resources.get(0).getUrl());
                    } else {
                        updateVideoState(false);
                        ImageLoader.getInstance().load(coverImage, R.mipmap.default_destination, resource.getPic(), resourceWidth, resourceHeight, false);
                    }
                } else {
                    updateVideoState(false);
                    ImageLoader.getInstance().load(coverImage, R.mipmap.default_destination, resource.getPic(), resourceWidth, resourceHeight, false);
                }
                imageMode = false;
            } else {
                imageMode = true;
                updateVideoState(false);
                // Image mode loads the cover from the resource url itself, while video mode uses
                // getPic as the cover.
                ImageLoader.getInstance().load(coverImage, R.mipmap.default_destination, resourceUrl, resourceWidth, resourceHeight, false);
            }
            // These handlers capture this bind's resources and feed and are replaced on every
            // bind.
            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageMode) {
                        // Collects every resource url in order so the listener receives the whole
                        // image set.
                        ArrayList<String> imageUrls = new ArrayList<>();
                        for (FeedResource resource : resources) {
                            imageUrls.add(resource.getUrl());
                        }
                        if (listener != null) {
                            listener.onImagesClick(imageUrls);
                        }
                    } else {
                        playVideo(resources.get(0).getUrl());
                    }
                }
            });
            coverImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onFeedLongClick(feed);
                    }
                    return true;
                }
            });
        } else {
            // With no resources every media view is hidden and playback stopped.
            coverImage.setVisibility(GONE);
            playButton.setVisibility(GONE);
            videoView.stopPlayback();
            videoView.setVisibility(GONE);
            imageMode = false;
        }

        // imageMode is false when the feed has no resources.
        if(imageMode){
            showCountBadge();
        } else {
            hideCountBadge();
        }
    }

    private void playVideo(String url) {
        // Remembered so a later bind can tell whether its first resource is the video already
        // playing.
        playingUrl = url;
        videoView.setVideoPath(playingUrl);
        videoView.start();
        updateVideoState(true);
    }

    private void updateVideoState(boolean started) {
        // Reads the first resource of feed, so it relies on bind having set a feed with at least
        // one resource.
        FeedResource resource = (FeedResource) feed.getResource().get(0);
        // Type 3 never shows the player or the play button.
        if (resource.getType() == 3) {
            playButton.setVisibility(GONE);
            videoView.setVisibility(GONE);
        } else {
            if (started) {
                coverImage.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
            } else {
                coverImage.setVisibility(VISIBLE);
                videoView.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                // Stopping here means every switch back to the cover also ends playback.
                videoView.stopPlayback();
            }
        }
    }

    private void showCountBadge(){
        countIcon.setVisibility(VISIBLE);
        countText.setVisibility(VISIBLE);
    }

    private void hideCountBadge(){
        countIcon.setVisibility(GONE);
        countText.setVisibility(GONE);
    }

    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer) {
        updateVideoState(true);
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        // When playback finishes, the cover and play button come back and the player is stopped.
        updateVideoState(false);

    }

    @Override
    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int i, int i1) {

    }
}
