/*
 * Lists the signed-in user's collected tips, fetched through NetTravel.getCollectByTips, and opens
 * TipsDetailActivity for a tapped tip. getData runs from startFunction and only sends the request
 * when both tokens are stored. Its callback keeps the returned list in mTipsData and passes it to
 * the TipsAdapter. onItemClick reads mTipsData by position to pick the tip id and a spot code.
 */
package com.qualatia.tips.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.R;
import com.qualatia.tips.TipsDetailActivity;
import com.qualatia.tips.adpter.TipsAdapter;
import com.qualatia.tips.base.LFragment;
import com.qualatia.tips.entity.Tips;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.Utils;

import java.util.ArrayList;

/**
 * 贴士收藏
 */
public class TipsCollectedFragment extends LFragment implements AdapterView.OnItemClickListener {


    private ListView mListView;

    private TipsAdapter mAdapter;
    
    /**
     * Set by the success callback in getData. onItemClick reads rows from it by position, so its
     * order must match the adapter's.
     */
    private ArrayList<Tips> mTipsData;

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_tipscollected);
    }

    @Override
    protected void initUI() {
        mListView = getId(R.id.lv_tips_collected);
    }

    @Override
    protected void initData() {
        mAdapter = new TipsAdapter(getActivityFrag());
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
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            NetTravel travel = new NetTravel(getActivity());
            travel.getCollectByTips(new NetTravel.RequestCallback() {
                @Override
                public void onResult(int errorCode, Object data, String... params) {
                    // Only errorCode 1 updates the list; other codes are dropped without any
                    // message.
                    if (errorCode == 1) { // 成功
                        // Utils.cast turns the untyped callback data into the tips list. The same
                        // list is kept for click handling and given to the adapter.
                        mTipsData = (ArrayList<Tips>) Utils.cast(data);
                        mAdapter.addData(mTipsData);
                        mAdapter.notifyDataSetChanged();
                        
                    }
                }
            });
        } else {
            ToastUtils.show(getActivityFrag(), "尚未登陆");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivityFrag(), TipsDetailActivity.class);
        intent.putExtra("TipsId", mTipsData.get(position).getId());
        // A tip tied to a scenic spot opens as type 4 with its spotId. A tip with an empty spotId
        // falls back to its scenic area as type 3 with rid. These are the same codes the other two
        // collection fragments send.
        if (!TextUtils.isEmpty(mTipsData.get(position).getSpotId())) {
            intent.putExtra("spot_type", 4);
            intent.putExtra("spot_code", mTipsData.get(position).getSpotId());
        } else {
            intent.putExtra("spot_type", 3);
            intent.putExtra("spot_code", mTipsData.get(position).getRid());
        }
        startActivity(intent);
    }
}
