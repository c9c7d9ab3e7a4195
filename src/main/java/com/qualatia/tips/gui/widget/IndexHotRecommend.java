/*
 * Row of four recommendation entries (spot, city, travel, user) inflated in the constructor. Every
 * entry uses this view as its click listener, and onClick maps the clicked view's id to the
 * matching OnRecommendClickListener callback. With no listener set, taps are ignored.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qualatia.tips.R;

public class IndexHotRecommend extends FrameLayout implements View.OnClickListener {

	private OnRecommendClickListener listener;

	public IndexHotRecommend(Context context) {
		this(context, null);
	}

	public IndexHotRecommend(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexHotRecommend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView() {
		View contentView = View.inflate(getContext(),
				R.layout.index_hot_recommend, null);
		// All four entries share one listener, so dispatch happens in a single place, keyed by
		// view id.
		contentView.findViewById(R.id.recommend_hot_spot).setOnClickListener(
				this);
		contentView.findViewById(R.id.recommend_hot_city).setOnClickListener(
				this);
		contentView.findViewById(R.id.recommend_hot_travel)
				.setOnClickListener(this);
		contentView.findViewById(R.id.recommend_hot_user)
				.setOnClickListener(this);

		addView(contentView);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Dispatch relies on view ids: any view with another id falls through to default and
			// does nothing.
			switch (v.getId()) {
			case R.id.recommend_hot_spot:
				listener.onSpotClick();
				break;
			case R.id.recommend_hot_city:
				listener.onCityClick();
				break;
			case R.id.recommend_hot_travel:
				listener.onTravelClick();
				break;
			case R.id.recommend_hot_user:
				listener.onUserClick();
				break;
			default:
				break;
			}
		}
	}
	
	/** 设置监听 */
	public void setOnIndexHotRecommendClick(OnRecommendClickListener l) {
		listener = l;
	}

	/** 监听点击 */
	public interface OnRecommendClickListener {
		/** 景区推荐 */
		public void onSpotClick();

		/** 城市推荐 */
		public void onCityClick();

		/** 攻略推荐 */
		public void onTravelClick();

		/** 玩家推荐 */
		public void onUserClick();
	}

}
