/*
 * Lists report reasons as rows with a checkbox and keeps at most one of them selected. The
 * selection lives in each Report's isSelected flag. Checking a row marks it and clears all the
 * others through resetOther, which refreshes the list. getSelected returns the issue type of the
 * first selected entry, or -1. The tenth row also calls showET or hintET on the hosting
 * ReportActivity.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.qualatia.tips.R;
import com.qualatia.tips.ReportActivity;
import com.qualatia.tips.entity.Report;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
    private Context context;

    private List<Report> mList;
    private int choosePosition = -1;

    public ReportAdapter(Context context, List<Report> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
            mHolder = new ViewHolder();
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name_report);
            mHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox_report);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The checkbox state is taken from the model flag on every bind, so recycled rows match
        // their own Report rather than the previous one.
        final Report report = mList.get(position);
        mHolder.mTvName.setText(report.getName());

        if (report.isSelected()) {
            mHolder.mCheckBox.setChecked(true);
        }else {
            mHolder.mCheckBox.setChecked(false);
        }

        // context must be a ReportActivity, otherwise the casts below throw ClassCastException.
        // The listener is replaced on each bind because it captures position and report.
        mHolder.mCheckBox.setOncheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(CheckBox view, boolean check) {
                if(check){
                    choosePosition = position;
                    report.setIsSelected(true);
                    resetOther(position);

                    // Position 9 is the tenth row. Checking it calls showET and checking any other
                    // row calls hintET. Unchecking calls hintET only for row 9.
                    if(position == 9){
                        ((ReportActivity) context).showET();
                    }else {
                        ((ReportActivity)context).hintET();
                    }
                }else {
                    choosePosition = -1;
                    report.setIsSelected(false);
                    if(position == 9){
                        ((ReportActivity)context).hintET();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Clears every other entry's flag and redraws, so only the row at position stays checked. For
     * example, checking row 3 after row 1 leaves row 3 as the only selection.
     */
    private void resetOther(int position) {
        for (int i = 0; i < mList.size(); i++) {
            if (i != position) {
                mList.get(i).setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelected(){
        int issue_type = -1;

        // Stops at the first selected entry. If none is selected, -1 is returned.
        for (Report report : mList) {
            if(report.isSelected()){
                issue_type = report.getIssue_type();
                break;
            }
        }

        return issue_type;
    }

    class ViewHolder {
        public TextView mTvName;
        public CheckBox mCheckBox;
    }
}
