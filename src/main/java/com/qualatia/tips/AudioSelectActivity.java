/*
 * Shows a list of audio categories passed in through the launching Intent. When one is tapped, it
 * opens DownloadActivity with the caller's pic, name, count and id extras plus the chosen
 * category's id, then closes itself. onCreate wires the views before loading data, so the adapter
 * is attached to a list that already exists. The adapter reads the shared mCategories list both
 * for its row count and for each row's content.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.entity.DownloadCategories;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AudioSelectActivity extends BasicActivity {

    private ListView mList;
    /**
     * Holds the "audio" extra and stays null when that extra is absent, which the adapter turns
     * into an empty list.
     */
    private ArrayList<DownloadCategories> mCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_select);

        // initView must run first, because initData sets the adapter on mList and mList is only
        // assigned in initView.
        initView();
        initData();
    }

    private void initData() {
        mCategories = (ArrayList<DownloadCategories>) getIntent().getSerializableExtra("audio");


        MyAdapter adapter = new MyAdapter();
        mList.setAdapter(adapter);
    }

    private void initView() {
        View bar = findViewById(R.id.player_bar);
        // Registering the bar lets BasicActivity show the now-playing bar once the media service
        // binds.
        setPlayerView(bar);

        mList = (ListView) findViewById(R.id.audio_select_list);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(AudioSelectActivity.this, DownloadActivity.class);
                intent.putExtra("pic", getIntent().getStringExtra("pic"));
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("count", getIntent().getStringExtra("count"));
                intent.putExtra("id", getIntent().getStringExtra("id"));
                // position indexes mCategories directly, matching the order in which getView draws
                // the rows.
                intent.putExtra("audio_id", mCategories.get(position).getId());
                startActivity(intent);

                // Finishing removes this picker from the back stack, so going back from
                // DownloadActivity skips it.
                finish();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The null guard yields zero rows instead of a crash when no list was passed.
            return mCategories == null ? 0 : mCategories.size();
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
            // A fresh row is inflated on every call; convertView is not reused.
            View view = View.inflate(AudioSelectActivity.this, R.layout.item_audio_select, null);
            ImageView iv = (ImageView) view.findViewById(R.id.item_audio_select_ico);
            TextView tv = (TextView) view.findViewById(R.id.item_audio_select_title);

            DownloadCategories categories = mCategories.get(position);
            ImageLoader.getInstance().displayImage(categories.getLogo(), iv, Utils.getListOptions());
            tv.setText(categories.getTitle());
            return view;
        }
    }
}
