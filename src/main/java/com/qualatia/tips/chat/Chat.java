/*
 * Shared entry point for opening a RongIM group chat. startMyChatRoom goes straight to
 * startDiscussion with a known id. joinGroup first asks the server to join by code; on the
 * specific status 112121273 with a group_id it exits that group, and exitGroup calls joinGroup
 * again on success. startDiscussion needs a network and a live connection; otherwise connect
 * re-enters startDiscussion after CONNECT_SUCCESS. The async steps share context, title and
 * OPEN_WHO_CHAT_ROOM, which startDiscussion resets after opening, so each open needs a fresh entry
 * call.
 */
package com.qualatia.tips.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat {
    /**
     * Which kind of room is being opened: 0 none, 1 own, 2 someone else's. startDiscussion reads
     * it to decide whether to finish the calling activity.
     */
    private int OPEN_WHO_CHAT_ROOM = 0;
    private final int OPEN_MY_CHAT_ROOM = 1; //  进入自己的聊天室
    private final int OPEN_OTHER_CHAT_ROOM = 2; //  进入别人的聊天室
    private String title;
    /**
     * Single instance, so two opens in progress at once share and overwrite the context, title and
     * mode fields.
     */
    private static Chat chat = null;
    private Context context;

    private Chat() {

    }

    public synchronized static Chat getInstance() {
        if (chat == null) {
            chat = new Chat();
        }
        return chat;
    }

    /**
     * 加入别人的聊天室，如果已经在别人聊天室，先退出，在加入
     */
    public void joinGroup(Context context, final String code, final String title) {
        // Set before the request so that, after the server replies, startDiscussion knows to
        // finish the caller.
        OPEN_WHO_CHAT_ROOM = OPEN_OTHER_CHAT_ROOM;
        L.d("tag", "加入的私人会话密码已提交");
        this.context = context;
        this.title = title;
        final String oauth_token = ConfigUtils.getUserToken(context);
        final String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);
        NetService.joinGroup(context, oauth_token, oauth_token_secret, null, code, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "加入会话成功：" + response.toString());
                try {
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    // Status 1 means joined. Any other status either triggers exit-and-rejoin or
                    // shows the server's msg.
                    if (status != 1) {
                        if (response.getLong("status") == 112121273) {
                            JSONObject json = response.getJSONObject("data");
                            // If the status matches but there is no group_id, nothing is shown and
                            // no retry happens.
                            if (json.has("group_id")) {
                                String group_id = json.getString("group_id");
                                // Passes code and title along so the rejoin after a successful
                                // exit repeats the same request.
                                exitGroup(group_id, code, title);
                            }
                        } else {
                            ToastUtils.show(context, msg);
                        }
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        // The returned data.id is the group id opened by startDiscussion.
                        String id = data.getString("id");
                        startDiscussion(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag", "加入会话失败");
            }
        });
    }

    /**
     * 退出会话组，成功后重新加入
     */
    private synchronized void exitGroup(String group_id, final String code, final String title) {
        // Reads the context stored by joinGroup, because exitGroup receives none of its own.
        final String oauth_token = ConfigUtils.getUserToken(context);
        final String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);
        NetService.exitGroup(context, oauth_token, oauth_token_secret, group_id, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "退出群组成功：" + response.toString());
                try {
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    if (status != 1) {
                        ToastUtils.show(context, msg);
                    } else {
                        // Rejoins with the stored context. joinGroup sets the mode back to
                        // "other".
                        joinGroup(context, code, title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag", "退出群组失败");

            }
        });
    }

    /**
     * 进入自己的聊天室
     */
    public void startMyChatRoom(Context context, final String targetGroupId, String title) {
        // An own room does not finish the calling activity after opening.
        OPEN_WHO_CHAT_ROOM = OPEN_MY_CHAT_ROOM;
        this.context = context;
        this.title = title;
        // A null or empty id only shows a toast; mode, context and title stay set until the next
        // entry call.
        if (TextUtils.isEmpty(targetGroupId)) {
            ToastUtils.show(context, "您的聊天室Id有误");
        } else {
            startDiscussion(targetGroupId);
        }
    }

    /**
     * 进入群组会话，未连接时先连接服务器
     */
    private void startDiscussion(final String discussion_id) {
        ChatUtils chatUtils = ChatUtils.getInstance();
        // With no network the open stops here and the stored context is kept.
        if (!NetUtils.checkNetworkAvailable(context)) {
            ToastUtils.show(context, "无网络，连接失败");
            return;
        } else if (!chatUtils.isConnect()) {
            ToastUtils.show(context, "正在连接，服务器请稍等...");
            connect(discussion_id);
            return;
        }
        L.d("tag", "加入群组Id：" + discussion_id);
        chatUtils.startGroup(context, discussion_id, title);
        // Only when joining someone else's room is the caller closed, which requires the stored
        // context to be an Activity.
        if (OPEN_WHO_CHAT_ROOM == OPEN_OTHER_CHAT_ROOM) {
            ((Activity) context).finish();
        }
        // Resets the mode and drops the context so the singleton does not keep the activity alive
        // after opening.
        OPEN_WHO_CHAT_ROOM = 0;
        context = null;
    }

    private void connect(final String discussion_id) {
        ChatUtils chatUtils = ChatUtils.getInstance();
        // Only success and no-network are handled. Other codes (not logged in, token failure,
        // token incorrect, error) end silently after the "connecting" toast.
        chatUtils.connectRongYun(context, new ChatUtils.OnConnectListener() {
            @Override
            public void onResult(int code, String msg) {
                switch (code) {
                    case ChatUtils.CONNECT_SUCCESS:
                        startDiscussion(discussion_id);
                        break;
                    case ChatUtils.CONNECT_NO_NET:
                        ToastUtils.show(context, "无网络，连接失败");
                        break;
                }
            }
        });
    }
}
