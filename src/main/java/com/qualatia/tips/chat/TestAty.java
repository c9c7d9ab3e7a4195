package com.qualatia.tips.chat;

import android.view.View;

import com.qualatia.tips.R;
import com.qualatia.tips.base.LFragmentActivity;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

public class TestAty extends LFragmentActivity {

    private String discussion_id = "0";
    private String discussion_name = "我的讨论组";
    private String chatRoomId = "212";
    private String chatRoomName = "我的聊天室";
    private String groupId = "21";
    private String groupName = "我的群组";

    @Override
    protected void setContentView() {
        setContentView(R.layout.aty_test);
    }

    @Override
    protected void initUI() {
        RongIM.getInstance().setPrimaryInputProvider(new MyTextInputProvider(RongContext.getInstance()));
    }

    @Override
    protected void initData() {
        new TitleUtils(getActivity()).setTitleName("聊天测试");
    }

    @Override
    protected void initEvent() {
        getId(R.id.taolunzu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils chatUtils = ChatUtils.getInstance();
                if (!NetUtils.checkNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "无网络，连接失败");
                    return;
                }
                if (!chatUtils.isConnect()) {
                    ToastUtils.show(getActivity(), "正在连接，服务器请稍等...");
                    connect();
                    return;
                }
                chatUtils.startDiscussion(getActivity(), discussion_id, discussion_name);
            }
        });
        getId(R.id.liaotianshi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils chatUtils = ChatUtils.getInstance();
                if (!NetUtils.checkNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "无网络，连接失败");
                    return;
                }
                if (!chatUtils.isConnect()) {
                    ToastUtils.show(getActivity(), "正在连接，服务器请稍等...");
                    connect();
                    return;
                }
                chatUtils.startConversation(getActivity(), chatRoomId, chatRoomName);
            }
        });
        getId(R.id.qunzu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils chatUtils = ChatUtils.getInstance();
                if (!NetUtils.checkNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "无网络，连接失败");
                    return;
                }
                if (!chatUtils.isConnect()) {
                    ToastUtils.show(getActivity(), "正在连接，服务器请稍等...");
                    connect();
                    return;
                }
                chatUtils.startGroup(getActivity(), groupId, groupName);
            }
        });
    }

    @Override
    protected void startFunction() {
        connect();
    }

    private void connect() {
        ChatUtils chatUtils = ChatUtils.getInstance();
        chatUtils.connectRongYun(this, new ChatUtils.OnConnectListener() {
            @Override
            public void onResult(int code, String msg) {
                switch (code) {
                    case 5:
                        ToastUtils.show(getActivity(), "无网络，连接失败");
                        break;
                    default:
                }
            }
        });
    }

}
