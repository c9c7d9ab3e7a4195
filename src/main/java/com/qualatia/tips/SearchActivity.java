/*
 * Search start page with a query box, a grid of hot cities and a list of theme labels. A query
 * sent from the keyboard's search key or the search button opens SearchResultActivity with the
 * trimmed text. initData shows the SearchRecommend held by CacheManager at once and asks NetTravel
 * for a fresh one only when nothing is cached or the cache is out of date. The two inner adapters
 * read mCityInfos and mLabels directly, so each refresh replaces those fields and then notifies
 * the adapters. Taps on search, city and label items also send analytics events with the tapped
 * name.
 */
package com.qualatia.tips;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.SearchRecommend;
import com.qualatia.tips.entity.SearchRecommendLabel;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ChineseCharToEn;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BasicActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();
    private EditText mInput;
    private TextView mSearch;
    private GridView mHotRecommend;
    private RecommendAdapter mRAdapter;
    private ListView mHotTheme;

    /**
     * Null until a SearchRecommend is loaded; both adapters report zero rows while their field is
     * null.
     */
    private ArrayList<CityInfo> mCityInfos;
    private ArrayList<SearchRecommendLabel> mLabels;
    private LabelAdapter mLAdapter;

    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
        initData();
    }

    private void initData() {
        // Used only as the cache key for the stored SearchRecommend; the network request itself
        // goes through NetTravel.
        String cacheUrl = "http://v2.qualatia.com/api_v3/Index/get_search_hot";
        SearchRecommend recommend = (SearchRecommend) CacheManager.getData(this, cacheUrl);
        // Cached data is shown at once; the method returns only while it is still fresh, otherwise
        // it falls through to the request and the cached rows stay until the reply replaces them.
        if (recommend != null) {
            mCityInfos = recommend.getCityInfos();
            mRAdapter.notifyDataSetChanged();

            mLabels = recommend.getLabels();
            // Set before notifying LabelAdapter, whose getView passes these options to the image
            // loader.
            mOptions = Utils.getListOptions();
            mLAdapter.notifyDataSetChanged();

            // Called after the adapter refresh so it works on the new label rows.
            Utils.setListViewHeightBasedOnChildren(mHotTheme);

            if (!CacheManager.isOutOfDate(this, cacheUrl)) {
                return;
            }
        }

        NetTravel travel = new NetTravel(this);
        travel.getSearchRecommend(new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                // 1 is the success code; any other code goes to Utils.netError and leaves whatever
                // is already shown.
                if (errorCode == 1) {
                    SearchRecommend recommend = (SearchRecommend) data;
                    // Stored under the same key read above, so the next visit can start from this
                    // result.
                    CacheManager.setData(SearchActivity.this, cacheUrl, recommend);
                    mCityInfos = recommend.getCityInfos();
                    mRAdapter.notifyDataSetChanged();

                    mLabels = recommend.getLabels();
                    mOptions = Utils.getListOptions();
                    mLAdapter.notifyDataSetChanged();

                    Utils.setListViewHeightBasedOnChildren(mHotTheme);

                } else {
                    Utils.netError(SearchActivity.this, errorCode);
                }
            }
        });
    }

    private void initView() {
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);

        mInput = (EditText) findViewById(R.id.search_edit_text);
        mInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box clears any earlier query.
                mInput.setText("");
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search, and only when the trimmed
                // text is non-empty; returning false leaves the action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    L.d(TAG, "Search....");
                    if (mInput.getText().toString().trim().length() != 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        // The same trimmed text tested above, so " abc " is sent as "abc".
                        intent.putExtra("key", mInput.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                return false;
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Keeps the button label in step with SearchResultClick: an empty box shows
                // cancel, which closes the page, and any text shows search.
                if (TextUtils.isEmpty(s)) {
                    mSearch.setText(getString(R.string.cancel));
                } else {
                    mSearch.setText(getString(R.string.search));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSearch = (TextView) findViewById(R.id.search_cancel);
        mSearch.setOnClickListener(new SearchResultClick());

        mHotRecommend = (GridView) findViewById(R.id.search_recommend);
        mRAdapter = new RecommendAdapter();
        mHotRecommend.setAdapter(mRAdapter);

        mHotTheme = (ListView) findViewById(R.id.search_theme);
        mLAdapter = new LabelAdapter();
        mHotTheme.setAdapter(mLAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoadingBar.getInstance().remove();
        MobclickAgent.onPageEnd("搜索页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索页");
        MobclickAgent.onResume(this);
    }

    /**
     * Handles the search/cancel button: with an empty box it closes the activity, otherwise it
     * hides the keyboard, opens SearchResultActivity with the trimmed text, clears the box and
     * logs the untrimmed text. The emptiness test uses the untrimmed length.
     */
    class SearchResultClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mInput.getText().toString().length() == 0) {
                SearchActivity.this.finish();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // keep the typed text for the analytics event before the field is cleared
                String key = mInput.getText().toString();
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key", mInput.getText().toString().trim());
                mInput.setText("");
                startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("key",key);
                MobclickAgent.onEvent(SearchActivity.this,"tp_home_search_search",map);
            }
        }
    }

    class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null gives 0 cells. With five or more cities the grid shows 6 cells, positions 0 to
            // 4 for the first five cities and position 5 for the all-cities tile; with fewer
            // cities each gets one cell and there is no such tile. For example, 8 cities give 6
            // cells and 3 give 3.
            return mCityInfos == null ? 0 : mCityInfos.size() >= 5 ? 6 : mCityInfos.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call and the recycled view is ignored, so texts and
            // the click listener are set fresh each time.
            View v = View.inflate(SearchActivity.this, R.layout.item_search_hot_recommend, null);
            TextView Name = (TextView) v.findViewById(R.id.item_search_recommend_name);
            TextView eName = (TextView) v.findViewById(R.id.item_search_recommend_ename);
            // Position 5 is reserved for the all-cities tile, which getCount only produces when at
            // least five cities exist.
            if (i != 5) {
                final CityInfo info = mCityInfos.get(i);
                String name = info.getName();
                if (name != null) {
                    Name.setText(name);
                    ChineseCharToEn cte = new ChineseCharToEn();
                    // The small tag is up to the first two letters taken from the string built from
                    // the name's first letters.
                    String initials = cte.getAllFirstLetter(name);
                    // Math.min keeps substring in range for short results: a one-letter string is
                    // used whole, and an empty one gives an empty tag.
                    name = initials.substring(0, Math.min(2, initials.length()));
                    // The font is loaded from the assets each time a city cell is built.
                    Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/bs.ttf");
                    eName.setTypeface(fontFace);
                    eName.setText(name);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        L.d(TAG, "is city,start CityInfoActivity");
                        Intent intent = new Intent(SearchActivity.this, CityInfoActivity.class);
                        // The city's id goes in the "city_code" extra; the name and id are also
                        // sent with the analytics event.
                        intent.putExtra("city_code", info.getId());
                        startActivity(intent);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("name",info.getName());
                        map.put("ids",info.getId());
                        MobclickAgent.onEvent(SearchActivity.this,"tp_home_search_recommend",map);
                    }
                });
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Gives the all-cities label an 18-pixel right margin, since setMargins takes
                // pixels.
                params.setMargins(0, 0, 18, 0);
                String s = getString(R.string.search_all_city);
                Name.setText(s);
                Name.setLayoutParams(params);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchActivity.this, CityListActivity.class);
                        startActivity(intent);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("name","全部城市");
                        MobclickAgent.onEvent(SearchActivity.this,"tp_home_search_recommend",map);
                    }
                });
            }
            return v;
        }
    }

    /**
     * Rows for the theme labels; unlike RecommendAdapter it reuses convertView, so the image and
     * click listener are set again on each call for the row's current label.
     */
    class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLabels == null ? 0 : mLabels.size();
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final View v;
            if (convertView == null) {
                v = View.inflate(SearchActivity.this, R.layout.item_search_label, null);
            } else {
                v = convertView;
            }

            ImageView iv = (ImageView) v.findViewById(R.id.item_search_label_bg);
            final TextView tv = (TextView) v.findViewById(R.id.item_search_label_name);
            final SearchRecommendLabel label = mLabels.get(i);
            // The image URL is built by Utils.getSimpleUrl from the label's picture with arguments
            // 0, 0, false, then loaded into the row with mOptions.
            ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(SearchActivity.this, label.getPic(), 0, 0, false), iv, mOptions);
            final String name = label.getTitle();
            if (name != null) {
                tv.setText(name);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchActivity.this, LabelActivity.class);
                    intent.putExtra("id", label.getLabelId());
                    startActivity(intent);

                    HashMap<String, String> map = new HashMap<>();
                    // name is captured as final, so the click reports the title of the label this
                    // row was last bound to.
                    map.put("name", name);
                    MobclickAgent.onEvent(SearchActivity.this, "tp_home_search_theme", map);
                }
            });
            return v;
        }
    }
}
