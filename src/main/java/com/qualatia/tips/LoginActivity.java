/*
 * Hosts the login flow. One container holds the code-login, password-login, register and
 * reset-password fragments, which its public methods swap in; code login appears on a fresh start.
 * Third-party login fetches the user's data through the Umeng share API and registers it with
 * NetTravel.authorizeThirdParty. On success it opens BindMobileActivity with the returned id. The
 * flow ends in loginSuccess, either through a direct call or through the ACTION_GO_USERINFO
 * broadcast. The activity listens for that broadcast from onCreate until onDestroy.
 */
package com.qualatia.tips;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.qualatia.tips.chat.ChatUtils;
import com.qualatia.tips.fragment.LoginModifyPassword;
import com.qualatia.tips.fragment.LoginPassWord;
import com.qualatia.tips.fragment.LoginQuick;
import com.qualatia.tips.fragment.LoginRegister;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.L;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录
 * 承载验证码登录、密码登录、注册、找回密码四个页面，先显示验证码登录
 */
public class LoginActivity extends BasicActivity {

	/** 绑定手机成功后BindMobileActivity发出的广播 */
	public final static String ACTION_GO_USERINFO = "ACTION_GO_USERINFO";
	/** 商城(WebViewActivity)登录成功的返回码 */
	private final static int RESULT_CODE_MALL = 30;

	/** 从首页"我的"进入，登录后打开个人信息 */
	private boolean mFromMain;
	/** 从商城进入，登录后返回结果码 */
	private boolean mFromMall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Intent intent = getIntent();
		mFromMain = intent.getBooleanExtra("main", false);
		mFromMall = intent.getBooleanExtra("mall", false);

		//注册绑定手机广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GO_USERINFO);
		// Registered for the whole life of the activity, so the broadcast still arrives while
		// BindMobileActivity is in front; onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, filter);

		// 重建时由FragmentManager恢复当前页面
		if (savedInstanceState == null) {
			// Calling this on a recreate would replace the page the user was on with code login.
			loginQuick();
		}
	}

	/**
	 * 切换页面
	 */
	private void show(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace without addToBackStack, so Back leaves the activity instead of returning to the
		// previous page.
		ft.replace(R.id.login_container, fragment);
		ft.commit();
	}

	/**
	 * 登录成功：以新登录的用户连接融云（同MainActivity启动时），商城返回结果码，从"我的"进入则打开个人信息，然后关闭登录页
	 */
	public void loginSuccess() {
		// The connection result is only logged; finishing does not wait for it.
		ChatUtils.getInstance().connectRongYun(getApplicationContext(), new ChatUtils.OnConnectListener() {
			@Override
			public void onResult(int code, String msg) {
				L.e("tag", "登录后连接融云：" + code);
			}
		});
		if (mFromMall) {
			// Set before finish so the caller receives 30; when the activity was not opened from
			// the mall, the default result stands.
			setResult(RESULT_CODE_MALL);
		}
		if (mFromMain) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
		}
		// Finishes in every case, including after starting UserInfoActivity.
		finish();
	}

	/** 找回密码 */
	public void modify() {
		show(new LoginModifyPassword());
	}

	/** 验证码登录 */
	public void loginQuick() {
		show(new LoginQuick());
	}

	/** 密码登录 */
	public void loginPassword() {
		show(new LoginPassWord());
	}

	/** 注册 */
	public void register() {
		show(new LoginRegister());
	}

	/** QQ登录 */
	public void loginForQQ() {
		authorize(SHARE_MEDIA.QQ, "qq");
	}

	/** 新浪微博登录 */
	public void loginForSina() {
		authorize(SHARE_MEDIA.SINA, "sina");
	}

	/** 微信登录 */
	public void loginForWeChat() {
		authorize(SHARE_MEDIA.WEIXIN, "weixin");
	}

	/**
	 * 第三方登录：平台授权并取得用户资料后向服务器登记（保存登录信息），再绑定手机；
	 * 授权失败或取消只提示
	 */
	private void authorize(SHARE_MEDIA platform, final String type) {
		UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				// Only the exact value "男" maps to 1; any other gender, including a missing one,
				// maps to 2.
				int sex = "男".equals(data.get("gender")) ? 1 : 2;
				// The name fills two argument positions. unionid, openid and iconurl come straight
				// from the platform's map, and any of them may be null.
				new NetTravel(LoginActivity.this).authorizeThirdParty(data.get("unionid"), type, data.get("openid"),
						data.get("iconurl"), data.get("name"), data.get("name"), sex, new NetTravel.RequestCallback() {
							@Override
							public void onResult(int errorCode, Object result, String... args) {
								if (errorCode == 1) {
									Intent intent = new Intent(LoginActivity.this, BindMobileActivity.class);
									// The result is cast to String and passed as platform_id; a
									// result of another type would throw ClassCastException here.
									intent.putExtra("platform_id", (String) result);
									startActivity(intent);
								} else {
									// Any errorCode other than 1 shows the generic login error.
									Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
								}
							}
						});
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText(LoginActivity.this, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(LoginActivity.this, "授权已取消", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 绑定手机后已保存登录信息，按登录成功处理
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action although the filter registers only this one.
			if (ACTION_GO_USERINFO.equals(intent.getAction())) {
				loginSuccess();
			}
		}
	};
}
