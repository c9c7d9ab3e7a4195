/*
 * List adapter that shows cities under catalog headers taken from each city's eName. A row shows
 * its header only when its eName differs from the previous row's, so each group gets one header
 * only if the list is sorted by eName. getPositionForSection maps a letter to the first row whose
 * eName starts with it, for jumping from an alphabet index; the other two SectionIndexer methods
 * return fixed values. Row taps go to the listener given to setOnItemClickListener.
 */
package com.qualatia.tips.view.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.view.CenterTextView;

import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {
    private List<CityInfo> cityInfos;

    private Context mContext;


    private OnItemClickListener clickListener;
    public interface OnItemClickListener
    {
        /**
         * 选项被点击响应
         */
        public void onItemClick(int position);

    }

    public CityAdapter(Context context, List<CityInfo> list) {
        this.mContext = context;
        this.cityInfos = list;
    }

    public int getCount() {
        return this.cityInfos.size();
    }

    public Object getItem(int position) {
        return cityInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        CityInfo city = cityInfos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
        }
        //展示一整行的item
        RelativeLayout mItem = ViewHolder.get(convertView, R.id.rel_item_city);
        // The listener is set again on every bind, so a recycled view's captured position is the
        // current row. clickListener is used without a null check, so setOnItemClickListener must
        // be called before any row is tapped.
        mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        CenterTextView tvCatalog = ViewHolder.get(convertView, R.id.contactitem_catalog);
        tvCatalog.setTextColor(mContext.getResources().getColor(R.color.gray));
        TextView tvNick = ViewHolder.get(convertView, R.id.contactitem_nick);
        String catalog = city.geteName();
        if (position == 0) {//第一项的展示
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(catalog);
        } else {//下一项展示的内容是否是数组当中的下一项，如果相同就不做操作，如果不相同就做操作
            // For eNames "A", "A", "B", row 1 hides its header and row 2 shows "B".
            String lastCatalog = cityInfos.get(position - 1).geteName();
            if (catalog.equals(lastCatalog)) {
                tvCatalog.setVisibility(View.GONE);
            } else {
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(catalog);
            }
        }
        tvNick.setText(city.getName());
        return convertView;
    }

    public int getPositionForSection(int section) {
        for (int i = 0; i < cityInfos.size(); i++) {
            CityInfo city = cityInfos.get(i);
            String eName = city.geteName();
            // Compares the upper-cased first character with the section code, so section 'B' finds
            // the first row starting with b or B. An empty eName would throw
            // StringIndexOutOfBoundsException.
            char firstChar = eName.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // With no matching row, the top of the list is returned.
        return 0;
    }

    public int getSectionForPosition(int position) {
        // Fixed values: every position reports section 0, and getSections returns null.
        return 0;
    } 
    
    public Object[] getSections() {  
        return null;
    }

    public void setOnItemClickListener( OnItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    
}
