/*
 * Lets the user choose which spots of a route to keep, starting from two lists of spot ids passed
 * in the launching intent ("spot" and "spotFinal"), and returns the matching SpotInfo objects as
 * the "list" extra. initView builds the list and its adapter first, then initData fills mSpots
 * from the cache and, when there is no cache entry or it is out of date, from a network request.
 * The search box filters mSpots into mTempSpots, and the adapter shows only mTempSpots. Row
 * buttons add ids to mPassSpot or remove them from it, and save() maps both id lists back to
 * SpotInfo objects in a fixed order.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RedStarBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LineEditActivity extends BasicActivity {

    private static final String TAG = LineEditActivity.class.getSimpleName();
    private ListView mListView;
    /**
     * Full spot list for the route; after a network load it keeps only spots whose gpx id is
     * non-empty.
     */
    private ArrayList<SpotInfo> mSpots;
    private TextView mSave;
    private EditText mSearch;
    private MyAdapter mAdapter;
    /**
     * The rows the adapter shows: all of mSpots, or the part whose name contains the search text.
     */
    private ArrayList<SpotInfo> mTempSpots = new ArrayList<SpotInfo>();
    /**
     * Ids of the spots the user has chosen; the add and remove buttons in each row change this
     * list.
     */
    private ArrayList<String> mPassSpot;
    /**
     * Ids of spots shown as fixed; no row button changes them, and they come first in the saved
     * result.
     */
    private ArrayList<String> mPassSpotFinal;
    private String mCode;
    private View mBack;
    /**
     * Net count of edits: each add raises it by one and each remove lowers it by one.
     */
    private int mEdit = 0;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_edit);

        // initView must run first, because initData calls mAdapter.notifyDataSetChanged as soon as
        // it finds cached data.
        initView();

        initData();

    }

    private void initData() {
        mOptions = Utils.getListOptions();

        Intent intent = getIntent();
        mCode = intent.getStringExtra("code");
        // A missing extra is replaced by an empty list, so the row buttons can add and remove ids
        // without null checks.
        mPassSpot = (ArrayList<String>) Utils.cast(intent.getSerializableExtra("spot"));
        mPassSpotFinal = (ArrayList<String>) Utils.cast(intent.getSerializableExtra("spotFinal"));
        if (null == mPassSpot) {
            mPassSpot = new ArrayList<String>();
        }
        if (null == mPassSpotFinal) {
            mPassSpotFinal = new ArrayList<String>();
        }

        // Cache key for the spot list of this route
        String cacheUrl = "http://v2.api.example/api_v3/Scenic/get_spot_by_rid?" + mCode;
        // On a cache hit the cached spots show at once; a fresh entry ends here with no request,
        // while a stale one stays on screen until the request below replaces it.
        mSpots = (ArrayList<SpotInfo>) Utils.cast(CacheManager.getData(this, cacheUrl));
        if (null != mSpots) {
            mTempSpots.addAll(mSpots);
            mAdapter.notifyDataSetChanged();
            if (!CacheManager.isOutOfDate(this, cacheUrl)) {
                return;
            }
        }

        // Until the request returns, mSpots holds the cached list, or is empty if there is none.
        if (null == mSpots) {
            mSpots = new ArrayList<SpotInfo>();
        }
        NetTravel netTravel = new NetTravel(this);
        netTravel.getSpotList(mCode, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int result, Object data, String... errorMsg) {
                // Any result other than 1 leaves the current list, cached or empty, in place.
                if (result != 1) {
                    return;
                }

                ArrayList<SpotInfo> spotInfos = (ArrayList<SpotInfo>) Utils.cast(data);
                // Spots with an empty gpx id are dropped, e.g. 5 returned spots of which 2 lack
                // one gives 3 rows; mTempSpots is then reset to all of them, so any search text
                // already typed no longer applies until it changes.
                mSpots = new ArrayList<SpotInfo>();
                for (int i = 0; i < spotInfos.size(); i++) {
                    SpotInfo spot = spotInfos.get(i);
                    if (!TextUtils.isEmpty(spot.getGpxId())) {
                        mSpots.add(spot);
                    }
                }
                mTempSpots.clear();
                mTempSpots.addAll(mSpots);
                mAdapter.notifyDataSetChanged();
                // Stores the filtered list under the same key, so the next cache read already
                // excludes spots without a gpx id.
                CacheManager.setData(LineEditActivity.this.getActivity(), cacheUrl, mSpots);
                MobclickAgent.onEvent(LineEditActivity.this, "tp_map_ytjd_bianji");
            }
        });

    }

    private void initView() {
        View playerBar = findViewById(R.id.player_bar);
        setPlayerView(playerBar);

        mListView = (ListView) findViewById(R.id.line_edit_list);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        mBack = findViewById(R.id.line_edit_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSave = (TextView) findViewById(R.id.line_edit_save);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mSearch = (EditText) findViewById(R.id.line_edit_search);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Plain case-sensitive substring match on the name; empty search text matches
                // every spot that has a name, but spots with a null name are left out whenever
                // this runs.
                if (mSpots != null) {
                    mTempSpots.clear();
                    for (int m = 0; m < mSpots.size(); m++) {
                        if (mSpots.get(m).getName() != null && mSpots.get(m).getName().contains(mSearch.getText().toString())) {
                            mTempSpots.add(mSpots.get(m));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    public void back(View view) {
        finish();
    }

    private void save() {
        // The loading bar is removed only on the error path; on success the activity finishes
        // instead.
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));

        // Builds the result with the fixed spots first, in their passed order, then the chosen
        // spots in mPassSpot order, skipping ones already added; ids with no match in mSpots are
        // dropped. E.g. final [a], chosen [b, a, z], and mSpots holding a and b gives [a, b].
        ArrayList<SpotInfo> spotList = new ArrayList<SpotInfo>();
        if (null != mPassSpotFinal) {
            for (int i = 0; i < mPassSpotFinal.size(); i++) {
                for (int j = 0; j < mSpots.size(); j++) {
                    if (mSpots.get(j).getId().equals(mPassSpotFinal.get(i))) {
                        spotList.add(mSpots.get(j));
                        break;
                    }
                }
            }
        }

        if (null != mPassSpot) {
            for (int i = 0; i < mPassSpot.size(); i++) {
                for (int j = 0; j < mSpots.size(); j++) {
                    if (mSpots.get(j).getId().equals(mPassSpot.get(i))) {
                        if (!spotList.contains(mSpots.get(j))) {
                            spotList.add(mSpots.get(j));
                        }
                        break;
                    }
                }
            }
        }

        // With fewer than two spots the screen stays open so the user can add more.
        if (spotList.size() < 2) {
            Toast.makeText(this, getString(R.string.min_size_error), Toast.LENGTH_LONG).show();
            LoadingBar.getInstance().remove();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", spotList);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page and session tracking for analytics, paired with the calls in onResume.
        MobclickAgent.onPageEnd("路线编辑");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("路线编辑");
        MobclickAgent.onResume(this);
    }


    /**
     * Binds rows from mTempSpots; recycled row views are re-bound in full on each call, including
     * their click listeners.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == mTempSpots ? 0 : mTempSpots.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(LineEditActivity.this, R.layout.item_line_edit, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.item_line_edit_pic);
            TextView title = (TextView) convertView.findViewById(R.id.item_line_edit_title);

            RedStarBar star = (RedStarBar) convertView.findViewById(R.id.item_line_edit_star);

            // position indexes the filtered mTempSpots, not mSpots.
            final SpotInfo info = mTempSpots.get(position);

            ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(LineEditActivity.this, info.getPhoto(), 110, 66, true), img, mOptions);
            title.setText(info.getName() == null ? "" : info.getName());
            double scoreTemp = 0;
            // A null or unparsable score throws and is caught, so the star bar shows 0.
            try {
                scoreTemp = Double.parseDouble(info.getScore());
            } catch (Exception ex) {
                scoreTemp = 0;
            }
            star.setScore(scoreTemp);

            final View selectFinal = convertView.findViewById(R.id.item_line_edit_text);
            final View selectAdd = convertView.findViewById(R.id.item_line_edit_add);
            final View selectChoose = convertView.findViewById(R.id.item_line_edit_choose);

            // Each row is in exactly one of three states: fixed, chosen, or addable; an id in both
            // lists shows as fixed.
            if (mPassSpotFinal != null && mPassSpotFinal.contains(info.getId())) {
                selectFinal.setVisibility(View.VISIBLE);
                selectAdd.setVisibility(View.GONE);
                selectChoose.setVisibility(View.GONE);
            } else if (mPassSpot != null && mPassSpot.contains(info.getId())) {
                selectChoose.setVisibility(View.VISIBLE);
                selectAdd.setVisibility(View.GONE);
                selectFinal.setVisibility(View.GONE);
            } else {
                selectAdd.setVisibility(View.VISIBLE);
                selectFinal.setVisibility(View.GONE);
                selectChoose.setVisibility(View.GONE);
            }

            // The listeners are set again on every bind, so a recycled row acts on its current
            // spot and not on the spot it last showed.
            selectAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPassSpot.add(info.getId());
                    selectChoose.setVisibility(View.VISIBLE);
                    selectAdd.setVisibility(View.GONE);
                    selectFinal.setVisibility(View.GONE);
                    mEdit++;
                    // The save label takes the theme color after any add or remove and keeps it
                    // even if the edits cancel out.
                    mSave.setTextColor(getResources().getColor(R.color.theme_color));
                }
            });

            selectChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPassSpot.remove(info.getId());
                    selectAdd.setVisibility(View.VISIBLE);
                    selectFinal.setVisibility(View.GONE);
                    selectChoose.setVisibility(View.GONE);
                    mEdit--;
                    mSave.setTextColor(getResources().getColor(R.color.theme_color));
                }
            });

            // Tapping the picture opens the spot's detail screen with spot type 4 and this spot's
            // id.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(LineEditActivity.this, SpotInfoActivity.class);
                    it.putExtra("spot_type", 4);
                    it.putExtra("spot_code", info.getId());
                    startActivity(it);
                }
            });

            return convertView;
        }
    }
}
