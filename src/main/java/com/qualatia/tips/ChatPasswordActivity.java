/*
 * Entry screen for a six-digit private chat room code. An EditText collects the digits while six
 * TextViews show them one per box. A TextWatcher maps each edit to a box by its start offset,
 * filling the box on insert or clearing it when it already holds a digit, and hides the keyboard
 * once the last box is filled. The last code submitted is kept in the "chat_code"
 * SharedPreferences and restored on the next visit. The join button passes the code to
 * Chat.joinGroup and records an analytics event.
 */
package com.qualatia.tips;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.chat.Chat;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatPasswordActivity extends LActivity {
	

	/**
	 * Boxes ordered from index 0 to 5; the watcher indexes this list by character offset, so the
	 * list order must match the on-screen digit order.
	 */
	private List<TextView> mTvPasswords = new ArrayList<>();
	private EditText mEtPassword;
    private ButtonRectangle mBtnGoIn;

    private final String CHAT_CODE = "chat_code";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_chatpassword);
	}

	@Override
	protected void initUI() {
        View bar = findViewById(R.id.player_bar);
        // Registering the bar lets BasicActivity show the now-playing bar once the media service
        // binds.
        setPlayerView(bar);

		ImageView mImgBack = getId(R.id.img_back_password);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEtPassword = getId(R.id.et_chatpassword);

	}


	@Override
	protected void initData() {
		
		TextView tv0 = getId(R.id.tv_password0);
		TextView tv1 = getId(R.id.tv_password1);
		TextView tv2 = getId(R.id.tv_password2);
		TextView tv3 = getId(R.id.tv_password3);
		TextView tv4 = getId(R.id.tv_password4);
		TextView tv5 = getId(R.id.tv_password5);
		
		mTvPasswords.add(tv0);
		mTvPasswords.add(tv1);
		mTvPasswords.add(tv2);
		mTvPasswords.add(tv3);
		mTvPasswords.add(tv4);
		mTvPasswords.add(tv5);
		
		//提示语
		TextView tv_title = getId(R.id.tv_title_chatpasswordd);
		bold(tv_title);

		mBtnGoIn = getId(R.id.go_in_room);

		int mScreenWidth = ScreenUtils.getScreenWidth(getActivity()); //手机屏幕宽度
		int img_height = DensityUtils.dip2px(getActivity(), 45); //按钮高度
		// The button width is the screen width minus 30dp on each side; for example, a 1080 px
		// screen at density 3 gives 1080 − 90 × 2 = 900 px.
		int widget_width = mScreenWidth - DensityUtils.dip2px(getActivity(), 30) * 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widget_width,img_height);
		lp.topMargin = DensityUtils.dip2px(getActivity(), 80);
		mBtnGoIn.setLayoutParams(lp);


        SharedPreferences share = getSharedPreferences(CHAT_CODE, MODE_PRIVATE);
        String code = share.getString("code", "");
        // Only a stored code of exactly six characters is restored; any other value leaves the
        // field and all boxes blank.
        if (!TextUtils.isEmpty(code) && code.length() == 6) {
            mEtPassword.setText(code);
            tv0.setText(code.substring(0, 1));
            tv1.setText(code.substring(1, 2));
            tv2.setText(code.substring(2, 3));
            tv3.setText(code.substring(3, 4));
            tv4.setText(code.substring(4, 5));
            tv5.setText(code.substring(5, 6));
        }
	}


	@Override
	protected void initEvent() {
		// 文本改变时执行监听事件
		mEtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				String password = s.toString();

				// For single-character edits, start is the changed position. Deleting the third
				// digit gives start 2 with that box non-empty, so the box is cleared. Typing a
				// third digit gives start 2 on an empty box, so the character at offset 2 is
				// shown. The size check keeps input beyond six characters from indexing past the
				// list.
				if (mTvPasswords.size() > start && !getPassword(start).isEmpty()) {
					//清空该位置数据
					clear(start);
				} else if (mTvPasswords.size() > start) {
					//显示输入的数字
					setPassword(password.substring(start, start + 1), start);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

        mBtnGoIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEtPassword.getText().toString().trim();
                // Codes of six or more characters are accepted, and the full trimmed text is
                // saved, replacing any earlier code.
                if (!code.isEmpty() && code.length() >= 6) {
            		Chat chat = Chat.getInstance();
            		chat.joinGroup(getActivity(), code, "私人会话");
                    SharedPreferences sharedPreferences = getSharedPreferences(CHAT_CODE, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("code", code);
                    editor.commit();

                    MobclickAgent.onEvent(ChatPasswordActivity.this, "tp_tongyou_join");
                } else {
                    ToastUtils.show(getActivity(), "请输入6位数的私人会话密码");
                }
            }
        });
	}

    @Override
    protected void startFunction() {

    }

	private void bold(TextView tv) {
	}

	/**
	 * 在指定位置显示输入的数字，输满后收起键盘
	 */
	private synchronized void setPassword(String password, int position) {
		TextView tv = mTvPasswords.get(position);
		tv.setText(password);
		// Filling index 5, the last box, hides the keyboard.
		if (position >= mTvPasswords.size() - 1) {
			hintSoftKeyboard();
		}
	}

	/**
	 * 收起键盘
	 */
	private void hintSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			// Hides the keyboard using the window token of the currently focused view.
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 获取指定位置上的数字
	 * */
	private synchronized String getPassword(int position) {
		TextView tv = mTvPasswords.get(position);
		return tv.getText().toString();
	}

	/**
	 * 清空指定位置数据
	 * */
	private synchronized void clear(int position) {
		// Clears only the box; the EditText's own text is left to the user's edit that triggered
		// the watcher.
		mTvPasswords.get(position).setText("");
	}


	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("私人回话密码输入");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("私人回话密码输入");
        MobclickAgent.onResume(this);
    }
}
