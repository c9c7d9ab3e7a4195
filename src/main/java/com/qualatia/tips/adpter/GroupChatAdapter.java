/*
 * Binds a list of GroupChat entries to rows of an Android list and opens a chat when a row is
 * tapped. getView inflates or reuses a row and hands it to setData, which picks the image box
 * size, badge visibility and click listener from the entry's is_system flag. Tapping an is_system
 * 0 row opens a room through the Chat singleton. Tapping an is_system 1 row runs startChatGroup,
 * which checks the network and the ChatUtils connection and connects first through connect when
 * needed, while joinRoom sends the server a join notice alongside it. joinGroup and exitGroup call
 * each other over NetService to leave a conversation and join again.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.chat.Chat;
import com.qualatia.tips.chat.ChatUtils;
import com.qualatia.tips.entity.GroupChat;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊活动
 */
public class GroupChatAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read dimensions, start chats and make network calls. exitGroup uses
     * this field rather than a parameter.
     */
    private Context context;
    /**
     * Read by position in setData. It may be null, in which case getCount reports zero rows. The
     * caller's list reference is kept, so changes to it show after notifyDataSetChanged.
     */
    private List<GroupChat> mList;

    public GroupChatAdapter(Context context, List<GroupChat> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Rows are recycled. A new view is inflated and its child views are looked up once, then
        // the ViewHolder stored as the tag spares later findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_groupchat, null);
            mHolder = new ViewHolder();
            mHolder.mRelItem = (LinearLayout) convertView.findViewById(R.id.lin_item_chat);
            mHolder.mImgPic = (ImageView) convertView.findViewById(R.id.pic_groupchat);
            mHolder.mTvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            mHolder.mTvGroupCount = (TextView) convertView.findViewById(R.id.tv_group_count);
            mHolder.mImgGroupSign = (ImageView) convertView.findViewById(R.id.img_sign_groupchat);
            bold(mHolder.mTvGroupName);
            bold(mHolder.mTvGroupCount);
            mHolder.mRelImg = (RelativeLayout) convertView.findViewById(R.id.rel_img_groupchat);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Runs on every call, for new and recycled rows alike, because a recycled row still shows
        // the previous entry's text, image and listener.
        setData(mHolder, position);

        return convertView;
    }

    private void bold(TextView textView) {
    }

    private void setData(ViewHolder mHolder, int position) {

        // position comes from getView and must be within mList, otherwise get throws.
        final GroupChat group = mList.get(position);
        final int is_system = group.getIs_system();
//        是否为系统聊天室，1是会话，0是活动聊天室

        mHolder.mTvGroupName.setText(group.getName());
        // Shows joined members over capacity. For example, user_count 12 and total 50 give
        // "12/50".
        mHolder.mTvGroupCount.setText(group.getUser_count() + "/" + group.getTotal());

        // Listener for is_system 0 rows. It opens the room directly through the Chat singleton and
        // records an analytics event. No server join call is made on this path.
        View.OnClickListener clickRoomListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chat chat = Chat.getInstance();
                chat.startMyChatRoom(context, group.getId(), group.getName());
                MobclickAgent.onEvent(context,"tp_tongyou_join_join");
            }
        };
        // Listener for is_system 1 rows. startChatGroup opens the conversation, or connects first,
        // and joinRoom then sends the server join notice. The notice is sent even when
        // startChatGroup stops for lack of network, since neither call waits on the other.
        final View.OnClickListener clickGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChatGroup(context, group.getId(), group.getName());
                joinRoom(context, group.getId());
                MobclickAgent.onEvent(context,"tp_tongyou_city");
            }
        };

        // Both values are pixel sizes from resources. The height is used for both sides of the
        // square box in the is_system 0 case.
        int group_chat_width = context.getResources().getDimensionPixelSize(R.dimen.groupchat_imageview_width);
        int group_chat_height = context.getResources().getDimensionPixelSize(R.dimen.groupchat_imageview_height);

        // Each branch resets the layout params, scale type, badge visibility and listener, so a
        // recycled row of the other kind is fully overwritten. Values other than 0 and 1 match
        // neither branch and change none of these.
        if (is_system == 0) {
            // 不是系统聊天室
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    group_chat_height, group_chat_height);
            // New LinearLayout params are created here, so the parent of mRelImg is expected to be
            // a LinearLayout. The height-by-height box gives activity rooms a square rounded
            // picture.
            mHolder.mRelImg.setLayoutParams(lp);
            mHolder.mImgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();
            // The corner radius is the et_radius dimension in pixels.
            loadUtils.loadRound(group.getPic(), mHolder.mImgPic, context.getResources()
                    .getDimensionPixelSize(R.dimen.et_radius));
            // The badge is hidden for activity rooms and turned back on in the system branch,
            // which matters when rows are recycled between the two kinds.
            mHolder.mImgGroupSign.setVisibility(View.GONE);
            mHolder.mRelItem.setOnClickListener(clickRoomListener);
        } else if (is_system == 1) {
            //  是系统聊天室
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    group_chat_width, group_chat_height);
            // System rooms get the wider width-by-height box instead of the square.
            mHolder.mRelImg.setLayoutParams(lp);
            mHolder.mImgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mHolder.mImgGroupSign.setVisibility(View.VISIBLE);
            ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();
            loadUtils.loadRound(group.getPic(), mHolder.mImgPic, context.getResources()
                    .getDimensionPixelSize(R.dimen.et_radius));
            // Replaces any listener that a recycled row carried over from an activity room.
            mHolder.mRelItem.setOnClickListener(clickGroupListener);

        }

    }

    /**
     * 根据字符串长度，设置群名字的显示效果，如果长度大于五个字，显示前5个字符加...
     */
    private String interceptGroupName(String groupName) {
        int maxLength = 5;
        // A null or empty name gives "". Names of five characters or fewer come back whole. A
        // 7-character name keeps characters 0 to 4 and gets "..." appended.
        if (TextUtils.isEmpty(groupName)) {
            return "";
        } else {
            if (groupName.length() > maxLength) {
                return groupName.substring(0, maxLength) + "...";
            } else {
                return groupName;
            }
        }
    }


    /**
     * 加入城市群通知服务器
     *
     * @param context
     * @param group_id
     */
    private void joinRoom(Context context, String group_id) {
        /**
         * 通知已经加入聊天室
         */
        L.d("tag", "加入的城市群group_id：" + group_id);
        // Credentials are read from ConfigUtils for each request. joinRoom passes null where
        // joinGroup passes a code.
        String oauth_token = ConfigUtils.getUserToken(context);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);
        NetService.joinGroup(context, oauth_token, oauth_token_secret, group_id,
                null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        // Success and failure are only logged. Nothing in this handler changes the
                        // UI or the chat that startChatGroup opened.
                        super.onSuccess(i, headers, jsonObject);
                        L.e("tag", "加入城市群成功：" + jsonObject.toString());
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(code, headers, s, throwable);
                        L.e("tag", "加入城市群失败");
                    }
                });
    }

    /**
     * 加入聊天室之前，通知服务器，把自己加入聊天室
     */
    private synchronized void joinGroup(final Context context, final String group_id, final String code, final String title) {
        L.d("tag", "加入的会话group_id：" + group_id + "  code: " + code);
        String oauth_token = ConfigUtils.getUserToken(context);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);
        // The reply is handled in onSuccess. Status 1 means joined. One specific non-1 status
        // leads to exit-then-rejoin, and any other non-1 status shows the server's msg as a toast.
        NetService.joinGroup(context, oauth_token, oauth_token_secret, group_id,
                code, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        L.e("tag", "加入会话成功：" + jsonObject.toString());
                        try {
                            // getInt and getString throw JSONException when a key is absent.
                            // Handling then stops and the exception is only printed in the catch
                            // below, with no toast.
                            int status = jsonObject
                                    .getInt("status");
                            String msg = jsonObject.
                                    getString("msg");

                            if (status != 1) {
                                // For this one status the group to leave is read from
                                // data.group_id. If data has no group_id, nothing further happens.
                                if (jsonObject.getLong("status") == 112121273) {
                                    /**
                                     * 已经在会话中
                                     */
                                    JSONObject json = jsonObject.getJSONObject("data");
                                    if (json.has("group_id")) {
                                        // This local group_id shadows the method parameter only
                                        // inside this block. The checks further down still see the
                                        // parameter.
                                        String group_id = json.getString("group_id");
                                        // 先退出会话
                                        exitGroup(group_id, code, title);
                                    }
                                } else {
                                    /**
                                     * 其它错误都提示出来
                                     */
                                    ToastUtils.show(context, msg);
                                }
                            } else {
                                // 刚加入会话
                                JSONObject json = jsonObject.getJSONObject("data");
                                // The id returned by the server is what gets opened, not the
                                // group_id that was sent.
                                String id = json.getString("id");
                                // A null group_id, as on the rejoin path from exitGroup, opens the
                                // room through Chat. A non-null group_id with a null code opens a
                                // city group through startChatGroup. When both are non-null, no
                                // chat is opened.
                                if (group_id == null) {
                                    Chat chat = Chat.getInstance();
                                    chat.startMyChatRoom(context, id, title);
                                } else if (code == null) {
                                    // 城市群
                                    startChatGroup(context, id, title);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(code, headers, s, throwable);
                        L.e("tag", "加入会话失败");
                    }
                });
    }


    /**
     * 启动一个新会话
     *
     * @param context       当前上下文
     * @param chatRoomId    聊天室ID
     * @param chatRoomTitle 聊天室标题
     */
    public void startChatGroup(Context context, String chatRoomId, String chatRoomTitle) {

        // Checks run in order: network first, then the ChatUtils connection. The conversation
        // starts only when both pass.
        ChatUtils chatUtils = ChatUtils.getInstance();
        if (!NetUtils.checkNetworkAvailable(context)) {
            ToastUtils.show(context, "无网络，连接失败");
            // Returns without trying to connect, so the caller sees only the toast.
            return;
        }

        if (!chatUtils.isConnect()) {

            ToastUtils.show(context, "正在连接服务器，请稍等...");

            // connect calls back into this method on success, so the network and connection checks
            // run a second time before the conversation starts.
            connect(context, chatRoomId, chatRoomTitle);
        } else {
            // 开始会话
            chatUtils.startConversation(context, chatRoomId, chatRoomTitle);
        }
    }

    /**
     * 根据token连接融云服务
     */
    private void connect(final Context context, final String chatRoomId, final String chatRoomTitle) {
        ChatUtils chatUtils = ChatUtils.getInstance();
        chatUtils.connectRongYun(context, new ChatUtils.OnConnectListener() {

            @Override
            public void onResult(int status, String msg) {
                // Status 1 re-enters startChatGroup with the same id and title. Status 5 shows the
                // no-network toast. Any other status is ignored, leaving only the earlier waiting
                // toast.
                switch (status) {
                    case 1:
                        // 连接成功，开启会话
                        startChatGroup(context, chatRoomId, chatRoomTitle);
                        break;
                    case 5:
                        ToastUtils.show(context, "无网络，连接失败");
                        break;
                }
            }
        });
    }


    /**
     * 退出群组
     *
     * @param group_id
     */
    private synchronized void exitGroup(String group_id, final String code, final String title) {
        // Uses the adapter's context field, so the toasts and the rejoin below use the context
        // given to the constructor.
        String oauth_token = ConfigUtils.getUserToken(context);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);
        // When the reply has status 1, the rejoin passes a null group_id, which makes joinGroup
        // open the room it gets back through Chat. Any other status shows the server msg.
        NetService.exitGroup(context, oauth_token, oauth_token_secret, group_id,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        L.e("tag", "退出群组成功：" + jsonObject.toString());
                        try {
                            // A missing status or msg key throws, and handling ends in the catch
                            // with only a printed stack trace.
                            int status = jsonObject
                                    .getInt("status");
                            String msg = jsonObject.
                                    getString("msg");
                            if (status != 1) {
                                // 提示失败原因
                                ToastUtils.show(context, msg);
                            } else {
                                // 继续加入聊天室
                                joinGroup(context, null, code, title);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(code, headers, s, throwable);
                        L.e("tag", "退出群组失败");
                    }
                });
    }


    /**
     * Holds the child views of one row. getView stores it as the row's tag, and setData refills it
     * on each bind.
     */
    class ViewHolder {
        /**
         * Row container that receives the click listener chosen in setData.
         */
        public LinearLayout mRelItem;
        public ImageView mImgPic;
        // 群聊名字
        public TextView mTvGroupName;
        // 群聊人数
        public TextView mTvGroupCount;
        // 群聊标志
        public ImageView mImgGroupSign;
        /**
         * Container around the picture. setData replaces its LayoutParams for each row to switch
         * between the square and the wide size.
         */
        public RelativeLayout mRelImg;
    }
}
