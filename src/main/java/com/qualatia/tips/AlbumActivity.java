/*
 * Pages through the album images passed in the album extra, giving each page a zoomable PhotoView
 * and keeping a title and a page label in sync with the selected page. initView attaches the page
 * listener, then initData reads the list and sets the adapter. MyAdapter reads mAlbums directly,
 * so the list must be assigned before setAdapter.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.entity.AlbumInfo;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AlbumActivity extends BasicActivity {
	private ViewPager mVp;
	private TextView mTitle;
	private TextView mPage;
	private ArrayList<AlbumInfo> mAlbums;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initView();
		initData();
	}

	private void initData() {
		mOptions = Utils.getListOptions();

		// A missing extra leaves mAlbums null, which gives the adapter zero pages and leaves the
		// labels untouched.
		mAlbums = (ArrayList<AlbumInfo>) Utils.cast(getIntent().getSerializableExtra("album"));

		MyAdapter adapter = new MyAdapter();
		mVp.setAdapter(adapter);

		if (mAlbums == null || mAlbums.size() == 0)
			return;
		// The label puts the total count first and the page number second: with 5 images it starts
		// as "5 / 1".
		String size = mAlbums.size() + " / 1";
		mPage.setText(size);
		mTitle.setText(mAlbums.get(0).getTitle() == null ? "" : mAlbums.get(0).getTitle());
	}

	private void initView() {
		View bar = findViewById(R.id.player_bar);
		setPlayerView(bar);

		mVp = (ViewPager) findViewById(R.id.album_vp);
		mTitle = (TextView) findViewById(R.id.album_name);
		mPage = (TextView) findViewById(R.id.album_page);

		mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int index) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				if (mAlbums == null)
					return;
				// The index is zero-based, so selecting index 2 of 5 writes "5 / 3".
				String size = mAlbums.size() + " / " + (index + 1);
				mPage.setText(size);
				mTitle.setText(mAlbums.get(index).getTitle() == null ? "" : mAlbums.get(index).getTitle());
			}
		});
	}

	public void back(View view) {
		finish();
	}

	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A null list gives zero pages, so no item is ever instantiated.
			return mAlbums == null ? 0 : mAlbums.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the PhotoView itself as the page key, so identity is the
			// match.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages scrolled out of range are removed from the pager and rebuilt by
			// instantiateItem when needed again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView iv = new PhotoView(AlbumActivity.this);
			// 设置缩放效果
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			AlbumInfo info = mAlbums.get(position);
			ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(AlbumActivity.this, info.getUrl(), 0, 0, false),
					iv, mOptions);
			container.addView(iv);
			return iv;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("景区景点-幻灯片播放");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("景区景点-幻灯片播放");
		MobclickAgent.onPause(this);
	}
}
