/*
 * Shows the drafts saved through DraftHelp in a list and publishes a draft again when its row is
 * tapped. onItemClick picks a path from the draft's type. One path re-uploads a journey through
 * UploadJourney. The others upload pictures through QiNiuUtil, then post to NetTravel.addTravel
 * with each uploaded URL and that image's width and height. Each path first shows the shared
 * LoadingBar and removes it in its callbacks. On success the draft is deleted from DraftHelp and
 * from mList, and the adapter is refreshed.
 */
package com.qualatia.tips;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.adpter.DraftAdapter;
import com.qualatia.tips.db.DraftHelp;
import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.DateUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.QiNiuUtil;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.UploadJourney;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.album.util.Bimp;
import com.qualatia.tips.view.album.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿箱
 */
public class DraftBoxActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private DraftAdapter mAdapter;
    /**
     * Passed to DraftAdapter when the adapter is built; later rows are added to and removed from
     * this same object, each time followed by notifyDataSetChanged.
     */
    private List<Draft> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        // initView must run first, because initData sets the adapter on the mListView that
        // initView finds.
        initView();
        initData();
    }

    private void initView() {
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);
        mListView = (ListView) findViewById(R.id.lv_draft);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // The adapter is built on the field list while it is still empty, so drafts appended below
        // only show after notifyDataSetChanged.
        mAdapter = new DraftAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        DraftHelp help = DraftHelp.getInstance(getActivity());
        // This local mList hides the field; this.mList below is the list the adapter was given.
        List<Draft> mList = help.getAllData();
        // With no saved drafts nothing is appended and no refresh is made.
        if (!mList.isEmpty()) {
            this.mList.addAll(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume, so the analytics page time covers
        // only the period the screen is in front.
        MobclickAgent.onPageEnd("草稿箱");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("草稿箱");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        L.e("tag", "点击：" + position);
        // position is used directly as an index into mList, the same list the adapter shows.
        final Draft draft = mList.get(position);

        int type = draft.getType();

        // Types 1 and 2 both go to scenicComment, and 3 and 4 both go to addTips, where the type
        // decides which id argument gets the draft's id; any other type does nothing.
        switch (type) {
            case 0:
                uploadJourney(draft);
                break;
            case 1:
                scenicComment(draft);
                break;
            case 2:
                scenicComment(draft);
                break;
            case 3:
                addTips(draft);
                break;
            case 4:
                addTips(draft);
                break;
        }


    }


    /**
     * 上传行程(重新上传)
     */
    public synchronized void uploadJourney(final Draft draft) {
        final LoadingBar loadingBar = LoadingBar.getInstance();
        loadingBar.show(getActivity(), "正在重新上传，请耐心等待...");
        String feed_content = draft.getText();
        List<String> uris = draft.getPics();
        final Journey journey = new Journey();
        journey.setFeed_content(feed_content);
        List<String> mUrlList = new ArrayList<>();
        // The journey and the uploader get a copy of the draft's picture paths, not the draft's
        // own list.
        mUrlList.addAll(uris);
        journey.setPicUrls(mUrlList);
        // Each re-upload gets a fresh timestamp key rather than a key stored with the draft.
        journey.setKey(DateUtils.getTimeStamp());

        UploadJourney upload = UploadJourney.getInstance();
        // Sends the draft's topic id and an empty string as the sixth argument; the outcome
        // arrives later in onResult.
        upload.upload(getActivity(), journey.getKey(), feed_content, mUrlList, draft.getTopicId(), "", new UploadJourney.OnUploadListener() {
            @Override
            public void onResult(int code, long key, String msg, Journey journey) {
                L.d("tag", "(发布旅图带图)结果：" + msg);
                loadingBar.remove();
                // UploadJourney reports success as code 0, while the NetTravel callbacks below
                // treat 1 as success.
                if (code == 0) {
                    ToastUtils.show(getActivity(), "上传成功");
                    DraftHelp help = DraftHelp.getInstance(getActivity());
                    // The draft is removed from storage and from the list only on success, so a
                    // failed draft can be tapped again; this path leaves the local picture files
                    // in place.
                    help.delete(draft);
                    mList.remove(draft);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(getActivity(), "上传失败");
                }
            }
        });
    }


    /**
     * 发布评测日志,分享景点
     */
    public void scenicComment(final Draft draft) {
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
        // Filled in onSuccess with one object per uploaded image, holding "url", "w" and "h", and
        // sent to addTravel as a JSON string.
        final JSONArray mAttach = new JSONArray();
        final List<String> list = draft.getPics();
        // l is the copy handed to the uploader and used for the size lookup; list is kept for
        // deletePics after the post succeeds.
        final ArrayList<String> l = new ArrayList<>();
        l.addAll(list);
        QiNiuUtil.getInstance().upLoadImages(this, l, new QiNiuUtil.UpLoadListener() {
            @Override
            public void onSuccess(String fileUrl, String... urls) {
                try {
                    // Pairs urls[i] with the i-th local path, so this relies on the uploader
                    // returning the URLs in the same order as l.
                    for (int i = 0; i < urls.length; i++) {
                        String path = l.get(i);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile reads only the image header and
                        // fills outWidth and outHeight without loading pixels; both are -1 if the
                        // file can't be decoded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        int picwidth = options.outWidth;
                        int picheight = options.outHeight;
                        L.d("AskSky", picwidth + ":" + picheight);
                        // Example: a 4000 by 3000 photo uploaded as urls[0] adds {"url": urls[0],
                        // "w": 4000, "h": 3000} to mAttach.
                        JSONObject json = new JSONObject();
                        json.put("url", urls[i]);
                        json.put("w", picwidth);
                        json.put("h", picheight);
                        mAttach.put(json);
                    }
                } catch (JSONException e) {
                    LoadingBar.getInstance().remove();
                    e.printStackTrace();
                }

                NetTravel travel = new NetTravel(DraftBoxActivity.this);
                // Type 2 sends the draft id as the third addTravel argument and null as the
                // fourth, while type 1 swaps them. Both send the score as a string and "5" as the
                // sixth argument, where addTips sends "6".
                if (draft.getType() == 2) {
                    travel.addTravel(draft.getText(), mAttach.toString(), draft.getId(), null, "" + draft.getScore(),
                            "5", "", "", new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... params) {
                                    // NetTravel reports success as errorCode 1; any other code
                                    // goes to Utils.netError and the draft stays in the list.
                                    if (errorCode == 1) {//成功
                                        ToastUtils.show(getActivity(), "发布成功");
                                        deletePics(list);
                                        DraftHelp help = DraftHelp.getInstance(getActivity());
                                        help.delete(draft);
                                        mList.remove(draft);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        Utils.netError(DraftBoxActivity.this, errorCode);
                                    }
                                    // The bar is removed on both outcomes, and the activity stays
                                    // open so other drafts can still be published.
                                    LoadingBar.getInstance().remove();
                                }
                            });
                } else {
                    travel.addTravel(draft.getText(), mAttach.toString(), null, draft.getId(), "" + draft.getScore(),
                            "5", "", "", new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... params) {
                                    if (errorCode == 1) {//成功
                                        ToastUtils.show(getActivity(), "发布成功");
                                        deletePics(list);
                                        DraftHelp help = DraftHelp.getInstance(getActivity());
                                        help.delete(draft);
                                        mList.remove(draft);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        Utils.netError(DraftBoxActivity.this, errorCode);
                                    }
                                    LoadingBar.getInstance().remove();
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // If the image upload fails, only the bar is removed: nothing is posted and the
                // draft is kept.
                LoadingBar.getInstance().remove();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * 发布 小贴士攻略
     */
    public void addTips(final Draft draft) {
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
        final JSONArray mAttach = new JSONArray();
        // A draft without pictures skips the upload and posts at once, with mAttach still empty,
        // so "[]" is sent.
        if (draft.getPics().size() == 0) {
            NetTravel travel = new NetTravel(DraftBoxActivity.this);
            // Type 4 puts the draft id in the third addTravel argument and type 3 in the fourth;
            // the score argument is null here, and "6" is sent where scenicComment sends "5".
            if (draft.getType() == 4) {
                travel.addTravel(draft.getText(), mAttach.toString(), draft.getId(), null, null,
                        "6", "", "", new NetTravel.RequestCallback() {
                            @Override
                            public void onResult(int errorCode, Object data, String... params) {
                                // Unlike scenicComment, the bar is removed before the result is
                                // checked, and the finish() below closes the draft box whatever
                                // the outcome.
                                LoadingBar.getInstance().remove();
                                if (errorCode == 1) {//成功
                                    ToastUtils.show(getActivity(), "发布成功");
                                    DraftHelp help = DraftHelp.getInstance(getActivity());
                                    help.delete(draft);
                                    mList.remove(draft);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Utils.netError(DraftBoxActivity.this, errorCode);
                                }
                                finish();
                            }
                        });
            } else {
                travel.addTravel(draft.getText(), mAttach.toString(), null, draft.getId(), null,
                        "6", "", "", new NetTravel.RequestCallback() {
                            @Override
                            public void onResult(int errorCode, Object data, String... params) {
                                LoadingBar.getInstance().remove();
                                if (errorCode == 1) {//成功
                                    ToastUtils.show(getActivity(), "发布成功");
                                    DraftHelp help = DraftHelp.getInstance(getActivity());
                                    help.delete(draft);
                                    mList.remove(draft);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Utils.netError(DraftBoxActivity.this, errorCode);
                                }
                                finish();
                            }
                        });
            }
            // Returning here keeps a draft without pictures from reaching the picture upload
            // below.
            return;
        }
        final List<String> list = draft.getPics();
        final ArrayList<String> l = new ArrayList<>();
        l.addAll(list);
        // With pictures, the same upload, size lookup and attachment steps as scenicComment build
        // mAttach before the post.
        QiNiuUtil.getInstance().upLoadImages(this, l, new QiNiuUtil.UpLoadListener() {
            @Override
            public void onSuccess(String fileUrl, String... urls) {
                try {
                    for (int i = 0; i < urls.length; i++) {
                        String path = l.get(i);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        int picwidth = options.outWidth;
                        int picheight = options.outHeight;
                        L.d("AskSky", picwidth + ":" + picheight);
                        JSONObject json = new JSONObject();
                        json.put("url", urls[i]);
                        json.put("w", picwidth);
                        json.put("h", picheight);
                        mAttach.put(json);
                    }
                } catch (JSONException e) {
                    LoadingBar.getInstance().remove();
                    e.printStackTrace();
                }

                NetTravel travel = new NetTravel(DraftBoxActivity.this);
                if (draft.getType() == 4) {
                    travel.addTravel(draft.getText(), mAttach.toString(), draft.getId(), null, null,
                            "6", "", "", new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... params) {
                                    LoadingBar.getInstance().remove();
                                    if (errorCode == 1) {//成功
                                        ToastUtils.show(getActivity(), "发布成功");
                                        // On success with pictures, Bimp.bmp is cleared and
                                        // FileUtils.deleteDir is called before the draft's own
                                        // files are deleted.
                                        Bimp.bmp.clear();
                                        FileUtils.deleteDir();
                                        deletePics(list);
                                        DraftHelp help = DraftHelp.getInstance(getActivity());
                                        help.delete(draft);
                                        mList.remove(draft);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        Utils.netError(DraftBoxActivity.this, errorCode);
                                    }
                                    // The draft box closes after both success and failure.
                                    finish();
                                }
                            });
                } else {
                    travel.addTravel(draft.getText(), mAttach.toString(), null, draft.getId(), null,
                            "6", "", "", new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... params) {
                                    LoadingBar.getInstance().remove();
                                    if (errorCode == 1) {//成功
                                        ToastUtils.show(getActivity(), "发布成功");
                                        Bimp.bmp.clear();
                                        FileUtils.deleteDir();
                                        deletePics(list);
                                        DraftHelp help = DraftHelp.getInstance(getActivity());
                                        help.delete(draft);
                                        mList.remove(draft);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        Utils.netError(DraftBoxActivity.this, errorCode);
                                    }
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // If the image upload fails, the bar is removed and the activity stays open with
                // the draft kept.
                LoadingBar.getInstance().remove();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Deletes the draft's local picture files. Called only after a successful publish, since the
     * dimensions are read from these files and a failed publish keeps the draft for retry.
     */
    private void deletePics(List<String> list) {
        // After the loop, path holds the parent directory of the last file in the list.
        String path = null;
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            path = file.getParent();
            file.delete();
        }
        // Only that one directory is tried, and File.delete removes a directory only when it is
        // empty. For /x/d/1.jpg and /x/d/2.jpg, both files are deleted, then /x/d. An empty list
        // leaves path null and deletes nothing.
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
    }
}
