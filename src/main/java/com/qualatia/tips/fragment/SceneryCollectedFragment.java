/*
 * Shows the signed-in user's collected scenic areas in a list and opens a tapped one in
 * SpotInfoActivity. The base class hooks set the layout, find the ListView, bind a
 * SpotCollectedAdapter built over mList and attach the click listener. startFunction then calls
 * getData, which sends an asynchronous request. On success the reply is parsed into a new list,
 * copied into mList with clear and addAll, and the adapter is notified. onItemClick reads mList by
 * row position to build the extras for the detail screen.
 */
package com.qualatia.tips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.adpter.SpotCollectedAdapter;
import com.qualatia.tips.base.LFragment;
import com.qualatia.tips.entity.SpotCollected;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景区收藏
 */
public class SceneryCollectedFragment extends LFragment implements AdapterView.OnItemClickListener {


    private ListView mListView;

    private SpotCollectedAdapter mAdapter;

    /**
     * Filled only by the success handler in getData. onItemClick indexes it by position, so its
     * order must match the rows the adapter shows.
     */
    private List<SpotCollected> mList = new ArrayList<SpotCollected>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_spotcollected);
    }

    @Override
    protected void initUI() {
        mListView = getId(R.id.lv_spot_collected);
    }

    @Override
    protected void initData() {
        // Needs mListView from initUI to run first. mList can still be empty here; getData fills
        // it later.
        mAdapter = new SpotCollectedAdapter(getActivityFrag(), mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void startFunction() {
        getData();
    }

    private void getData() {
        String oauth_token = ConfigUtils.getUserToken(getActivityFrag());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivityFrag());
        // This fragment sends 1 as the collection type, and SpotCollectedFragment sends 2 to the
        // same getCollected call.
        int type = 1;
        // Both the token and the secret must be non-empty. If either is missing, no request is
        // sent and a not-logged-in toast is shown.
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            NetService.getCollected(getActivityFrag(), oauth_token, oauth_token_secret, type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    L.e("tag", "获取景区收藏列表成功：" + response.toString());
                    try {
                        int status = response.getInt("status");
                        String msg = response.getString("msg");
                        // Any status other than 1 shows the server's msg and leaves the current
                        // list unchanged.
                        if (status != 1) {
                            ToastUtils.show(getActivityFrag(), msg);
                        } else {
                            // Entries are built into a local list first. A missing data, result or
                            // field key throws JSONException partway through, and in that case the
                            // rows on screen stay as they were.
                            JSONArray mArray = response.getJSONObject("data").getJSONArray("result");
                            List<SpotCollected> mList = new ArrayList<SpotCollected>();
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject json = mArray.getJSONObject(i);
                                String score = json.getString("score");
                                String id = json.getString("id");
                                String photo = json.getString("photo");
                                String scenic_region_name = json.getString("scenic_region_name");
                                SpotCollected spotCollected = new SpotCollected();
                                spotCollected.setScore(score);
                                spotCollected.setId(id);
                                spotCollected.setPhoto(photo);
                                spotCollected.setScenic_region_name(scenic_region_name);
                                mList.add(spotCollected);
                            }
                            // The list is replaced rather than appended to, so reloading shows
                            // each favourite once. notifyDataSetChanged then redraws the rows.
                            SceneryCollectedFragment.this.mList.clear();
                            SceneryCollectedFragment.this.mList.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and the user sees no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Request failures are only logged, and the list keeps its previous contents.
                    L.e("tag", "获取景区收藏列表失败");
                }
            });
        } else {
            ToastUtils.show(getActivityFrag(), "尚未登陆");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SpotCollected spotCollected = mList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("spot_code", spotCollected.getId());
        // Ids from this list are scenic areas (rid), so they open as spot_type 3.
        bundle.putInt("spot_type", 3);
        // The Bundle goes to the base class's next together with the target activity. It uses the
        // same spot_code and spot_type keys that SpotCollectedFragment puts as intent extras.
        next(SpotInfoActivity.class, bundle);
    }
}
