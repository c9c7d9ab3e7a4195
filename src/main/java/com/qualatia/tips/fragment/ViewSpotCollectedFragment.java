/*
 * Loads the signed-in user's collected scenic spots and opens a spot's detail screen on tap.
 * startFunction calls getData once, which asks NetService for collected items of type 2, parses
 * the reply into ViewSpotCollected entries and replaces the list behind the adapter. onItemClick
 * reads the same list by position.
 */
package com.qualatia.tips.fragment;

import android.os.Bundle;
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

public class ViewSpotCollectedFragment extends LFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ViewSpotCollectedAdapter mAdapter;
    private List<ViewSpotCollected> mList = new ArrayList<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_view_spot__collected);
    }

    @Override
    protected void initUI() {
        mListView = (ListView) getId(R.id.lv_view_spot_collected);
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

    /**
     * Both tokens are needed; without either one the user gets a toast and no request is made.
     */
    private void getData() {
        String oauth_token = ConfigUtils.getUserToken(getActivityFrag());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivityFrag());
        int type = 2;// 景点
        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
            ToastUtils.show(getActivityFrag(), "尚未登陆");
            return;
        }
        NetService.getCollected(getActivityFrag(), oauth_token, oauth_token_secret, type, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "获取景点收藏列表成功：" + response.toString());
                try {
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    // Status 1 is the only success value; any other status shows the server's msg
                    // and leaves the current rows as they are.
                    if (status != 1) {
                        ToastUtils.show(getActivityFrag(), msg);
                    } else {
                        JSONObject jObj = response.getJSONObject("data");
                        JSONArray mArray = jObj.getJSONArray("result");
                        // Entries go into a separate list and are copied into the field only after
                        // the whole array has parsed. A missing key therefore throws JSONException
                        // before anything changes, and the old rows stay on screen. Every field is
                        // read with getString, so each result item must carry score, id,
                        // scenic_spots_name, rid and photo.
                        List<ViewSpotCollected> mList = new ArrayList<>();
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
                        // Clearing and then adding makes each successful load replace the rows
                        // rather than append, so an empty result array empties the screen.
                        ViewSpotCollectedFragment.this.mList.clear();
                        ViewSpotCollectedFragment.this.mList.addAll(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag", "获取景点收藏列表失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into mList, the same list the adapter was
        // built on, so the two must stay in step.
        ViewSpotCollected viewSpotCollected = mList.get(position);
        Bundle bundle = new Bundle();
        // The entry's id is sent as spot_code, and the type passed for spots here is 4, although
        // the collection request used 2.
        bundle.putString("spot_code", viewSpotCollected.getId());
        bundle.putInt("spot_type", 4); // 标注是景点的4
        next(SpotInfoActivity.class, bundle);
    }
}
