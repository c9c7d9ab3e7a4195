package com.qualatia.tips.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualatia.tips.R;
import com.qualatia.tips.UserInfoActivity;
import com.qualatia.tips.db.UserInfoHelp;
import com.qualatia.tips.entity.ChatMsg;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.NotifyUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送管理类
 * 功能：（1）设置推送监听；（2）处理推送到达事件；（3）聊天监听事件设置；
 */
public class Push {
    private static final String TAG = Push.class.getSimpleName();
    public static int MESSAGE_COUNT = 0;    //未读信息的数目
    private static Push push = null;
    private Context context;
    private Activity activity;
    private Activity currentActivity;
    private OnNewMessageReceiver onNewMessageReceiver;

    private Push() {
    }

    /*单例模式*/
    public static synchronized Push getInstance() {
        if (push == null) {
            push = new Push();
        }
        return push;
    }

    /*初始化*/
    public void init(Context context) {
        this.context = context;
    }

    /*启用消息监听*/
    public void setReceiveListener() {
        //设置消息推送的监听
        RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
        L.e("tag", "已设置推送监听");
        //监听新消息提醒
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new MyUnReadMessageListener(), Conversation.ConversationType.PRIVATE);
    }

    /*处理Intent或者推送消息*/
    private void pushMsg(String pushData) {
        if (!TextUtils.isEmpty(pushData)) {
            try {
                /*
                 * type类型：1、旅途评论,id:旅途id ;2、评论点赞,id:旅途id;3、新增城市,id:城市id;4、新增景点,id:景点id;5.更新APP;6.新消息，id为last_time
				 */
                JSONObject jsonObject = new JSONObject(pushData);
                if (jsonObject.has("type") && jsonObject.has("id")) {
                    int type = jsonObject.getInt("type");
                    String id = jsonObject.getString("id");
                    switch (type) {
                        case 1:
                            notifyJourneyDetail(id);
                            break;
                        case 2:
                            notifyTipsDetail(id);
                            break;
                        case 3:
                            notifyNewCity(id);
                            break;
                        case 4:
                            notifyNewSpot(id);
                            break;
                        case 6:
                            notifyInbox(id);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 旅途评论通知
     */
    private void notifyJourneyDetail(String id) {
        if (!TextUtils.isEmpty(id)) {
            NotifyUtil.getInstance(context).notifyJourneyComment(1, id);
        }
    }

    /**
     * 攻略点赞通知
     */
    private void notifyTipsDetail(String id) {
        NotifyUtil.getInstance(context).notifyTipsZan(2, id);
    }

    /**
     * 新城市通知
     */
    private void notifyNewCity(String id) {
        NotifyUtil.getInstance(context).notifyNewCity(3, id);
    }

    /**
     * 新景点通知
     */
    private void notifyNewSpot(String id) {
        NotifyUtil.getInstance(context).notifyNewSpot(4, id);
    }

    /*提醒用户收件箱收到新消息*/
    private void notifyInbox(String id) {
        NotifyUtil.getInstance(context).notifyInbox(6, id);
    }

    /*设置监听的主页面*/
    public void monitorNewMsg(Activity activity) {
        this.activity = activity;
    }

    /*提醒用户收件箱收到新消息*/
    private void promptNewMsg() {
        if (activity != null) {
            final RelativeLayout mRelCircle = (RelativeLayout) activity.findViewById(R.id.rel_red_circle);
            if (mRelCircle.getVisibility() == View.GONE) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRelCircle.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * 隐藏有新的未读私信
     */
    public void hintNewMsg() {
        if (activity != null) {
            final RelativeLayout mRelCircle = (RelativeLayout) activity.findViewById(R.id.rel_red_circle);
            if (mRelCircle.getVisibility() == View.VISIBLE) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRelCircle.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public interface OnNewMessageReceiver {
        /*接收新消息*/
        void onReceive(ChatMsg chatMsg);
    }

    /*设置当前显示的Activity*/
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setOnReceiver(OnNewMessageReceiver onNewMessageReceiver) {
        this.onNewMessageReceiver = onNewMessageReceiver;
    }

    /*清除监听*/
    public void clearMessageReceiver() {
        this.onNewMessageReceiver = null;
    }

    // 接收后台推送的消息
    private class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

        @Override
        public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
            L.e("tag", "pushData: " + pushNotificationMessage.getPushData());
            String pushData = pushNotificationMessage.getPushData();
            pushMsg(pushData);
            return true;
        }
    }

    // 接收前台接收的消息
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        @Override
        public boolean onReceived(Message message, int i) {
            String senderId = message.getSenderUserId();
            L.e("tag", "senderUserId: " + senderId);
            L.e("tag", "Content: " + message.getContent());
            L.e("tag", "谈话类型：" + message.getConversationType());
            L.e("tag", "ObjectName: " + message.getObjectName());

            L.e("tag", "数据：" + (!TextUtils.equals(senderId, "1")) + "   onNewMessageReceiver:" + onNewMessageReceiver);
            if (!TextUtils.equals(senderId, "1")) {
                if (onNewMessageReceiver != null) {
                    UserInfoHelp mUserInfoHelp = UserInfoHelp.getInstance(currentActivity);
                    UserInfo userInfo = mUserInfoHelp.getUserInfo(Long.parseLong(senderId));
                    ChatMsg chatMsg = new ChatMsg();
                    if (userInfo != null) {
                        String photo = userInfo.getPortraitUri().toString();
                        chatMsg.setPhoto(photo);
                    }

                    String objectName = message.getObjectName();
                    if (objectName.equals("RC:TxtMsg")) {
                        TextMessage textMessage = (TextMessage) message.getContent();
                        String mContent = textMessage.getContent().toString();
                        L.e("tag", "Content: " + textMessage.getContent().toString());
                        chatMsg.setMsgContent(mContent);
                    } else {
                        if (objectName.equals("RC:ImgMsg")) {
                            chatMsg.setMsgContent("有一条新的图片消息");
                        } else if (objectName.equals("RC:VcMsg")) {
                            chatMsg.setMsgContent("有一条新的语音消息");
                        }
                    }

                    onNewMessageReceiver.onReceive(chatMsg);
                } else {
                    promptNewMsg();
                }
            } else {
                TextMessage textMessage = (TextMessage) message.getContent();
                L.e("tag", "Extra: " + textMessage.getExtra());
                String Extra = textMessage.getExtra();

                pushMsg(Extra);
            }
            return false;
        }
    }

    /*消息未读数变化时的监听*/
    private class MyUnReadMessageListener implements RongIM.OnReceiveUnreadCountChangedListener {

        @Override
        public void onMessageIncreased(int count) {
            L.d(TAG, "未读消息：" + count);
            MESSAGE_COUNT = count;
            UserInfoActivity.setMessageCount();
            ConfigUtils.setOther(context, "UnReadMessage", count + "");
        }
    }
}
