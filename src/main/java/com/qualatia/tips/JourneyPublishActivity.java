/*
 * Builds a post from typed text, album pictures, an optional topic and an optional location, and
 * delivers it when the publish button is pressed. Typing a lone leading "#" opens the topic
 * picker. Its result is written into the field by showTopic as a coloured "#topic# " prefix, and
 * topicId is kept. The location label is filled once from a location fix and can be replaced
 * through the location picker. The publish handler checks canPublish, packs the text, the paths in
 * the static Bimp.drr list, the topic and the picked location, then either broadcasts
 * "action_publish_journey" or sets MY_RESULT_OK before finishing.
 */
package com.qualatia.tips;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.view.album.util.AlbumUtils;
import com.qualatia.tips.view.album.util.Bimp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 旅图发布页
 * 1、获取主题topic，显示在输入框中
 * 2、旅图添加图片
 */
public class JourneyPublishActivity extends LActivity {
    /**
     * Colour of the publish button text while the field holds fewer than two characters;
     * rightTextColor1 is used from two characters on (see initEvent).
     */
    private int rightTextColor0 = 0xffd0d0d0;
    private int rightTextColor1 = 0xffffd700;
    private TitleUtils titleUtils;
    private EditText mEtContent;
    private LinearLayout mLinAlbum;
    // 是否是从广告页进入发布
    private boolean isEnterFromADPage = false;
    /**
     * Id of the chosen topic, taken from the launching intent or the topic picker; it is sent with
     * the post only while the text still starts with "#" and has a later "#".
     */
    private String topicId;
    /**
     * Launch source from the "from" extra, 0 when absent; FROM_MY_JOURNEY makes publishing send a
     * broadcast instead of an activity result.
     */
    private int from;
    public static final int FROM_MY_JOURNEY = 1;
    private TextView mLocation;
    public static final int SELECT_TOPIC = 0;//选择主题
    public static final int SELECT_LOCATION = 1;//选择位置
    public static final int MY_RESULT_OK = 11;//发布结果回调

