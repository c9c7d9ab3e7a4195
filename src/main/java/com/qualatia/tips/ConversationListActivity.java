/*
 * Hosts the RongIM conversation list and supplies it with user names and avatars. enterFragment
 * points the list fragment at a conversation-list URI, and initUserInfo registers a provider that
 * answers each user-id lookup from the local UserInfoHelp store. On a miss, the provider returns
 * null and posts the id, once per uid, to a Handler, which requests that user from the server
 * through NetService. A successful reply is written to the store and pushed into RongIM's cache,
 * so later lookups find it locally. mReqUid tracks the ids being fetched and is guarded by the
 * activity's monitor.
 */
package com.qualatia.tips;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.qualatia.tips.db.UserInfoHelp;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表界面
 */
public class ConversationListActivity extends FragmentActivity {
    private static final String TAG = ConversationListActivity.class.getSimpleName();
    private UserInfoHelp mUserInfoHelp = null;
    /**
     * Uids with a request in flight; an id is added before its request and removed on success or
     * on a handled failure, so it can be asked for again.
     */
    private ArrayList<String> mReqUid = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_conversation_list);
        // Runs after setContentView because the fragment it configures comes from that layout.
        enterFragment();
        initUserInfo();
    }

    private void initUserInfo() {
        mUserInfoHelp = UserInfoHelp.getInstance(this);
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {

                // Null on the first lookup of an unknown user; the provider answers null until
                // refreshUserInfo fills RongIM's cache.
                UserInfo userInfo = findUserById(userId);

                if(userInfo != null){
                    L.d(TAG, "返回数据： " + "uid: " + userInfo.getUserId() + " uname: " + userInfo.getName() + " photo: " + userInfo.getPortraitUri());
                }
                return userInfo;
            }

        }, true);
    }

    private void enterFragment() {

        // The fragment is looked up in the layout just set, not created here; without a
        // sub_conversation_list entry it would be null.
        ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.sub_conversation_list);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();

        fragment.setUri(uri);

    }

    public void back(View v) {
        finish();
    }

    /**
     * 根据用户ID获取用户信息
     * 本地数据库没有，则服务端获取用户信息
     */
    private synchronized UserInfo findUserById(String uid) {
        // The method is synchronized on the activity, like the mReqUid removals in the callbacks,
        // so the check and add on mReqUid happen as one step. Long.parseLong throws
        // NumberFormatException for a non-numeric uid.
        UserInfo userInfo = mUserInfoHelp.getUserInfo(Long.parseLong(uid));
        L.e(TAG, "从数据库中获取" + userInfo);
        if (userInfo == null) {
            // Skips a second request for a uid already being fetched, for example when the list
            // asks for the same user twice before the reply arrives.
            if(mReqUid.contains(uid)){
                L.e(TAG, "已存在对该用户的请求: " + uid);
            }else{
                //添加到列表中
                mReqUid.add(uid);
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                Message msg = new Message();
                msg.setData(bundle);
                // The Handler was built with the no-argument constructor during activity
                // construction, so the request starts on that thread's Looper whatever thread the
                // provider ran on.
                handler.sendMessage(msg);
            }
        }
        return userInfo;
    }

    /**
     * Handle 处理线程中的消息，在此方法中来调用 http 请求的方法
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            getUserInfoFromHttp(uid);
        }
    };

    /**
     * Http请求，根据ID获取用户信息
     */
    private void getUserInfoFromHttp(final String uid) {
        String oauth_token = ConfigUtils.getUserToken(this);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(this);
        L.e(TAG, "获取用户信息参数：uid: " + uid);
        NetService.getUser(this, uid, oauth_token, oauth_token_secret, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e(TAG, "获取用户资料成功：" + response.toString());
                synchronized (ConversationListActivity.this) {
                    // Cleared before parsing, so an error status or a bad reply still lets a later
                    // lookup request this uid again.
                    mReqUid.remove(uid);
                }
                try {
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    // Any status other than 1 shows the server's msg to the user and stores
                    // nothing.
                    if (status != 1) {
                        ToastUtils.show(ConversationListActivity.this, msg);
                    } else {
                        JSONArray data = response.getJSONArray("data");
                        // Only the first element of data is used; an empty array throws
                        // JSONException, which is caught below.
                        JSONObject jsonUser = data.getJSONObject(0);

                        Long userId = jsonUser.getLong("uid");
                        String uname = jsonUser.getString("uname");
                        String photo = jsonUser.getString("photo");

                        // Stored before the cache refresh so the provider's next lookup finds the
                        // user locally.
                        mUserInfoHelp.insert(userId, uname, photo);

                        refreshUserInfo(String.valueOf(userId), uname, photo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e(TAG, "获取用户资料失败");
                synchronized (ConversationListActivity.this) {
                    mReqUid.remove(uid);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.e(TAG, "获取用户资料失败");
                synchronized (ConversationListActivity.this) {
                    mReqUid.remove(uid);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.e(TAG, "获取用户资料失败");
                synchronized (ConversationListActivity.this) {
                    mReqUid.remove(uid);
                }
            }
        });

    }


    /**
     * 刷新用户信息
     */
    private void refreshUserInfo(String userId, String uname, String uphoto) {
        Uri uri = null;
        // TextUtils.isEmpty covers both null and empty text, and either case leaves the portrait
        // uri null.
        if(!TextUtils.isEmpty(uphoto)){
            uri = Uri.parse(uphoto);
        }

        RongIM.getInstance().refreshUserInfoCache(
                new UserInfo(userId, uname, uri));
    }
}
