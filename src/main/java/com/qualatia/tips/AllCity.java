/*
 * Lists every city from the server in an index list with a letter side bar, and returns the tapped
 * city to the caller. initData adds a floating letter label to the window, hands it and the list
 * view to the SideBar, binds a CityAdapter to cityInfos, and starts the fetch. getCitys appends
 * the fetched cities to that same list and refreshes the adapter. A tap returns the city under
 * CITY_INFO with RESCODE_ALLCIRY and finishes; onDestroy removes the floating label.
 */
package com.qualatia.tips;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.view.CenterTextView;
import com.qualatia.tips.view.sortlist.CityAdapter;
import com.qualatia.tips.view.sortlist.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有景点城市
 */
public class AllCity extends LActivity {

    /**
     * The result code the caller receives with the chosen city.
     */
    public static final int RESCODE_ALLCIRY = 13;

    private CenterTextView mDialogText;
    private WindowManager mWindowManager;

    private SideBar indexBar;

    /**
     * The adapter keeps this same instance, so it is filled in place and never reassigned.
     */
    private List<CityInfo> cityInfos = new ArrayList<CityInfo>();
    private ListView mListView;
    private CityAdapter mCityAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_all_city);
    }

    @Override
    protected void initUI() {
        View bar = findViewById(R.id.player_bar);
		setPlayerView(bar);
        TitleUtils titleUtils = new TitleUtils(getActivity());
        titleUtils.showTitleBack();
        titleUtils.setTitleName("请选择城市");
    }

    @Override
    protected void initData() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mListView = (ListView) findViewById(R.id.lvContact);

        mDialogText = (CenterTextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // 用自定义大小代表字母对话框
		int size = getResources().getDimensionPixelSize(R.dimen.list_position_size);
		// The label window is neither touchable nor focusable, so touches pass through to the list
		// beneath, and its translucent format lets the list show around the text.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// A view added directly to the window manager outlives the layout, so onDestroy must
		// remove it.
		mWindowManager.addView(mDialogText, lp);

        indexBar = (SideBar) findViewById(R.id.sideBar);
        indexBar.setTextView(mDialogText);
        indexBar.setListView(mListView);

        mCityAdapter = new CityAdapter(this, cityInfos);
        mListView.setAdapter(mCityAdapter);

        getCitys();

    }

    @Override
    protected void initEvent() {
        // Relies on initData having already created mCityAdapter.
        mCityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // The position indexes cityInfos, the same list the adapter shows.
                CityInfo city = cityInfos.get(position);
                Intent intent = new Intent();
                intent.putExtra("CITY_INFO", city);
                setResult(RESCODE_ALLCIRY, intent);
                finish();
            }
        });

    }

    @Override
    protected void startFunction() {

    }

    @Override
    protected void onDestroy() {
        // The floating label is removed before the activity is torn down.
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }

    /**
     * 获取所有城市
     */
    private void getCitys() {
        NetTravel travel = new NetTravel(this);
        travel.getCityList(new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... msg) {
                // A failed request or an empty result leaves the list as it is and shows no
                // message.
                if (errorCode == 1) {
                    List<CityInfo> mList = (ArrayList<CityInfo>) data;
                    if (mList == null || mList.isEmpty())
                        return;
                    // Adding to the shared list and then notifying is what makes the new cities
                    // appear.
                    cityInfos.addAll(mList);
                    mCityAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("同游城市列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("同游城市列表");
        MobclickAgent.onPause(this);
    }
}