    AlbumUtils albumUtils;
    /**
     * Set only from the location picker result. The address filled in by the automatic location
     * fix is shown in mLocation but never stored here, so only a picked place is published.
     */
    private String mPublishLocation;
    /**
     * Set to null once the first non-empty address arrives, which is what the null check in
     * onDestroy relies on.
     */
    private LocationUtils locationUtils;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_journeypublish);
    }

    @Override
    protected void initUI() {
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);
        mEtContent = (EditText) getId(R.id.et_content_journeypublish);
        mLinAlbum = (LinearLayout) getId(R.id.lin_album_publish);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Opens the topic picker when the only "#" in the text is its first character.
                // Typing "#" into an empty field gives lastIndexOf 0 and opens it. The "#sea# "
                // written by showTopic gives 4 and does not, so setting a topic cannot reopen the
                // picker. Deleting the closing "#" from "#sea# " leaves index 0 and opens it
                // again.
                if (s.toString().contains("#")) {
                    int index = s.toString().lastIndexOf("#");
                    if (index == 0) {
                        Intent intent = new Intent(JourneyPublishActivity.this, TopicSelectActivity.class);
                        startActivityForResult(intent, SELECT_TOPIC);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 选择地点
         */
        findViewById(R.id.publish_location_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JourneyPublishActivity.this, LocationSelectActivity.class);
                startActivityForResult(intent, SELECT_LOCATION);
            }
        });
        mLocation = (TextView) findViewById(R.id.publish_location);
    }

    /**
     * 主题正确、文字不少于2个且选择了图片时才允许发布
     */
    private boolean canPublish() {
        boolean source = false;
        String result = mEtContent.getText().toString().trim();
        // Rejects text that looks like a topic ("#" at the start and another "#" past index 1) but
        // has no topicId, such as "#sea# hi" typed by hand. The later checks run in order: two
        // characters after trimming, then at least one selected picture. Only the first failing
        // rule shows a toast.
        if (!(result.startsWith("#") && result.lastIndexOf("#") > 1 && TextUtils.isEmpty(topicId))) {
            if (mEtContent.getText().toString().trim().length() < 2) {
                ToastUtils.show(getActivity(), "请至少输入两个字");
            } else {
                // 两个条件均满足，还要判断是否有图片
                if (albumUtils.getSelectedPics().isEmpty()) {
                    ToastUtils.show(getActivity(), "请选择图片");
                } else {
                    source = true;
                }
            }
        } else {
            ToastUtils.show(getActivity(), "主题编辑错误，请重新选择");
        }
        return source;
    }

    @Override
    protected void initData() {
        // 接收传入的数据
        Intent intent = getIntent();
        // May be null; a topic picked later overwrites it.
        topicId = intent.getStringExtra("topicId");
        // The topic handed in with its topicId (topicDesc) is shown as a picked one is.
        String topicDesc = intent.getStringExtra("topicDesc");
        if (!TextUtils.isEmpty(topicDesc)) {
            showTopic(topicDesc);
        }
        L.e("tag", "数据：" + intent.hasExtra("content"));
        // When both topicDesc and content are passed, the setText below replaces the topic prefix
        // written above, though topicId is kept.
        if (intent.hasExtra("content")) {
            String text = intent.getStringExtra("content");
            if (!TextUtils.isEmpty(text)) {
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
                ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.BLUE);
                // The whole prefilled text is coloured, not only a topic part, and the cursor is
                // placed at its end.
                spanBuilder.setSpan(foreSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEtContent.setText(spanBuilder);
                mEtContent.setSelection(spanBuilder.length());
            }
        }
        isEnterFromADPage = intent.getBooleanExtra("isEnterFormADPage", false);

        from = intent.getIntExtra("from", 0);
        L.e("tag", "进发布页的位置: " + from);
        // 设置标题
        titleUtils = new TitleUtils(this);
        titleUtils.showTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleUtils.setTitleName("发布旅图");
        // Starts in the idle colour; the watcher added in initEvent switches it as the text length
        // changes.
        titleUtils.setRightTextColor(rightTextColor0);
        // 设置发送按钮
        titleUtils.setTitleRight("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有满足一定才能发布
                if (canPublish()) {
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    // The full text, topic prefix included, becomes the post body.
                    extras.putString("feed_content", mEtContent.getText().toString());
                    ArrayList<CharSequence> chars = new ArrayList<CharSequence>();
                    // Picture paths come from the static Bimp.drr list, not from albumUtils, which
                    // canPublish checked.
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        chars.add(Bimp.drr.get(i));
                    }
                    extras.putCharSequenceArrayList("pics", chars);
                    intent.putExtras(extras);
                    String strCont = mEtContent.getText().toString();
                    // Drops the topic if the user edited away its "#" markers. For example, text
                    // "sea walk" with a stored topicId sends no topicId.
                    if (topicId != null && strCont.startsWith("#") && strCont.lastIndexOf("#") > 0) {
                        intent.putExtra("topicId", topicId);
                    }
                    if (mPublishLocation != null) {
                        intent.putExtra("location", mPublishLocation);
                    }
                    // 如果来自广告页,发布后跳转至旅图页展示
                    if (isEnterFromADPage) {
                        // topicId and location were put into intent only, so this launch and the
                        // broadcast below, both built from extras, carry the text and pictures but
                        // not those two. This path also goes on to the broadcast or result branch
                        // below.
                        extras.putBoolean("isPublishForAD", true);
                        next(JourneyActivity.class, extras);
                    }
                    // Exactly one of the broadcast or the activity result is delivered.
                    if (from == FROM_MY_JOURNEY) {
                        Intent mIntent = new Intent("action_publish_journey");
                        mIntent.putExtras(extras);
                        sendBroadcast(mIntent);
                        L.e("tag", "发生广播");
                    } else {
                        setResult(MY_RESULT_OK, intent);
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_id", ConfigUtils.getUserUid(JourneyPublishActivity.this));
                    params.put("user_name", ConfigUtils.getUserName(JourneyPublishActivity.this));
                    params.put("desc", mEtContent.getText().toString());
                    MobclickAgent.onEvent(JourneyPublishActivity.this, "tp_lvtu_add", params);
                    finish();
                }
            }
        });
        // 设置图片相册逻辑
        albumUtils = new AlbumUtils(this);
        albumUtils.init();
        albumUtils.setAddListener(new AlbumUtils.AddPhoto() {
            @Override
            public void add() {
                MobclickAgent.onEvent(JourneyPublishActivity.this, "tp_lvtu_add_addpic");
            }
        });

        // 定位，自动将位置写到TextView中
        locationUtils = new LocationUtils(this);
        // Keeps the first non-empty address, then stops and releases location. The null check
        // ignores any callback that arrives after the release. Errors are ignored, which leaves
        // the label unchanged.
        locationUtils.startLocation(1000L, new LocationUtils.OnLocationListener() {
            @Override
            public void onSuccess(AMapLocation location) {
                if (locationUtils != null && !TextUtils.isEmpty(location.getAddress())) {
                    mLocation.setText(location.getAddress());
                    locationUtils.onDestroy();
                    locationUtils = null;
                }
            }

            @Override
            public void onError(int errCode, String errInfo, String errDetail) {

            }
        });
    }

    @Override
    protected void initEvent() {
        // Uses titleUtils, which initData creates, so it depends on initData having run before any
        // text change reaches it.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts untrimmed characters: two spaces turn the button to the active colour,
                // yet canPublish rejects them after trimming.
                if (s.length() > 1) {
                    titleUtils.setRightTextColor(rightTextColor1);
                } else {
                    titleUtils.setRightTextColor(rightTextColor0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void startFunction() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        albumUtils.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumUtils.onDestroy();
        // Releases location if no address ever arrived.
        if (locationUtils != null) {
            locationUtils.onDestroy();
            locationUtils = null;
        }
    }

    /**
     * 输入框显示主题
     */
    private void showTopic(String topic) {
        // For topic "sea" the text is "#sea# " (6 characters) and the span covers 0 to 5,
        // colouring "#sea#" but not the trailing space. Any existing text is replaced.
        String str = "#" + topic + "# ";
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.BLUE);
        int len = 2 + topic.length();
        spanBuilder.setSpan(foreSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEtContent.setText(spanBuilder);
        mEtContent.setSelection(spanBuilder.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100：相册返回
        if (requestCode == 100) {
            albumUtils.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == SELECT_TOPIC) {
            // A cancelled or empty pick leaves the current text and topicId untouched. A valid
            // pick replaces the whole text with the new prefix and takes the returned topicId,
            // which may be null.
            if (resultCode == RESULT_OK && data != null) {
                String topic = data.getStringExtra("topic");
                if (topic != null && topic.length() >= 1) {
                    showTopic(topic);
                    topicId = data.getStringExtra("topicId");
                }
            }
        } else if (requestCode == SELECT_LOCATION && resultCode == RESULT_OK) {
            // Requires RESULT_OK; an empty location keeps both the label and mPublishLocation as
            // they were.
            String location = data.getStringExtra("location");
            if (!TextUtils.isEmpty(location)) {
                mLocation.setText(location);
                mPublishLocation = location;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("旅途发布");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("旅途发布");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // 如果输入过文字或者选择过本地图片，所输入进度将丢失，弹出对话框
        String content = mEtContent.getText().toString().trim();
        // Exits at once only when the trimmed text is empty and Bimp.bmp holds no pictures;
        // otherwise a dialog asks before the edit is discarded.
        if (TextUtils.isEmpty(content) && Bimp.bmp.size() == 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您有未完成编辑，确定退出么？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

}
