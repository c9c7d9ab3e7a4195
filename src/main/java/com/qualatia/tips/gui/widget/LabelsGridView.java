/*
 * Grid of title-and-picture labels inflated in the constructor. setData builds a fresh
 * TitlePicAdapter over the given list, and item taps go straight to the GridView's own listener.
 * isItemSelected asks the current adapter, so it needs a prior setData call.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.TitlePic;
import com.qualatia.tips.gui.adapter.TitlePicAdapter;

import java.util.ArrayList;

public class LabelsGridView extends FrameLayout implements View.OnClickListener {

    private GridView gridView;

    /**
     * The same list that was handed to the adapter.
     */
    private ArrayList<TitlePic> titlePics;

    private TitlePicAdapter adapter;

    public LabelsGridView(Context context) {
        this(context, null);
    }

    public LabelsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(),
                R.layout.include_view_title_pic_grid, null);

        gridView = (GridView) contentView.findViewById(R.id.title_pic_gird);

        addView(contentView);
    }

    public void setData(ArrayList<TitlePic> titlePic) {
        titlePics = titlePic;

        // A new adapter on each call means any selection state held by the previous adapter is no
        // longer queried.
        adapter = new TitlePicAdapter(getContext());
        gridView.setAdapter(adapter);
        adapter.setData(titlePics);
        // The data is set after the adapter is attached, so an explicit notify makes the grid
        // redraw with it.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    @Override
    public void onClick(View v) {

    }

    public boolean isItemSelected(int position) {
        return adapter.isSelected(position);
    }

}
