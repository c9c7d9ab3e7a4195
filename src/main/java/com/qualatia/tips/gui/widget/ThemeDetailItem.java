/*
 * Renders one numbered article of a theme: its title and HTML body and, when the article has a
 * scenic spot, the spot's recommendation, address, distance from the last known location, picture,
 * audio play button and playback progress. Child views are looked up in onFinishInflate, so the
 * item must be inflated from a layout that contains them before bindArticle or setPosition is
 * called. bindArticle may run many times on the same item. It registers one progress listener with
 * MediaPlayerManager on first use and afterwards only updates the scenic name that listener reads.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.common.lib.ImageLoader;
import com.common.lib.util.DisplayUtils;
import com.framework.lib.ScreenUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.audio.AudioPlayer;
import com.qualatia.tips.media.MediaPlayerManager;
import com.qualatia.tips.util.GeoUtils;
import com.qualatia.tips.util.LocationManager;
import com.qualatia.tips.entity.Geo;
import com.qualatia.tips.entity.Scenic;
import com.qualatia.tips.entity.ThemeArticle;

import java.text.DecimalFormat;

public class ThemeDetailItem extends LinearLayout {

    private static final String TAG = ThemeDetailItem.class.getSimpleName();
    private TextView indexText;
    private TextView titleText;
    private TextView recommendBrief;
    private TextView recommendDesc;
    private TextView locationText;
    private TextView distanceText;
    private TextView audioName;
    private ImageView audioPic;
    private PlayButton playButton;
    private View haveLookView;
    private PlayerProgressView progressView;
    private OnHaveLookListener haveLookListener;
    private String progressScenicName;
    private MediaPlayerManager.OnPlayProgressListener playProgressListener;

    public ThemeDetailItem(Context context) {
        this(context, null);
    }

    public ThemeDetailItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        indexText = (TextView) findViewById(R.id.theme_item_index);
        titleText = (TextView) findViewById(R.id.theme_item_title);
        recommendBrief = (TextView) findViewById(R.id.theme_item_recommend_brief);
        recommendDesc = (TextView) findViewById(R.id.theme_item_recommend_desc);
        locationText = (TextView) findViewById(R.id.theme_item_location);
        distanceText = (TextView) findViewById(R.id.theme_item_distance);
        audioName = (TextView) findViewById(R.id.theme_item_audio_name);
        audioPic = (ImageView) findViewById(R.id.theme_item_audio_pic);
        playButton = (PlayButton) findViewById(R.id.theme_item_audio_button);
        haveLookView = findViewById(R.id.theme_item_have_a_look);
        progressView = (PlayerProgressView) findViewById(R.id.theme_item_player_progress_view);
    }

    /**
     * article must be non-null. Without a scenic only the title and body are set, so the other
     * views keep whatever an earlier bind put there.
     */
    public void bindArticle(ThemeArticle article, AudioPlayer audioPlayer) {

        titleText.setText(article.getTitle());
        recommendDesc.setText(Html.fromHtml(article.getContent()));

        final Scenic scenic = article.getScenic();
        if (scenic != null) {
            // The handler captures this bind's scenic and sends its id; a later bind without a
            // scenic leaves this handler in place.
            haveLookView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (haveLookListener != null)
                        haveLookListener.onHaveLookClick(scenic.getId());
                }
            });
            recommendBrief.setText(scenic.getRecommend_reason());
            audioName.setText(scenic.getScenic_name());
            locationText.setText(scenic.getAddress());
            Geo pasGeo = scenic.getGeo();
            AMapLocation location = LocationManager.getInstance().getLastLocation();
            // Needs both the spot's coordinates and a last known location; otherwise the
            // unknown-distance string is shown.
            if (pasGeo != null && location != null) {

                // getDistance is given longitude before latitude for each point. Its result is
                // divided by 1000 and shown with two decimals, so 1500 becomes "1.50km".
                double distance = GeoUtils.getDistance(pasGeo.getLng(), pasGeo.getLat(),
                        location.getLongitude(), location.getLatitude());
                DecimalFormat format = new DecimalFormat("0.00");

                String distanceText1 = format.format(distance / 1000) + "km";
                distanceText.setText(distanceText1);
            } else {
                distanceText.setText(getContext().getString(R.string.unkonw));
            }

            // Requests an image as wide as the screen minus 56dp and 157dp tall; if loading fails,
            // the view keeps its previous drawable.
            int picWidth = ScreenUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 56);
            int picHeight = DisplayUtils.dip2px(getContext(), 157);

            ImageLoader.getInstance().loadImage(scenic.getPic(), picWidth, picHeight, false,
                    new ImageLoader.ImageLoadCallback<Drawable>() {
                @Override
                public void onLoaded(Drawable drawable) {
                    audioPic.setImageDrawable(drawable);
                }

                @Override
                public void onFailed() {

                }
            });

            String mp3 = null;
            String m3u8 = null;
            // Only the first audio entry is used; with no audio, both paths reach the play button
            // as null.
            if (scenic.getAudio() != null && !scenic.getAudio().isEmpty()) {
                mp3 = scenic.getAudio().get(0).getMp3();
                m3u8 = scenic.getAudio().get(0).getM3u8();
            }
            playButton.setMedia(scenic.getScenic_name(), mp3, m3u8, scenic.getPic(), audioPlayer);
            progressView.setMediaName(scenic.getScenic_name());

            // One listener is registered per item and reused across binds. It pushes the scenic
            // name of the latest bind into this progressView.
            progressScenicName = scenic.getScenic_name();
            // The null check keeps it to one registration per item however often bindArticle runs;
            // the callback ignores its arguments and always applies the latest name.
            if (playProgressListener == null) {
                playProgressListener = new MediaPlayerManager.OnPlayProgressListener() {
                    @Override
                    public void onPlayProgress(String audioName, String mp3Path,
                                  String m3u8Path, int timeSpan) {
                        progressView.setProgress(progressScenicName);
                    }
                };
                MediaPlayerManager.getInstance().addOnPlayProgressListener(playProgressListener);
            }
        }
    }

    public void setPosition(int position) {

        // Shows the zero-based position as one-based, so 0 becomes "PART 1:".
        String indexText = "PART " + (position + 1) + ":";
        this.indexText.setText(indexText);
    }

    public void setOnHaveLookListener(OnHaveLookListener haveLookListener) {
        this.haveLookListener = haveLookListener;
    }

    public void setPlayButtonImageResource(int id) {

        playButton.setImageResource(id);
    }

    public interface OnHaveLookListener {
        void onHaveLookClick(int scenicId);
    }
}
