/*
 * Search panel that looks up points of interest by name in a local map database and lists them
 * under an input field. setupView builds the views and must be called before search or any typing,
 * since search uses the list, adapter and database name it sets up. The keyboard search action and
 * each text change both feed the trimmed text into search, which opens the database, queries it,
 * closes it and then fills or hides the list. Picking a row hands that point to the caller's
 * listener and hides the list.
 */
package com.qualatia.tips.gui.fragment.map.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.log.Logger;
import com.qualatia.tips.R;
import com.qualatia.tips.gui.fragment.map.view.adapter.PoiAdapter;
import com.qualalia.mapsdk.MapDBHelper;
import com.qualalia.mapsdk.MapLonlat;
import com.qualalia.mapsdk.MapPoi;

import java.util.ArrayList;

/**
 * 地图搜索面板
 */
public class JMapSearchBar extends FrameLayout {

    private final String TAG = JMapSearchBar.class.getSimpleName();

    private EditText searchEditText;
    private ListView resultList;
    private String dbName;
    private PoiAdapter poiAdapter;
    /**
     * Reference position passed to the adapter with each result set; a fresh MapLonlat until
     * setLonLat replaces it.
     */
    private MapLonlat lonlat = new MapLonlat();

    public JMapSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMapSearchBar(Context context) {
        this(context, null);
    }

    public void setLonLat(MapLonlat mapLonlat) {
        this.lonlat = mapLonlat;
    }

    /**
     * 初始化视图和事件监听
     * @param dbName 数据库名
     * @param listener 搜索结果回调监听
     */
    public void setupView(String dbName, final OnPoiSelectedListener listener) {
        this.dbName = dbName;
        View rootView = View.inflate(getContext(), R.layout.jmap_search_bar, null);
        searchEditText = (EditText) rootView.findViewById(R.id.jmap_search_ed);
        // 设置数据查询
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; input that is blank after trimming
                // does nothing, not even closing the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.getInstance().debug(TAG, "Search....");

                    String searchKeyword = searchEditText.getText().toString().trim();
                    if (searchKeyword.length() != 0) {
                        searchKeyword = searchEditText.getText().toString().trim();
                        search(searchKeyword);

                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard with HIDE_NOT_ALWAYS once a query has run.
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the action to the default editor handling as well.
                return false;
            }
        });
        // 监听输入
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on each edit, so every non-blank change opens and queries the database
                // again.
                String searchKeyword = searchEditText.getText().toString().trim();
                if (searchKeyword.length() != 0) {
                    searchKeyword = searchEditText.getText().toString().trim();
                    search(searchKeyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resultList = (ListView) rootView.findViewById(R.id.jmap_search_list);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list rows are backed by poiAdapter, so the position maps to the point shown
                // in that row.
                MapPoi poi = poiAdapter.getPoi(position);
                if (listener != null) {
                    listener.onPoiSelected(poi);
                }
                resultList.setVisibility(GONE);
            }
        });
        poiAdapter = new PoiAdapter(getContext());
        resultList.setAdapter(poiAdapter);
        addView(rootView);
    }

    /**
     * 根据关键字进行搜索
     */
    public void search(final String keywords) {
        // Empty or null keywords just hide the list without touching the database.
        if (TextUtils.isEmpty(keywords)) {
            resultList.setVisibility(GONE);
        } else {
            MapDBHelper mapDBHelper = new MapDBHelper();
            // A new helper is opened for every query on dbName with the fixed second argument
            // "i_view_p"; if opening fails the error is logged and the list keeps its previous
            // state.
            boolean result = mapDBHelper.open(dbName, "i_view_p");
            if (!result) {
                Logger.getInstance().error(TAG, "MapDBHelper open db error!");
            } else {
                ArrayList<MapPoi> maps = mapDBHelper.queryPoiWithName(keywords);
                // Closed right after the query, before the results are used, so the helper does
                // not outlive this call.
                mapDBHelper.close();
                // No matches hides the list rather than showing it empty; otherwise the adapter
                // gets the new points with the reference position and the list is shown.
                if (maps.size() == 0) {
                    resultList.setVisibility(GONE);
                } else {
                    poiAdapter.setData(maps, lonlat);
                    poiAdapter.notifyDataSetChanged();
                    resultList.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void hideResults() {
        // The null check lets this run before setupView has created the list.
        if (resultList != null) {
            resultList.setVisibility(GONE);
        }
    }

    /**
     * 地图搜索地点的回调
     */
    public interface OnPoiSelectedListener {
        void onPoiSelected(MapPoi mapPoi);
    }

}
