/*
 * Grid of past city searches that keeps the list it was given and, when an entry is tapped,
 * reports that entry's area id, rid and title to a HistoryItemListener. setHistory fills the grid,
 * and the same list backs both the adapter and the lookup done on click.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.CitySearchHistory;
import com.qualatia.tips.gui.adapter.SearchHistoryAdapter;

import java.util.List;

public class SearchItem extends FrameLayout{
    private HistoryItemListener itemClickListener;
    /**
     * Read by grid position on each click, so it must be the same list the adapter shows.
     */
    private List<CitySearchHistory> history;
    private GridView historyGrid;
    public SearchItem(Context context) {
        this(context, null);
    }

    public SearchItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnItemClickListener(HistoryItemListener listener) {
        this.itemClickListener = listener;
    }


    private void initView(){
        View view = View.inflate(getContext(), R.layout.layout_search_history, null);
        historyGrid = (GridView) view.findViewById(R.id.search_history_grid);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemClickListener!=null){
                    // The long area id is narrowed to an int for the callback, which keeps only
                    // its low 32 bits.
                    long areaId = history.get(position).getArea_id();
                    itemClickListener.onHistoryItemClick((int)areaId,history.get(position).getRid(),history.get(position).getTitle());
                }
            }
        });
        addView(view);
    }

    public void setHistory(List<CitySearchHistory> history){
        this.history = history;
        // Each call builds a new adapter and replaces the previous one.
        historyGrid.setAdapter(new SearchHistoryAdapter(getContext(), history));
    }

    public interface HistoryItemListener {
        void onHistoryItemClick(int areaId, int rid, String title);
    }
}
