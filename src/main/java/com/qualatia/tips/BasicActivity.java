/*
 * Base activity that binds to MediaPlayerService on creation and uses the returned binder to drive
 * a shared now-playing bar in any subclass that registered one via setPlayerView. The bar is
 * refreshed when the binding completes, and again on each onRestart once the service is known. The
 * bar's close button stops playback and resets the service, and its play button swaps its icon
 * before calling pause. The class also forces portrait, applies one transition animation pair on
 * create, back and finish, wraps the base context with CalligraphyContextWrapper, forwards pause,
 * resume and touch events to Bugtags, clears the image loader's memory cache on stop and unbinds
 * on destroy.
 */
package com.qualatia.tips;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.qualatia.tips.service.IMediaService;
import com.qualatia.tips.service.MediaPlayerService;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.view.calligraphy.CalligraphyContextWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity基类
 */
public class BasicActivity extends FragmentActivity {



	/**
	 * Set by subclasses through setPlayerView; it stays null for screens without a bar, which
	 * turns playerBar into a no-op.
	 */
	public View mPlayerBar;
    /**
     * Null until onServiceConnected runs, which happens asynchronously some time after
     * bindService.
     */
    public IMediaService mService;
	private static final String TAG = BasicActivity.class.getSimpleName();
    private ServiceConnection mConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.activity_from_in,R.anim.activity_from_out);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MediaPlayerService.class);
        // Kept in a field because onDestroy must unbind with the same connection object that was
        // bound.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                L.d(TAG, "bindService success! ComponentName:" + name.toString());
                mService = (IMediaService) service;
                // Connection callbacks arrive after onCreate has returned, so a bar registered in
                // a subclass's onCreate is already set by the time this runs.
                playerBar();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, mConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // Re-reads the service state when returning to this screen, so playback started or stopped
        // elsewhere is reflected; this only works once the binding has delivered mService.
        if (mService != null) {
            playerBar();
        }
	}

    @Override
    protected void onDestroy() {
        // Pairs with the single bindService call each instance makes in onCreate.
        unbindService(mConnection);
        LoadingBar.getInstance().remove();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
	protected void onStop() {
		super.onStop();
		//清除内存缓存
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        Bugtags.onResume(this);
	}


    protected void setPlayerView(View v) {
        mPlayerBar = v;
    }


    private void playerBar() {
        // All four conditions must hold; otherwise the bar's visibility is left as it is, so a bar
        // hidden in the layout stays hidden.
        if (mPlayerBar != null && mService != null && mService.isPlaying() && !TextUtils.isEmpty(mService.getName())) {
            mPlayerBar.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mPlayerBar.findViewById(R.id.player_bar_title);
            View close = mPlayerBar.findViewById(R.id.player_bar_close);
            tv.setText(mService.getName());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayerBar.setVisibility(View.GONE);
                    mService.stop();
                    mService.initData("","");
                }
            });

            final ImageView iv = (ImageView) mPlayerBar.findViewById(R.id.player_bar_play);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon reflects the state before the pause() call below: if playing, the
                    // play icon is shown, otherwise the playing icon.
                    if (mService.isPlaying()) {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.play);
                        iv.setImageBitmap(bm);
                    } else {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.playing);
                        iv.setImageBitmap(bm);
                    }
                    mService.pause();
                }
            });
        }
    }

    /**
     * Hides the bar without touching playback, unlike the bar's own close button, which also stops
     * the service.
     */
    public void closeBar() {
        if (mPlayerBar != null) {
            mPlayerBar.setVisibility(View.GONE);
        }
    }

	/** 去下一页 */
	protected void next(Class<?> nextAty) {
		Intent intent = new Intent(this, nextAty);
		startActivity(intent);
	}

	/** 带参 去下一页 */
	protected void next(Class<?> nextAty, Bundle extras) {
		Intent intent = new Intent(this, nextAty);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/** 返回 +动画 */
	protected void goBack() {
		finish();
	}

	/** 获取View对象 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getId(int id) {
		return (T) findViewById(id);
	}

	/** 获取Activity对象   */
	protected Activity getActivity(){
		return this;
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass inflates its layouts through this wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	/** 返回键 动画 */
	@Override
	public void onBackPressed() {
		// The animation is set before super.onBackPressed so that it applies to the finish that
		// follows.
		overridePendingTransition(R.anim.activity_from_in,R.anim.activity_from_out);
		super.onBackPressed();
	}
	
	/** 关闭页面 动画 */
    @Override
    public void finish() {
        // Because finish is overridden here, goBack, the subclasses' back handlers and every other
        // finish all use the same animation pair as onCreate.
        overridePendingTransition(R.anim.activity_from_in, R.anim.activity_from_out);
        super.finish();
    }


}
