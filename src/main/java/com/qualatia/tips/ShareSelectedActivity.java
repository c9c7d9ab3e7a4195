/*
 * Manages the user's private chat room screen. At start it fetches the user's groups, shows the
 * room code and remembers the room id. From here the user can enter that room or move on to
 * password entry. The enter button depends on mRoomId, which only a successful response to
 * getUserGroup sets, so a tap before that point only shows a toast.
 */
package com.qualatia.tips;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.chat.Chat;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.SharedPreUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSelectedActivity extends LActivity {
	private TextView mTvRoomNum;
	/**
	 * Stays null until a successful response carries a non-empty id.
	 */
	private String mRoomId = null;

	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_shareselected);
	}

	@Override
	protected void initUI() {
		this.mTvRoomNum = (TextView) getId(R.id.tv_chat_room_num);
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initEvent() {
		ImageView mImgClosed= (ImageView) getId(R.id.img_closed);
		mImgClosed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goBack();
			}
		});
		
		Button mBtnGoIn= (Button) getId(R.id.btn_go_in);
		mBtnGoIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty catches both a null id and an empty one, so no chat is started
				// without a room id.
				if(TextUtils.isEmpty(mRoomId)){
					ToastUtils.show(getActivity(), "我的房间号为空");
					return;
				}
				
				Chat chat = Chat.getInstance();
				chat.startMyChatRoom(getActivity(), mRoomId, "我的私人房间");
					
			}
		});
		
		Button mBtnJoinPwd= (Button) getId(R.id.btn_join_pwd);
		mBtnJoinPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next(ChatPasswordActivity.class);	
			}
		});
	}
	
	@Override
	protected void startFunction() {
		// Passes zero coordinates and a null area id; only the private room part of the reply is
		// used.
		getUserGroup(0, 0, null);	
	}

	/**
	 * 获取同游列表接口
	 * @param lng 经度
	 * @param lat 维度
	 * @param area_id 地区ID
	 */
	private void getUserGroup(double lng,double lat,String area_id){
		
		L.e("tag", "数据："+lng+"--"+lat);
		
		// The stored token and token secret are sent with the request to identify the user.
		String oauth_token=ConfigUtils.getUserToken(getActivity());		
		String oauth_token_secret=ConfigUtils.getUserTokenSecret(getActivity());	

		NetService.getUserGroups(getActivity(), oauth_token, oauth_token_secret, lng, lat, area_id, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				L.e("tag", "获取同游列表成功："+json.toString());
				
				try {
					int status=json.getInt("status");
					String msg=json.getString("msg");
					// A status of 1 means success; otherwise the server's msg is shown as a toast.
					if(status!=1){
						ToastUtils.show(getActivity(), msg); 
					}else{
						// Reads data.private. A missing key throws JSONException, which is caught
						// below, leaving both the code text and mRoomId unchanged.
						JSONObject jsonPrivate=	json.getJSONObject("data").getJSONObject("private");
						String id=jsonPrivate.getString("id");
						String code=jsonPrivate.getString("code");
						
						// An empty code keeps whatever text the view already has.
						if(!TextUtils.isEmpty(code)){
							mTvRoomNum.setText(code);
						}
		
						// A non-empty id is kept in the field for the enter button and in shared
						// preferences under the user's chat id.
						if(!TextUtils.isEmpty(id)){
							mRoomId = id;	
							SharedPreUtils.putMyChatId(getActivity(),id);
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failure is only logged, so mRoomId stays null and the enter button keeps
				// showing the toast.
				L.e("tag", "获取同游列表失败");

			}
		});
	}
}
