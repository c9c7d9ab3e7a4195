/*
 * Shows a web page inside the app from one of three intent extras (an HTML string, a URL or an
 * asset file), with its title taken from another extra, and lets the page call back into the app
 * through a JavaScript bridge. onCreate sets up the WebView first, then loads content and
 * registers a receiver for the "action_send_user_token" broadcast. Page calls to the bridge can
 * open other screens, share, close this screen or ask for a login. A login, or an existing
 * session, ends in that broadcast, and the receiver pushes the stored token pair into the page by
 * running oauthUserFeedback. mHost is set when a URL is loaded and limits which page gets that
 * pair.
 */
package com.qualatia.tips;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualatia.tips.entity.Share;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ShareUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled") public class WebViewActivity extends BasicActivity {
	private static final String TAG = WebViewActivity.class.getSimpleName();

	private TextView mTitle;
	private WebView mWeb;
	/**
	 * Host of the URL passed in the intent. It stays null when no "url" extra is given, and the
	 * token receiver compares the current page's host against it.
	 */
	private String mHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
		// initView must run first, because initData loads into mWeb and sets mTitle.
		initData();
	}

	private void initData() {
		//创建广播过滤器
		IntentFilter myIntentFilter = new IntentFilter();
		// oauthUser and onActivityResult send this same action string, so those sends reach
		// mBroadcastReceiver below, which is unregistered in onDestroy.
		myIntentFilter.addAction("action_send_user_token");
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		String title = getIntent().getStringExtra("title");
		mTitle.setText(title == null ? "" : title);
		String body = getIntent().getStringExtra("body");
		// Each extra that is present starts its own load, in the order body, url, file.
		if (body != null) {
			L.d(TAG, "load str:" + body);
			mWeb.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
		}
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			// Taken after the prefix is added, so a value of the form host/path yields its host
			// rather than null.
			mHost = Uri.parse(url).getHost();
			L.d(TAG, "load url:" + url);
            mWeb.loadUrl(url);
		}
		String file = getIntent().getStringExtra("file");
		if (file != null) {
			StringBuffer buffer = new StringBuffer();
			InputStream input = null;
			try {
				input = getAssets().open(file);
				// Reads the asset in chunks of up to 1 MiB (1024 * 1024 bytes), turns each chunk
				// into text with the platform default charset and appends it.
				byte[] chunk = new byte[1024 * 1024];
				while (true) {
					int len = input.read(chunk);
					if (len == -1) {
						break;
					}
					buffer.append(new String(chunk, 0, len));
				}

				L.d(TAG, buffer.toString());
				mWeb.loadDataWithBaseURL(null, buffer.toString(), "text/html", "utf-8", null);
			} catch (Exception e) {
				L.e(TAG, e.toString());
				e.printStackTrace();
			} finally {
				// Closing happens in finally, so the stream is released on both the success and
				// the failure path; a failure to close is ignored.
				if (input != null) {
					try {
						input.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	private void initView() {
		View bar = findViewById(R.id.player_bar);
		setPlayerView(bar);
		mTitle = (TextView) findViewById(R.id.web_title);
		mWeb = (WebView) findViewById(R.id.near_web);
		// Every link followed from a page loads in this same WebView instead of leaving the app,
		// so later pages also pass through the host check in mBroadcastReceiver.
		mWeb.setWebViewClient(new WebViewClient() {
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		//设置支持javascript脚本
		WebSettings websettings = mWeb.getSettings();
		websettings.setJavaScriptEnabled(true);
		//禁用内置缩放控件
		websettings.setBuiltInZoomControls(false);

		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		//设置默认解码
		websettings.setDefaultTextEncodingName("utf-8");

		//设置支持js，java传递参数
		mWeb.addJavascriptInterface(new JSUtils(),"UserModel");

	}

	/**
	 * Bridge object whose methods run when page script calls them; each one starts another screen,
	 * shares, finishes this screen or returns a value.
	 */
	class JSUtils {

		@JavascriptInterface public void publishTravelPhotoWithTopicId(String topicId, String topicDesc) {
			Intent traveIntent = new Intent(WebViewActivity.this,JourneyActivity.class);
			traveIntent.putExtra("needPublish",true);
			traveIntent.putExtra("topicId",topicId);
			traveIntent.putExtra("topicDesc",topicDesc );
			startActivity(traveIntent);
		}

		/**
		 * Returns the installed versionName. A null versionName becomes the text "null" through
		 * the string concatenation, and if the package lookup throws, a fixed fallback string is
		 * returned.
		 */
		@JavascriptInterface public String getAppVersion(){
			try {
				PackageManager manager = WebViewActivity.this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(WebViewActivity.this.getPackageName(), 0);
				String version = info.versionName;
				return ""+version;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "android_1.2.0";
		}

		@JavascriptInterface public void enterTravelPhotoList(){
			L.d("AskSky","============================================");
			Intent traveIntent = new Intent(WebViewActivity.this.getActivity(), JourneyActivity.class);
			startActivity(traveIntent);
		}

		@JavascriptInterface
		public void shareContentIconUrlTargetUrl(String title,String content,String imgUrl,String targetUrl){
			Share myShare =   new Share();
			myShare.setTitle(title);
			myShare.setShareContent(content);
			myShare.setImgUrl(imgUrl);
			myShare.setTargetUrl(targetUrl);
			ShareUtils.getInstance().share(WebViewActivity.this,myShare );
		}

		@JavascriptInterface public void goBack() {
			WebViewActivity.this.getActivity().finish();
		}

		/**
		 * If a token and secret are both stored, it broadcasts at once. If either is empty, it
		 * opens LoginActivity for a result, and onActivityResult sends the broadcast after the
		 * login.
		 */
		@JavascriptInterface public void oauthUser() {
			String oauth_token = ConfigUtils.getUserToken(WebViewActivity.this.getActivity());
			String oauth_token_secret = ConfigUtils.getUserTokenSecret(WebViewActivity.this.getActivity());
			if (TextUtils.isEmpty(oauth_token)||TextUtils.isEmpty(oauth_token_secret)) {
				//提示登录
				Bundle bundle = new Bundle();
				bundle.putBoolean("mall", true);
				Intent loginIntent = new Intent(WebViewActivity.this, LoginActivity.class);
				loginIntent.putExtras(bundle);
				int reqCode = 10;
				// The request code 10 is not checked on return; onActivityResult looks only at the
				// result code.
				startActivityForResult(loginIntent, reqCode);
			}else{
				Intent mIntent = new Intent("action_send_user_token");
				sendBroadcast(mIntent);
			}
		}

		@JavascriptInterface public void enterUserCenter(String userId) {
			Intent otherUserIntent = new Intent(WebViewActivity.this.getActivity(), OtherInfoActivity.class);
			otherUserIntent.putExtra("uid",userId);
			startActivity(otherUserIntent);
		}

		@JavascriptInterface public void scenicInfo(String scenicId) {
			Intent spotIntent = new Intent(WebViewActivity.this.getActivity(), SpotInfoActivity.class);
			// Scenic areas open SpotInfoActivity with spot_type 3, while spotInfo below opens the
			// same screen with 4.
			spotIntent.putExtra("spot_type", 3);
			spotIntent.putExtra("spot_code", scenicId);
			startActivity(spotIntent);
		}

		@JavascriptInterface public void spotInfo(String spotId) {
			Intent spotIntent = new Intent(WebViewActivity.this.getActivity(), SpotInfoActivity.class);
			spotIntent.putExtra("spot_type", 4);
			spotIntent.putExtra("spot_code", spotId);
			startActivity(spotIntent);
		}

		@JavascriptInterface public void enterCity(String cityId) {
			Intent spotIntent = new Intent(WebViewActivity.this.getActivity(), CityInfoActivity.class);
			spotIntent.putExtra("city_code", cityId);
			startActivity(spotIntent);
		}

		@JavascriptInterface public void publishTravelPhoto(String content) {

			L.e("tag","H5发旅图："+content);
			Bundle extras = new Bundle();
			extras.putBoolean("isEnterFormADPage",true);
			extras.putString("content", content);
			// next comes from BasicActivity; the extras carry the page's content and a flag that
			// marks entry from this page.
			next(JourneyPublishActivity.class, extras);
		}
	}

	/**
	 * Finishes the screen; it takes a View so it can serve as a click handler.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first walks the WebView's own history, and only on its first page does back close
		// the screen. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack(); //goBack()表示返回WebView的上一页面
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();//关闭当前页面
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView along with the activity, removes any loading bar and ends the Umeng
		// page timer that onResume starts under the same label.
		mWeb.onPause();
		LoadingBar.getInstance().remove();
		MobclickAgent.onPageEnd("浏览器");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWeb.onResume();
		MobclickAgent.onPageStart("浏览器");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.e("tag", "requestCode: " + requestCode);
		L.e("tag", "resultCode: " + resultCode);
		// Only result code 30 is handled, whatever the request code. The tokens are read again
		// because the login screen stores them before returning.
		if (resultCode == 30) {
			String oauth_token = ConfigUtils.getUserToken(getActivity());
			String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
			//如果有值说明登录
			if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
				//广播传token给H5
				Intent mIntent = new Intent("action_send_user_token");
				sendBroadcast(mIntent);
			}
		}
	}

	@Override protected void onDestroy() {
		// Pairs with the registerReceiver call in initData and runs before the WebView is
		// destroyed.
		unregisterReceiver(mBroadcastReceiver);
		mWeb.destroy();
		super.onDestroy();
	}

	/**
	 * Created along with the activity instance, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_send_user_token")) {
				String current = mWeb.getUrl();
				String host = current == null ? null : Uri.parse(current).getHost();
				// Only the page this screen opened gets the session, not a page reached from it on another host.
				if (mHost == null ? host != null : !mHost.equalsIgnoreCase(host)) {
					L.e(TAG, "token not sent to " + host);
					return;
				}
				String oauth_token = ConfigUtils.getUserToken(getActivity());
				String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
				//调用js中的oauthUserFeedback传递值给h5
				mWeb.loadUrl("javascript:oauthUserFeedback(" + JSONObject.quote(oauth_token) + "," + JSONObject.quote(oauth_token_secret) + ")");
				L.e("tag", "向服务端提交用户token");
			}
		}
	};
}
