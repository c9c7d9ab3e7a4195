package com.qualatia.tips.chat;

import android.content.Context;

import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ToastUtils;

/**
 * 用于进入，所在城市的聊天室
 */
public class CityChat {

    /**
     * 进入某个城市的聊天室
     *
     * @param context
     * @param chatRoomId   聊天室ID
     * @param chatRoomName 聊天室名称
     */
    public static void startChatRoom(Context context, String chatRoomId, final String chatRoomName) {
        ChatUtils chatUtils = ChatUtils.getInstance();
        if (!NetUtils.checkNetworkAvailable(context)) {
            ToastUtils.show(context, "无网络，连接失败");
            return;
        }
        if (!chatUtils.isConnect()) {
            ToastUtils.show(context, "正在连接服务器，请稍等...");
            connect(context, chatRoomId, chatRoomName);
            return;
        }

        //调用RIM的核心方法，进入聊天室并显示用户为所选城市聊天室。
        chatUtils.startConversation(context, chatRoomId, chatRoomName);
    }

    private static void connect(final Context context, final String chatRoomId, final String chatRoomName) {
        ChatUtils chatUtils = ChatUtils.getInstance();
        chatUtils.connectRongYun(context, new ChatUtils.OnConnectListener() {
            @Override
            public void onResult(int code, String msg) {
                switch (code) {
                    case 1:
                        startChatRoom(context, chatRoomId, chatRoomName);
                        break;
                    case 5:
                        ToastUtils.show(context, "无网络，连接失败");
                        break;
                    default:
                }
            }
        });
    }
}
