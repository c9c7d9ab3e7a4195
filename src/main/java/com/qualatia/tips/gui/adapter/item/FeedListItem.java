/*
 * Shows one feed entry as a list row: onFinishInflate looks up the child views and wires the
 * delete and share buttons, and bind then fills the row from a Feed and routes taps to a
 * FeedActionListener. The feed and listener fields are shared state set by bind and read by the
 * click handlers when tapped, so the handlers created during inflation act on whatever feed was
 * bound last. Sharing through the share count view raises the count at once through
 * updateShareCount and lowers it again through rollbackShareCount when the share request fails or
 * returns an error code. The row is inflated from a layout and must be bound before its buttons
 * are used.
 */
package com.qualatia.tips.gui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.common.lib.OnShareListener;
import com.framework.lib.data.DataNotifier;
import com.framework.lib.net.ObjectContainer;
import com.qualatia.tips.R;
import com.qualatia.tips.api.FeedApi;
import com.qualatia.tips.net.ResponseCallback;
import com.qualatia.tips.util.FeedTextFormatter;
import com.qualatia.tips.util.GeoUtils;
import com.qualatia.tips.entity.Feed;
import com.qualatia.tips.entity.FeedUser;
import com.qualatia.tips.gui.adapter.FeedDiggUsersAdapter;
import com.qualatia.tips.gui.listener.FeedActionListener;
import com.qualatia.tips.gui.widget.FeedMediaView;

public class FeedListItem extends FrameLayout {
    private final String TAG = FeedListItem.class.getSimpleName();
    private ImageView avatarView;
    private TextView nameView;
    private TextView dateView;
    private TextView locationView;
    private TextView collectCountView;
    private TextView shareCountView;
    private TextView contentView;
    private ImageView diggIcon;
    private RecyclerView diggUsersList;
    private TextView commentCountView;
    private View uploadingView;
    private View deleteButton;

    private View locationParent;
    /**
     * Last feed passed to bind; null until bind runs, and read by the delete and share handlers
     * when tapped.
     */
    private Feed feed;
    private FeedMediaView mediaView;
    /**
     * Set by bind together with feed; it may be null, so every handler checks it before calling.
     */
    private FeedActionListener listener;

    public FeedListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedListItem(Context context) {
        this(context, null);
    }

    /**
     * Runs once the layout's children exist, so all view lookups happen here; the fields stay null
     * until then, so bind and showDeleteButton must not be called earlier.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (ImageView) findViewById(R.id.travel_item_user_ico);
        nameView = (TextView) findViewById(R.id.travel_item_user_name);
        dateView = (TextView) findViewById(R.id.travel_item_user_date);
        locationView = (TextView) findViewById(R.id.travel_item_location);
        shareCountView = (TextView) findViewById(R.id.travel_item_share_count);
        contentView = (TextView) findViewById(R.id.travel_item_desc);
        diggIcon = (ImageView) findViewById(R.id.travel_item_digg);
        diggUsersList = (RecyclerView) findViewById(R.id.travel_item_digg_users);
        commentCountView = (TextView) findViewById(R.id.travel_item_comment_count);
        uploadingView = findViewById(R.id.feed_item_uploading);
        deleteButton = findViewById(R.id.feed_item_delete);
        // The handler reads the feed field when tapped rather than capturing a feed, so it follows
        // the most recent bind.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(feed.getFeed_id());
                }
            }
        });

        collectCountView = (TextView) findViewById(R.id.travel_item_share_count_location);
        // Tapping this view opens the share sheet for the feed's share data without reporting the
        // share or changing any count.
        collectCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoUtils.share(getContext(), feed.getShare());
            }
        });

        shareCountView = (TextView) findViewById(R.id.travel_item_share_count);
        shareCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler also passes an OnShareListener, so once a platform is picked the
                // share is reported to the server and counted.
                GeoUtils.share(getContext(), feed.getShare(), new OnShareListener() {
                    @Override
                    public void onShare(String platform) {
                        if (feed != null) {
                            // Keeps the feed bound at tap time, so a later rollback changes that
                            // feed even if the row has been rebound to another one before the
                            // response arrives.
                            final Feed sharedFeed = feed;
                            FeedApi.getInstance().share(feed.getFeed_id(), platform, new ResponseCallback(getContext()) {

                                @Override
                                protected void onFailure(Throwable error, boolean isToastDisp) {
                                    super.onFailure(error, isToastDisp);
                                    // A failed request undoes the optimistic +1; for example a
                                    // count shown as 5 goes to 6 on tap and back to 5 here.
                                    rollbackShareCount(sharedFeed);
                                }

                                @Override
                                protected void onResError(String resCode, String resMsg) {
                                    super.onResError(resCode, resMsg);
                                    rollbackShareCount(sharedFeed);
                                }

                                // Nothing to do on success because the count was already raised
                                // when the request was sent.
                                @Override
                                protected void onSuccess(ObjectContainer result) {

                                }

                                @Override
                                protected Class getClassT() {
                                    return null;
                                }
                            });
                            // optimistic update, reverted by the callback on failure
                            updateShareCount(feed.getShare_count() + 1);
                        }
                    }
                });
            }
        });
        locationParent = findViewById(R.id.location_parent);
        mediaView = (FeedMediaView) findViewById(R.id.feed_media_layout);
    }

    /**
     * bind does not change the delete button's visibility, so only this method shows it.
     */
    public void showDeleteButton() {
        deleteButton.setVisibility(VISIBLE);
    }

