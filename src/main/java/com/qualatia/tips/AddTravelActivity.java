/*
 * Screen for writing a tip about a scenic spot or area. It follows the same send flow as the
 * review screen but has no score. Empty text is rejected with a toast, and a missing user token or
 * secret opens LoginActivity. Otherwise NetTravel.addTravel runs behind a loading bar. Any result
 * other than errorCode 1 saves the text as a draft. The screen closes after either outcome and
 * sets no result.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qualatia.tips.db.DraftHelp;
import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 写小贴士 <br>
 * spot_type 4 为景点，其余为景区；spot_code 为景点id或景区rid。发布失败时存入草稿箱（3 景区小贴士，4 景点小贴士）。
 */
public class AddTravelActivity extends BasicActivity {

	private EditText mInput;
	/**
	 * spot_type extra: 4 selects a spot; any other value, including the missing-extra default 0,
	 * selects an area.
	 */
	private int mType;
	private String mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_travel);
		mType = getIntent().getIntExtra("spot_type", 0);
		mCode = getIntent().getStringExtra("spot_code");
		initView();
	}

	private void initView() {
		View bar = findViewById(R.id.player_bar);
		setPlayerView(bar);
		mInput = (EditText) findViewById(R.id.add_travel_input);
		TitleUtils title = new TitleUtils(this);
		title.showTitleBack();
		title.setTitleName("写小贴士");
		title.setTitleRight("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * 发布小贴士
	 */
	private void send() {
		final String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtils.show(this, "请输入内容");
			return;
		}
		if (ConfigUtils.getUserToken(this) == null || ConfigUtils.getUserTokenSecret(this) == null) {
			//未登陆
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
		// 景点传id，景区传rid；没有图片时附件为空数组
		String id = mType == 4 ? mCode : null;
		String rid = mType == 4 ? null : mCode;
		NetTravel travel = new NetTravel(this);
		// The score is null and the kind is "6", whereas reviews pass a score and "5".
		travel.addTravel(text, "[]", id, rid, null, "6", "", "", new NetTravel.RequestCallback() {
			@Override
			public void onResult(int errorCode, Object data, String... params) {
				LoadingBar.getInstance().remove();
				if (errorCode == 1) {//成功
					ToastUtils.show(AddTravelActivity.this, "发布成功");
				} else {
					saveDraft(text);
					ToastUtils.show(AddTravelActivity.this, "发布失败，已存入草稿箱");
				}
				// Finishes on success and on failure alike; after a failure the draft is the only
				// copy.
				finish();
			}
		});
	}

	/**
	 * 存入草稿箱
	 */
	private void saveDraft(String text) {
		Draft draft = new Draft();
		// Draft type 4 for a spot tip and 3 for an area tip; no score is set.
		draft.setType(mType == 4 ? 4 : 3);
		draft.setId(mCode);
		draft.setText(text);
		draft.setPics(new ArrayList<String>());
		DraftHelp.getInstance(this).insert(draft);
	}
}
