/*
 * Shows one guide post as a list row: play button or cover image, place name, content, author and
 * time, a strip of digg portraits, an image grid and a comment list. bind fills every part from a
 * Feed and turns taps into calls on the OnButtonClickListener, which is read at click time, so it
 * may be set after binding. The portrait and comment strips share a header layout whose visibility
 * and divider follow from which of the two is shown, so those checks run after both lists are set
 * up. The showActionButtons flag switches between the cover image and the play button and moves
 * the header to match.
 */
package com.qualatia.tips.gui.adapter.item;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.common.lib.util.ViewSizeUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.audio.AudioPlayer;
import com.qualatia.tips.entity.Audio;
import com.qualatia.tips.entity.Feed;
import com.qualatia.tips.entity.FeedComments;
import com.qualatia.tips.entity.FeedDiggs;
import com.qualatia.tips.entity.FeedResource;
import com.qualatia.tips.entity.FeedUser;
import com.qualatia.tips.entity.Scenic;
import com.qualatia.tips.gui.adapter.FeedCommentAdapter;
import com.qualatia.tips.gui.adapter.FeedResourceAdapter;
import com.qualatia.tips.gui.adapter.ScenicPortraitAdapter;
import com.qualatia.tips.gui.widget.ScenicRaidersPlayButton;

import java.util.ArrayList;
import java.util.List;

//攻略列表
public class ScenicTipsItem extends RelativeLayout {
    private ImageView coverImage;
    private ScenicRaidersPlayButton playButton;
    private TextView nameView;
    private ImageView navIcon;
    private ImageView collectIcon;
    private TextView contentView;
    private GridView imageGrid;
    private TextView fromView;
    private TextView timeView;
    private RecyclerView portraitList;
    private RecyclerView commentList;
    private View moreButton;
    private View bottomLine;
    /**
     * 精彩攻略头显示
     */
    private LinearLayout userLayout;
    /**
     * 头像和评论中间的横线
     */
    private View userLayoutLine;

    /**
     * Cover image size in pixels from scenic_raiders_image_size, read once during inflation.
     */
    private int imageSize;
    /**
     * Replaced by a new adapter on each bind that has at least one portrait.
     */
    private ScenicPortraitAdapter portraitAdapter;

    /**
     * May be null; every handler checks it before calling.
     */
    private OnButtonClickListener buttonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setPlayButtonImageResource(int useDefaultImage) {
        playButton.setPlayButtonImageResource(useDefaultImage);
    }

    public ScenicTipsItem(Context context) {
        super(context, null);
    }

    public ScenicTipsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverImage = (ImageView) findViewById(R.id.adapter_scenic_raiders_children_image);
        playButton = (ScenicRaidersPlayButton) findViewById(R.id.adapter_scenic_raiders_children_header);
        nameView = (TextView) findViewById(R.id.scenic_raiders_children_name);
        navIcon = (ImageView) findViewById(R.id.scenic_raiders_children_icon_navi);
        collectIcon = (ImageView) findViewById(R.id.scenic_raiders_children_icon_collect);
        contentView = (TextView) findViewById(R.id.scenic_raiders_children_text);
        imageGrid = (GridView) findViewById(R.id.scenic_raiders_children_image_view);
        fromView = (TextView) findViewById(R.id.scenic_raiders_children_from_text);
        timeView = (TextView) findViewById(R.id.scenic_raiders_children_time);
        userLayout = (LinearLayout) findViewById(R.id.scenic_raiders_children_user_layout);
        userLayoutLine = findViewById(R.id.scenic_raiders_children_user_layout_line);
        portraitList
                = (RecyclerView) findViewById(R.id.scenic_raiders_children_user_portrait);
        commentList = (RecyclerView) findViewById(R.id.scenic_raiders_children_user_comment);
        moreButton = findViewById(R.id.scenic_raiders_children_more);
        bottomLine = findViewById(R.id.scenic_raiders_children_line);

