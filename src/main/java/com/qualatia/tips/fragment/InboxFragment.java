/*
 * Lists the user's inbox notices and opens a detail screen when one is tapped. startFunction
 * requests the notices through NetService, using the stored OAuth token and secret. The response
 * callback parses each entry into a Notify and appends it to notifies. That same list instance
 * backs InboxAdapter, so notifying the adapter redraws the rows. A tapped row's Notify is passed
 * on in a Bundle.
 */
package com.qualatia.tips.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.InboxDetailActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.adpter.InboxAdapter;
import com.qualatia.tips.base.LFragment;
import com.qualatia.tips.entity.Notify;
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
 * 收件箱
 * 
 */
public class InboxFragment extends LFragment
{
    private ListView					mListView;
    /**
     * The adapter is built on this exact list instance, so the list is changed in place and must
     * not be reassigned.
     */
    private List<Notify>				notifies	= new ArrayList<Notify>();
    private InboxAdapter				mAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_inbox);
    }

    @Override
    protected void initUI() {
        mListView = getId(R.id.lv_notify);
    }

    @Override
    protected void initData() {
        mAdapter = new InboxAdapter(getActivityFrag(), notifies);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes notifies directly, because the adapter shows this same
                // list.
                Notify notify = notifies.get(position);
                Bundle bundle = new Bundle();
                // The Notify travels as a Serializable under the key "notify", and the receiving
                // screen must read it with that same key.
                bundle.putSerializable("notify", notify);
                next(InboxDetailActivity.class, bundle);
            }
        });
    }

    @Override
    protected void startFunction() {
        getData();
    }

    private void getData() {
        String oauth_token = ConfigUtils.getUserToken(getActivityFrag());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivityFrag());
        NetService.getSnsNotify(getActivity(), oauth_token, oauth_token_secret, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "获取收件箱成功：" + response.toString());
                try {
                    // Only status 1 counts as success. Any other status shows the server's msg in
                    // a toast. msg is read before the check, so a response without msg throws even
                    // when the status is 1.
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    if (status == 1) {
                        JSONObject jsonData = response.getJSONObject("data");
                        JSONArray mArray = jsonData.getJSONArray("result");
                        // This local list shadows the field and is filled before any merge. A
                        // JSONException partway through the array therefore leaves the displayed
                        // rows unchanged.
                        List<Notify> notifies = new ArrayList<>();
                        // Every entry needs id, body, ctime, title, type and alink. One missing
                        // key throws and drops the whole batch.
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject json = mArray.getJSONObject(i);
                            String id = json.getString("id");
                            String body = json.getString("body");
                            String ctime = json.getString("ctime");
                            String title = json.getString("title");
                            Notify notify = new Notify();
                            notify.setId(id);
                            notify.setBody(body);
                            notify.setCtime(ctime);
                            notify.setTitle(title);
                            // InboxDetailActivity shows a notice by its type (link, spot or text).
                            notify.setType(json.getInt("type"));
                            notify.setAlink(json.getString("alink"));

                            notifies.add(notify);
                        }
                        // New notices are appended after any existing rows instead of replacing
                        // them. An empty result skips the adapter refresh.
                        if (!notifies.isEmpty()) {
                            InboxFragment.this.notifies.addAll(notifies);
                            mAdapter.notifyDataSetChanged();
                        }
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
                // Request failure is only logged, and nothing is shown to the user.
                L.e("tag", "获取收件箱失败");
            }
        });
    }
}
