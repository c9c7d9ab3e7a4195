/*
 * Lists saved drafts with a type label, the saved time, the text, the first picture and a repost
 * button. setData picks the label from the draft's type code. On click, the button sends the draft
 * to one of three DraftBoxActivity methods chosen by the same code, so the adapter's context must
 * be a DraftBoxActivity.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatia.tips.DraftBoxActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DraftAdapter extends BaseAdapter {
	private Context context;
	private List<Draft> mList;
    private ImageLoadUtils mLoadUtils;

	public DraftAdapter(Context context, List<Draft> mList) {
		this.context = context;
		this.mList = mList;
		mLoadUtils = ImageLoadUtils.getLoadUtils();
	}

	@Override public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override public Object getItem(int position) {
		return null;
	}

	@Override public long getItemId(int position) {
		return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_draft, null);
			mHolder = new ViewHolder();
			mHolder.mTvType = (TextView) convertView.findViewById(R.id.tv_type_draft);
			bold(mHolder.mTvType);
			mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time_draft);
			bold(mHolder.mTvTime);
			mHolder.mBtnChongFa = (Button) convertView.findViewById(R.id.btn_chongfa_draft);
			bold(mHolder.mBtnChongFa);
			mHolder.mImg = (ImageView) convertView.findViewById(R.id.img_draft);
			mHolder.mTvText = (TextView) convertView.findViewById(R.id.tv_text_draft);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		setData(mHolder, position);
		return convertView;
	}

	private void bold(Button btn) {
	}

	private void bold(TextView tv) {
	}

	private void setData(ViewHolder mHolder, int position) {
		final Draft draft = mList.get(position);
		final int type = draft.getType();
		// Codes 0 to 4 each set a fixed label; any other code sets no label.
		switch (type){
			case 0:
				mHolder.mTvType.setText("旅图");
				break;
			case 1:
				mHolder.mTvType.setText("景区点评");
				break;
			case 2:
				mHolder.mTvType.setText("景点点评");
				break;
			case 3:
				mHolder.mTvType.setText("景区Tips");
				break;
			case 4:
				mHolder.mTvType.setText("景点Tips");
				break;
		}
		// The draft time is a string of epoch milliseconds, and Long.parseLong throws if it is
		// null or not a number. A new formatter is made for each row and shows month-day and
		// 24-hour time.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		String time = formatter.format(new Date(Long.parseLong(draft.getTime())));
		mHolder.mTvTime.setText(time);
		List<String> mPicUris = draft.getPics();
		// Only the first picture is shown; with no pictures, the image view is hidden.
		if (mPicUris!=null && !mPicUris.isEmpty()){
			mHolder.mImg.setVisibility(View.VISIBLE);
			setImg(mPicUris.get(0),mHolder.mImg);
		}else{
			mHolder.mImg.setVisibility(View.GONE);
		}
		String text = draft.getText();
		if (!TextUtils.isEmpty(text)){
			mHolder.mTvText.setText(text);
		}else{
			mHolder.mTvText.setText("");
		}
		// A new listener is set on every bind, so a recycled row's button always acts on its
		// current draft.
		mHolder.mBtnChongFa.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Codes 1 and 2 both go to scenicComment, and codes 3 and 4 both go to addTips.
				// The cast throws ClassCastException if the context is not a DraftBoxActivity.
				switch (type){
					case 0:
						((DraftBoxActivity)context).uploadJourney(draft);
						break;
					case 1:
						((DraftBoxActivity)context).scenicComment(draft);
						break;
					case 2:
						((DraftBoxActivity)context).scenicComment(draft);
						break;
					case 3:
						((DraftBoxActivity)context).addTips(draft);
						break;
					case 4:
						((DraftBoxActivity)context).addTips(draft);
						break;
				}
			}
		});
	}

	private void setImg(String uri, ImageView imageView) {
		// Draft pictures are local file paths, so they get a file scheme before loading.
		String file_uri = "file://"+uri;
		int img_width= 1032;
		int img_height = 482;
		int view_width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 16);
		// Keeps the 1032:482 ratio at the view width, which is the screen width less 16dp. Integer
		// math rounds down, so a width of 1000 px gives 482 * 1000 / 1032 = 467 px.
		int view_height = img_height * view_width / img_width;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, view_height);
		// Replaces the view's layout params on each bind with LinearLayout params, so the image's
		// parent must be a LinearLayout.
		lp.topMargin = DensityUtils.dip2px(context, 7);
		imageView.setLayoutParams(lp);
		ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();
		loadUtils.load(file_uri, imageView);
	}

	class ViewHolder {

		public TextView mTvType;
		public TextView mTvTime;
		public Button mBtnChongFa;
		public ImageView mImg;
		public TextView mTvText;
	}
}
