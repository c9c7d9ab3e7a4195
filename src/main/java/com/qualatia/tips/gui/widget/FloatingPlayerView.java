/*
 * A floating mini-player overlay that shows a media item's name and cover image and swaps between
 * a play button and a frame animation. Child views are found once in onFinishInflate, so the view
 * must be inflated from a layout with those ids before any other method is called. showPlayer
 * passes the media to the play button and loads the cover in the background. show restores the
 * full controls with the play button visible and the animation stopped, while hideControls,
 * showAnimation and startAnimation reduce it to the animated icon.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.qualatia.tips.R;

public class FloatingPlayerView extends FrameLayout {

	private PlayButton playButton;
	private TextView nameView;
	private View closeButton;
	private View playerView;
	private View textLayout;
	private ImageView imageView;
	private ImageView animView;
	private AnimationDrawable animDrawable;

	/**
	 * Receives close and animation taps; while it is null those taps are ignored.
	 */
	private ButtonClickListener listener;

	public void setOnButtonClickListener(ButtonClickListener listener) {
		this.listener = listener;
	}

	public FloatingPlayerView(Context context) {
		this(context, null);
	}

	public FloatingPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		playButton = (PlayButton) findViewById(R.id.floating_player_button_play);
		nameView = (TextView) findViewById(R.id.floating_player_text_name);
		closeButton = findViewById(R.id.floating_player_button_close);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCloseClick();
				}
			}
		});

		playerView = findViewById(R.id.floating_player_layout);
		textLayout = findViewById(R.id.floating_player_text_layout);
		imageView = (ImageView) findViewById(R.id.floating_player_image);

		animView = (ImageView) findViewById(R.id.floating_player_anim);
		animView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAnimClick();
				}
			}
		});

		// The animation icon's background in the layout must be an AnimationDrawable, or this cast
		// fails; startAnimation and stopAnimation both use this reference.
		animDrawable = (AnimationDrawable) animView.getBackground();

	}

	/**
	 * 设置播放内容
	 */
	public void showPlayer(String imgUrl, String name, String avisPath,
						   String mp3Path, PlayButton.PlaybackListener playbackListener) {
		playButton.setMedia(name, avisPath, mp3Path, imgUrl, playbackListener);
		nameView.setText(name);

		// The cover is requested at the image view's current measured size. The drawable is set
		// only on success; on failure the previous image stays.
		ImageLoader.getInstance().loadDrawable(imgUrl, imageView.getMeasuredWidth(), imageView.getMeasuredHeight(),
				false, new ImageLoader.ImageLoadCallback<Drawable>() {
					@Override
					public void onSuccess(Drawable drawable) {
						imageView.setImageDrawable(drawable);
					}

					@Override
					public void onFailure() {

					}
				});
	}

	public void show() {
		setVisibility(View.VISIBLE);

		textLayout.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		showPlayButton();

		// Showing the full controls also stops the frame animation, matching the play button being
		// made visible again.
		stopAnimation();
	}

	public void setButtonImageRes(int resId) {
		playButton.setImageResource(resId);
	}

	public void hideControls() {
		textLayout.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
	}

	public void startAnimation() {
		animDrawable.start();
	}

	public void stopAnimation() {
		animDrawable.stop();
	}

	public void showAnimation() {
		// INVISIBLE rather than GONE keeps the button's layout space reserved while the animation
		// icon is shown.
		playButton.setVisibility(View.INVISIBLE);
		animView.setVisibility(View.VISIBLE);
	}

	private void showPlayButton() {
		playButton.setVisibility(View.VISIBLE);
		animView.setVisibility(View.INVISIBLE);
	}

	public interface ButtonClickListener {
		public void onCloseClick();

		public void onAnimClick();
	}
}
