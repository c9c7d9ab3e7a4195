/*
 * Button that runs a 60-second countdown after a code request and keeps the remaining time across
 * view instances by saving a start time in TimeStore. On inflate it works out the seconds left and
 * starts a Handler loop that ticks once a second. While counting it shows the number and stays
 * disabled; at zero it restores the request label and enables itself. A click restarts the count
 * and notifies the OnCodeRequestListener, while reset ends the count and clears the stored time.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.common.lib.R;
import com.common.lib.TimeStore;
import com.framework.lib.log.Logger;

import java.lang.ref.WeakReference;

public class ValidateCodeButton extends Button{
	private static final int total_time = 60;
	
	private int countdown;
	private long lastCodeTime;
	
	private CountdownHandler handler;
	
	private OnCodeRequestListener validateCodeListener;
	
	private TimeStore timeStore;
	
	public void setValidateCodeViewListener(OnCodeRequestListener listener){
		this.validateCodeListener = listener;
	}
	
	public ValidateCodeButton(Context context) {
		super(context);
	}
	
	public ValidateCodeButton(Context context, AttributeSet attrs){
		super(context, attrs);
		timeStore = TimeStore.getInstance();
		timeStore.init(getContext());
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		timeStore = TimeStore.getInstance();
		timeStore.init(getContext());
		
		handler = new CountdownHandler(this);
		
		TimeStore.getInstance().init(getContext());
		
		lastCodeTime = TimeStore.getInstance().getLastCodeTime();
		long time = System.currentTimeMillis() - lastCodeTime;
		Logger.getInstance().debug("ValidateCodeButton", "currentTimeMillis=%s, lastCodeTime=%s, time=%s", System.currentTimeMillis(), lastCodeTime, time);
		// Resume the remaining seconds of a countdown started earlier.
		countdown = (time > total_time * 1000 ? 0 : total_time - (int)(time / 1000));
		setCodeButtonText(countdown);
		handler.sendEmptyMessage(0);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				countdown = total_time;
				setCodeButtonText(countdown);
				handler.sendEmptyMessage(0);
				
				if(validateCodeListener != null){
					validateCodeListener.onRequestCode();
				}
			}
		});
	}
	
	private void setCodeButtonText(int i){
		setText(String.format("(%d)", i));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(timeStore != null){
			// This stores a back-dated start so the next inflate can resume. A countdown of 44
			// saves now minus 16 s, which the inflate step turns back into 44.
			timeStore.setLastCodeTime(System.currentTimeMillis() - (60 - countdown) * 1000);
		}
	}

	protected static class CountdownHandler extends Handler {
		private ValidateCodeButton button;
		private WeakReference<ValidateCodeButton> buttonRef;
		
		public CountdownHandler(ValidateCodeButton button){
			buttonRef = new WeakReference<ValidateCodeButton>(button);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ValidateCodeButton button = buttonRef.get();
			switch (msg.what) {
			case 0:
				if(button != null){
					// Each tick decrements the count, shows the new value and re-posts itself a
					// second later. After 0 is shown, the next tick restores the label, enables
					// the button and stops the loop.
					if(button.countdown <= 0){
						button.setText(R.string.get_validate_code);
						button.setEnabled(true);
					}else{
						button.setEnabled(false);
						button.countdown--;
						button.setCodeButtonText(button.countdown);
						sendEmptyMessageDelayed(0, 1000);
					}
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	public interface OnCodeRequestListener{
		void onRequestCode();
	}

	public void reset(){
		countdown = 0;
		setText(R.string.get_validate_code);
		setEnabled(true);
		if(timeStore != null){
			timeStore.setLastCodeTime(0);
		}
	}
}
