// Stand-in for the materialdesign library (not served): a plain check box drawn as a square.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 复选框：点击切换选中状态并通知监听；setChecked 只改状态，不通知
 */
public class CheckBox extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mChecked;
	private OnCheckListener mListener;

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!mChecked);
				if (mListener != null) {
					mListener.onCheck(CheckBox.this, mChecked);
				}
			}
		});
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOncheckListener(OnCheckListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 2 * getResources().getDisplayMetrics().density;
		int size = Math.min(getWidth(), getHeight());
		mPaint.setColor(Color.rgb(0x1C, 0xB5, 0xA3));
		mPaint.setStrokeWidth(stroke);
		mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
		canvas.drawRect(stroke, stroke, size - stroke, size - stroke, mPaint);
	}

	/** 用户点击改变选中状态时回调 */
	public interface OnCheckListener {
		void onCheck(CheckBox view, boolean check);
	}
}
