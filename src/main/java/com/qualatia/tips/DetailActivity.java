/*
 * Shows the text passed in the "detail" intent extra, hosts a player bar, and reports the page to
 * MobclickAgent while it is visible.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 景区，景点详细介绍
 */
public class DetailActivity extends BasicActivity {
    private TextView mDetail;
    private String mText;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        // Runs after initView, which binds mDetail; a missing extra leaves the layout's own text.
        initData();
    }

    private void initData() {
        mText = getIntent().getStringExtra("detail");
        if(mText!=null){
            mDetail.setText(mText);
        }
    }

    private void initView() {
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);
        mDetail = (TextView) findViewById(R.id.activity_detail_tv);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one given to onPageStart in onResume so the two calls pair
        // up.
        MobclickAgent.onPageEnd("景区景点详情-详情介绍");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("景区景点详情-详情介绍");
        MobclickAgent.onResume(this);
    }
}
