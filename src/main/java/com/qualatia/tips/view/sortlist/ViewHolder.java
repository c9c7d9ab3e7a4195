/*
 * Caches child views per row. The first lookup of an id finds the view with findViewById and
 * stores it in a SparseArray kept as the row's tag. Later lookups read the view from that array.
 */
package com.qualatia.tips.view.sortlist;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的View缓存：子View按id存在convertView的tag里，复用时不再查找
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must be unset or already this array; any other tag object makes this cast
        // fail.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            // A missing id stores null, so that id is searched again on the next call.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
