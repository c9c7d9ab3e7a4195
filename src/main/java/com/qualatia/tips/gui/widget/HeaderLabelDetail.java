/*
 * Header showing a label's picture, title, subtitle and description. The children are bound in
 * onFinishInflate, so setData works only after inflation from a layout that holds those ids.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.LabelData;

public class HeaderLabelDetail extends FrameLayout {

	private ImageView imageView;

	private TextView titleView;

	private TextView subtitleView;

	private TextView descView;

	public HeaderLabelDetail(Context context) {
		super(context);
	}

	public HeaderLabelDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) this.findViewById(R.id.label_head_bg);
		titleView = (TextView) this.findViewById(R.id.label_title_name);
		subtitleView = (TextView) this.findViewById(R.id.label_second_title);
		descView = (TextView) this.findViewById(R.id.label_desc);
	}

	/** 设置内容 */
	public void setData(LabelData data) {

		// A null title, brief or description is shown as empty text. The brief fills the subtitle
		// view, and the picture address goes to the image loader as given.
		titleView.setText(data.getTitle() == null ? "" : data.getTitle());
		subtitleView.setText(data.getBrief() == null ? "" : data.getBrief());
		ImageLoader.getInstance().displayImage(imageView, data.getPic());
		descView.setText(data.getDesc() == null ? "" : data.getDesc());
	}

}