        // Passes the tapped more button itself to the listener.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onMoreClick(moreButton);
                }
            }
        });
        imageSize = (int) getResources().getDimension(R.dimen.scenic_raiders_image_size);
    }

    /**
     * Binds the feed to every child view; showActionButtons picks the cover-image layout over the
     * play-button layout, and isLastItem hides the bottom divider on the last row.
     */
    public void bind(final Feed feed, boolean showActionButtons, boolean isLastItem, AudioPlayer audioPlayer) {
        String audioMp3 = null;
        String audioM3u8 = null;
        String scenicPic = feed.getScenic_pic();

        String scenicName = feed.getLocation();
        Audio audio = feed.getAudio();
        // Without audio both URLs stay null and are passed to the play button as null.
        if (audio != null) {
            audioMp3 = audio.getMp3();
            audioM3u8 = audio.getM3u8();
        }
        playButton.setMedia(scenicPic, scenicName, audioMp3, audioM3u8, audioPlayer);

        nameView.setText(feed.getLocation());
        // Only 1 counts as collected; any other value shows the plain collect icon.
        collectIcon.setImageDrawable(feed.getIs_collect() == 1
                ? getResources().getDrawable(R.mipmap.collect_success)
                : getResources().getDrawable(R.mipmap.collect));
        contentView.setText(feed.getFeed_content());
        // Author name and id come from the feed's own fields, each falling back separately to the
        // nested user when null; with neither the name view shows no text and the tap does
        // nothing.
        String fromName = feed.getUname();
        String fromId = feed.getUid();
        if (fromName == null && feed.getUser() != null) {
            fromName = feed.getUser().getUname();
        }
        if (fromId == null && feed.getUser() != null) {
            fromId = String.valueOf(feed.getUser().getUid());
        }
        fromView.setText(fromName);
        final String userId = fromId;
        fromView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null && userId != null) {
                    // The id is held as a string and parsed back to an int for the listener.
                    buttonClickListener.onUserClick(Integer.parseInt(userId));
                }
            }
        });
        timeView.setText(feed.getCtime());
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onFeedClick(feed);
                }
            }
        });
        navIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    // A positive scenic id gives type 1 and zero or below gives type 2; the id is
                    // copied unchanged either way, so 0 gives type 2 with id 0.
                    Scenic scenic = new Scenic();
                    if (feed.getScenic_id() > 0) {
                        scenic.setType(1);
                    } else {
                        scenic.setType(2);
                    }
                    scenic.setId(feed.getScenic_id());
                    buttonClickListener.onScenicClick(scenic);
                }
            }
        });

        final List<FeedDiggs> diggList = feed.getDiggs();
        final List<String> userPhotos = new ArrayList<>();
        final List<FeedDiggs> userDiggs = new ArrayList<>();
        // Diggs without a user are dropped and a null photo becomes an empty string, so userPhotos
        // and userDiggs keep the same length and order; for diggs [A, B with no user, C] the
        // portraits are A and C, and position 1 resolves to C.
        if (diggList != null) {
            for (FeedDiggs digg : diggList) {
                FeedUser u = digg.getUser();
                if (u == null) {
                    continue;
                }
                String photo = u.getPhoto();
                if (photo == null) {
                    photo = "";
                }
                userPhotos.add(photo);
                userDiggs.add(digg);
            }
        }
        //精彩探索头像列表
        if (!userPhotos.isEmpty()) {
            portraitList.setVisibility(VISIBLE);
            // A new adapter is built on each bind, and showActionButtons is forwarded to it.
            portraitAdapter = new ScenicPortraitAdapter(getContext(), showActionButtons);
            portraitAdapter.setUrls(userPhotos);
            portraitAdapter.setOnPortraitClickListener(new ScenicPortraitAdapter.OnPortraitClickListener() {
                @Override
                public void onPortraitClick(int position) {
                    // Position -1 sends only the feed id as text. Any other position sends the
                    // digg at that index among the diggs that have a user.
                    if (position == -1) {
                        if (buttonClickListener != null) {
                            buttonClickListener.onDiggClick(null, String.valueOf(feed.getFeed_id()));
                        }
                    } else {
                        FeedDiggs digg = userDiggs.get(position);
                        if (buttonClickListener != null) {
                            buttonClickListener.onDiggClick(digg, null);
                        }
                    }
                }
            });
            LinearLayoutManager manager
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            portraitList.setLayoutManager(manager);
            portraitList.setAdapter(portraitAdapter);
        } else {
            portraitList.setVisibility(GONE);
        }

        //大图
        imageGrid.setVisibility(GONE);
        if (feed.getResource() != null && !feed.getResource().isEmpty()) {
            FeedResourceAdapter adapter = new FeedResourceAdapter(getContext());
            adapter.setResources(feed.getResource());
            imageGrid.setAdapter(adapter);
            imageGrid.setVisibility(VISIBLE);
            // Any cell passes the whole resource list; the tapped position is not forwarded.
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onResourcesClick(feed.getResource());
                    }
                }
            });
            // A single image gets a grid twice the post image size wide; two or more are sized by
            // fitGridColumns with the image size, the middle margin and 3.0.
            if (feed.getResource().size() == 1) {
                ViewSizeUtils.setGridWidth(imageGrid, (int) (getResources().getDimension(R.dimen.post_image_size) * 2));
            } else {
                ViewSizeUtils.fitGridColumns(imageGrid, (int) getResources().getDimension(R.dimen.post_image_size),
                        (int) getResources().getDimension(R.dimen.default_margin_middle), 3.0);
            }
        }

        //评论列表
        commentList.setVisibility(GONE);
        // The comment list was hidden just before, like the grid, and is shown only when there is
        // at least one comment.
        final List<FeedComments> comments = feed.getComments();
        if (comments != null && !comments.isEmpty()) {
            commentList.setVisibility(VISIBLE);
            FeedCommentAdapter commentAdapter = new FeedCommentAdapter(getContext(), showActionButtons);
            // The adapter's more entry opens the whole feed, the same as tapping the content.
            commentAdapter.setOnMoreClickListener(new FeedCommentAdapter.OnMoreClickListener() {
                @Override
                public void onMoreClick() {
                    if (buttonClickListener != null) {
                        buttonClickListener.onFeedClick(feed);
                    }
                }
            });
            commentAdapter.setComments(comments);
            LinearLayoutManager manager
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            commentList.setLayoutManager(manager);
            commentList.setAdapter(commentAdapter);
        }

        // The header shows when either strip is visible and the divider only when both are;
        // portraits only gives a header without divider, neither hides the header.
        if (portraitList.getVisibility() == VISIBLE || commentList.getVisibility() == VISIBLE) {
            userLayout.setVisibility(VISIBLE);
        } else {
            userLayout.setVisibility(GONE);
        }

        if (portraitList.getVisibility() == VISIBLE && commentList.getVisibility() == VISIBLE) {
            userLayoutLine.setVisibility(VISIBLE);
        } else {
            userLayoutLine.setVisibility(GONE);
        }
        // These params are changed in place below and set back on the header at the end so the new
        // rule takes effect.
        RelativeLayout.LayoutParams params = (LayoutParams) userLayout.getLayoutParams();

        // The bottom divider shows only on rows without action buttons, and never on the last row.
        if (isLastItem || showActionButtons) {
            bottomLine.setVisibility(GONE);
        } else {
            bottomLine.setVisibility(VISIBLE);
        }

        if (showActionButtons) {
            // INVISIBLE keeps the play button's space in the layout while the cover image is
            // shown.
            playButton.setVisibility(INVISIBLE);
            coverImage.setVisibility(VISIBLE);
            ImageLoader.getInstance().loadImageWithoutPlaceholder(coverImage, feed.getScenic_pic(), imageSize, imageSize, false);
        } else {
            playButton.setVisibility(VISIBLE);
            coverImage.setVisibility(GONE);
            // Without action buttons the header is placed to the right of the play button.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.adapter_scenic_raiders_children_header);
        }

        userLayout.setLayoutParams(params);
    }

    /**
     * showActions and hideActions toggle the name, navigation and collect views together; bind
     * does not change them.
     */
    public void showActions() {
        nameView.setVisibility(VISIBLE);
        navIcon.setVisibility(VISIBLE);
        collectIcon.setVisibility(VISIBLE);
    }

    public void hideActions() {
        nameView.setVisibility(GONE);
        navIcon.setVisibility(GONE);
        collectIcon.setVisibility(GONE);
    }

    /**
     * onDiggClick gets exactly one non-null argument: the feed id as text when the portrait
     * adapter reports position -1, otherwise the digg at that position with a null id.
     */
    public interface OnButtonClickListener {
        //精彩攻略
        void onFeedClick(Feed feed);

        //景点
        void onScenicClick(Scenic scenic);

        //用户
        void onUserClick(int id);

        //点赞
        void onDiggClick(FeedDiggs digg, String feedId);

        //图片
        void onResourcesClick(List<FeedResource> resources);

        //更多
        void onMoreClick(View moreButton);

    }
}
