/*
 * Lets the user pick a topic and hands the choice back to the calling activity. initData requests
 * the topic list with NetTravel.getTopics("1"), and only on success stores it and attaches the
 * adapter. Tapping a row returns that topic's title and id as the "topic" and "topicId" extras
 * with RESULT_OK, then closes the screen.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.entity.Topic;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.Utils;

import java.util.ArrayList;

public class TopicSelectActivity extends BasicActivity {
    private ListView mList;
    private ArrayList<Topic> mTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_select);
        initView();
        initData();
    }

    private void initData() {
        LoadingBar.getInstance().loading(this,
                getString(R.string.loading_msg0));
        NetTravel netTravel = new NetTravel(this);
        netTravel.getTopics("1", new NetTravel.RequestCallback() {
            @Override
            public void onResult(int state, Object data, String... msg) {
                // The bar is removed before the state check, so it goes away on failure as well.
                LoadingBar.getInstance().remove();
                if (state == 1) {
                    mTopics = (ArrayList<Topic>) Utils.cast(data);
                    // The adapter is attached only after mTopics is assigned, so getCount never
                    // sees a null list; on failure no adapter is set and the list stays empty.
                    mList.setAdapter(new MyAdapter());
                }
            }
        });
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.topic_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Rows map one-to-one to mTopics indexes, so the clicked position selects the
                // topic shown in that row.
                Topic topic = mTopics.get(position);
                String result = topic.getTitle();
                Intent intent = new Intent();
                intent.putExtra("topic", result);
                intent.putExtra("topicId", topic.getTopic_id());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The public signature taking a View fits an android:onClick attribute in the layout; closing
     * here sets no result.
     */
    public void back(View view) {
        finish();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTopics.size();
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
            // Reuses a recycled row when one is given and inflates the layout only when there is
            // none.
            if (convertView == null) {
                convertView = View.inflate(TopicSelectActivity.this,
                        R.layout.include_topic_info, null);
            }
            TextView tv = ((TextView) convertView.findViewById(R.id.topic_text));
            tv.setText(mTopics.get(position).getTitle());
            return convertView;
        }
    }
}
