/*
 * An ImageView that remembers which drawable resource it was last given through setZanImg, so
 * callers can read back the image it shows.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 点赞图片切换用的ImageView，记录当前显示的图片资源id
 */
public class DiggImageView extends ImageView {

    private int zan_img_id;

    public DiggImageView(Context context) {
        super(context);
    }

    public DiggImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiggImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the id and shows the image together; setting the image any other way does not update
     * the stored id.
     */
    public void setZanImg(int id){
        zan_img_id = id;
        setImageResource(id);
    }
    public int getZanImgId(){
        return zan_img_id;
    }
}
