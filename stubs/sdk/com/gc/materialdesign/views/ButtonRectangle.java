// Stand-in for the materialdesign library (not served): a plain rectangular button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 矩形按钮
 */
public class ButtonRectangle extends Button {

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
