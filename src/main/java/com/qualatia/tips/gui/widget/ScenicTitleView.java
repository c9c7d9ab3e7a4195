/*
 * Header for a scenic spot that inflates its own layout, shows the title image, name and weather,
 * and connects a play button and a progress view to the shared AudioPlayer. On construction it
 * registers itself as a listener of the AudioPlayer singleton, so each play state change swaps the
 * play button's icon. Taps on the name, detail, weather, back, march and download views all go
 * through one onClick, which maps view ids to TitleActionListener calls. Data arrives through
 * setData and setWeather, both of which ignore null input.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.common.lib.util.DisplayUtils;
import com.framework.lib.ScreenUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.player.AudioPlayer;
import com.qualatia.tips.entity.Audio;
import com.qualatia.tips.entity.Scenic;
import com.qualatia.tips.entity.Weather;

import java.util.List;

public class ScenicTitleView extends LinearLayout implements View.OnClickListener, AudioPlayer.PlayerListener {

    private ImageView titleBgView, weatherIcon;
    private TextView nameView, weatherDesc;
    private TitleActionListener buttonClickListener;
    private PlayButton playButton;
    private AudioPlayer audioPlayer;
    private PlayerProgressView progressView;

    @Override
    public void onPlayStateChanged(boolean play, String info) {
        if (play) {
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.mipmap.player_playing);
            playButton.setImageBitmap(bitmapOrg);
        } else {
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.mipmap.player_pause);
            playButton.setImageBitmap(bitmapOrg);
        }

    }

    /**
     * Callbacks for the header's actions; the name view and the detail view both map to
     * onDetailClick.
     */
    public interface TitleActionListener {
        void onDetailClick();

        void onPlayerBackClick();

        void onPlayerMarchClick();

        void onVideoDownloadClick();

        void onWeatherClick();

        void onPlayButtonClick();
    }

    public ScenicTitleView(Context context) {
        this(context, null);
    }

    public ScenicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setOnButtonClickListener(TitleActionListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every click here is ignored.
        if (buttonClickListener != null) {
            switch (view.getId()) {
                case R.id.spot_name:
                    buttonClickListener.onDetailClick();
                    break;
                case R.id.check_scenic:
                    buttonClickListener.onDetailClick();
                    break;
                case R.id.spot_weather:
                    buttonClickListener.onWeatherClick();
                    break;
                case R.id.spot_player_button:
                    buttonClickListener.onPlayButtonClick();
                    break;
                case R.id.spot_player_back:
                    buttonClickListener.onPlayerBackClick();
                    break;
                case R.id.spot_player_march:
                    buttonClickListener.onPlayerMarchClick();
                    break;
                case R.id.spot_video_download:
                    buttonClickListener.onVideoDownloadClick();
                    break;
            }
        }
    }

    protected void initViews() {
        // Registers with the shared player during construction, so this view receives play state
        // callbacks from then on.
        audioPlayer = AudioPlayer.getInstance();
        audioPlayer.addListener(this);

        // Inflated without a parent and then added below to fill this view, so the layout gets
        // MATCH_PARENT on both axes.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_view_spot_title, null);
        nameView = (TextView) view.findViewById(R.id.spot_name);
        titleBgView = (ImageView) view.findViewById(R.id.spot_title_bg);
        weatherIcon = (ImageView) view.findViewById(R.id.weather_ico);
        weatherDesc = (TextView) view.findViewById(R.id.weather_desc);
        progressView = (PlayerProgressView) view.findViewById(R.id.player_control_progress_view);
        // Gives the progress view the translucent color resource as its background.
        progressView.setBackgroundColor(getResources().getColor(R.color.translucent));
        playButton = (PlayButton) view.findViewById(R.id.spot_player_button);
        nameView.setOnClickListener(this);
        view.findViewById(R.id.check_scenic).setOnClickListener(this);
        view.findViewById(R.id.spot_player_back).setOnClickListener(this);
        view.findViewById(R.id.spot_player_march).setOnClickListener(this);
        view.findViewById(R.id.spot_video_download).setOnClickListener(this);
        view.findViewById(R.id.spot_weather).setOnClickListener(this);
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setData(Scenic viewBean) {
        if (viewBean != null) {
            setTitlePic(viewBean.getPic());
            setTitleName(viewBean.getScenic_name());
            List<Audio> audios = viewBean.getAudio();
            // Only the first audio entry is used, and only when the list is non-empty; otherwise
            // the play button and the progress name are left as they were.
            if (audios != null && !audios.isEmpty()) {
                playButton.setMedia(viewBean.getScenic_name(), viewBean.getAudio().get(0).getMp3(), viewBean.getAudio().get(0).getM3u8(), viewBean.getPic(), audioPlayer);
                progressView.setMediaName(viewBean.getScenic_name());
            }
        }
    }

    public void setTitlePic(String imgUrl) {
        // Width is three quarters of the screen, dividing before multiplying: a 1080 px screen
        // gives 1080 / 4 = 270, times 3 = 810. The height is 100 dp converted to pixels.
        int titleWidth = ScreenUtils.getScreenWidth(getContext()) / 4 * 3;
        int h = DisplayUtils.dpToPx(getContext(), 100.0F);
        ImageLoader.getInstance().displayImage(titleBgView, imgUrl, titleWidth, h, false);
    }

    public void setTitleName(String name) {
        // A null or empty name leaves the previous text in place.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
    }

    public void setWeather(Weather weather) {
        if (weather != null) {
            // Loads the weather icon at 40 by 40 in the background, and on failure the old icon
            // stays; the description text is set at once.
            ImageLoader.getInstance().loadDrawable(weather.getUrl(), 40, 40, true, new ImageLoader.ImageLoadCallback<Drawable>() {
                @Override
                public void onLoaded(Drawable drawable) {
                    weatherIcon.setImageDrawable(drawable);
                }

                @Override
                public void onFailed() {
                }
            });
            weatherDesc.setText(weather.getWeather());
        }
    }
}
