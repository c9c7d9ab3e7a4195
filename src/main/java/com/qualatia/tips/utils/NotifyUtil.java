/*
 * Posts app notifications that share one custom layout, with a tap action that opens a different
 * activity for each kind of event. getInstance creates the singleton once, but it replaces the
 * static context and NotificationManager on every call, so each method uses the context from the
 * latest getInstance. Each notify method posts under the caller's id: posting again with the same
 * id replaces that notification, and cancel(id) removes it. All pending intents use request code 0
 * with FLAG_CANCEL_CURRENT. A new notification for the same activity therefore replaces the
 * earlier pending intent, and the new one carries the latest extras.
 */
package com.qualatia.tips.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qualatia.tips.CityInfoActivity;
import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.TipsDetailActivity;
import com.qualatia.tips.UserInfoActivity;

public class NotifyUtil {

    /**
     * Static fields are shared by all callers, so the context and manager set by one getInstance
     * call are used by every later method call.
     */
    private static NotifyUtil notifyUtil = null;
    private static Context mContext;
    private static NotificationManager mNotificationManager = null;

    private NotifyUtil() {
    }

    /**
     * synchronized stops two threads from both seeing null and creating two instances.
     */
    synchronized public static NotifyUtil getInstance(Context context) {
        if (notifyUtil == null) {
            notifyUtil = new NotifyUtil();
        }
        // Runs on every call, not just the first, so the stored context always comes from the most
        // recent caller.
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notifyUtil;
    }

    // 点赞通知
    public void notifyTipsZan(int id, String TipsId) {
        // The custom view sets the icon and message text. The builder's title is set, but
        // setContent makes the notification show this layout.
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notify);
        contentViews.setImageViewResource(R.id.img_notify, R.mipmap.ic_app);
        Intent notificationIntent = new Intent(mContext, TipsDetailActivity.class);
        // The detail screen reads the tip id from the "TipsId" extra.
        notificationIntent.putExtra("TipsId", TipsId);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        contentViews.setTextViewText(R.id.tv_content_notify, "亲，有人赞了您发布的内容");
        // The ticker repeats the layout message, so both places show the same text.
        mBuilder.setSmallIcon(R.mipmap.ic_app).setContentTitle("My notification").setTicker("亲，有人赞了您发布的内容");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentViews);
        // Auto cancel removes the notification once the user taps it and the pending intent fires.
        mBuilder.setAutoCancel(true);
        // A repeated id replaces the earlier notification instead of adding a new one.
        mNotificationManager.notify(id, mBuilder.build());
    }

    // 新城市上线通知
    public void notifyNewCity(int id, String cityId) {
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notify);
        contentViews.setImageViewResource(R.id.img_notify, R.mipmap.ic_app);
        Intent intent = new Intent(mContext, CityInfoActivity.class);
        intent.putExtra("city_code", cityId);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        contentViews.setTextViewText(R.id.tv_content_notify, "亲，有新的城市上线了，快去看看吧");
        mBuilder.setSmallIcon(R.mipmap.ic_app).setContentTitle("My notification").setTicker("亲，有新的城市上线了，快去看看吧");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentViews);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(id, mBuilder.build());
    }

    // 新景区上线通知
    public void notifyNewSpot(int id, String spotId) {
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notify);
        contentViews.setImageViewResource(R.id.img_notify, R.mipmap.ic_app);
        Intent intent = new Intent(mContext, SpotInfoActivity.class);
        intent.putExtra("spot_code", spotId);
        // The spot screen gets the spot code plus a fixed spot_type value of 3.
        intent.putExtra("spot_type", 3);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        contentViews.setTextViewText(R.id.tv_content_notify, "亲，有新的景区上线了，快去看看吧");
        mBuilder.setSmallIcon(R.mipmap.ic_app).setContentTitle("My notification").setTicker("亲，有新的景区上线了，快去看看吧");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentViews);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(id, mBuilder.build());
    }

    // 收件箱新消息通知
    public void notifyInbox(int id, String spotId) {
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notify);
        contentViews.setImageViewResource(R.id.img_notify, R.mipmap.ic_app);
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        // The user screen receives only a boolean flag. No id is passed.
        intent.putExtra("new_inbox", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        contentViews.setTextViewText(R.id.tv_content_notify, "亲，您的收件箱有新消息");
        mBuilder.setSmallIcon(R.mipmap.ic_app).setContentTitle("My notification").setTicker("亲，您的收件箱有新消息");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentViews);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(id, mBuilder.build());
    }

    // 旅图评论通知
    public void notifyJourneyComment(int id, String feed_id) {
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notify);
        contentViews.setImageViewResource(R.id.img_notify, R.mipmap.ic_app);
        Intent notificationIntent = new Intent(mContext, JourneyDetailActivity.class);
        notificationIntent.putExtra("feed_id", feed_id);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        contentViews.setTextViewText(R.id.tv_content_notify, "亲，您的旅图有新的评论");
        mBuilder.setSmallIcon(R.mipmap.ic_app).setContentTitle("My notification").setTicker("亲，您的旅图有新的评论");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentViews);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Removes the notification posted under this id, using the manager from the latest
     * getInstance.
     */
    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

}
