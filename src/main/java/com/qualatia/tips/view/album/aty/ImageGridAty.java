/*
 * A photo grid for one folder. Tapping a cell toggles that picture's selected flag. The adapter
 * gets this screen's handler and can post messages to it, either to warn that the selection limit
 * is reached or to show a picture full size with a zoom-and-fade animation. The picture list comes
 * from an intent extra when present, otherwise from ImageBucketAty's shared folder list by index.
 * The confirm button broadcasts ACTION_FINISH so the folder list closes too, then finishes this
 * screen, and back first hides an open full-size preview.
 */
package com.qualatia.tips.view.album.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualatia.tips.R;
import com.qualatia.tips.utils.BitmapUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.album.PicDirectoryActivity;
import com.qualatia.tips.view.album.adapter.ImageGridAdapter;
import com.qualatia.tips.view.album.base.BaseActivity;
import com.qualatia.tips.view.album.bean.ImageItem;
import com.qualatia.tips.view.album.data.AlbumSetting;
import com.qualatia.tips.view.album.util.AlbumHelper;
import com.qualatia.tips.view.album.util.TitleUtils;

import java.util.List;

public class ImageGridAty extends BaseActivity {

	List<ImageItem> imgList;
	GridView gridView;
	ImageGridAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	private View mBack;
	private ImageView mPicDetail;
	private View mPicParent;

	/**
	 * Message what 0 shows a toast with AlbumSetting.maxNum; what 1 expects the picture path in
	 * obj and opens the preview.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridAty.this, "最多选择"+ AlbumSetting.maxNum+"张", 0).show();
				break;
			case 1:
				String path = Utils.cast(msg.obj);
				// The bitmap is decoded on the handler's thread, which is the thread that created
				// this screen.
				Bitmap mBitmap = BitmapUtils.createBitmapByPath(ImageGridAty.this, path);

				mPicDetail.setImageBitmap(mBitmap);
				mPicParent.setVisibility(View.VISIBLE);
				//显示动画
				AnimationSet set = new AnimationSet(true);
				// Scales from 0 to full size around the view's centre while fading from
				// transparent to opaque, both over 1000 ms.
				ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				set.addAnimation(scaleAnimation);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				set.addAnimation(alphaAnimation);
				set.setDuration(1000);
				mPicParent.startAnimation(set);
				break;
			}
		};
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_image_grid);
	}

	@Override
	public void initUI() {
		mBack=findViewById(R.id.pic_detail_close);
		mPicDetail=(ImageView) findViewById(R.id.pic_detail_show);
		mPicParent=findViewById(R.id.pic_detail_parent);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only hides the preview; the bitmap stays set until the next preview
				// replaces it.
				mPicParent.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initData() {
		TitleUtils titleUtils = new TitleUtils(this);
		titleUtils.showTitleBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleUtils.setTitleName("请选择照片");
		titleUtils.setTitleRight("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ImageBucketAty listens for this action and finishes, so both screens close
				// together.
				Intent mIntent = new Intent(ImageBucketAty.ACTION_FINISH);
				sendBroadcast(mIntent);
				finish();
			}
		});
		
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// PicDirectoryActivity hands over the bucket's pictures themselves.
		imgList = Utils.cast(getIntent().getSerializableExtra(PicDirectoryActivity.EXTRA_IMAGE_LIST));
		// Without the extra, the folder index defaults to 0, so buncketList must already hold the
		// folders when this screen opens.
		if (imgList == null) {
			int position = getIntent().getIntExtra(ImageBucketAty.IMAGE_BUNCKET_POSITION, 0);
			imgList = ImageBucketAty.buncketList.get(position).getImageList();
		}
		initAlbumUI();
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void startFunction() {
	}

	/** 相册展示UI */
	private void initAlbumUI() {
		gridView = (GridView) findViewById(R.id.gridview_Lalbum);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this,imgList, mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Changes the item objects in imgList directly, then redraws the grid from them.
				if (imgList.get(position).isSelected()) {
					imgList.get(position).setSelected(false);
				} else {
					imgList.get(position).setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	public void onBackPressed() {
		// Back closes an open preview before it leaves the screen.
		if(mPicParent.getVisibility()==View.VISIBLE){
			mPicParent.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
}
