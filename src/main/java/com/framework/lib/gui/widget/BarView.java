/*
 * A horizontal or vertical bar whose direct children act as tabs. Once an item listener is set, a
 * click on any child is passed to it, except a click on the child whose id equals the selected
 * value.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BarView extends LinearLayout implements View.OnClickListener {
	
	private int selectedIdx = 0;
	private OnItemClickListener listener;
	
	public BarView(Context context) {
		this(context, null);
	}

	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only children present now get the click handler, so call this after the bar is fully
	 * populated.
	 */
	public void setOnClickListener(OnItemClickListener listener) {
		this.listener = listener;
		
		int l = getChildCount();
		View v;
		for (int i=0; i<l; i++) {
			v = getChildAt(i);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * The value is a view id, not a position. A view selected earlier is not deselected here.
	 */
	public void setSelectedIdx(int selectedIdx) {
		this.selectedIdx = selectedIdx;
		View v = findViewById(selectedIdx);
		if (v != null) {
			v.setSelected(true);
		}
	}
	
	public void setChildVisible(int viewId, boolean visible) {
		View v = findViewById(viewId);
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != selectedIdx) {
			if (listener != null) {
				listener.onItemClick(v);
			}
		}
	}

	public static interface OnItemClickListener {
		void onItemClick(View v);
	}
	
}
