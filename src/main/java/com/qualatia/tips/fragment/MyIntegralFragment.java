/*
 * Shows the user's credit history in a list and the account's credit total in a bold label above
 * it. startFunction starts two independent requests with the stored OAuth token and secret.
 * getData loads the history and stops early with a toast when either token part is empty.
 * getUserInfo loads the total. Each response updates only its own view, so the two may finish in
 * either order. The history replaces the contents of mList, which is the list the adapter shows.
 */
package com.qualatia.tips.fragment;

import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.adpter.MyIntegralAdapter;
import com.qualatia.tips.base.LFragment;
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
public class MyIntegralFragment extends LFragment
{

    private ListView mListView;
    private TextView mTvMyIntegral;

    /**
     * The adapter holds this same instance, so its contents are replaced in place and the field is
     * never reassigned.
     */
    private List<MyIntegral> mList = new ArrayList<>();
    private MyIntegralAdapter mAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_myintegral);
    }

    @Override
    protected void initUI() {
        mListView = getId(R.id.lv_myintergral);
        mTvMyIntegral = getId(R.id.tv_myintegral);
    }

    @Override
    protected void initData() {
        // The label is bolded here, before any credit text arrives from getUserInfo.
        bold(mTvMyIntegral);
        mAdapter = new MyIntegralAdapter(getActivityFrag(), mList);

        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void startFunction() {
        // getUserInfo still runs even when getData returns early for missing tokens, because it
        // has no login check of its own.
        getData();
        getUserInfo();
    }

    private void bold(TextView tv) {
        // Fake bold draws the text bolder through the paint, so no bold typeface is needed.
        tv.getPaint().setFakeBoldText(true);
    }

    // 获取用户账户积分
    private void getUserInfo() {
        String oauth_token = ConfigUtils.getUserToken(getActivityFrag());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivityFrag());

        NetService.getUserInfo(getActivityFrag(), oauth_token, oauth_token_secret, "", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "获取总积分成功：" + response.toString());
                try {
                    // Only status 1 updates the label. Other statuses, parse errors and failures
                    // leave the label text as it was.
                    if (response.getInt("status") == 1) {
                        JSONObject jsonData = response.getJSONObject("data");
                        // The credit value is read as a string and shown exactly as the server
                        // sent it.
                        String credit = jsonData.getString("credit");
                        mTvMyIntegral.setText("您的账户积分：" + credit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag", "获取总积分失败");
            }
        });
    }

    private void getData() {
        String oauth_token = ConfigUtils.getUserToken(getActivityFrag());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivityFrag());
        // TextUtils.isEmpty treats null as empty, so a missing token or secret also stops here
        // before any request is sent.
        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
            ToastUtils.show(getActivityFrag(), "尚未登陆");
            return;
        }

        NetService.getCreditHistory(getActivityFrag(), oauth_token, oauth_token_secret, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "获取积分历史成功：" + response.toString());
                try {
                    int status = response.getInt("status");
                    // msg is read before status is checked, so a success response without msg
                    // still throws and skips the update.
                    String msg = response.getString("msg");
                    if (status == 1) {
                        JSONObject jsonData = response.getJSONObject("data");
                        JSONArray mArray = jsonData.getJSONArray("result");
                        // This local list shadows the field and is filled first. A JSONException
                        // partway through the array therefore leaves the displayed history
                        // untouched.
                        List<MyIntegral> mList = new ArrayList<>();
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject json = mArray.getJSONObject(i);
                            // Each record needs mtime, uid, id, credit and info. One missing key
                            // aborts the whole parse.
                            String mtime = json.getString("mtime");
                            String uid = json.getString("uid");
                            String id = json.getString("id");
                            String credit = json.getString("credit");
                            String info = json.getString("info");

                            MyIntegral integral = new MyIntegral();
                            integral.setMtime(mtime);
                            integral.setUid(uid);
                            integral.setId(id);
                            integral.setCredit(credit);
                            integral.setInfo(info);

                            mList.add(integral);
                        }
                        // Clearing before adding means a repeat request replaces the rows instead
                        // of duplicating them. An empty result array empties the list.
                        MyIntegralFragment.this.mList.clear();
                        MyIntegralFragment.this.mList.addAll(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(getActivityFrag(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failure is only logged, and the current history stays on screen.
                L.e("tag", "获取积分历史失败");
            }
        });
    }
}
