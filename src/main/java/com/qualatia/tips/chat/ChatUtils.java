/*
 * Drives the RongIM connection. connectRongYun checks the stored login and the network, then
 * getMyToken gets a token via getToken: from the "rong_token" preferences if cached, else from the
 * server, caching it on success. connect then calls RongIM.connect in the main process only. Each
 * result becomes a CONNECT_* code, and isConnect is updated before the caller's listener runs.
 * isLogin also fills the credential fields that getToken reads, so getToken is reached only
 * through connectRongYun. The remaining methods pass group, discussion and conversation calls
 * straight to RongIM.
 */
package com.qualatia.tips.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualatia.tips.MyApplication;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.NetUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance wrapping the RongIM connection. isConnect is a local flag updated
 * from connectRongYun results, and cleared where the app disconnects (MainActivity.onDestroy, logout).
 */
public class ChatUtils {
    private static ChatUtils chatUtils = null;
    private final String TAG = "tag";
    private String userId;
    private String oauth_token;
    private String oauth_token_secret;
    /**
     * Starts false, so Chat.startDiscussion connects first on first use.
     */
    private boolean isConnect = false;

    public void setIsConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean isConnect() {
        return this.isConnect;
    }

    private ChatUtils() {
    }

    /**
     * Result codes passed to OnConnectListener.onResult, together with a message string.
     */
    public static final int CONNECT_NO_LOGIN = 0;
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_ERROR = 2;
    public static final int CONNECT_TOKENINCORRECT = 3;
    public static final int CONNECT_GETTOKEN_FAILURE = 4;
    public static final int CONNECT_NO_NET = 5;

    public synchronized static ChatUtils getInstance() {
        if (chatUtils == null) {
            chatUtils = new ChatUtils();
        }
        return chatUtils;
    }

