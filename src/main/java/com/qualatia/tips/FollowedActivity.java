/*
 * Fetches the accounts the signed-in user follows and shows them in a grid of cells, each with an
 * avatar and a name. initData requests the list for the uid from ConfigUtils. Only when the result
 * code is 1 does it cast the data to the FollowInfo list and attach a new MyAdapter. Tapping a
 * cell opens OtherInfoActivity for that user.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.entity.FollowInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FollowedActivity extends BasicActivity {


    private GridView mGrid;

    /**
     * Stays null until the request succeeds; the adapter that reads it is created only after it is
     * set.
     */
    private ArrayList<FollowInfo> mDatas;
    private DisplayImageOptions mOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed);
        initView();
        initData();
    }

    private void initData() {
        LoadingBar.getInstance().loading(this,getString(R.string.loading_msg0));
        mOptions = Utils.getUserIcoOptions();
        NetTravel travel = new NetTravel(this);
        travel.getFollowedList(ConfigUtils.getUserUid(this), new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                LoadingBar.getInstance().remove();
                if (errorCode == 1){//成功
                    mDatas = Utils.cast(data);
                    // On any other code no adapter is set, so the grid stays empty.
                    mGrid.setAdapter(new MyAdapter());
                }
            }
        });
    }

    private void initView() {
        mGrid = (GridView) findViewById(R.id.followed_gv);
    }



    public void back(View view) {
        finish();
    }


    /**
     * Rows come straight from mDatas by position; getItem returns null and getItemId returns 0
     * rather than row data.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; a new layout is inflated only when convertView is
            // null.
            if (convertView == null){
                convertView = View.inflate(FollowedActivity.this,R.layout.item_digg_people,null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.img_head_digg_list);
            TextView name = (TextView) convertView.findViewById(R.id.tv_nick_digg_list);
            final FollowInfo info = mDatas.get(position);
            // The avatar URL is built by Utils.getSimpleUrl with the fixed arguments 40, 40 and
            // true, then loaded with the user icon options.
            ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(FollowedActivity.this,info.getPhoto(),40,40,true),iv,mOptions);
            // A missing name shows as an empty string instead of the text "null".
            name.setText(info.getUname() == null ? "" : info.getUname());
            // The listener is set again on every bind, so a recycled cell opens the user it now
            // shows, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FollowedActivity.this, OtherInfoActivity.class);
                    intent.putExtra("uid",info.getUid());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
