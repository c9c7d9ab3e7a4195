/*
 * Shows a line of text next to an image loaded from a URL. Both child views are looked up in
 * onFinishInflate, so setText and setImageUrl work only once the layout has been inflated.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.qualatia.tips.R;

public class NewMessageView extends LinearLayout {
    private TextView textView;
    private ImageView imageView;

    public NewMessageView(Context context) {
        this(context, null);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.new_message_text);
        imageView = (ImageView) findViewById(R.id.new_message_image);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setImageUrl(String url){
        // Backslashes are removed from the URL, and the image is requested at the view's measured
        // size, which is zero until the first layout pass.
        ImageLoader.getInstance().displayImage(imageView, url.replace("\\", ""), imageView.getMeasuredWidth(), imageView.getMeasuredHeight(), false);
    }

}
