/*
 * TARGETS and PACKAGES are parallel arrays. Both are indexed by the number each panel button
 * passes to choose(), from 0 to 4, so their order must match the click handlers. Calls from any
 * thread are moved to the main thread before the dialog is built. The chosen index then decides
 * which app send tries first.
 */
package com.qualatia.tips.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.Share;
import com.qualatia.tips.gui.widget.ShareView;

/**
 * 分享：先在分享面板 ShareView 上选分享目标（微信好友、朋友圈、QQ好友、QQ空间、新浪微博），再把标题、内容和链接交给系统分享。
 * 目标应用已安装时直接交给它，否则由系统选择应用。
 */
public class ShareUtils {
	private static final String TAG = ShareUtils.class.getSimpleName();
	/** 分享界面的请求码 */
	private static final int REQUEST_SHARE = 1401;
	private static final String[] TARGETS = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"};
	/** 各分享目标的应用包名 */
	private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq",
			"com.tencent.mobileqq", "com.sina.weibo"};
	private static ShareUtils shareUtils = null;

	private ShareUtils() {
	}

	/**
	 * The object holds no per-call state, so one lazily created instance serves every share.
	 */
	public synchronized static ShareUtils getInstance() {
		if (shareUtils == null) {
			shareUtils = new ShareUtils();
		}
		return shareUtils;
	}

	/**
	 * 显示分享面板；没有分享内容时只提示。可在任意线程调用（网页的 JS 接口不在主线程）。
	 */
	public void share(final Context context, final Share share) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The runnable calls share again. On the main looper it passes this check, so the null
			// check and dialog creation always happen on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					share(context, share);
				}
			});
			return;
		}
		if (share == null) {
			ToastUtils.show(context, "暂无分享内容");
			return;
		}
		final Dialog dialog = new Dialog(context);
		ShareView panel = (ShareView) LayoutInflater.from(context).inflate(R.layout.view_share, null);
		panel.setClickListener(new ShareView.ShareListener() {
			/** 关闭面板，再交给所选目标；-1 为取消 */
			private void choose(int target) {
				// The panel is dismissed for every choice, cancel included, before any intent is
				// sent.
				dialog.dismiss();
				if (target >= 0) {
					send(context, share, target);
				}
			}

			@Override
			public void onWxFriendClick() {
				choose(0);
			}

			@Override
			public void onWxTimeLineClick() {
				choose(1);
			}

			@Override
			public void onQqFriendClick() {
				choose(2);
			}

			@Override
			public void onQqZoneClick() {
				choose(3);
			}

			@Override
			public void onSinaClick() {
				choose(4);
			}

			@Override
			public void onCancelClick() {
				choose(-1);
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	/** 把标题、内容和链接交给所选目标的应用，未安装时交给系统分享 */
	private void send(Context context, Share share, int target) {
		StringBuilder text = new StringBuilder();
		// Null or empty parts are skipped and the rest are joined with newlines. For example,
		// title "A", empty content and link "U" give "A\nU". The subject extra is the title even
		// when it is empty.
		for (String part : new String[]{share.getTitle(), share.getShareContent(), share.getTargetUrl()}) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, share.getTitle()).putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent app = new Intent(intent).setPackage(PACKAGES[target]);
		// resolveActivity returns null when no activity in that package handles the intent, and
		// the chooser is used instead. Both WeChat targets share one package, so they send an
		// identical intent.
		intent = app.resolveActivity(context.getPackageManager()) != null ? app
				: Intent.createChooser(intent, "分享到" + TARGETS[target]);
		// Only an Activity can use startActivityForResult and reach onActivityResult. Any other
		// context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** 分享界面返回：系统分享不回报分享结果，只记日志；其他请求码不处理 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SHARE) {
			L.d(TAG, "分享界面返回：" + resultCode);
		}
	}
}
