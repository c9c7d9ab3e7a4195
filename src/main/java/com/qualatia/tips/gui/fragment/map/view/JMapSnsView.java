/*
 * Overlays an invite popup on the map for a circle invitation and reports when the user accepts
 * it. Three flags gate the popup: showInviteWindow shows it only while none of them is set, and
 * sets showInvite itself so a later invite is ignored until the current one is accepted or
 * cleared. The other two flags are written only through their setters.
 */
package com.qualatia.tips.gui.fragment.map.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.GroupInvite;

/**
 * 地图社交用户的圈子邀请
 *
 */
public class JMapSnsView extends FrameLayout {

    /**
     * True while an invite popup is on screen; reset by the agree and clear buttons or by
     * setShowInvite.
     */
    private boolean showInvite;
    private boolean showSnsWindow;
    private boolean joinSnsGroup;

    private View rootView;

    private LinearLayout joinNoticeView;
    private int pendingCount = 0;


    public JMapSnsView(Context context) {
        this(context, null);
    }

    public JMapSnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        rootView = View.inflate(getContext(), R.layout.include_jmap_sns_view, null);
        // 关于圈子正在请求的加入通知
        joinNoticeView = (LinearLayout) rootView.findViewById(R.id.sns_window_join_notice);
        addView(rootView);
    }

    /**
     * 展示邀请的弹窗
     */
    public synchronized void showInviteWindow(final GroupInvite invite, final OnInviteAgreeListener listener) {
        // 当前暂时没有展示邀请
        if (!showInvite && !showSnsWindow && !joinSnsGroup) {
            // The method is synchronized, so two callers cannot both pass the flag check and show
            // an invite at once.
            showInvite = true;
            final View view = rootView.findViewById(R.id.jmap_invite_user_window);
            view.setVisibility(View.VISIBLE);
            final ImageView avatarView = (ImageView) rootView.findViewById(R.id.jmap_invite_user_window_head);
            // Avatar and name are filled only when the invite has an inviter; otherwise those
            // views keep whatever the previous invite left in them.
            if (invite != null && invite.getInviter() != null) {
                // The avatar loads asynchronously at 28 by 28; a failed load leaves the current
                // image in place.
                ImageLoader.getInstance().loadImage(invite.getInviter().getPhoto(), 28, 28, true, new ImageLoader.ImageLoadCallback<Drawable>() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(Drawable drawable) {
                        avatarView.setImageDrawable(drawable);
                    }
                });
                ((TextView) rootView.findViewById(R.id.jmap_invite_user_window_name)).setText(invite.getInviter().getUname());
            }
            if (invite != null) {
                ((TextView) rootView.findViewById(R.id.jmap_invite_user_window_desc)).setText(invite.getMsg());
            }
            // Click handlers are replaced on each show, so they close this popup and pass this
            // invite object to the listener.
            rootView.findViewById(R.id.jmap_invite_user_window_agree).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag before the callback lets the listener show another invite
                    // right away.
                    showInvite = false;
                    view.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onInviteAgree(invite);
                    }
                }
            });
            rootView.findViewById(R.id.jmap_invite_user_window_clear).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing runs no callback; it only frees the slot for the next invite.
                    showInvite = false;
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public void setShowSnsWindow(boolean showSnsWindow) {
        this.showSnsWindow = showSnsWindow;
    }

    public void setJoinSnsGroup(boolean joinSnsGroup) {
        this.joinSnsGroup = joinSnsGroup;
    }

    /**
     * 邀请同意的回调监听
     */
    public interface OnInviteAgreeListener {
        void onInviteAgree(GroupInvite invite);
    }

}
