/*
 * Lets the user report a piece of content for one of ten fixed reasons. initData reads the source
 * id and type from the Intent, sets up the title bar and fills ReportAdapter with the reasons. The
 * send button passes the adapter's selected issue type to report(), which checks it and posts it
 * with the text box contents through NetService. A server status of 1 shows a success toast and
 * closes the screen, while any other status shows the server's message.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.qualatia.tips.adpter.ReportAdapter;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.entity.Report;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends LActivity {

    private List<Report> mList = new ArrayList<>();
    private ListView mListView;
    private ReportAdapter mAdapter;
    private EditText mEtContent;
    /**
     * Identifies the reported item; read from the Intent in initData and passed unchanged to
     * NetService.report, with source_type falling back to 0 when the extra is absent.
     */
    private String source_id;
    private int source_type;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_report);
    }

    @Override
    protected void initUI() {
        mListView = (ListView) getId(R.id.lv_report);
        mEtContent = (EditText) getId(R.id.et_report);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        source_id = intent.getStringExtra("source_id");
        source_type = intent.getIntExtra("source_type", 0);

        TitleUtils titleUtils = new TitleUtils(getActivity());
        titleUtils.showTitleBack();
        titleUtils.setTitleName("选择原因");
        titleUtils.setTitleRight("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is assigned further down in this method, but this listener only runs on
                // a later click, after initData has finished.
                report(mAdapter.getSelected());
            }
        });
        titleUtils.setRightTextColor(0xfffd2e60);

        // Each reason's issue_type is the number sent to the server; type 10, "other", is the one
        // report() requires free text for.
        Report r1 = new Report();
        r1.setName("色情低俗");
        r1.setIssue_type(1);

        Report r2 = new Report();
        r2.setName("广告骚扰");
        r2.setIssue_type(2);

        Report r3 = new Report();
        r3.setName("诱导分享");
        r3.setIssue_type(3);

        Report r4 = new Report();
        r4.setName("谣言");
        r4.setIssue_type(4);

        Report r5 = new Report();
        r5.setName("政治敏感");
        r5.setIssue_type(5);

        Report r6 = new Report();
        r6.setName("违法（暴力恐怖、违禁品等）");
        r6.setIssue_type(6);

        Report r7 = new Report();
        r7.setName("收集隐私信息等");
        r7.setIssue_type(7);

        Report r8 = new Report();
        r8.setName("侵权投诉（诽谤、抄袭、冒用...）");
        r8.setIssue_type(8);

        Report r9 = new Report();
        r9.setName("售假举报");
        r9.setIssue_type(9);

        Report r10 = new Report();
        r10.setName("其他");
        r10.setIssue_type(10);

        mList.add(r1);
        mList.add(r2);
        mList.add(r3);
        mList.add(r4);
        mList.add(r5);
        mList.add(r6);
        mList.add(r7);
        mList.add(r8);
        mList.add(r9);
        mList.add(r10);

        mAdapter = new ReportAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void initEvent() {
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override//设置EditTex滑动事件
            public boolean onTouch(View v, MotionEvent event) {
                //通知父控件，只要是在这个EditText的上下滑动就不要干涉
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the EditText itself, so typing, cursor
                // placement and its own scrolling still work.
                return false;
            }
        });

    }

    @Override
    protected void startFunction() {

    }

    /**
     * Reveals the text box and scrolls the ScrollView to its bottom so the box comes into view;
     * does nothing if the box is already visible or GONE.
     */
    public void showET() {
        if (mEtContent.getVisibility()== View.INVISIBLE) {
            mEtContent.setVisibility(View.VISIBLE);

            ((ScrollView)getId(R.id.sv_report)).fullScroll(View.FOCUS_DOWN);
        }

    }

    /**
     * Uses INVISIBLE, so the box keeps its space in the layout, matching the INVISIBLE check in
     * showET.
     */
    public void hintET() {
        if (mEtContent.getVisibility()== View.VISIBLE) {
            mEtContent.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * A value of -1 means no reason is selected and only shows a prompt. Otherwise the text box is
     * read and the request is sent, except when type 10 comes with empty text.
     */
    private void report(int issue_type) {
        if (issue_type == -1) {
            ToastUtils.show(getActivity(),"请选择举报原因");
        }else {
            // Read for every reason, not just "other", and sent even when empty or when the box is
            // hidden.
            String issue_content = mEtContent.getText().toString();

            // For example, "other" (10) with an empty box only shows a prompt, while reason 3 with
            // an empty box sends an empty issue_content.
            if (issue_type==10 && TextUtils.isEmpty(issue_content)) {
                ToastUtils.show(getActivity(),"请输入其他原因");
            }else {
                // One shared loading bar; each of the three callbacks below removes it once a
                // reply or failure arrives.
                final LoadingBar loadingBar= LoadingBar.getInstance();
                loadingBar.loading(getActivity(),"正在提交数据...");
                NetService.report(getActivity(), source_id, source_type, issue_type, issue_content, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.e("tag", "举报成功：" + response.toString());
                        // Removed before parsing, so a malformed reply that throws JSONException
                        // below still clears the bar.
                        loadingBar.remove();

                        try {
                            // A missing "status" or "msg" key throws JSONException, which is only
                            // printed: the user then sees no toast and the screen stays open.
                            int status = response.getInt("status");
                            String msg = response.getString("msg");

                            if (status != 1) {
                                ToastUtils.show(getActivity(), msg);
                            }else {
                                ToastUtils.show(getActivity(), "举报成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // The two failure overloads cover text and JSON error bodies; both just log
                    // and clear the bar, showing the user nothing.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        L.e("tag","举报失败");
                        loadingBar.remove();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.e("tag","举报失败");
                        loadingBar.remove();
                    }
                });
            }
        }
    }


}
