/*
 * Registration form view that, once its XML children are inflated, finds the nickname, password
 * and repeat-password fields and the next button. On a next click it hands the three raw strings
 * to an OnRegisterListener. It also requests the soft keyboard for the nickname field. No input
 * checking happens here; comparing the two passwords is left to the listener.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.common.lib.R;
import com.common.lib.util.InputUtils;

public class RegisterView extends RelativeLayout {
	public RegisterView(Context context) {
		super(context);
	}
	
	public RegisterView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	private Button nextButton;
	private EditText nickNameEdit;
	
	private OnRegisterListener clickListener;

	public void setRegisterViewClickListener(OnRegisterListener registerClickListener){
		this.clickListener = registerClickListener;
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		nickNameEdit = (EditText)findViewById(R.id.register_view_et_nick_name);
		final EditText passwordEdit = (EditText)findViewById(R.id.register_view_et_pw);
		final EditText rePasswordEdit = (EditText)findViewById(R.id.register_view_et_re_pw);
		
		nextButton = (Button)findViewById(R.id.register_view_button_next);
		// The fields are read when the click happens, so the listener gets the current text. With
		// no listener set, the click does nothing.
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.onNextClick(getContext(), nickNameEdit.getText().toString(), passwordEdit.getText().toString(), rePasswordEdit.getText().toString());
				}
			}
		});
		
		InputUtils.showSoftInput(getContext(), nickNameEdit);
	}
	
	public void setNextButtonEnabled(boolean enabled){
		nextButton.setEnabled(enabled);
	}
	
	public interface OnRegisterListener{
		void onNextClick(Context context, String nickname, String password, String repassword);
	}
}
