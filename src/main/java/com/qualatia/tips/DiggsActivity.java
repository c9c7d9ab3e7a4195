/*
 * Lists, in a pull-to-refresh grid, the users who liked the feed item whose id arrives as the
 * "feed_id" intent extra, loading one page at a time. LActivity's hook methods set the layout,
 * bind the grid, set the title and adapter, and attach listeners, and startFunction issues the
 * first request. Pulling up advances currentPage and calls getDiggs, which appends each page's
 * users to mList. An error status or a failed request steps currentPage back so the same page is
 * asked for next. Tapping a user opens OtherInfoActivity for that uid.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qualatia.tips.adpter.DiggsListAdapter;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞用户：查看
 */
public class DiggsActivity extends LActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private DiggsListAdapter mAdapter;
    /**
     * Backs the adapter and is only ever appended to; the click handler indexes it by grid
     * position.
     */
    private List<UserInfo> mList = new ArrayList<>();
    private PullToRefreshGridView mGridView;
    private String feed_id;
    /**
     * 1-based page to request next; totalPage starts at 1 and takes the server's value after each
     * successful page.
     */
    private int currentPage = 1;
    private int totalPage = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_diggs);
    }

    @Override
    protected void initUI() {
        mGridView = (PullToRefreshGridView) getId(R.id.grid_diggs_list);
    }

    @Override
    protected void initData() {
        TitleUtils titleUtils = new TitleUtils(getActivity());
        titleUtils.showTitleBack();
        titleUtils.setTitleName("点赞的用户");

        feed_id = getIntent().getStringExtra("feed_id");

        // The adapter shares mList, so appending to the list and calling notifyDataSetChanged is
        // enough to show a new page.
        mAdapter = new DiggsListAdapter(getActivity(), mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setFooterText("释放加载", "加载中", "上拉刷新");
    }

    @Override
    protected void initEvent() {
        mGridView.setOnRefreshListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.e("tag", "点击：" + position);
                // Reads the tapped user's uid and passes it on under the "uid" key.
                UserInfo user = mList.get(position);
                String uid = user.getUid();
                Intent intent = new Intent(getActivity(), OtherInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void startFunction() {
        getDiggs();
    }

    private void getDiggs() {
        String oauth_token = ConfigUtils.getUserToken(getActivity());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
        // Without both tokens and a feed_id, no request is made and the refresh indicator is left
        // as it is.
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret) && !TextUtils.isEmpty(feed_id)) {
            L.e("tag", "当前请求页数：" + currentPage);
            // Example: totalPage is 3 and the last loaded page is 3; a pull-up makes currentPage
            // 4, 4 > 3, so it goes back to 3 and the user is told there is no more.
            if(currentPage > totalPage){
                mGridView.onRefreshComplete();
                currentPage--;
                ToastUtils.show(getActivity(),"抱歉，没有更多了");
            }else{
                final LoadingBar loadingBar = LoadingBar.getInstance();
                loadingBar.show(getActivity(), getString(R.string.loading_msg0));
                // The loading bar is removed in the success handler and in both failure handlers.
                NetService.getDiggs(getActivity(), oauth_token, oauth_token_secret, currentPage, feed_id, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.e("tag", "获取点赞列表成功：" + response.toString());
                        try {
                            int status = response.getInt("status");
                            String msg = response.getString("msg");
                            if (status != 1) {
                                ToastUtils.show(getActivity(), msg);
                                // An error status undoes the page advance so the next pull asks
                                // for the same page.
                                currentPage--;
                                mGridView.onRefreshComplete();
                            } else {
                                JSONObject jsonData = response.getJSONObject("data");
                                // Updates the bound that getDiggs checks before the next pull.
                                totalPage = jsonData.getInt("totalPage");
                                JSONArray jsonResult = jsonData.getJSONArray("result");
                                List<UserInfo> diggsList = new ArrayList<UserInfo>();
                                for (int i = 0; i < jsonResult.length(); i++) {
                                    // Each result entry nests its user under "user"; a missing
                                    // uid, uname or photo throws before addAll, so the whole page
                                    // is dropped.
                                    JSONObject jsonUser = jsonResult.getJSONObject(i).getJSONObject("user");
                                    String uid = jsonUser.getString("uid");
                                    String uname = jsonUser.getString("uname");
                                    String photo = jsonUser.getString("photo");
                                    UserInfo user = new UserInfo();
                                    user.setUid(uid);
                                    user.setName(uname);
                                    user.setPhoto(photo);

                                    diggsList.add(user);
                                }
                                // Appends rather than replaces, so pages build up in the order
                                // they were requested.
                                mList.addAll(diggsList);
                                mAdapter.notifyDataSetChanged();
                                mGridView.onRefreshComplete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure counts as not loaded, so the page number is rolled
                            // back as for an error status.
                            currentPage--;
                            mGridView.onRefreshComplete();
                        }
                        // Sits outside the try, so the loading bar is removed whether or not
                        // parsing succeeded.
                        loadingBar.remove();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        L.e("tag", "获取点赞列表失败：" + responseString);
                        // A network or HTTP failure also rolls the page back and ends the refresh.
                        currentPage--;
                        loadingBar.remove();
                        mGridView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.e("tag", "获取点赞列表失败：" + errorResponse);
                        currentPage--;
                        loadingBar.remove();
                        mGridView.onRefreshComplete();
                    }
                });
            }
        }
    }

    /**
     * Pull-down does nothing, so pages already loaded are never reloaded.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Advances first; getDiggs rolls this back when the page is past totalPage or the request
        // fails.
        currentPage++;
        getDiggs();
    }

}
