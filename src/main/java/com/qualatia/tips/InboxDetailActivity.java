/*
 * Shows one inbox message passed in as a serialized Notify extra. It sets the title bar to the
 * message title, sets up the WebView, then branches on the message type: load a link, open a
 * scenic spot's detail screen, or render the body as HTML. initData uses mWebView, so initUI must
 * have assigned it first.
 */
package com.qualatia.tips;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.entity.Notify;
import com.qualatia.tips.utils.TitleUtils;

/**
 * 站内信详情
 */
public class InboxDetailActivity extends LActivity {
	
	private WebView mWebView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_inboxdetail);
	}

	@Override
	protected void initUI() {
		mWebView = (WebView) getId(R.id.wv_inboxdetail);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		// The Notify is used right away with no null check, so the launching intent must carry one
		// under "notify".
		Notify notify = (Notify) getIntent().getSerializableExtra("notify");
		TitleUtils titleUtils = new TitleUtils(getActivity());
		titleUtils.showTitleBack();
		titleUtils.setTitleName(notify.getTitle());
		mWebView.setWebViewClient(new WebViewClient(){
			
	        // Loading the URL here and returning true keeps followed links inside this WebView.
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            view.loadUrl(url);  
	            return true;  
	        }  
	    });
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean  result = false;
				// Back goes back only while the page has history. Otherwise it returns false, so
				// the activity handles back as usual.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
					mWebView.goBack();
					result = true;
				}	
				return result;
			}
		});
		WebSettings webSettings = mWebView.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		switch (notify.getType()) {
		case 1:// 加载链接
			String url = notify.getAlink();
			if(!TextUtils.isEmpty(url)){
				mWebView.loadUrl(url);
			}
			break;
		// For this type the body holds a spot code. SpotInfoActivity opens on top of this screen,
		// and the WebView here stays blank.
		case 2:// 跳转景区详情
			String id = notify.getBody();
			if(!TextUtils.isEmpty(id)){
				Intent spotInfo = new Intent(getActivity(), SpotInfoActivity.class);
				spotInfo.putExtra("spot_code", id);
				spotInfo.putExtra("spot_type", 3);
				startActivity(spotInfo);
			}
			break;
		case 3:// 显示内容
			String body = notify.getBody();
			if(!TextUtils.isEmpty(body)){
				// With a null base URL, relative links in the HTML body have no origin to resolve
				// against. Type values other than 1 to 3 leave the view empty.
				mWebView.loadDataWithBaseURL(null, notify.getBody(), "text/html", "utf-8", null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void startFunction() {

	}

}
