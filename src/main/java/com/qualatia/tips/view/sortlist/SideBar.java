package com.qualatia.tips.view.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qualatia.tips.utils.ScreenUtils;

/**
 * 右侧字母索引条（A–Z、#）
 * <p>
 * 按住时在提示框里显示所按的字母，并让列表跳到适配器
 * {@link SectionIndexer#getPositionForSection(int)}（参数是字母的字符）给出的位置。
 */
public class SideBar extends View {

    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mDialogText;
    private ListView mListView;
    private int mChoose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChoose != -1) {
            canvas.drawColor(Color.parseColor("#33000000"));
        }
        int width = getWidth();
        float singleHeight = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(ScreenUtils.dip2px(getContext(), 12), singleHeight));
        for (int i = 0; i < LETTERS.length; i++) {
            String letter = String.valueOf(LETTERS[i]);
            mPaint.setColor(i == mChoose ? Color.parseColor("#1CB5A3") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            float xPos = width / 2f - mPaint.measureText(letter) / 2;
            // 文字在每格内竖直居中
            float yPos = singleHeight * i + singleHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(letter, xPos, yPos, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < LETTERS.length && index != mChoose) {
                    mChoose = index;
                    onLetter(LETTERS[index]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
        }
        return true;
    }

    /** 显示字母并跳到该字母的第一项 */
    private void onLetter(char letter) {
        if (mDialogText != null) {
            mDialogText.setText(String.valueOf(letter));
            mDialogText.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            ListAdapter adapter = mListView.getAdapter();
            if (adapter instanceof SectionIndexer) {
                int position = ((SectionIndexer) adapter).getPositionForSection(letter);
                mListView.setSelection(position);
            }
        }
    }
}
