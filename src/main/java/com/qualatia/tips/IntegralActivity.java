/*
 * Shows the signed-in user's points: the total credit in a TextView and the credit history in a
 * ListView. onCreate binds the views, then initData attaches the adapter and fires two separate
 * asynchronous requests using the stored tokens. Each callback updates only its own view, so the
 * order in which the responses arrive does not matter. mList is shared with the adapter as its
 * backing list, and the history callback refills it in place.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.adpter.MyIntegralAdapter;
import com.qualatia.tips.entity.MyIntegral;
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
 * 我的积分
 *
 */
public class IntegralActivity extends BasicActivity {

    private TextView mTvMyIntegral;
    private ListView mListView;

    /**
     * The adapter keeps this exact instance, so it is cleared and refilled, never reassigned.
     */
    private List<MyIntegral> mList = new ArrayList<MyIntegral>();

    private MyIntegralAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myintegral);
        initView();
        initData();
    }

    private void initView() {
        mListView = (ListView) getId(R.id.lv_myintergral);
        mTvMyIntegral = (TextView) getId(R.id.tv_myintegral);
    }

    protected void initData() {
        // The adapter is created before getData runs because the history callback calls
        // mAdapter.notifyDataSetChanged.
        mAdapter = new MyIntegralAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        getData();
        getUserInfo();
    }

    /**
     * Unlike getData, this sends the request whatever the stored tokens hold, including empty
     * ones.
     */
    private void getUserInfo() {
        // 获得Token
        String oauth_token = ConfigUtils.getUserToken(this);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(this);

        // 获得个人信息
        NetService.getUserInfo(this, oauth_token, oauth_token_secret, "",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.e("tag", "获取总积分成功：" + response.toString());
                        try {
                            // Only status 1 sets the label. Any other status is ignored. A missing
                            // key throws a JSONException that is only printed, so the label keeps
                            // its layout text.
                            int status = response.getInt("status");
                            if (status == 1) {
                                JSONObject jo = response.getJSONObject("data");
                                String credit = jo.getString("credit");
                                mTvMyIntegral.setText("您的账户积分：" + credit);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        L.e("tag", "获取总积分失败");
                    }

                });
    }

    private void getData() {
        // 获得Token
        String oauth_token = ConfigUtils.getUserToken(this);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(this);
        // If either token is empty, it shows a not-logged-in toast and sends no request, so the
        // list stays empty.
        if (!TextUtils.isEmpty(oauth_token)
                && !TextUtils.isEmpty(oauth_token_secret)) {
            NetService.getCreditHistory(this, oauth_token, oauth_token_secret,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            L.e("tag", "获取积分历史成功：" + response.toString());
                            try {
                                int status = response.getInt("status");
                                // msg is read before status is checked. A successful response with
                                // no "msg" key therefore throws, and the list is not updated.
                                String msg = response.getString("msg");
                                if (status != 1) {
                                    ToastUtils.show(getActivity(), msg);
                                } else {
                                    JSONObject jo =  response.getJSONObject("data");
                                    JSONArray array = jo.getJSONArray("result");
                                    // The history is parsed into a local list first, so a parse
                                    // error partway through leaves the displayed list unchanged.
                                    // For example, if the third of five entries lacks "info",
                                    // nothing is applied.
                                    List<MyIntegral> mList = new ArrayList<MyIntegral>();
                                    for (int i = 0; i < array.length(); i++) {
                                        jo = array.getJSONObject(i);
                                        String mtime = jo.getString("mtime");
                                        String uid = jo.getString("uid");
                                        String id = jo.getString("id");
                                        String credit = jo.getString("credit");
                                        String info = jo.getString("info");
                                        MyIntegral integral = new MyIntegral();
                                        integral.setMtime(mtime);
                                        integral.setUid(uid);
                                        integral.setId(id);
                                        integral.setCredit(credit);
                                        integral.setInfo(info);
                                        mList.add(integral);
                                    }
                                    // Clear plus addAll replaces the old rows instead of
                                    // appending, so a repeated fetch does not duplicate entries.
                                    IntegralActivity.this.mList.clear();
                                    IntegralActivity.this.mList.addAll(mList);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            L.e("tag", "获取积分历史失败");
                        }

                    });
        } else {
            ToastUtils.show(this, "尚未登陆");
        }
    }

    /**
     * Takes a View so it can act as a click handler, and simply closes the screen.
     */
    public void back(View v) {
        finish();
    }
}
