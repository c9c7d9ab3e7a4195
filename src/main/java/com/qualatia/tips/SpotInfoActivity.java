/*
 * Shows one spot's details as two stacked fragments inside a DragLayout, keyed by the "spot_code"
 * and "spot_type" extras of the launching intent. The same setup runs again whenever a new intent
 * reaches the existing activity. The second fragment's init runs only once the user drags to the
 * next page.
 */
package com.qualatia.tips;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualatia.tips.fragment.SpotFirst;
import com.qualatia.tips.fragment.SpotSecond;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.DragLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 景点信息界面
 */
public class SpotInfoActivity extends BasicActivity{

	private final static String TAG = SpotInfoActivity.class.getSimpleName();
	
	private DragLayout mDragLayout;
	private SpotSecond mSecond;
	
    /**
     * Read from the "spot_code" and "spot_type" extras, with type defaulting to 0, and overwritten
     * on every new intent.
     */
    public String mSpotCode;
    public int mType;
    public SpotFirst mFirst;
    /**
     * Makes sure the first fragment is told about window focus only on the first focus gain, not
     * on later ones.
     */
    private boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_info);
		Intent intent = getIntent();
        mSpotCode=intent.getStringExtra("spot_code");
        mType=intent.getIntExtra("spot_type", 0);
        L.d(TAG,"mSpotCode:"+mSpotCode +"       mType:"+mType);
		initView();
		initFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        mSpotCode=intent.getStringExtra("spot_code");
        mType=intent.getIntExtra("spot_type", 0);
        L.d(TAG,"mSpotCode:"+mSpotCode +"       mType:"+mType);
		// The new intent's extras are already stored in the fields before the views and fragments
		// are rebuilt.
		initView(); // 重新初始化内容
		initFragment();
		// Brings the drag layout back to the first page so the new spot starts at the top.
		mDragLayout.moveToTop();
	}
	
	private void initView(){	
	    View bar = findViewById(R.id.player_bar);
	    setPlayerView(bar);
	    mDragLayout = (DragLayout) findViewById(R.id.spot_drag_layout);
	}
	/**
	 * Each call replaces both containers with fresh fragment instances, so mFirst and mSecond
	 * always point at the committed ones.
	 */
	private void initFragment(){
		FragmentManager fm=getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mFirst = new SpotFirst();
		mSecond = new SpotSecond();
		ft.replace(R.id.spot_first,mFirst);
		ft.replace(R.id.spot_second,mSecond);
		ft.commit();
		
		DragLayout.ShowNextPageNotifier nextIntf = new DragLayout.ShowNextPageNotifier() {
			@Override
			public void onDragNext() {
				// Reads the field when the drag happens, so after onNewIntent it initialises the
				// newest second fragment.
				mSecond.init();
			}
		};
		mDragLayout.setNextPageListener(nextIntf);
	}
	
	@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			if(isFirst&&hasFocus){
				mFirst.onWindowFocusChanged();
				isFirst=false;
			} 
		}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // Hides the player bar when the service's current URL equals the MD5 of this spot's audio
	    // URL.
	    if(mService!=null&&mService.getUrl()!=null&&mService.getUrl().equals(Utils.getMd5(mFirst.mAudioUrl))){
	        closeBar();
	    }

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SpotFirst mFirst=this.mFirst;
		// Request code 1 with RESULT_OK drops the cache entry at CacheUrl and reloads the first
		// fragment. Any other request code is passed to ShareUtils.
		if(requestCode==1){
			if(resultCode==RESULT_OK){
			    CacheManager.removeCache(this, mFirst.CacheUrl);
			    mFirst.initData();
			}
		}else{
			ShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    mService.setMediaListener(null);
	}
	
	

}
