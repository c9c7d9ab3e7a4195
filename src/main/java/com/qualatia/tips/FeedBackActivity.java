/*
 * Collects feedback text and sends it with NetTravel.feedBack. A text watcher shows the send view
 * only while the field holds at least two characters. Tapping the view shows the loading bar and
 * sends the trimmed text. On result code 1 it shows a success toast and closes the screen.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.LoadingBar;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends BasicActivity {

    private View mPush;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeb_back);
        initView();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.feed_back_ed);
        // The watcher reads mPush only when the text changes, and by then mPush has been assigned
        // below.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count includes spaces, so "a " shows the button but sends only "a".
                if (s.length() >= 2) {
                    mPush.setVisibility(View.VISIBLE);
                } else {
                    mPush.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPush = findViewById(R.id.feed_back_push);
        mPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingBar.getInstance().show(getActivity(), FeedBackActivity.this.getString(R.string.loading_msg0));
                NetTravel travel = new NetTravel(FeedBackActivity.this);
                String str = mEditText.getText().toString().trim();
                travel.feedBack(str, new NetTravel.RequestCallback() {
                    @Override
                    public void onResult(int errorCode, Object data, String... params) {
                        LoadingBar.getInstance().remove();
                        // Any code other than 1 only removes the bar, leaving the screen open with
                        // the text kept and no message.
                        if (errorCode == 1) {
                            Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.user_feed_back_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });
    }


    public void back(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd and onPageStart bracket the feedback page for MobclickAgent, matched to the
        // activity's pause and resume.
        MobclickAgent.onPageEnd("意见反馈");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("意见反馈");
        MobclickAgent.onResume(this);
    }
}
