/*
 * Verification-code form that wires a ValidateCodeButton and a next button to one
 * OnValidateCodeListener. It forwards code requests and the typed code together with the Context
 * given at construction. The soft keyboard is requested for the code field once the children are
 * inflated.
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

public class ValidateCodeView extends RelativeLayout {
	private Button nextButton;
	private EditText codeEdit;
	
	private ValidateCodeButton codeButton;
	
	private OnValidateCodeListener listener;
	
	private Context context;
	
	public ValidateCodeView(Context context) {
		this(context, null);
	}
	
	public ValidateCodeView(Context context, AttributeSet attrs){
		super(context, attrs ,0);
		this.context = context;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		codeButton = (ValidateCodeButton)findViewById(R.id.validate_code_get_button);
		
		// The button runs its own countdown; this view only relays the request. The listener field
		// is read at click time, so setting it after inflation still takes effect.
		codeButton.setValidateCodeViewListener(new ValidateCodeButton.OnCodeRequestListener() {
			@Override
			public void onRequestCode() {
				if(listener != null){
					listener.onRequestCode(context);
				}
			}
		});
		
		codeEdit = (EditText)findViewById(R.id.validate_code_view_et_code);
		
		nextButton = (Button)findViewById(R.id.validate_code_view_button_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The code is passed exactly as typed, with no trimming or empty check.
					listener.onNext(context, codeEdit.getText().toString());
				}
			}
		});
		
		InputUtils.showSoftInput(context, codeEdit);
	}
	
	private void setCodeButtonText(int i){
		codeButton.setText(String.format("(%d)", i));
	}
	
	public void setNextButtonEnabled(boolean enabled){
		nextButton.setEnabled(enabled);
	}
	
	public void setValidateCodeViewClickListener(OnValidateCodeListener listener){
		this.listener = listener;
	}
	
	public interface OnValidateCodeListener{
		void onRequestCode(Context context);
		void onNext(Context context, String code);
	}
}