    /**
     * Besides answering, stores the three credentials in fields that getToken and refreshToken
     * later send to the server. Returns true only when all three are non-empty.
     */
    private boolean isLogin(Context context) {
        userId = ConfigUtils.getUserUid(context);
        oauth_token = ConfigUtils.getUserToken(context);
        oauth_token_secret = ConfigUtils.getUserTokenSecret(context);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 连接融云服务器
     */
    public void connectRongYun(final Context context, final OnConnectListener connectListener) {
        // Login is checked before network. In both failure cases the listener is called
        // synchronously with the matching code.
        if (!isLogin(context)) {
            L.e(TAG, "尚未登录，不能执行连接操作");
            setIsConnect(false);
            connectListener.onResult(CONNECT_NO_LOGIN, "尚未登录，不能执行连接操作");
            return;
        } else if (!NetUtils.checkNetworkAvailable(context)) {
            L.e(TAG, "无网络，不能执行连接操作");
            setIsConnect(false);
            connectListener.onResult(CONNECT_NO_NET, "无网络，不能执行连接操作");
            return;
        }
        // From here the listener is called asynchronously, after the token lookup and connection
        // finish.
        getMyToken(context, connectListener);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void getMyToken(final Context context, final OnConnectListener connectListener) {
        getToken(context, new OnGetTokenListener() {
            @Override
            public void onResult(String token) {
                // A null token (server failure, bad status or unparseable body) or an empty one
                // ends with CONNECT_GETTOKEN_FAILURE.
                if (TextUtils.isEmpty(token)) {
                    L.e(TAG, "获取融云token失败");
                    setIsConnect(false);
                    connectListener.onResult(CONNECT_GETTOKEN_FAILURE, "获取token失败");
                } else {
                    L.e(TAG, "连接token");
                    connect(context, token, new OnConnectListener() {
                        @Override
                        public void onResult(int code, String msg) {
                            switch (code) {
                                // The server rejected the token, so the cached copy is removed and
                                // the next connectRongYun fetches a new one instead of reusing it.
                                case CONNECT_TOKENINCORRECT:
                                    L.e(TAG, msg);
                                    setIsConnect(false);
                                    SharedPreferences preferences = context.getSharedPreferences("rong_token", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.remove("token");
                                    editor.commit();
                                    connectListener.onResult(CONNECT_TOKENINCORRECT, msg);
                                    break;
                                case CONNECT_SUCCESS:
                                    L.e(TAG, "连接服务器成功--userId：" + msg);
                                    // isConnect is set before the listener runs. Chat's listener
                                    // calls startDiscussion, which checks isConnect; with the
                                    // order reversed it would call connect again.
                                    setIsConnect(true);
                                    connectListener.onResult(CONNECT_SUCCESS, msg);
                                    break;
                                case CONNECT_ERROR:
                                    L.e(TAG, "连接服务器失败--errorCode：" + msg);
                                    setIsConnect(false);
                                    connectListener.onResult(CONNECT_ERROR, msg);
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the group chat screen for the given id and title.
     */
    public void startGroup(Context context, String targetGroupId, String title) {
        RongIM.getInstance().startGroupChat(context, targetGroupId, title);
    }

    /**
     * 加入群组
     */
    public void joinGroup(String groupId, String groupName, RongIMClient.OperationCallback callback) {
        RongIM.getInstance().getRongIMClient().joinGroup(groupId, groupName, callback);
    }

    /**
     * 退出群组
     */
    public void quitGroup(String groupId, RongIMClient.OperationCallback callback) {
        RongIM.getInstance().getRongIMClient().quitGroup(groupId, callback);
    }

    /**
     * 刷新群组缓存
     */
    public void refreshGroupInfoCache() {
        // Refreshes the cache with a Group built from fixed literal id, name and portrait values,
        // not from any argument.
        Group groupInfo = new Group("groupId", "groupName", Uri.parse("http://rongcloud-web.qiniudn.com/docs_demo_rongcloud_logo.png"));
        RongIM.getInstance().refreshGroupInfoCache(groupInfo);
    }

    /**
     * 创建会话组
     */
    public void createDiscussion(Context context, ArrayList<String> userIds, String title) {
        RongIM.getInstance().createDiscussionChat(context, userIds, title);
    }

    /**
     * 进入私人会话
     */
    public void startDiscussion(Context context, String discussionId, String title) {
        RongIM.getInstance().startDiscussionChat(context, discussionId, title);
    }

    /**
     * 添加成员到Discussion
     */
    public void addMemberToDiscussion(Context context, String discussionId, ArrayList<String> userIdList, RongIMClient.OperationCallback callback) {
        RongIM.getInstance().getRongIMClient().addMemberToDiscussion(discussionId, userIdList, callback);
    }

    /**
     * 从 Discussion 移除成员
     */
    public void removeMemberFromDiscussion(String discussionId, String userId, RongIMClient.OperationCallback callback) {
        RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(discussionId, userId, callback);
    }

    /**
     * 获取融云token，优先使用本地缓存
     */
    private void getToken(Context context, OnGetTokenListener getTokenListener) {
        // Cached token lookup; an absent key reads as "", which counts as no token.
        SharedPreferences preferences = context.getSharedPreferences("rong_token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            // The cached token is returned synchronously, without contacting the server.
            getTokenListener.onResult(token);
            L.e(TAG, "冲数据库中返回融云token");
        } else {
            // Sends the oauth fields loaded by isLogin.
            NetService.getRongcloudToken(context, oauth_token, oauth_token_secret, 1, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    L.e(TAG, "获取融云token");
                    try {
                        // The response bytes are decoded with the platform default charset before
                        // JSON parsing.
                        JSONObject json = new JSONObject(new String(bytes));
                        int status = json.getInt("status");
                        String msg = json.getString("msg");
                        // On status 1 the token is saved before the listener runs, so later
                        // connects can reuse it without a request.
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String token = data.getString("token");
                            SharedPreferences preferences = context.getSharedPreferences("rong_token", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("token", token);
                            editor.commit();
                            getTokenListener.onResult(token);
                        } else {
                            // A non-1 status gives null, which becomes CONNECT_GETTOKEN_FAILURE.
                            getTokenListener.onResult(null);
                        }
                    } catch (JSONException e) {
                        // On a malformed body the listener receives null, which becomes
                        // CONNECT_GETTOKEN_FAILURE upstream.
                        e.printStackTrace();
                        getTokenListener.onResult(null);
                        return;
                    }
                }

                @Override
                public void onFailure(int error, Header[] headers, byte[] bytes, Throwable throwable) {
                    // An HTTP failure also gives null, so every path of the request reaches the
                    // listener once.
                    getTokenListener.onResult(null);
                    L.e(TAG, "从服务器拉取融云token失败error：" + error);
                }
            });
        }
    }

    private void refreshToken(final Context context) {
        NetService.getRongcloudToken(context, oauth_token, oauth_token_secret, 1, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                L.e(TAG, "获取融云token");
                try {
                    JSONObject json = new JSONObject(new String(bytes));
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public void startConversation(Context context, String targetId, String title) {
        // Opens a conversation of type CHATROOM with the given target.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.CHATROOM, targetId, title);
    }


    /**
     * 连接服务器，只在主进程中执行
     *
     * @param context Activity上下文。
     * @param token   从服务端获取的用户身份令牌（Token）
     * @param connectListener 连接结果回调
     */
    private void connect(Context context, String token, final OnConnectListener connectListener) {
        // Connects only when the current process name equals the package name, i.e. the main
        // process. In any other process nothing happens and connectListener is never called.
        if (context.getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(context.getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                /**
                 * 连接融云成功
                 * @param userid 当前用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    connectListener.onResult(CONNECT_SUCCESS, userid);
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // The RongIM error code's string form becomes the message.
                    connectListener.onResult(CONNECT_ERROR, errorCode.toString());
                }

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    connectListener.onResult(CONNECT_TOKENINCORRECT, "Token错误");
                }
            });
        }
    }

    /**
     * Receives the token, or null when it could not be obtained.
     */
    public interface OnGetTokenListener {
        void onResult(String token);
    }

    /**
     * Receives one CONNECT_* code and a message: the user id on success, otherwise an error text.
     */
    public interface OnConnectListener {
        void onResult(int code, String msg);
    }
}
