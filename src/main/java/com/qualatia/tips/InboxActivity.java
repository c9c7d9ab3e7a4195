/*
 * Loads the signed-in user's notifications through NetService.getSnsNotify, using the stored oauth
 * token and secret. It parses the JSON response into Notify objects and appends them to mData, the
 * list behind InboxAdapter. Tapping a row passes that Notify to InboxDetailActivity in a Bundle
 * under "notify". The loading bar shown before the request is removed in onSuccess and in both
 * onFailure overloads.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.adpter.InboxAdapter;
import com.qualatia.tips.entity.Notify;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends BasicActivity {

    private ListView mListView;
    /**
     * Given to InboxAdapter in initView and filled once, when the response arrives.
     */
    private List<Notify> mData = new ArrayList<>();
    private InboxAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        initView();
        // initView runs first so that mAdapter exists before the response adds rows to mData.
        initData();
    }

    private void initData() {
        final LoadingBar bar = LoadingBar.getInstance();
        bar.loading(this, getResources().getString(R.string.loading_msg0));
        String oauth_token = ConfigUtils.getUserToken(this);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(this);
        // JsonHttpResponseHandler calls onSuccess with the parsed JSON object, or calls one of the
        // onFailure overloads.
        NetService.getSnsNotify(getActivity(), oauth_token, oauth_token_secret, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                bar.remove();
                L.e("tag", "获取收件箱成功：" + response.toString());
                try {
                    // A status of 1 means success; any other value shows the server's msg and
                    // stops. A missing status or msg throws JSONException, which is caught below.
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    if (status != 1) {
                        ToastUtils.show(getActivity(), msg);
                        return;
                    }

                    // Expected shape:
                    // {"status":1,"msg":...,"data":{"result":[{"id","body","ctime","title","type","alink"},
                    // ...]}}.
                    JSONObject jsonData = response.getJSONObject("data");
                    JSONArray mArray = jsonData.getJSONArray("result");
                    List<Notify> notifies = new ArrayList<>();
                    // All six fields are required. One missing field throws, and notifies is
                    // merged only after the loop, so a single bad entry throws away the whole
                    // page.
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject json = mArray.getJSONObject(i);
                        String id = json.getString("id");
                        String body = json.getString("body");
                        String ctime = json.getString("ctime");
                        String title = json.getString("title");
                        int type = json.getInt("type");
                        String alink = json.getString("alink");
                        Notify notify = new Notify();
                        notify.setId(id);
                        notify.setBody(body);
                        notify.setCtime(ctime);
                        notify.setTitle(title);
                        notify.setType(type);
                        notify.setAlink(alink);
                        notifies.add(notify);
                    }
                    // An empty result changes nothing and leaves the list blank.
                    if (!notifies.isEmpty()) {
                        mData.addAll(notifies);
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; the bar was already removed and no message is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload receives the error body as text and the one below as a JSON
                // object; both remove the bar and show the same toast.
                super.onFailure(statusCode, headers, responseString, throwable);
                bar.remove();
                L.e("tag", "获取收件箱失败");
                ToastUtils.show(getActivity(), "获取收件箱失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                bar.remove();
                L.e("tag", "获取收件箱失败");
                ToastUtils.show(getActivity(), "获取收件箱失败");
            }
        });
    }

    private void initView() {
        mListView = getId(R.id.lv_notify);
        mAdapter = new InboxAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData, the same list the adapter shows.
                Notify notify = mData.get(position);
                Bundle bundle = new Bundle();
                // putSerializable requires Notify to be Serializable; the object is passed under
                // the key "notify".
                bundle.putSerializable("notify", notify);
                next(InboxDetailActivity.class, bundle);
            }
        });
    }

    public void back(View v) {
        finish();
    }

}
