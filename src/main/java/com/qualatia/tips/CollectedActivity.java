/*
 * Shows the user's collected items as three swipeable pages (the tips, scenery and spot
 * fragments), with a row of three text tabs above them and an underline view under each tab. Both
 * swiping and tapping a tab go through chooseTab, which recolours the tabs, shows one underline
 * and moves the ViewPager. A fragment's place in mFrags is its tab index, so the fragment order
 * and the TAB_ constants must stay in step. initView must run before initData, and initData
 * attaches the adapter before initTab selects the first tab.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qualatia.tips.adpter.PagerAdapter;
import com.qualatia.tips.fragment.SceneryCollectedFragment;
import com.qualatia.tips.fragment.SpotCollectedFragment;
import com.qualatia.tips.fragment.TipsCollectedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的TIPS、景区、景点
 */
public class CollectedActivity extends BasicActivity {
    /**
     * Tab indices that the click listeners pass to chooseTab; 0, 1 and 2 match the order in which
     * fragments are added to mFrags.
     */
    private final int TAB_ONE = 0;
    private final int TAB_TWO = 1;
    private final int TAB_THREE = 2;
    /**
     * Holds the pages in display order; the adapter is built over this list, so a list index is a
     * ViewPager position.
     */
    private List<Fragment> mFrags = new ArrayList<>();
    private ViewPager mViewPager;
    private PagerAdapter mFragAdapter;
    private TextView mBtnTab0;
    private TextView mBtnTab1;
    private TextView mBtnTab2;
    /**
     * Underline views, one per tab; for positions 0 to 2, chooseTab leaves exactly one of them
     * VISIBLE.
     */
    private View mLine1;
    private View mLine2;
    private View mLine3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_collected);
        // initView binds mViewPager, which initData needs when it attaches the adapter.
        initView();
        initData();
    }

    private void initView() {
        mViewPager = (ViewPager) getId(R.id.vp_collected);
        // A swipe selects a page, and calling chooseTab here keeps the tab colours in step with
        // it; chooseTab then asks the pager for the page that is already current.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                chooseTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void initData() {
        Fragment mTipsFrag = new TipsCollectedFragment();
        Fragment mJQFrag = new SceneryCollectedFragment();
        Fragment mJDFrag = new SpotCollectedFragment();
        mFrags.add(mTipsFrag);
        mFrags.add(mJQFrag);
        mFrags.add(mJDFrag);
        FragmentManager fm = getSupportFragmentManager();
        // Uses the activity's own fragment manager, so this activity hosts the three fragments.
        mFragAdapter = new PagerAdapter(fm, mFrags);
        mViewPager.setAdapter(mFragAdapter);

        // Comes after setAdapter because initTab ends with chooseTab(0), which moves the
        // ViewPager.
        initTab();
    }

    private void initTab() {
        mBtnTab0 = (TextView) findViewById(R.id.tab_tips);
        mBtnTab1 = (TextView) findViewById(R.id.tab_jingqu);
        mBtnTab2 = (TextView) findViewById(R.id.tab_jingdian);
        mLine1 = findViewById(R.id.tab_tips_line);
        mLine2 = findViewById(R.id.tab_jingqu_line);
        mLine3 = findViewById(R.id.tab_jingdian_line);

        mBtnTab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab(TAB_ONE);
            }
        });
        mBtnTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab(TAB_TWO);
            }
        });
        mBtnTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab(TAB_THREE);
            }
        });
        // Selects the first tab at start so the colours and underlines match the page shown.
        chooseTab(0);
    }

    /**
     * Colours the chosen tab theme_color and the others font_color3, shows only its underline,
     * then moves the pager. For example, position 1 colours tab_jingqu, shows mLine2, hides mLine1
     * and mLine3 and shows page 1. Any position other than 0 to 2 changes nothing.
     */
    private void chooseTab(int position) {
        switch (position) {
            case 0:
                mBtnTab0.setTextColor(getResources().getColor(R.color.theme_color));
                mBtnTab1.setTextColor(getResources().getColor(R.color.font_color3));
                mBtnTab2.setTextColor(getResources().getColor(R.color.font_color3));
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                setContent(0);
                break;
            case 1:
                mBtnTab0.setTextColor(getResources().getColor(R.color.font_color3));
                mBtnTab1.setTextColor(getResources().getColor(R.color.theme_color));
                mBtnTab2.setTextColor(getResources().getColor(R.color.font_color3));
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.VISIBLE);
                mLine3.setVisibility(View.GONE);
                setContent(1);
                break;
            case 2:
                mBtnTab0.setTextColor(getResources().getColor(R.color.font_color3));
                mBtnTab1.setTextColor(getResources().getColor(R.color.font_color3));
                mBtnTab2.setTextColor(getResources().getColor(R.color.theme_color));
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
                mLine3.setVisibility(View.VISIBLE);
                setContent(2);

                break;
            default:
                break;
        }
    }

    /**
     * Passes position 0 to 2 straight to the ViewPager; any other value is ignored rather than
     * passed on.
     */
    private void setContent(int position) {
        switch (position) {
            case 0:
                mViewPager.setCurrentItem(0);
                break;
            case 1:
                mViewPager.setCurrentItem(1);
                break;
            case 2:
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen; its View parameter gives it the shape of a click handler.
     */
    public void back(View v){
        finish();
    }

}
