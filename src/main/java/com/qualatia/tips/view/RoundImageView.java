/*
 * Draws the drawable as a centre-cropped circle instead of using ImageView's normal drawing. The
 * image is scaled to cover the square holding the largest circle that fits inside the padding. It
 * is then painted through a BitmapShader with drawCircle. Drawables that are not bitmaps are first
 * rendered into a new bitmap.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像），图片居中裁剪后画在圆里
 */
public class RoundImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = getBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        // The circle is fitted to the content area inside the padding; a zero or negative area
        // draws nothing.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // 居中裁剪：按短边铺满圆所在的正方形
        float size = radius * 2;
        // The larger of the two scale factors covers the square. Example: diameter 100, bitmap
        // 200x400, gives max(0.5, 0.25)=0.5, so the bitmap becomes 100x200 and overflows only
        // vertically.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle. In the example it shifts by cx-50 and cy-100,
        // so the middle of the image shows.
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats edge pixels, but the covering scale keeps the circle inside the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    /** 取出图片的Bitmap，不是BitmapDrawable时画到一张新的Bitmap上 */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Uses the intrinsic size first. Drawables without one, such as plain colours, fall back
        // to the view size.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        // Before layout the view size is also 0, so null is returned and onDraw draws nothing.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
