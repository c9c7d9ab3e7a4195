/*
 * Shows a titled group of scenics as a label grid: setLabelList copies each scenic into a TitlePic
 * for the grid and installs a click handler that maps grid positions back to the scenic list.
 * Clicks go to the ScenicItemClickListener set through setOnItemClickListener, which is read at
 * click time, so it can be set before or after the data.
 */
package com.qualatia.tips.gui.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.gui.widget.MiniTitle;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.HomeDataLabels;
import com.qualatia.tips.entity.HomeDataScenic;
import com.qualatia.tips.entity.TitlePic;
import com.qualatia.tips.gui.listener.ScenicItemClickListener;
import com.qualatia.tips.gui.widget.LabelsGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeLabelsItemView extends LinearLayout {

    private MiniTitle titleView;
    private TextView briefView;
    private LabelsGridView labelsGridView;
    private HomeDataLabels labels;
    private ScenicItemClickListener itemClickListener;

    public void setOnItemClickListener(ScenicItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeLabelsItemView(Context context) {
        super(context);
    }

    public HomeLabelsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (MiniTitle) findViewById(R.id.adapter_home_labels_title_text);
        briefView = (TextView) findViewById(R.id.adapter_home_labels_title_brief);
        labelsGridView = (LabelsGridView) findViewById(R.id.item_label_body);
    }

    /**
     * Returns early for null or for labels equal, by HomeDataLabels.equals, to the ones already
     * shown, so repeated binds with the same data do not rebuild the grid.
     */
    public void setLabelList(HomeDataLabels labelList) {
        if (null == labelList || labelList.equals(this.labels)) {
            return;
        }
        this.labels = labelList;
        titleView.setTitle(labels.getTitle());
        briefView.setText(labels.getBrief());

        final List<HomeDataScenic> scenics = labels.getScenics();
        List<TitlePic> pics = new ArrayList<>();
        // Builds one TitlePic per scenic in list order, with the numeric id turned into a string,
        // so a grid position is also an index into scenics.
        for (int i = 0; i < scenics.size(); i++) {
            TitlePic tp = new TitlePic();
            HomeDataScenic scenic = scenics.get(i);
            tp.setId(scenic.getId() + "");
            tp.setTitle(scenic.getScenic_region_name());
            tp.setPic(scenic.getPhoto());
            pics.add(tp);
        }
        labelsGridView.setTitlePics(pics);
        labelsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the fourth cell acts as "more" when there are more than four scenics
                if (position == 3 && scenics.size() > 4) {
                    if (HomeLabelsItemView.this.itemClickListener != null) {
                        // The more case passes no scenic and true as the last argument.
                        HomeLabelsItemView.this.itemClickListener.onItemClick(null, null, true);
                    }
                } else {
                    // For example with exactly 4 scenics position 3 lands here and picks
                    // scenics.get(3); with 6 scenics position 3 goes to the branch above instead.
                    HomeDataScenic scenic = scenics.get(position);
                    if (HomeLabelsItemView.this.itemClickListener != null) {
                        HomeLabelsItemView.this.itemClickListener.onItemClick(null, scenic
                                , false);
                    }

                }
            }
        });
    }

}
