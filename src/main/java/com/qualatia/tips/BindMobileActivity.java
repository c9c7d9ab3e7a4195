/*
 * Binds a phone number to the account given by the platform_id extra. The user requests an SMS
 * code, waits out a countdown, then submits the phone number and the code. The code request goes
 * through NetTravel, whose success result supplies the countdown length in seconds. A Timer task
 * decrements the static mTimeLong once a second and posts messages to MyHandler, which updates the
 * button text on the main thread. A successful bind stores the uid and OAuth token pair via
 * ConfigUtils, finishes, and broadcasts ACTION_GO_USERINFO; onDestroy cancels the timer and resets
 * the countdown.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindMobileActivity extends LActivity {
	
	private final static String TAG = BindMobileActivity.class.getSimpleName();

	//更新时间
	private final static int UPDATE_TIME=0;
	//重新获取验证码
	private final static int RESTART_GET_SNS_CODE=1;

	/**
	 * Static so the static MyHandler can read the countdown without going through its
	 * weak reference.
	 */
	private  static int mTimeLong = 0;
	private  Button mBtnGetCode;
	private  Button mBtnBindMobile;
	private EditText mEtMobile;
	private EditText mEtCode;
	/**
	 * True from the moment a code request is sent until it fails or the countdown reaches zero;
	 * together with mTimeLong it blocks duplicate requests.
	 */
	private boolean inGetting = false;
	private Timer mTimer;

	private String platform_id;
	private MyHandler myHandler;


	@Override
	protected void setContentView() {
		// The handler and timer are created before the layout, so both exist before any click can
		// start a request.
		myHandler = new MyHandler(this);
		mTimer=new Timer();
		setContentView(R.layout.activity_bindmobile);
	}

	@Override
	protected void initUI() {
		mEtMobile = getId(R.id.et_mobile_input);
		mEtCode = getId(R.id.et_code_input);
		mBtnBindMobile = getId(R.id.btn_bindmobile);
		mBtnGetCode = getId(R.id.btn_getcode_bind);
	}

	@Override
	protected void initData() {
		platform_id = getIntent().getStringExtra("platform_id");
	}

	@Override
	protected void initEvent() {
		ImageView mImgBack = getId(R.id.img_back_bindmobile);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		//获取验证码
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mEtMobile.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(getActivity(), "手机号不能为空");
				} else {
					//获取手机验证码
					getSnsCode(phone);					
				}
			}
		});
		
		//绑定事件
		mBtnBindMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mEtMobile.getText().toString();
				String vrcode = mEtCode.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(getActivity(), "手机号不能为空");
				} else if(TextUtils.isEmpty(vrcode)){
					ToastUtils.show(getActivity(), "验证码不能为空");
				} else{
					//绑定手机
					bindMobile(phone, vrcode);
				}
				
			}
		});
		
	}

	@Override
	protected void startFunction() {


	}

	/**
	 * 获取验证码
	 */
	private void getSnsCode(String phone) {
		// A tap is rejected if a request is in flight or a countdown is still running, that is,
		// when mTimeLong is non-zero.
		if (inGetting || mTimeLong != 0) {
			return;
		}
		inGetting = true;
		mBtnGetCode.setText(getString(R.string.login_get_coding));
		NetTravel travel = new NetTravel(this);
		travel.getSnsCode(phone, new NetTravel.RequestCallback() {
			@Override
			public void onResult(int errorCode, Object data, String... params) {
				if (errorCode == 1) {
					// Example: data of 60 shows "60s" here; the task is scheduled with zero delay,
					// so it immediately decrements to 59 and the button shows "59s".
					mTimeLong = (Integer) data;
					mBtnGetCode.setText(mTimeLong + "s");
					// 已取消的Timer和TimerTask不能再次调度，每次倒计时重新创建
					mTimer.cancel();
					mTimer = new Timer();
					mTask = newCountdownTask();
					// The task runs at once and then every 1000 ms on the timer's background
					// thread, which is why it reaches the UI only through myHandler.
					mTimer.schedule(mTask, 0, 1000);
				} else {
					// On failure the guard is released so the user can tap again right away.
					inGetting = false;
					mBtnGetCode.setText(getString(R.string.login_get_code));
					Toast.makeText(getActivity(),getString(R.string.login_get_sns_error), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * 绑定手机
	 */
	private void bindMobile(String phone,String vrcode) {
		NetService.bindMobile(getActivity(), platform_id, phone, vrcode, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				L.e("tag", "绑定手机："+statusCode);
				try {
					// Only status 1 counts as success; any other status shows the server's msg
					// text. A missing key throws a JSONException, which is only printed.
					int status = response.getInt("status");
					String msg = response.getString("msg");
					if (status != 1) {
						ToastUtils.show(getActivity(), msg);
					} else {
						JSONObject jsonData = response.getJSONObject("data");
						String uid = jsonData.getString("uid");
						String oauth_token = jsonData.getString("oauth_token");
						String oauth_token_secret = jsonData.getString("oauth_token_secret");
						ConfigUtils.setUserUid(getActivity(), uid);
						ConfigUtils.setUserToken(getActivity(), oauth_token);
						ConfigUtils.setUserTokenSecret(getActivity(), oauth_token_secret);
						L.e("tag", "绑定手机号uid："+uid);
						//通知跳转到个人信息页
						finish();
						Intent mIntent = new Intent("ACTION_GO_USERINFO");
						sendBroadcast(mIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				L.e("tag", "绑定手机失败");
				ToastUtils.show(getActivity(), "绑定手机失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				L.e("tag", "绑定手机失败");
				ToastUtils.show(getActivity(), "绑定手机失败");
			}
		});
	}
	

	/**
	 * This task is created at construction time. getSnsCode replaces it with a fresh task for each
	 * countdown, because a TimerTask that has been scheduled cannot be scheduled again.
	 */
	TimerTask mTask = newCountdownTask();

	/**
	 * 倒计时任务
	 */
	private TimerTask newCountdownTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Tracing from 2: the first run leaves 1 and sends UPDATE_TIME; the second run
				// leaves 0, cancels the timer, clears inGetting and sends RESTART_GET_SNS_CODE.
				--mTimeLong;
				Message msg = new Message();
				if (mTimeLong == 0) {
					mTimeLong = 0;
					// Cancelling from inside run stops further ticks; getSnsCode creates a new
					// Timer before the next countdown.
					mTimer.cancel();
					inGetting = false;
					msg.what = RESTART_GET_SNS_CODE;
				} else {
					msg.what = UPDATE_TIME;
				}
				myHandler.sendMessage(msg);
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定手机");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定手机");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// The static counter outlives this instance, so a leftover value would block getSnsCode in
		// the next BindMobileActivity.
		mTimeLong = 0;
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a destroyed activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<BindMobileActivity> mActivity;

		public MyHandler(BindMobileActivity activity) {
			mActivity = new WeakReference<BindMobileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BindMobileActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case UPDATE_TIME:
						// Reads the static mTimeLong directly rather than through the activity
						// reference.
						activity.mBtnGetCode.setText(mTimeLong + "s");
						break;
					case RESTART_GET_SNS_CODE:
						activity.mBtnGetCode.setText("重新获取验证码");
						break;

					default:
						break;
				}
			}
		}

	}



}
