/*
 * Shows two lists inside a ViewPager for the hosting SpotInfoActivity: a paged list of user
 * comments on the spot and, when the host's mType is 3, a list of other spots. Nothing is loaded
 * until the host calls init(), which runs once per fragment. It sets up the tab header, the
 * NetTravel client and the image options, then fills mViews (spot list first when present, then
 * comments) and attaches the pager adapter. Comments are fetched page by page, with page 1 stored
 * in CacheManager and shown from there when offline or when page 1 fails. The spot list picks
 * network or cache by connection type and cache age, and row clicks open detail, profile or spot
 * screens while logging MobclickAgent events.
 */
package com.qualatia.tips.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.AddCommentActivity;
import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.entity.AlbumInfo;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.PlayInfo;
import com.qualatia.tips.entity.SpotComment;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RedStarBar;
import com.qualatia.tips.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SpotSecond extends Fragment {

    private static final String TAG = SpotSecond.class.getSimpleName();
    /**
     * Request code for AddCommentActivity; onActivityResult only reloads comments when a result
     * comes back with this code.
     */
    private static final int AND_COMMENT = 1000;
    /**
     * Rows for SecondAdapter, which draws row 0 large and every later row small.
     */
    private ArrayList<PlayInfo> mPlayList = new ArrayList<>();

    /**
     * Comments shown by FirstAdapter. Page 1 replaces the contents and later pages append.
     * showCachedComments swaps in a new list object, which the adapter picks up because it reads
     * this field on every call.
     */
    private ArrayList<SpotComment> mCommentList = new ArrayList<>();
    private View mFirst, mThird;
    private View mFirstButton, mThirdButton;
    private View mLine1, mLine2;
    private ViewPager mViewPager;

    private ArrayList<SpotInfo> mSpotList = new ArrayList<>();
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mUserOptions;
    private ThirdAdapter thirdAdapter;

    private FirstAdapter firstAdapter;

    /**
     * Pages handed to MyAdapter in order. When mType is 3 it holds the spot list at index 0 and
     * the comments at index 1; otherwise it holds only the comments.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    /**
     * Number of the last comment page requested. 0 means no page has been requested yet or the
     * first request failed.
     */
    private int page;

    /**
     * Page total and current page reported by the server in params[1] and params[2]. A total of 0
     * means no response has set it yet, so the end-of-list check is skipped.
     */
    private int firstTotalPage = 0;
    private int firstNowPage = 0;

    private NetTravel mTravel;

    /**
     * Set in onCreate and cleared by init(), so the setup in init() runs once per fragment
     * instance.
     */
    private boolean isFrist;

    private SpotInfoActivity mActivity;

    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFrist = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a SpotInfoActivity; mType and mSpotCode are read from
        // it throughout.
        mActivity = (SpotInfoActivity) getActivity();
        // Kept in a field because initView(), which runs later from init(), looks up its views in
        // it.
        view = View.inflate(getActivity(), R.layout.fragment_spot_second, null);
        return view;
    }

    /**
     * Needs view and mActivity from onCreateView, so it may only run after the view exists. It is
     * reached through init().
     */
    private void initView() {
        // mType 4 is the value passed by ThirdAdapter when a spot row is clicked, so a spot opened
        // from the list gets this header text.
        if (mActivity.mType == 4) {
            ((TextView) view.findViewById(R.id.spot_second_type)).setText("同区景点");
        }
        mFirstButton = view.findViewById(R.id.spot_second_paly_recommend);
        mFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab buttons only switch pages when both pages exist. With a single page,
                // setCurrentItem is not called.
                if (mViews.size() == 2) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        mLine1 = view.findViewById(R.id.spot_second_line1);
        mLine2 = view.findViewById(R.id.spot_second_line2);

        mThirdButton = view.findViewById(R.id.spot_second_spot_list);
        mThirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViews.size() == 2) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.spot_second_vp);

        // Moves the underline between the two tabs and logs an analytics event carrying the spot
        // code. The event name depends on the selected page and on mType.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mLine1.setVisibility(View.VISIBLE);
                    mLine2.setVisibility(View.INVISIBLE);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ids", mActivity.mSpotCode);
                    MobclickAgent.onEvent(mActivity, "tp_jq_zuji", map);
                } else {
                    mLine1.setVisibility(View.INVISIBLE);
                    mLine2.setVisibility(View.VISIBLE);
                    if (mActivity.mType == 3) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ids", mActivity.mSpotCode);
                        MobclickAgent.onEvent(mActivity, "tp_jq_alljd", map);

                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ids", mActivity.mSpotCode);
                        MobclickAgent.onEvent(mActivity, "tp_jd_otherjd", map);

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the comment page, appends it to mViews and requests the first page. Because it runs
     * after initThird, the comment page is at index 1 when the spot list exists and at index 0
     * otherwise.
     */
    private void initFirst() {
        mFirst = View.inflate(getActivity(), R.layout.include_spot_second, null);
        View addComment = mFirst.findViewById(R.id.spot_second_comment);
        addComment.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddCommentActivity.class);
                intent.putExtra("spot_type", mActivity.mType);
                intent.putExtra("spot_code", mActivity.mSpotCode);
                // Started through the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, AND_COMMENT);

                HashMap<String, String> map = new HashMap<>();
                map.put("ids", mActivity.mSpotCode);
                MobclickAgent.onEvent(mActivity, "tp_jq_zuji_comment", map);
            }
        });
        ListView listView = (ListView) mFirst.findViewById(R.id.spot_second_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops with the last row visible.
                // getFirstData's end check turns a call past the last page into a toast.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                    // reached the end of the list: load the next page
                    getFirstData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        firstAdapter = new FirstAdapter();
        listView.setAdapter(firstAdapter);

        mViews.add(mFirst);
        getFirstData();
    }

    private void initThird() {
        mThird = View.inflate(getActivity(), R.layout.include_spot_third, null);
        ListView listView = (ListView) mThird.findViewById(R.id.spot_second_list);
        // Empty header and footer views are added before setAdapter. On older platforms header
        // views can only be added before an adapter is set.
        View HeadFoot = new View(mActivity);
        listView.addHeaderView(HeadFoot);
        listView.addFooterView(new View(mActivity));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        thirdAdapter = new ThirdAdapter();
        listView.setAdapter(thirdAdapter);

        mViews.add(mThird);
        getThirdData();
    }

    /**
     * Requests the next comment page. page is raised before the request and lowered again on
     * failure, so page always names the last page that loaded. For example, with firstTotalPage 3
     * and firstNowPage 3, the call only shows the "no more" toast and returns without a request.
     */
    private void getFirstData() {

        if (firstTotalPage != 0) {
            if (firstTotalPage == firstNowPage) {
                Toast.makeText(mActivity, "没有更多了~", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Shown before every request and removed in each callback and in the offline branch. The
        // early return above happens before this, so it does not leave the bar up.
        LoadingBar.getInstance().show(mActivity, getString(R.string.loading_msg0));

        // Serves only as the CacheManager key for the first comment page of this spot and type;
        // the suffix keeps it apart from the key used in getThirdData.
        final String cacheUrl = "http://api.example/api_v3/TravelPhoto/scenic_travel?type=" + mActivity.mType
                + "&SpotId=" + mActivity.mSpotCode + "SpotSecond";

        if (Utils.isNetworkConnected(mActivity)) {
            page++;
            // The same request is built in both branches except for where the spot code goes: the
            // third argument when mType is 3, otherwise the fourth.
            if (mActivity.mType == 3) {
                mTravel.getScenicTravel(page + "", "", mActivity.mSpotCode, "", "5", "", "", new NetTravel.RequestCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(int errorCode, Object data, String... params) {
                        LoadingBar.getInstance().remove();
                        if (errorCode == 1) {
                            // The page numbers are read only when the callback carries more than
                            // two params; otherwise the previous values stay.
                            if (params.length > 2) {
                                firstTotalPage = Integer.parseInt(params[1]);
                                firstNowPage = Integer.parseInt(params[2]);
                            }
                            ArrayList<SpotComment> list = (ArrayList<SpotComment>) Utils.cast(data);
                            // Page 1 replaces the list, so a reload after a new comment does not
                            // duplicate rows. Only page 1 is written to the cache.
                            if (page == 1)
                                mCommentList.clear();
                            mCommentList.addAll(list);
                            firstAdapter.notifyDataSetChanged();
                            if (page == 1)
                                CacheManager.setData(mActivity, cacheUrl, mCommentList);
                        } else {
                            // On failure page is stepped back, and only a failed first page is
                            // replaced by the cached one.
                            page--;
                            if (page == 0)
                                showCachedComments(cacheUrl);
                        }
                    }
                });
            } else {
                mTravel.getScenicTravel(page + "", "", "", mActivity.mSpotCode, "5", "", "", new NetTravel.RequestCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(int errorCode, Object data, String... params) {
                        LoadingBar.getInstance().remove();
                        if (errorCode == 1) {
                            if (params.length > 2) {
                                firstTotalPage = Integer.parseInt(params[1]);
                                firstNowPage = Integer.parseInt(params[2]);
                            }
                            ArrayList<SpotComment> list = (ArrayList<SpotComment>) Utils.cast(data);
                            if (page == 1)
                                mCommentList.clear();
                            mCommentList.addAll(list);
                            firstAdapter.notifyDataSetChanged();
                            if (page == 1)
                                CacheManager.setData(mActivity, cacheUrl, mCommentList);
                        } else {
                            // Same step back as in the other branch. Only a failed page 1, which
                            // takes page back to 0, falls back to the cache.
                            page--;
                            if (page == 0)
                                showCachedComments(cacheUrl);
                        }
                    }
                });
            }
        } else {
            // Offline, page is left unchanged, so a later call while connected requests the same
            // page number again.
            LoadingBar.getInstance().remove();
            showCachedComments(cacheUrl);
        }
    }

    @SuppressWarnings("unchecked")
    private void showCachedComments(String cacheUrl) {
        ArrayList<SpotComment> cached = (ArrayList<SpotComment>) Utils.cast(CacheManager.getData(mActivity, cacheUrl));
        mCommentList = cached != null ? cached : new ArrayList<SpotComment>();
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * On WiFi the spot list always comes from the network. On any other connection a cache that
     * exists and is not out of date is used instead. With no connection the cache is used whatever
     * its age.
     */
    private void getThirdData() {
        String cacheUrl = "http://api.example/api_v3/Scenic/get_spot_by_rid?type=" + mActivity.mType + "&spotId=" + mActivity.mSpotCode + "SpotSecondFragment";
        if (Utils.isNetworkConnected(mActivity)) {
            if (Utils.getNetworkType(mActivity) == ConnectivityManager.TYPE_WIFI) {
                getThirdDataByNet(cacheUrl);
            } else {
                if (CacheManager.hasCache(mActivity, cacheUrl) && !CacheManager.isOutOfDate(mActivity, cacheUrl))
                    getThirdDataByCache(cacheUrl);
                else
                    getThirdDataByNet(cacheUrl);
            }
        } else {
            getThirdDataByCache(cacheUrl);
        }

    }

    /**
     * When mType is 3 the spot code itself is the argument to getSpotList. Otherwise the spot's
     * rid is fetched first and its list loaded. A failure at any step falls back to
     * getThirdDataByCache.
     */
    public void getThirdDataByNet(final String cacheUrl) {
        if (mActivity.mType == 3) {
            mTravel.getSpotList(mActivity.mSpotCode, new NetTravel.RequestCallback() {
                @Override
                public void onResult(int errorCode, Object data, String... params) {
                    if (errorCode == 1) {
                        //noinspection unchecked
                        mSpotList = (ArrayList<SpotInfo>) Utils.cast(data);
                        thirdAdapter.notifyDataSetChanged();
                        CacheManager.setData(mActivity, cacheUrl, mSpotList);
                    } else {
                        getThirdDataByCache(cacheUrl);
                    }
                }
            });
        } else {
            mTravel.getSpotInfo(mActivity.mSpotCode, new NetTravel.RequestCallback() {
                @Override
                public void onResult(int errorCode, Object data, String... params) {
                    if (errorCode == 1) {
                        SpotInfo info = (SpotInfo) data;
                        String code = info.getRid();
                        // When the rid is null no second request is made and no callback follows,
                        // so the list keeps its previous contents.
                        if (code != null)
                            mTravel.getSpotList(code, new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... params) {
                                    if (errorCode == 1) {
                                        //noinspection unchecked
                                        mSpotList = (ArrayList<SpotInfo>) Utils.cast(data);
                                        // leave the current spot out of the list
                                        for (int i = 0; i < mSpotList.size(); i++) {
                                            // This is a substring test, and only the first
                                            // matching entry is removed. For example, with ids
                                            // "5", "12", "34" and spot code "12", "12" is removed
                                            // and two rows remain.
                                            if (mSpotList.get(i).getId().contains(mActivity.mSpotCode)) {
                                                mSpotList.remove(i);
                                                break;
                                            }
                                        }
                                        thirdAdapter.notifyDataSetChanged();
                                        CacheManager.setData(mActivity, cacheUrl, mSpotList);
                                    } else {
                                        getThirdDataByCache(cacheUrl);
                                    }
                                }
                            });
                    } else {
                        getThirdDataByCache(cacheUrl);
                    }
                }
            });
        }
    }

    public void getThirdDataByCache(String cacheUrl) {
        // The cached value arrives through a callback, and the list is replaced there. getCount
        // treats a null list as empty, so a missing cache shows no rows.
        CacheManager.getData(mActivity, cacheUrl, new CacheManager.ResultCallBack() {
            @Override
            public void callBack(Object o) {
                //noinspection unchecked
                mSpotList = (ArrayList<SpotInfo>) Utils.cast(o);
                thirdAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called by the host rather than by a lifecycle method. It must run after onCreateView,
     * because initView reads view and mActivity.
     */
    public void init() {
        if (isFrist) {
            isFrist = false;
            L.d(TAG, "init data ... ");
            initView();

            // mTravel and the image options must exist before initThird and initFirst, since both
            // start network requests at once and their adapters use the options.
            mTravel = new NetTravel(getActivity());
            mOptions = Utils.getListOptions();
            mUserOptions = Utils.getUserIcoOptions();

            if (mActivity.mType == 3) {
                mThirdButton.setVisibility(View.VISIBLE);
                initThird();

            } else {
                mThirdButton.setVisibility(View.GONE);
                // With no spot list page the comment tab's underline is shown at once, because no
                // page change will happen to set it.
                mLine2.setVisibility(View.VISIBLE);
            }
            initFirst();

            // The pager adapter is set only after mViews is filled, so its first getCount already
            // sees every page.
            MyAdapter adapter = new MyAdapter();
            mViewPager.setAdapter(adapter);
        }
    }

    /**
     * Inflates a new row for each position without reusing convertView. Row 0 uses the large
     * layout and requests the image at 216 by 216; later rows use the small layout with 0, 0 and
     * false passed to getSimpleUrl.
     */
    class SecondAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlayList == null ? 0 : mPlayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (position == 0) {
                v = View.inflate(getActivity(), R.layout.item_spot_second_list_big, null);
                ImageView iv = (ImageView) v.findViewById(R.id.item_spot_second_list_big_img);
                TextView tv1 = (TextView) v.findViewById(R.id.item_spot_second_list_big_name);
                TextView tv2 = (TextView) v.findViewById(R.id.item_spot_second_list_big_count);
                TextView tv3 = (TextView) v.findViewById(R.id.item_spot_second_list_big_time);
                PlayInfo info = mPlayList.get(position);
                ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mActivity, info.getPic(), 216, 216, true), iv, mOptions);
                // A null field leaves the inflated layout's default text in place.
                if (info.getTitle() != null)
                    tv1.setText(info.getTitle());
                if (info.getRecommend_time() != null)
                    tv2.setText(info.getRecommend_time());
                if (info.getUsed_count() != null)
                    tv3.setText(info.getUsed_count() + "人使用过");

            } else {
                v = View.inflate(getActivity(), R.layout.item_spot_second_list_small, null);
                ImageView iv = (ImageView) v.findViewById(R.id.item_spot_second_list_small_img);
                TextView tv1 = (TextView) v.findViewById(R.id.item_spot_second_list_small_name);
                TextView tv2 = (TextView) v.findViewById(R.id.item_spot_second_list_small_count);
                TextView tv3 = (TextView) v.findViewById(R.id.item_spot_second_list_small_time);
                PlayInfo info = mPlayList.get(position);
                ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mActivity, info.getPic(), 0, 0, false), iv, mOptions);
                if (info.getTitle() != null)
                    tv1.setText(info.getTitle());
                if (info.getRecommend_time() != null)
                    tv2.setText(info.getRecommend_time());
                if (info.getUsed_count() != null)
                    tv3.setText(info.getUsed_count() + "人使用过");
            }
            return v;
        }
    }

    /**
     * Reuses convertView, so every bind sets the texts and click listeners again for the current
     * comment.
     */
    class FirstAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCommentList == null ? 0 : mCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = View.inflate(getActivity(), R.layout.item_spot_second_comment, null);
            } else v = convertView;

            ImageView iv = (ImageView) v.findViewById(R.id.item_spot_second_comment_iv);
            TextView tv1 = (TextView) v.findViewById(R.id.item_spot_second_comment_tv1);
            TextView tv2 = (TextView) v.findViewById(R.id.item_spot_second_comment_tv2);

            final SpotComment info = mCommentList.get(position);
            final UserInfo user = info.getUserInfo();
            // With no user on the comment, the avatar, name and avatar click listener are not set
            // in this pass.
            if (user != null) {
                ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mActivity, user.getPhoto(), 30, 30, true), iv, mUserOptions);
                if (user.getName() != null)
                    tv1.setText(user.getName());
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OtherInfoActivity.class);
                        intent.putExtra("uid", user.getUid());
                        startActivity(intent);
                    }
                });
            }
            if (info.getFeed_content() != null)
                tv2.setText(info.getFeed_content());
            // Builds a Journey from the comment for JourneyDetailActivity. Each album entry
            // becomes a Pic carrying its url, width and height, and its url is also added to a
            // parallel url list, so both lists have the same order and length.
            v.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, JourneyDetailActivity.class);
                    Journey journey = new Journey();
                    journey.setFeed_content(info.getFeed_content());
                    ArrayList<AlbumInfo> albumInfos = info.getAlbums();
                    if (albumInfos != null) {
                        ArrayList<Pic> pics = new ArrayList<>();
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < albumInfos.size(); i++) {
                            AlbumInfo album = albumInfos.get(i);
                            Pic pic = new Pic();
                            pic.setUrl(album.getUrl());
                            urls.add(album.getUrl());
                            pic.setWidth(album.getWidth());
                            pic.setHeight(album.getHeight());
                            pics.add(pic);
                        }
                        journey.setPicList(pics);
                        journey.setPicUrls(urls);
                    }
                    UserInfo user = info.getUserInfo();
                    // A new UserInfo carrying only uid, photo and name is attached to the Journey,
                    // which is passed as a Serializable extra.
                    UserInfo user1 = new UserInfo();
                    user1.setUid(user.getUid());
                    user1.setPhoto(user.getPhoto());
                    user1.setName(user.getName());
                    journey.setUser(user1);
                    journey.setCtime(info.getTime());
                    journey.setShare(info.getShare());
                    journey.setFeed_id(info.getId());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("journey", journey);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ids", mActivity.mSpotCode);
                    MobclickAgent.onEvent(mActivity, "tp_jq_zuji_Detail", map);
                }
            });
            return v;
        }
    }

    class ThirdAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mSpotList == null ? 0 : mSpotList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = View.inflate(getActivity(), R.layout.item_spot_second_spot, null);
            } else v = convertView;

            RoundImageView iv = (RoundImageView) v.findViewById(R.id.item_spot_second_spot_iv);
            // The image width is the screen width minus 22dp, and the height is a fixed 135dp.
            int width = ScreenUtils.getScreenWidth(mActivity);
            width = width - ScreenUtils.dip2px(mActivity, 22);
            int height = ScreenUtils.dip2px(mActivity, 135);
            // scale the requested image size down until its width is at most 1024
            while (width > 1024) {
                width = width / 10 * 9;
                height = height / 10 * 9;
            }
            final SpotInfo info = mSpotList.get(position);
            ImageLoader.getInstance().displayImage(Utils.getUrlCut(mActivity, info.getPhoto(), width, height, false), iv, mOptions);
            String str = Utils.getUrlCut(mActivity, info.getPhoto(), width, height, false);

            L.d(TAG, "pic url :" + str);
            RedStarBar star = (RedStarBar) v.findViewById(R.id.item_spot_second_spot_f);
            TextView tv1 = (TextView) v.findViewById(R.id.item_spot_second_spot_name);
            if (info.getName() != null)
                tv1.setText(info.getName());
            // A score that is missing or cannot be parsed throws, and the row then shows 0.
            double d = 0;
            try {
                d = Double.parseDouble(info.getScore());
            } catch (Exception ignored) {
            }

            star.setScore(d);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new spot screen with type 4 for the clicked spot. That screen's
                    // initView then uses the "同区景点" header.
                    Intent intent = new Intent(mActivity, SpotInfoActivity.class);
                    intent.putExtra("spot_code", info.getId());
                    intent.putExtra("spot_type", 4);
                    startActivity(intent);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ids", info.getId());
                    map.put("name", info.getName());
                    MobclickAgent.onEvent(mActivity, "tp_jq_alljd_jd", map);
                }
            });

            return v;
        }
    }

    /**
     * The pages are the views built beforehand in mViews and are never inflated here.
     * instantiateItem adds the stored view and returns it as the key, which isViewFromObject
     * matches by identity.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the PagerAdapter default, which reports every page as unchanged, so
            // notifyDataSetChanged would not rebuild pages.
            return super.getItemPosition(object);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment screen reloads the list; a cancelled result or
        // another request code leaves it as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == AND_COMMENT) {
            // Resets paging (and the page count, so the end check passes) so the reload requests
            // page 1 and rewrites the cached first page, including the new comment.
            page = 0;
            // Setting this to 0 turns off the end-of-list check in getFirstData, so the reload is
            // not stopped by the old page count.
            firstTotalPage = 0;
            mCommentList.clear();
            getFirstData();
        }
    }
}