    /**
     * Fills every child view from the feed and creates fresh click handlers on each call, so a
     * recycled row only reacts to the feed it was last bound to.
     */
    public void bind(final Feed feed, final FeedActionListener listener) {
        this.listener = listener;
        this.feed = feed;

        FeedUser user = feed.getUser();
        if (user != null) {
            // An empty or missing photo URL sets the default avatar directly; otherwise the loader
            // gets the default as placeholder and the portrait dimension as both width and height.
            if (TextUtils.isEmpty(user.getPhoto())) {
                avatarView.setImageResource(R.drawable.user_ico_default);
            } else {
                ImageLoader.getInstance().loadUserPhoto(avatarView, R.drawable.user_ico_default, user.getPhoto(),
                        (int) getResources().getDimension(R.dimen.user_head_portrait_size),
                        (int) getResources().getDimension(R.dimen.user_head_portrait_size),
                        false);
            }
            nameView.setText(user.getUname() == null ? "" : user.getUname());
        }
        dateView.setText(feed.getCtime() == null ? "" : feed.getCtime());
        mediaView.bind(feed, this.listener);
        // A feed with a location shows the location row and hides the standalone share count;
        // without one the share count is shown instead, so exactly one of the two is visible.
        if (TextUtils.isEmpty(feed.getLocation())) {
            locationParent.setVisibility(GONE);
            shareCountView.setVisibility(VISIBLE);
        } else {
            locationView.setText(feed.getLocation());
            locationParent.setVisibility(VISIBLE);
            shareCountView.setVisibility(GONE);
        }
        locationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocationClick(feed.getLocation_type(), String.valueOf(feed.getLocation_id()), feed.getLocation());
                }
            }
        });
        shareCountView.setText(String.valueOf(feed.getShare_count()));
        collectCountView.setText(String.valueOf(feed.getCollect_count()));
        // Builds styled content text from the feed text, topic and mentioned users; taps on those
        // spans go to listener.onTextClick with the user id, name and tapped text.
        SpannableString content = FeedTextFormatter.format(feed.getFeed_content(),
                contentView,
                feed.getTopic_id(),
                feed.getAt_users(),
                new FeedTextFormatter.TextClickListener() {
                    @Override
                    public void onTextClick(int userId, String userName, String text) {
                        if (listener != null) {
                            listener.onTextClick(userId, userName, text);
                        }
                    }
                });
        contentView.setText(content);
        setDigg(feed.getIs_digg());
        commentCountView.setText(String.valueOf(feed.getComment_count()));
        // A new adapter and horizontal layout manager are created on every bind to list the feed's
        // digg users.
        FeedDiggUsersAdapter diggUsersAdapter = new FeedDiggUsersAdapter(getContext(), listener);
        diggUsersAdapter.setFeed(feed);
        LinearLayoutManager manager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        diggUsersList.setLayoutManager(manager);
        diggUsersList.setAdapter(diggUsersAdapter);

        diggIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDiggClick(feed);
                }
            }
        });

        // Only the value 1 shows the uploading overlay; any other value hides it.
        if (feed.getIsPushing() == 1) {
            uploadingView.setVisibility(VISIBLE);
        } else {
            uploadingView.setVisibility(GONE);
        }

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedClick(feed);
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedUser u = feed.getUser();
                if (listener != null) {
                    listener.onUserClick(u);
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(feed);
                }
                // Returning true consumes the long press, so Android does not also deliver a click
                // to the handler set below.
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedClick(feed);
                }
            }
        });
    }

    /**
     * Zero picks the plain icon and any other value the selected one; the bitmap is decoded from
     * resources on each call.
     */
    private void setDigg(int isDigg) {
        if (isDigg == 0) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.travel_item_digg);
            diggIcon.setImageBitmap(bmp);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.travel_item_digg_s);
            diggIcon.setImageBitmap(bmp);
        }
    }

    /**
     * Writes the new count into the bound feed, then tells DataNotifier the feed changed and
     * clears FeedApi's cache.
     */
    private void updateShareCount(int count) {
        feed.setShare_count(count);
        DataNotifier.getInstance().notifyChanged(feed);
        FeedApi.getInstance().clearCache();
    }

    /**
     * Counterpart of updateShareCount for a failed share: subtracts one from the given feed, which
     * may no longer be the bound one, and sends the same notifications.
     */
    private void rollbackShareCount(Feed target) {
        target.setShare_count(target.getShare_count() - 1);
        DataNotifier.getInstance().notifyChanged(target);
        FeedApi.getInstance().clearCache();
    }
}
