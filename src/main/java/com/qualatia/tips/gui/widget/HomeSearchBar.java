/*
 * Home title bar that inflates its own layout in the constructor, so it works whether created in
 * code or from XML. Taps on the location area and on the search box go to an OnHomeSearchListener,
 * and setLocationName updates the address text.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualatia.tips.R;

public class HomeSearchBar extends FrameLayout {

	private TextView locationAddress;

	private OnHomeSearchListener listener;

	public HomeSearchBar(Context context) {
		this(context, null);
	}

	public HomeSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		// The layout is inflated with no parent and then added, so its root becomes the single
		// child of this FrameLayout.
		View contentView = View.inflate(getContext(), R.layout.include_home_search_bar,
				null);
		locationAddress = (TextView) contentView
				.findViewById(R.id.home_title_location_address);
		contentView.findViewById(R.id.home_title_location)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps made before a listener is set are dropped.
						if (listener != null) {
							listener.onLocationClick();
						}
					}
				});
		contentView.findViewById(R.id.home_title_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSearchClick();
				}
			}
		});

		addView(contentView);
	}

	/** 设置按钮点击监听 */
	public void setOnButtonClickListener(OnHomeSearchListener l) {
		listener = l;
	}

	/** 设置定位地址名称 */
	public void setLocationName(String name) {
		locationAddress.setText(name);
	}

	public interface OnHomeSearchListener {
		/** 定位点击 */
		public void onLocationClick();

		/** 搜索框点击 */
		public void onSearchClick();
	}

}
