/*
 * Shows all images of one album in a grid and toggles each image's selected flag on tap. The album
 * is taken by index from ImageBucketAty.buncketList, so that list must still be filled when this
 * screen opens. The handler is passed to the grid adapter, and a message whose what is 0 shows a
 * toast naming AlbumSetting.maxNum as the selection limit.
 */
package com.obneren.aty;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obneren.R;
import com.obneren.adapter.ImageGridAdapter;
import com.obneren.base.BaseActivity;
import com.obneren.bean.ImageItem;
import com.obneren.data.AlbumSetting;
import com.obneren.util.AlbumHelper;
import com.obneren.util.TitleUtils;

import java.util.List;

/**
 * 这个是显示一个文件夹里面的所有图片时的界面
 */
public class ImageGridAty extends BaseActivity {
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    ImageGridAdapter adapter;
    AlbumHelper helper;
    GridView gridView;
    List<ImageItem> imgList;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread, where a Toast has to be shown.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ImageGridAty.this,
                            "最多选择" + AlbumSetting.maxNum + "张", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Any what value other than 0 is ignored.
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_image_grid);
    }

    @Override
    public void initUI() {

    }

    @Override
    protected void initData() {
        TitleUtils mTitleUtils = new TitleUtils(this);
        // The back button goes through goBack, so a subclass override of goBack changes what it
        // does.
        mTitleUtils.showTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTitleUtils.setTitleName("请选择照片");
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // The position defaults to 0 if the extra is missing. get throws IndexOutOfBoundsException
        // if buncketList is empty or shorter than that index, for example after ImageBucketAty was
        // destroyed and cleared it.
        int position = getIntent().getIntExtra(ImageBucketAty.IMAGE_BUNCKET_POSITION, 0);
        imgList = ImageBucketAty.buncketList.get(position).getImageList();
        initAlbumUI();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void startFunction() {

    }

    private void initAlbumUI() {
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector hides the grid's default press highlight, leaving the selected
        // look to the adapter's own drawing.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(ImageGridAty.this, imgList, mHandler);
        gridView.setAdapter(adapter);
        // The callback ignores the count it receives.
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
            }
        });

        //点击切换选中状态
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Flips the tapped image's flag. notifyDataSetChanged then redraws the grid so the
                // adapter shows the new state.
                if (imgList.get(position).isSelected()) {
                    imgList.get(position).setSelected(false);
                } else {
                    imgList.get(position).setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
