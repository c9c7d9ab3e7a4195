/*
 * Shows three collected-item fragments in a ViewPager, with three buttons acting as tabs above it.
 * initUI finds the pager, and initData fills it with the child fragments and then wires the
 * buttons. Button clicks and page swipes both go through chooseTab. chooseTab keeps the selected
 * tab's button disabled and the pager on the matching page, so both controls show the same tab.
 * The mapping from tab to page relies on the order fragments are added to mFrags.
 */
package com.qualatia.tips.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.qualatia.tips.R;
import com.qualatia.tips.adpter.PagerAdapter;
import com.qualatia.tips.base.LFragment;

import java.util.ArrayList;
import java.util.List;

public class CollectedFragment extends LFragment {

    /**
     * These indexes double as pager positions, so they must match the order in which initData adds
     * fragments to mFrags.
     */
    private final int TAB_ONE = 0;
    private final int TAB_TWO = 1;
    private final int TAB_THREE = 2;

    /**
     * Pages in pager order: position 0 holds tips, 1 holds scenery and 2 holds view spots, as
     * added in initData.
     */
    private List<Fragment> mFrags = new ArrayList<Fragment>();
    private PagerAdapter mFragAdapter;
    private ViewPager mViewPager;
    private Button mBtnTab0, mBtnTab1, mBtnTab2;

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_collected);
    }

    @Override
    protected void initUI() {
        // initData reads this field when it sets the adapter, so this lookup must have run first.
        mViewPager = getId(R.id.vp_collected);
    }

    @Override
    protected void initData() {
        Fragment mTipsFrag = new TipsCollectedFragment();
        Fragment mJQFrag = new SceneryCollectedFragment();
        Fragment mJDFrag = new ViewSpotCollectedFragment();
        // Adding in this order gives tips page 0, scenery page 1 and view spot page 2, which
        // matches TAB_ONE to TAB_THREE.
        mFrags.add(mTipsFrag);
        mFrags.add(mJQFrag);
        mFrags.add(mJDFrag);
        // The child manager is used because the pages are fragments nested inside this fragment.
        FragmentManager fm = getChildFragmentManager();
        mFragAdapter = new PagerAdapter(fm, mFrags);

        mViewPager.setAdapter(mFragAdapter);
        // initTab runs after setAdapter because its final chooseTab(TAB_ONE) calls setCurrentItem,
        // which needs the adapter in place.
        initTab();
    }

    @Override
    protected void initEvent() {
        // A swipe updates the buttons through chooseTab, so the disabled button always marks the
        // visible page.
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

    @Override
    protected void startFunction() {
    }

    /**
     * Binds each button to its tab index and then selects the first tab, which sets the initial
     * button states.
     */
    private void initTab() {
        mBtnTab0 = getId(R.id.tab_tips);
        mBtnTab1 = getId(R.id.tab_jingqu);
        mBtnTab2 = getId(R.id.tab_jingdian);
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
        chooseTab(TAB_ONE);
    }

    /**
     * Disables the button of the chosen tab and enables the other two, then moves the pager. For
     * example, chooseTab(1) disables mBtnTab1, enables mBtnTab0 and mBtnTab2, and shows page 1. A
     * position outside 0 to 2 hits the default case and changes nothing.
     */
    private void chooseTab(int position) {
        switch (position) {
        case 0:
            mBtnTab0.setEnabled(false);
            mBtnTab1.setEnabled(true);
            mBtnTab2.setEnabled(true);
            setContent(0);
            break;
        case 1:
            mBtnTab0.setEnabled(true);
            mBtnTab1.setEnabled(false);
            mBtnTab2.setEnabled(true);
            setContent(1);
            break;
        case 2:
            mBtnTab0.setEnabled(true);
            mBtnTab1.setEnabled(true);
            mBtnTab2.setEnabled(false);
            setContent(2);
            break;

        default:
            break;
        }
    }

    /**
     * Only positions 0 to 2 move the pager. Other values are ignored, so the pager is never asked
     * for a page beyond the three fragments.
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
}
