package com.qualatia.tips.chat;

import com.qualatia.tips.R;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.utils.L;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class TestChatRoomAty extends LActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.test_chatroom);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void startFunction() {
        RongIM.getInstance().getRongIMClient().joinChatRoom("246", 1000, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                L.e("tag", "加入北京聊天室成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                L.e("tag", "加入北京聊天室失败");
            }
        });
    }
}
