/*
 * Settings-style row that inflates a layout with an icon, a title and a description. It fills them
 * from the UserInfoItem XML attributes or from the three setters.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;

public class UserInfoItem extends FrameLayout{

	private ImageView leftImage;
	private TextView centerText;
	private TextView rightText;
	
	public UserInfoItem(Context context) {
		this(context,null);
	}

	public UserInfoItem(Context context, AttributeSet attrs){
		super(context,attrs);
		View view = View.inflate(getContext(), R.layout.include_user_info_item, null);
		leftImage = (ImageView)view.findViewById(R.id.left_img);
		centerText = (TextView)view.findViewById(R.id.center_title);
		rightText = (TextView)view.findViewById(R.id.right_desc);
		addView(view);

		// Missing attributes arrive as resource id 0 or null strings. The setters skip those
		// values, leaving the layout's own defaults. The TypedArray is recycled once all three
		// values have been read.
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UserInfoItem);
		setLeftImg(array.getResourceId(R.styleable.UserInfoItem_user_left_img,0));
		setCenterTv(array.getString(R.styleable.UserInfoItem_user_center_text));
		setRightTv(array.getString(R.styleable.UserInfoItem_user_right_text));
		
		array.recycle();
	}
	
	public void setLeftImg(int resId){
		if(resId != 0){
			// The resource is decoded into a bitmap here, instead of being set by resource id.
			leftImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
		}
	}
	
	public void setCenterTv(String text){
		if(text != null){
			centerText.setText(text);
		}
	}
	
	public void setRightTv(String text){
		if(text != null){
			rightText.setText(text);
		}
	}
}
