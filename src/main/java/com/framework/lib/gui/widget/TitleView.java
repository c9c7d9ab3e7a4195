/*
 * Builds a title bar from an inflated layout and fills it from XML attributes at construction. The
 * bar has a left area, a center area holding center-left and center-right buttons, a right area,
 * and an optional bottom line. Each button area holds a text and an image, and the show methods
 * toggle which one is visible. Setters ignore empty text and a zero resource id, so the current
 * content stays in place. Click listeners attach to whole areas, not to their text or image.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;

public class TitleView extends FrameLayout {
	
	private View leftLayout;
	private TextView leftText;
	private ImageView leftImage;
	private View centerLayout;
	private TextView centerText;
	private ImageView centerImage;
	/**
	 * Looked up inside the center area, so it is a descendant of centerLayout.
	 */
	private View centerLeftLayout;
	private TextView centerLeftText;
	private ImageView centerLeftImage;
	private View centerRightLayout;
	private TextView centerRightText;
	private ImageView centerRightImage;
	private View rightLayout;
	private TextView rightText;
	private ImageView rightImage;
	
	private View bottomLine;
	
	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Must run before the attributes are read, since every setter below uses the views it
		// creates.
		initViews();
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView);
		
		// A zero id means the attribute is absent; setButtonBg then keeps the layout's
		// backgrounds.
		int resId = a.getResourceId(R.styleable.TitleView_title_img_background, 0);
		setButtonBg(resId);
		
		resId = a.getResourceId(R.styleable.TitleView_left_img, 0);
		setLeftImageResource(resId);
		setLeftText(a.getString(R.styleable.TitleView_left_text));
		
		resId = a.getResourceId(R.styleable.TitleView_center_img, 0);
		setCenterImageResource(resId);
		setCenterText(a.getString(R.styleable.TitleView_center_text));
		
		resId = a.getResourceId(R.styleable.TitleView_center_left_img, 0);
		setCenterLeftImageResource(resId);
		setCenterLeftText(a.getString(R.styleable.TitleView_center_left_text));
		
		resId = a.getResourceId(R.styleable.TitleView_center_right_img, 0);
		setCenterRightImageResource(resId);
		setCenterRightText(a.getString(R.styleable.TitleView_center_right_text));
		
		resId = a.getResourceId(R.styleable.TitleView_right_img, 0);
		setRightImageResource(resId);
		setRightText(a.getString(R.styleable.TitleView_right_text));
		
		setBottomLineVisible(a.getBoolean(R.styleable.TitleView_show_bottom_line, false));
		
		// Returns the TypedArray to the shared pool; it must not be read after this.
		a.recycle();
	}

	/**
	 * 设置4个按钮的背景图
	 * @param resId
	 */
	private void setButtonBg(int resId) {
		// Applies to the four button images only; the center title image keeps its own background.
		if (resId != 0) {
			leftImage.setBackgroundResource(resId);
			rightImage.setBackgroundResource(resId);
			centerLeftImage.setBackgroundResource(resId);
			centerRightImage.setBackgroundResource(resId);
		}
	}

	private void initViews() {
		// Inflated with no parent, so the root gets its size from the params passed to addView
		// below.
		View v = View.inflate(getContext(), R.layout.title_view, null);
		
		/** 左按钮 */
		leftLayout = v.findViewById(R.id.title_view_layout_left);
		// The left and right areas use the same child ids, so each lookup is scoped to its own
		// area to get distinct views.
		leftText = (TextView) leftLayout.findViewById(R.id.title_view_button_text);
		leftImage = (ImageView) leftLayout.findViewById(R.id.title_view_button_image);
		
		/** 中间标题 */
		centerLayout = v.findViewById(R.id.title_view_center_layout);
		centerText = (TextView) centerLayout.findViewById(R.id.title_view_center_text);
		centerImage = (ImageView) centerLayout.findViewById(R.id.title_view_center_image);
		
		/** 中间左按钮 */
		centerLeftLayout = centerLayout.findViewById(R.id.title_view_center_left);
		centerLeftText = (TextView) centerLeftLayout.findViewById(R.id.title_view_button_left_text);
		centerLeftImage = (ImageView) centerLeftLayout.findViewById(R.id.title_view_button_left_image);
		
		/** 中间右按钮 */
		centerRightLayout = centerLayout.findViewById(R.id.title_view_center_right);
		centerRightText = (TextView) centerRightLayout.findViewById(R.id.center_title_view_button_right_text);
		centerRightImage = (ImageView) centerRightLayout.findViewById(R.id.center_title_view_button_right_image);
		
		/** 右按钮 */
		rightLayout = v.findViewById(R.id.title_view_layout_right);
		rightText = (TextView) rightLayout.findViewById(R.id.title_view_button_text);
		rightImage = (ImageView) rightLayout.findViewById(R.id.title_view_button_image);
		
		/** 底部线段 */
		bottomLine = v.findViewById(R.id.title_view_bottom_line);
		
		// The height comes from the title_view_height dimension in pixels, truncated to int; the
		// width fills this frame.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.title_view_height));
		addView(v, params);
	}
	
	public void setLeftImageResource(int resId) {
		// A zero id is skipped without touching visibility, so this cannot clear an image.
		if (resId != 0) {
			showLeftImage();
			leftImage.setImageResource(resId);
		}
	}
	
	public void setLeftText(String text) {
		if (!TextUtils.isEmpty(text)) {
			showLeftText();
			leftText.setText(text);
		}
	}

	public void setLeftText(int resID) {
		if (resID != 0) {
			showLeftText();
			leftText.setText(resID);
		}
	}

	public void setCenterImageResource(int resId) {
		if (resId != 0) {
			showCenterImage();
			centerImage.setImageResource(resId);
		}
	}

	public void setCenterText(String text) {
		// Unlike the button setters, this calls no show method. The text keeps its layout
		// visibility, and a center image set earlier stays visible beside it.
		if (!TextUtils.isEmpty(text)) {
			centerText.setText(text);
		}
	}

	public void setCenterText(int resId) {
		if (resId != 0) {
			centerText.setText(resId);
		}
	}
	
	public void setCenterLeftImageResource(int resId) {
		if (resId != 0) {
			showCenterLeftImage();
			centerLeftImage.setImageResource(resId);
		}
	}
	
	public void setCenterLeftText(String text) {
		if (!TextUtils.isEmpty(text)) {
			showCenterLeftText();
			centerLeftText.setText(text);
		}
	}
	
	public void setCenterLeftText(int resId) {
		if (resId != 0) {
			showCenterLeftText();
			centerLeftText.setText(resId);
		}
	}
	
	public void setCenterRightImageResource(int resId) {
		if (resId != 0) {
			showCenterRightImage();
			centerRightImage.setImageResource(resId);
		}
	}
	
	public void setCenterRightText(String text) {
		if (!TextUtils.isEmpty(text)) {
			showCenterRightText();
			centerRightText.setText(text);
		}
	}
	public void setCenterRightText(int resId) {
		if (resId != 0) {
			showCenterRightText();
			centerRightText.setText(resId);
		}
	}
	
	public void setRightImageResource(int resId) {
		if (resId != 0) {
			showRightImage();
			rightImage.setImageResource(resId);
		}
	}

	public void setRightText(String text) {
		if (!TextUtils.isEmpty(text)) {
			showRightText();
			rightText.setText(text);
		}
	}
	
	public void setRightText(int resId) {
		if (resId != 0) {
			showRightText();
			rightText.setText(resId);
		}
	}
	
	public void showLeftText() {
		leftText.setVisibility(View.VISIBLE);
		// Text mode removes the image from layout (GONE). Image mode only hides the text
		// (INVISIBLE), so the text's space is still reserved while the image shows.
		leftImage.setVisibility(View.GONE);
	}
	
	public void showLeftImage() {
		leftImage.setVisibility(View.VISIBLE);
		leftText.setVisibility(View.INVISIBLE);
	}
	
	public void showCenterImage() {
		// Only reveals the image; the center text is left as it is.
		centerImage.setVisibility(View.VISIBLE);
	}
	
	public void showCenterLeftImage() {
		centerLeftImage.setVisibility(View.VISIBLE);
		centerLeftText.setVisibility(View.INVISIBLE);
	}
	
	public void showCenterLeftText() {
		centerLeftImage.setVisibility(View.GONE);
		centerLeftText.setVisibility(View.VISIBLE);
	}
	
	public void showCenterRightImage() {
		centerRightImage.setVisibility(View.VISIBLE);
		centerRightText.setVisibility(View.INVISIBLE);
	}
	
	public void showCenterRightText() {
		centerRightImage.setVisibility(View.GONE);
		centerRightText.setVisibility(View.VISIBLE);
	}
	
	public void showRightImage() {
		rightImage.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.INVISIBLE);
	}
	
	public void showRightText() {
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
	}
	
	public void hideRight() {
		// The text stays INVISIBLE rather than GONE, so the right area keeps its space and its
		// click listener.
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.INVISIBLE);
	}
	
	public void setBottomLineVisible(boolean visible) {
		bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setLeftButtonClickListener(View.OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}
	
	public void setCenterLeftButtonClickListener(View.OnClickListener listener) {
		centerLeftLayout.setOnClickListener(listener);
	}

	public void setTitleOnClickListener(
			View.OnClickListener titleClickListener) {
		centerLayout.setOnClickListener(titleClickListener);
	}
	
	public void setCenterRightButtonOnClickListener(View.OnClickListener centerRightClickListener) {
		centerRightLayout.setOnClickListener(centerRightClickListener);
	}
	
	public void setRightButtonClickListener(View.OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}
	
	/**
	 * Returns the whole right area, the same view that setRightButtonClickListener attaches to.
	 */
	public View getRightView(){
		return rightLayout; 
	}
	
}
