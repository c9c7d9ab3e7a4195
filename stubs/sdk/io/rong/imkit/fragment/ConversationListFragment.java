// Stand-in for the RongCloud IM SDK (not served): the conversation list of the in-process chat, views built in code
// (heads are loaded with the app's Universal Image Loader).
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 会话列表：setUri 中出现的会话类型，按最新消息排列，显示头像、名称、最后一条消息和未读数；点一行打开会话
 */
public class ConversationListFragment extends Fragment {
	private final List<Conversation.ConversationType> mTypes = new ArrayList<>();
	private List<Conversation> mConversations = new ArrayList<>();
	private BaseAdapter mAdapter;
	private final Runnable mObserver = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	public ConversationListFragment() {
	}

	/** 记下要显示的会话类型：rong://包名/conversationlist?private=false&group=false... 中出现的类型 */
	public void setUri(Uri uri) {
		mTypes.clear();
		for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
			// Only the presence of a type's parameter counts, so its true or false value is
			// ignored and conversations are never grouped into one row. In the RongCloud kit, that
			// value chooses whether a type's conversations are shown grouped.
			if (uri.getQueryParameter(type.getName()) != null) {
				mTypes.add(type);
			}
		}
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setText("暂无会话");
		empty.setGravity(Gravity.CENTER);
		root.addView(list);
		root.addView(empty);
		list.setEmptyView(empty);
		mAdapter = new ConversationAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation conversation = mConversations.get(position);
				RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
						conversation.getTargetId(), RongIM.getInstance().getConversationTitle(conversation));
			}
		});
		refresh();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.getInstance().addObserver(mObserver);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		RongIMClient.getInstance().removeObserver(mObserver);
	}

	private void refresh() {
		mConversations = RongIMClient.getInstance().getConversationList(
				mTypes.toArray(new Conversation.ConversationType[mTypes.size()]));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			float density = getResources().getDisplayMetrics().density;
			int pad = (int) (12 * density);
			LinearLayout row = new LinearLayout(getActivity());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			ImageView head = new ImageView(getActivity());
			head.setBackgroundColor(Color.LTGRAY);
			row.addView(head, new LinearLayout.LayoutParams(pad * 4, pad * 4));
			LinearLayout texts = new LinearLayout(getActivity());
			texts.setPadding(pad, 0, 0, 0);
			texts.setOrientation(LinearLayout.VERTICAL);
			TextView name = new TextView(getActivity());
			name.setTextSize(16);
			name.setTextColor(Color.BLACK);
			name.setTypeface(Typeface.DEFAULT_BOLD);
			TextView last = new TextView(getActivity());
			last.setSingleLine(true);
			last.setTextColor(Color.GRAY);
			texts.addView(name);
			texts.addView(last);
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			TextView unread = new TextView(getActivity());
			unread.setTextColor(Color.WHITE);
			unread.setBackgroundColor(Color.RED);
			unread.setPadding(pad / 2, 0, pad / 2, 0);
			row.addView(unread);

			Conversation conversation = mConversations.get(position);
			name.setText(RongIM.getInstance().getConversationTitle(conversation));
			UserInfo userInfo = conversation.getConversationType() == Conversation.ConversationType.PRIVATE
					? RongIM.getInstance().getUserInfo(conversation.getTargetId()) : null;
			if (userInfo != null && userInfo.getPortraitUri() != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(userInfo.getPortraitUri().toString(), head);
			}
			Message message = conversation.getLatestMessage();
			last.setText(message.getContent() instanceof TextMessage
					? ((TextMessage) message.getContent()).getContent() : "[" + message.getObjectName() + "]");
			int count = conversation.getUnreadMessageCount();
			unread.setText(String.valueOf(count));
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return row;
		}
	}
}
