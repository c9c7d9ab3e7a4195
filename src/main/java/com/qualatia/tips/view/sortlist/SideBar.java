/*
 * Joins the letter bar to a list and a hint TextView, which the touch listener and
 * dispatchTouchEvent both use without null checks. Both setTextView and setListView must therefore
 * be called before the first touch. The list's adapter must implement SectionIndexer, or the cast
 * in the listener fails.
 */
package com.qualatia.tips.view.sortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qualatia.tips.view.MyLetterAlistView;

/**
 * 右侧字母索引条（即 MyLetterAlistView）
 * <p>
 * 按住时在提示框里显示所按的字母，并让列表跳到适配器
 * {@link SectionIndexer#getPositionForSection(int)}（参数是字母的字符）给出的位置；松手时提示框隐藏。
 */
public class SideBar extends MyLetterAlistView {

    private TextView mDialogText;
    private ListView mListView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                mDialogText.setText(s);
                mDialogText.setVisibility(View.VISIBLE);
                // charAt(0) is a char widened to int, so the section passed is the letter's
                // character code, e.g. 66 for 'B', not an index into getSections().
                mListView.setSelection(((SectionIndexer) mListView.getAdapter()).getPositionForSection(s.charAt(0)));
            }
        });
    }

    /** 设置显示当前字母的提示框 */
    public void setTextView(TextView textView) {
        mDialogText = textView;
    }

    /** 设置要跳转的列表 */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // INVISIBLE rather than GONE keeps the hint's space in the layout while hidden.
            mDialogText.setVisibility(View.INVISIBLE);
        }
        // The event still reaches the bar itself, so its own handling of the lift runs after the
        // hint is hidden.
        return super.dispatchTouchEvent(event);
    }
}
