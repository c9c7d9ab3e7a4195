/*
 * Share panel that, once inflated, binds six buttons and forwards each tap to its own
 * ShareListener method, one of them for cancel. The listener is read at click time, so it can be
 * set or replaced after inflation, and while it is null taps do nothing. Lookups happen in
 * onFinishInflate, so the view must be built from a layout that contains all six button ids.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualatia.tips.R;

public class ShareView extends RelativeLayout {

    private View wxFriendButton;
    private View wxTimeLineButton;
    private View qqFriendButton;
    private View qqZoneButton;
    private View sinaButton;
    private View cancelButton;
    /**
     * May stay null; every handler below checks it before calling.
     */
    private ShareListener clickListener;

    public void setClickListener(ShareListener listener) {
        this.clickListener = listener;
    }

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each button gets its own anonymous listener tied to one ShareListener method, so adding
        // a share target needs a new id, a handler here and a new interface method.
        wxFriendButton = findViewById(R.id.share_btn_wx_friend);
        wxFriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onWxFriendClick();
                }
            }
        });

        wxTimeLineButton = findViewById(R.id.share_btn_wx_time_line);
        wxTimeLineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onWxTimeLineClick();
                }
            }
        });

        qqFriendButton = findViewById(R.id.share_btn_qq_friend);
        qqFriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onQqFriendClick();
                }
            }
        });

        qqZoneButton = findViewById(R.id.share_btn_qq_zone);
        qqZoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onQqZoneClick();
                }
            }
        });

        sinaButton = findViewById(R.id.share_btn_sina);
        sinaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onSinaClick();
                }
            }
        });

        // Cancel goes through the same listener, so closing the panel is left to the host.
        cancelButton = findViewById(R.id.share_btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onCancelClick();
                }
            }
        });

    }

    /**
     * One callback per share target plus cancel. None takes arguments, so the host must already
     * hold whatever is to be shared.
     */
    public interface ShareListener {

        void onWxFriendClick();

        void onWxTimeLineClick();

        void onQqFriendClick();

        void onQqZoneClick();

        void onSinaClick();

        void onCancelClick();
    }
}
