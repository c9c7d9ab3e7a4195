/*
 * Header with a search field, a search button and a group-count label. onFinishInflate binds the
 * children and shows a count of 0. A button tap hides the soft keyboard and then passes the
 * field's current text to the OnSearchListener, if one is set.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.util.KeyboardUtils;
import com.qualatia.tips.R;

public class HeaderJoinGroup extends RelativeLayout {

	private EditText searchInput;

	private TextView countView;

	private OnSearchListener listener;

	public HeaderJoinGroup(Context context) {
		this(context, null);
	}

	public HeaderJoinGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		searchInput = (EditText) findViewById(R.id.header_join_group_et);
		findViewById(R.id.header_join_group_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden on every tap, even when no listener is set.
						hideKeyboard();
						if (listener != null) {
							listener.onSearch(searchInput.getText().toString());
						}
					}
				});

		countView = (TextView) findViewById(R.id.header_join_group_count);
		setGroupCount(0);
	}

	/**
	 * 设置群个数
     */
	public void setGroupCount(int count) {
		// The nearby_group_count resource is a format pattern; for example, a count of 5 fills its
		// placeholder with 5.
		countView.setText(String.format(
				getResources().getString(R.string.nearby_group_count), count));
	}

	/**
	 * 设置搜索监听
	 */
	public void setOnSearchButtonClickListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public void hideKeyboard() {
		// The keyboard is hidden through the search field, the view that holds input focus here.
		KeyboardUtils.hideSoftInput(getContext(), searchInput);
	}

	public interface OnSearchListener {
		/**
		 * 搜索
 		 */
		public void onSearch(String keyword);
	}

}
