// Stand-in for the RongCloud IM SDK (not served): the chat screen of one conversation, views built in code
// (heads are loaded with the app's Universal Image Loader).
package io.rong.imkit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 会话界面：消息列表、输入框和发送按钮。由 rong://包名/conversation/类型?targetId=&title= 打开。
 * 聊天室在界面打开时加入，关闭时退出。
 */
public class ConversationActivity extends Activity {
	private Conversation.ConversationType mType;
	private String mTargetId;
	private TextView mTitle;
	private EditText mInput;
	private ArrayAdapter<Message> mAdapter;
	private final Runnable mObserver = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		mType = Conversation.ConversationType.PRIVATE;
		for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
			if (type.getName().equals(uri.getLastPathSegment())) {
				mType = type;
			}
		}
		mTargetId = uri.getQueryParameter("targetId");

		int pad = dp(8);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.rgb(0x1C, 0xB5, 0xA3));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setPadding(pad * 2, pad, pad * 2, pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle = new TextView(this);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setSingleLine(true);
		mTitle.setText(uri.getQueryParameter("title"));
		bar.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(48)));
		back.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(mTitle);
		root.addView(bar);

		ListView list = new ListView(this);
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mAdapter = new ArrayAdapter<Message>(this, 0, new ArrayList<Message>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row(getItem(position));
			}
		};
		list.setAdapter(mAdapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(this);
		inputBar.setPadding(pad, pad, pad, pad);
		mInput = new EditText(this);
		mInput.setHint("输入消息");
		inputBar.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		inputBar.addView(send);
		root.addView(inputBar);

		setContentView(root);
		if (mType == Conversation.ConversationType.CHATROOM) {
			RongIMClient.getInstance().joinChatRoom(mTargetId, -1, null);
		}
	}

	@Override
	protected void onDestroy() {
		if (mType == Conversation.ConversationType.CHATROOM) {
			RongIMClient.getInstance().quitChatRoom(mTargetId, null);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RongIMClient.getInstance().addObserver(mObserver);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		RongIMClient.getInstance().removeObserver(mObserver);
	}

	/** 发送输入框中的文字 */
	private void send() {
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Message message = RongIMClient.getInstance().sendMessage(mType, mTargetId, TextMessage.obtain(text));
		if (message == null) {
			Toast.makeText(this, "未连接聊天服务器，发送失败", Toast.LENGTH_SHORT).show();
		} else {
			mInput.setText("");
		}
	}

	/** 显示本会话的消息，界面可见时收到的消息记为已读 */
	private void refresh() {
		RongIMClient client = RongIMClient.getInstance();
		client.clearMessagesUnreadStatus(mType, mTargetId);
		Conversation conversation = client.getConversation(mType, mTargetId);
		mAdapter.clear();
		if (conversation != null) {
			mTitle.setText(RongIM.getInstance().getConversationTitle(conversation));
			mAdapter.addAll(conversation.getMessages());
		}
	}

	/** 一条消息：发送者的头像，名字（自己为“我”）和内容；名字和头像来自应用的用户信息提供者 */
	private View row(Message message) {
		String sender = message.getSenderUserId();
		UserInfo userInfo = sender == null ? null : RongIM.getInstance().getUserInfo(sender);
		String name = TextUtils.equals(sender, RongIMClient.getInstance().getCurrentUserId()) ? "我"
				: userInfo != null ? userInfo.getName() : sender;
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(8), dp(4), dp(8), dp(4));
		ImageView head = new ImageView(this);
		head.setBackgroundColor(Color.LTGRAY);
		if (userInfo != null && userInfo.getPortraitUri() != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(userInfo.getPortraitUri().toString(), head);
		}
		row.addView(head, new LinearLayout.LayoutParams(dp(40), dp(40)));
		TextView text = new TextView(this);
		text.setPadding(dp(8), 0, 0, 0);
		text.setText(name + "：" + text(message));
		row.addView(text);
		return row;
	}

	private static String text(Message message) {
		if (message.getContent() instanceof TextMessage) {
			return ((TextMessage) message.getContent()).getContent();
		}
		// Any content other than TextMessage shows only as its object name in brackets, and the
		// input bar sends text only. RongCloud's chat screen also draws images, voice and other
		// message kinds.
		return "[" + message.getObjectName() + "]";
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
