/*
 * Loads the signed-in user's collected scenic spots through NetService.getCollected with type 2,
 * fills a ViewSpotCollectedAdapter from the JSON reply, and opens a tapped spot in
 * SpotInfoActivity as spot_type 4. The flow matches SceneryCollectedFragment. Base class hooks set
 * the layout, find the ListView, bind the adapter and attach the listener, and then startFunction
 * triggers getData. The async success handler parses data.result into a local list and only then
 * copies it into mList and notifies the adapter.
 */
package com.qualatia.tips.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.adpter.ViewSpotCollectedAdapter;
import com.qualatia.tips.base.LFragment;
import com.qualatia.tips.entity.ViewSpotCollected;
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
 * 景点收藏
 */
public class SpotCollectedFragment extends LFragment implements AdapterView.OnItemClickListener {


    private ListView mListView;

    private ViewSpotCollectedAdapter mAdapter;

    /**
     * Passed to the adapter constructor in initData and refilled by the response handler.
     * onItemClick reads it by row position.
     */
    private List<ViewSpotCollected> mList = new ArrayList<ViewSpotCollected>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_view_spot__collected);
    }

    @Override
    protected void initUI() {
        mListView = getId(R.id.lv_view_spot_collected);
    }

    @Override
    protected void initData() {
        mAdapter = new ViewSpotCollectedAdapter(getActivityFrag(), mList);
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
        // This is the collection type sent to getCollected; the scenic-area fragment sends 1 to
        // the same call.
        int type = 2;
        // If the token or the secret is missing, the request is skipped and the not-logged-in
        // toast is shown instead.
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            NetService.getCollected(getActivityFrag(), oauth_token, oauth_token_secret, type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    L.e("tag", "获取景点收藏列表成功：" + response.toString());
                    try {
                        int status = response.getInt("status");
                        String msg = response.getString("msg");
                        // Only status 1 is treated as success. Any other value shows the server's
                        // msg and leaves the list as it was.
                        if (status != 1) {
                            ToastUtils.show(getActivityFrag(), msg);
                        } else {
                            JSONArray mArray = response.getJSONObject("data").getJSONArray("result");
                            List<ViewSpotCollected> mList = new ArrayList<ViewSpotCollected>();
                            // Each entry must carry score, id, scenic_spots_name, rid and photo.
                            // getString throws on any missing key, which stops the whole parse
                            // instead of skipping just that entry.
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject json = mArray.getJSONObject(i);
                                String score = json.getString("score");
                                String id = json.getString("id");
                                String scenic_spots_name = json.getString("scenic_spots_name");
                                String rid = json.getString("rid");
                                String photo = json.getString("photo");

                                ViewSpotCollected viewSpot = new ViewSpotCollected();
                                viewSpot.setId(id);
                                viewSpot.setScore(score);
                                viewSpot.setScenic_spots_name(scenic_spots_name);
                                viewSpot.setRid(rid);
                                viewSpot.setPhoto(photo);

                                mList.add(viewSpot);
                            }
                            // The finished list is copied in only after the loop, so a bad entry
                            // leaves the previous rows on screen. Using clear before addAll keeps
                            // reloads from duplicating rows.
                            SpotCollectedFragment.this.mList.clear();
                            SpotCollectedFragment.this.mList.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // Parse failures are only printed, with no toast shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Request failures are only logged, with no message to the user.
                    L.e("tag", "获取景点收藏列表失败");
                }
            });
        } else {
            ToastUtils.show(getActivityFrag(),"尚未登陆");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewSpotCollected viewSpotCollected = mList.get(position);
        // SceneryCollectedFragment goes through next with a Bundle. This method starts the
        // activity directly with the same two keys.
        Intent intent = new Intent(getActivity(), SpotInfoActivity.class);
        intent.putExtra("spot_code", viewSpotCollected.getId());
        // The spot opens by its own id with type 4, where the scenic-area list uses 3.
        intent.putExtra("spot_type", 4);
        startActivity(intent);
    }
}
