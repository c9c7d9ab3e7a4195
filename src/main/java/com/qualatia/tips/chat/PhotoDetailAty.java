package com.qualatia.tips.chat;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.qualatia.tips.R;
import com.qualatia.tips.base.LActivity;

import io.rong.imkit.tools.PhotoFragment;

/**
 * 聊天页面点击图片后，进入的显示大图页面
 */
public class PhotoDetailAty extends LActivity {

    private PhotoFragment mPhotoFragment;
    private Uri mUri;
    private Uri mDownloaded;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_photodetail);
    }

    @Override
    protected void initUI() {
        mPhotoFragment = (PhotoFragment)
                getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
    }

    @Override
    protected void initData() {
        Uri uri = getIntent().getParcelableExtra("photo");
        Uri thumbUri = getIntent().getParcelableExtra("thumbnail");
        mUri = uri;
        if (uri != null) {
            mPhotoFragment.initPhoto(uri, thumbUri, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                @Override
                public void onDownloadError() {
                }
            });
        }
    }

    @Override
    protected void initEvent() {
        ImageView mImgBack = (ImageView) getId(R.id.img_back_photodetail);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void startFunction() {

    }

}
