/*
 * Lists hot themes in a ListView inflated in the constructor. setData keeps the list, wraps it in
 * a new ThemeAdapter and resizes the ListView. An item tap looks up the Theme at the tapped
 * position in the kept list and passes it to the OnThemeClickListener.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.common.lib.util.ListViewUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Theme;
import com.qualatia.tips.gui.adapter.ThemeAdapter;

import java.util.List;

public class HotTheme extends FrameLayout {

	private ListView listView;

	private List<Theme> data;

	private OnThemeClickListener listener;

	public HotTheme(Context context) {
		this(context, null);
	}

	public HotTheme(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotTheme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView() {
		View contentView = View.inflate(getContext(), R.layout.include_hot_theme,
				null);
		listView = (ListView) contentView.findViewById(R.id.hot_theme_list);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The position indexes the list given to setData, the same list the adapter
					// shows, so the two stay in step.
					listener.onThemeClick(data.get(position));
				}
			}
		});

		addView(contentView);
	}

	public void setOnItemClick(OnThemeClickListener l) {
		listener = l;
	}

	public void setData(List<Theme> themeList) {
		data = themeList;

		ThemeAdapter adapter = new ThemeAdapter(getContext());
		adapter.setData(themeList);
		listView.setAdapter(adapter);

		// This runs after the new adapter is attached, so the height helper works on the current
		// data.
		ListViewUtils.setListViewHeight(listView, 0);
	}

	/** 点击监听 */
	public interface OnThemeClickListener {
		public void onThemeClick(Theme theme);
	}

}
