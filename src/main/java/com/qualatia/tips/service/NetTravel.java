/*
 * Turns the app's server calls into parsed entity objects. Each public method hands a request to
 * one NetService method along with an anonymous JsonHttpResponseHandler, whose success branch
 * mostly unpacks the reply's "data" member into entities and passes them to
 * RequestCallback.onResult with an integer code. Methods that act for a signed-in user first read
 * the stored token and secret from ConfigUtils. The two login methods, bindMobile and
 * authorizeThirdParty write a new token, secret and uid back there, and later calls depend on
 * those values. The only instance state is the Context from the constructor, used for those
 * lookups, resource strings and error Toasts.
 */
package com.qualatia.tips.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.AlbumInfo;
import com.qualatia.tips.entity.AudioInfo;
import com.qualatia.tips.entity.BannerInfo;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.Comment;
import com.qualatia.tips.entity.DownloadCategories;
import com.qualatia.tips.entity.FollowInfo;
import com.qualatia.tips.entity.LabelInfo;
import com.qualatia.tips.entity.MapData;
import com.qualatia.tips.entity.MyIntegral;
import com.qualatia.tips.entity.PlayInfo;
import com.qualatia.tips.entity.SearchRecommend;
import com.qualatia.tips.entity.SearchRecommendLabel;
import com.qualatia.tips.entity.SearchResult;
import com.qualatia.tips.entity.Share;
import com.qualatia.tips.entity.SpotComment;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.entity.Tips;
import com.qualatia.tips.entity.Topic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetTravel {
    /**
     * Key of the payload member in every reply. Most handlers test response.has(DATA) before
     * parsing and treat its absence as code 0, often passing the server's msg text along with it.
     */
    private static final String DATA = "data";

    /**
     * Single result channel for every request method here. Across the class the code is 1 with the
     * parsed object and 0 when data is missing, the server refused or the request failed. Many
     * methods use 2 for a parse exception or a transport failure, and 3 when stored credentials
     * are absent before any request is sent. Paged lists put count, totalPage and nowPage in args,
     * in that order.
     */
    public interface RequestCallback {
        /**
         * 网络请求回调接口
         *
         * @param code   网络请求是否成功 1 成功 0 成功但是没有返回数据 2失败
         * @param result 成功返回的数据
         * @param args   特殊传递的参数
         */
        void onResult(int code, Object result, String... args);
    }

    /**
     * Tag built from the class's simple name and shared by every handler in this class, so all of
     * their output carries one label.
     */
    public static final String TAG = NetTravel.class.getSimpleName();

    /**
     * Context supplied at construction. It is used before each request for the credential lookup
     * and inside handlers for resource strings and Toasts. The anonymous handlers reach it through
     * this instance, so the NetTravel object stays referenced while a request is pending.
     */
    private Context mContext;

    /**
     * Only stores the context; nothing is requested until one of the methods below is called.
     */
    public NetTravel(Context context) {
        mContext = context;
    }

    /**
     * 添加关注
     *
     * @param uid      用户id
     * @param callback 网络请求回调接口
     */
    public void friendCreate(String uid, final RequestCallback callback) {
        // Reads the credentials that loginWithPassword, loginWithVrcode, bindMobile and
        // authorizeThirdParty store through ConfigUtils.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
        // TextUtils.isEmpty treats null and "" alike, so the request goes out only when both
        // values have at least one character. Otherwise no network call happens and the else
        // branch answers at once.
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            NetService.friendCreate(mContext, oauth_token, oauth_token_secret, uid,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            L.netD(TAG, statusCode, headers, response);

                            if (callback == null) {
                                L.e(TAG, "callback is null!");
                            } else {
                                try {
                                    // A reply without data counts as success-without-data (code
                                    // 0). If data exists but lacks is_followed, getString throws
                                    // and the catch prints the trace and also reports code 0, so
                                    // the caller sees the same code for both cases.
                                    if (response.has(DATA)) {
                                        JSONObject obj = response.getJSONObject(DATA);
                                        // getString renders non-string JSON values as text, so a
                                        // numeric is_followed such as 1 reaches the caller as the
                                        // String "1". Callers must compare it as text, not as a
                                        // number.
                                        String i = obj.getString("is_followed");
                                        callback.onResult(1, i);
                                    } else {
                                        callback.onResult(0, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onResult(0, null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            L.netE(TAG, statusCode, headers, throwable, errorResponse);
                            // Transport errors and non-success HTTP statuses end here. The user
                            // sees the shared net_error message first, then the callback gets code
                            // 0 with a null result, the same code as a reply without data.
                            Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                    Toast.LENGTH_LONG).show();

                            if (callback == null) {
                                L.e(TAG, "callback is null!");
                            } else {
                                callback.onResult(0, null);
                            }
                        }
                    });
        } else {
            // Reached without any request when a credential is empty. The result argument is the
            // boxed Integer 0, not null and not a String, so a caller that casts the result to
            // String on code 3 would get a ClassCastException.
            callback.onResult(3, 0);
        }
    }

    /**
     * 获取关注列表
     *
     * @param uid      用户id
     * @param callback 网络请求回调接口
     */
    public void getFollowedList(String uid, final RequestCallback callback) {
        // Same credential gate as friendCreate: both values must be non-empty, or the method
        // answers code 3 without a request.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            // The uid is forwarded unchanged, and the fifth argument is always the empty string,
            // so callers of this method cannot vary it.
            NetService.getFollowedList(mContext, oauth_token, oauth_token_secret, uid, "",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            L.netD(TAG, statusCode, headers, response);

                            if (callback == null) {
                                L.e(TAG, "callback is null!");
                            } else {
                                try {
                                    if (response.has(DATA)) {
                                        JSONObject obj = response.getJSONObject(DATA);
                                        // data.result must be an array, and each element must hold
                                        // follow_id, uid, remark, ctime, photo and uname, because
                                        // getString throws on a missing key. One bad element
                                        // discards the whole list: the catch reports code 0
                                        // instead of returning the entries parsed so far.
                                        JSONArray array = obj.getJSONArray("result");
                                        ArrayList<FollowInfo> infos = new ArrayList<FollowInfo>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject follow = array.getJSONObject(i);

                                            FollowInfo info = new FollowInfo();
                                            info.setFollow_id(follow.getString("follow_id"));
                                            info.setUid(follow.getString("uid"));
                                            info.setRemark(follow.getString("remark"));
                                            info.setCtime(follow.getString("ctime"));
                                            info.setPhoto(follow.getString("photo"));
                                            info.setUname(follow.getString("uname"));

                                            infos.add(info);
                                        }
                                        // An empty result array still gives code 1 with an empty
                                        // ArrayList. Callers can therefore tell "no follows" apart
                                        // from code 0, which means a reply without data.
                                        callback.onResult(1, infos);
                                    } else {
                                        callback.onResult(0, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onResult(0, null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            L.netE(TAG, statusCode, headers, throwable, errorResponse);
                            Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                    Toast.LENGTH_LONG).show();

                            if (callback == null) {
                                L.e(TAG, "callback is null!");
                            } else {
                                callback.onResult(0, null);
                            }
                        }
                    });
        } else {
            // As in friendCreate, a missing credential yields code 3 with the Integer 0 as result.
            callback.onResult(3, 0);
        }
    }

    /**
     * 取消关注
     *
     * @param uid      用户id
     * @param callback 网络请求回调接口
     */
    public void friendCreateCancel(String uid, final RequestCallback callback) {
        // Mirrors friendCreate line for line; only the NetService call differs, so a change to one
        // parser usually needs the same change here.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            NetService.friendCreateCancel(mContext, oauth_token, oauth_token_secret, uid,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            L.netD(TAG, statusCode, headers, response);

                            if (callback == null) {
                                L.e(TAG, "callback is null!");
                            } else {
                                try {
                                    if (response.has(DATA)) {
                                        JSONObject obj = response.getJSONObject(DATA);
                                        // The reply carries the same is_followed field that
                                        // friendCreate reads. One caller-side handler can
                                        // therefore process both follow and unfollow results as
                                        // text.
                                        String i = obj.getString("is_followed");
                                        callback.onResult(1, i);
                                    } else {
                                        callback.onResult(0, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onResult(0, null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            L.netE(TAG, statusCode, headers, throwable, errorResponse);
                            Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                    Toast.LENGTH_LONG).show();

                            if (callback == null) {
                                L.e(TAG, "callback is null!");
                            } else {
                                callback.onResult(0, null);
                            }
                        }
                    });
        } else {
            // No request is sent; code 3 and Integer 0 report the missing credentials.
            callback.onResult(3, 0);
        }
    }

    /**
     * 获取弹窗
     *
     * @param callback 网络请求回调接口
     */
    public void getMainBanners(final RequestCallback callback) {
        // Needs no credentials: the request carries only the context, and the reply's data.result
        // array becomes an ArrayList of BannerInfo in server order.
        NetService.getMainBanners(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject index = response.getJSONObject(DATA);
                            ArrayList<BannerInfo> items = new ArrayList<BannerInfo>();
                            JSONArray result = index.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                BannerInfo item = new BannerInfo();
                                JSONObject itemInfo = result.getJSONObject(i);
                                // Every banner key is optional and guarded by has(). An entry
                                // lacking, say, url still becomes a BannerInfo with the other
                                // fields set, and an empty object yields a BannerInfo with all
                                // defaults.
                                if (itemInfo.has("id")) {
                                    item.setId(itemInfo.getString("id"));
                                }
                                if (itemInfo.has("title")) {
                                    item.setTitle(itemInfo.getString("title"));
                                }
                                if (itemInfo.has("type")) {
                                    // type is the only field read with getInt, which accepts a
                                    // JSON number or numeric text such as "2". Any other text
                                    // throws and turns the whole reply into code 0, losing every
                                    // banner.
                                    item.setType(itemInfo.getInt("type"));
                                }
                                if (itemInfo.has("pic")) {
                                    item.setPic(itemInfo.getString("pic"));
                                }
                                if (itemInfo.has("url")) {
                                    item.setUrl(itemInfo.getString("url"));
                                }
                                items.add(item);
                            }
                            // Once all entries are parsed the list goes out with code 1. An empty
                            // result array gives an empty list rather than code 0.
                            callback.onResult(1, items);
                        } else {
                            callback.onResult(0, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取首页的基础数据
     *
     * @param index    首页的展示方式
     * @param callback 网络请求回调接口
     */
    public void getIndex(String index, final RequestCallback callback) {
        L.d(TAG, "Get index info...");

        // A null or empty index is sent as "". Any other value, including one made only of spaces,
        // passes through unchanged because TextUtils.isEmpty checks only the length.
        String s = TextUtils.isEmpty(index) ? "" : index;
        NetService.getIndex(mContext, s, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            // This local JSONObject shadows the method parameter of the same name;
                            // the parameter's value is not used after the request is built.
                            JSONObject index = response.getJSONObject(DATA);
                            // The three paging fields are mandatory here: getString throws if any
                            // is missing, so a reply whose data lacks totalPage reports code 0
                            // even when result holds items. getSpotList and getPlayList instead
                            // default them to empty strings.
                            String count = index.getString("count");
                            String totalPage = index.getString("totalPage");
                            String nowPage = index.getString("nowPage");
                            ArrayList<CityInfo> items = new ArrayList<CityInfo>();
                            JSONArray result = index.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                CityInfo item = new CityInfo();
                                JSONObject itemInfo = result.getJSONObject(i);
                                if (itemInfo.has("id")) {
                                    item.setId(itemInfo.getString("id"));
                                }
                                if (itemInfo.has("title")) {
                                    // The JSON title is stored as the CityInfo's name, and ename
                                    // as its eName; the other keys keep their own names. Each key
                                    // is optional, as in getMainBanners.
                                    item.setName(itemInfo.getString("title"));
                                }
                                if (itemInfo.has("type")) {
                                    // getInt accepts a number or numeric text; non-numeric text
                                    // aborts the whole page with code 0.
                                    item.setType(itemInfo.getInt("type"));
                                }
                                if (itemInfo.has("pic")) {
                                    item.setPic(itemInfo.getString("pic"));
                                }
                                if (itemInfo.has("url")) {
                                    item.setUrl(itemInfo.getString("url"));
                                }
                                if (itemInfo.has("ename")) {
                                    item.seteName(itemInfo.getString("ename"));
                                }
                                items.add(item);
                            }
                            // The varargs follow the order count, totalPage, nowPage. Every paged
                            // method in this class keeps that order, so a caller can read args[0]
                            // to args[2] the same way for all of them.
                            callback.onResult(1, items, count, totalPage, nowPage);
                        } else {
                            callback.onResult(0, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取首页的搜索推荐
     *
     * @param callback 网络请求回调接口
     */
    public void getSearchRecommend(final RequestCallback callback) {
        L.d(TAG, "Get index info...");
        // Fetches hot-search data through NetService.getSearchHot. The area list and the label
        // list in the reply are both optional, and together they fill one SearchRecommend object.
        NetService.getSearchHot(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject responseJSONObject = response.getJSONObject(DATA);

                            SearchRecommend recommend = new SearchRecommend();

                            // When area is missing, setCityInfos is never called, so the
                            // SearchRecommend keeps whatever its class gives by default for that
                            // list. An empty area array instead sets an empty list. The label
                            // block below behaves the same way.
                            if (responseJSONObject.has("area")) {
                                JSONArray citys = responseJSONObject.getJSONArray("area");
                                ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();
                                for (int i = 0; i < citys.length(); i++) {
                                    JSONObject city = citys.getJSONObject(i);

                                    CityInfo info = new CityInfo();

                                    // Only area_id and title are read for a recommended city, and
                                    // both are optional, so a CityInfo may carry just an id or
                                    // just a name.
                                    if (city.has("area_id")) {
                                        info.setId(city.getString("area_id"));
                                    }
                                    if (city.has("title")) {
                                        info.setName(city.getString("title"));
                                    }

                                    cityInfos.add(info);
                                }

                                recommend.setCityInfos(cityInfos);
                            }

                            if (responseJSONObject.has("label")) {
                                JSONArray labels = responseJSONObject.getJSONArray("label");
                                ArrayList<SearchRecommendLabel> recommendLabels =
                                        new ArrayList<SearchRecommendLabel>();
                                for (int i = 0; i < labels.length(); i++) {
                                    JSONObject label = labels.getJSONObject(i);

                                    SearchRecommendLabel info = new SearchRecommendLabel();

                                    if (label.has("label_id")) {
                                        info.setLabelId(label.getString("label_id"));
                                    }

                                    if (label.has("title")) {
                                        info.setTitle(label.getString("title"));
                                    }

                                    if (label.has("pic")) {
                                        info.setPic(label.getString("pic"));
                                    }

                                    // Here type is read as a String with getString, whereas the
                                    // banner and index parsers read their type with getInt. A
                                    // label's type therefore never causes a parse failure.
                                    if (label.has("type")) {
                                        info.setType(label.getString("type"));
                                    }

                                    recommendLabels.add(info);
                                }

                                recommend.setLabels(recommendLabels);
                            }
                            callback.onResult(1, recommend);
                        } else {
                            callback.onResult(0, null);
                        }
                    } catch (Exception e) {
                        // Any parse exception is reported as code 0 with no stack trace, the same
                        // code as a reply without data, so the two cases look the same to the
                        // callback.
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();
                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取搜索结果
     *
     * @param keyWord  关键词
     * @param callback 网络请求回调接口
     */
    public void getSearchResult(String keyWord, final RequestCallback callback) {
        // Flattens three groups of search hits into one list in a fixed order: cities, then scenic
        // regions, then scenic spots. Each group is led by a header row, so the sections stay in
        // one ordered list.
        NetService.getSearchInfo(mContext, keyWord, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            ArrayList<SearchResult> list =
                                    new ArrayList<SearchResult>();
                            JSONObject searchResult = response.getJSONObject(DATA);
                            // A missing group key skips both its header and its entries. The
                            // groups are independent, so results may contain any subset of the
                            // three sections.
                            if (searchResult.has("area")) {
                                JSONArray searchCitys = searchResult.getJSONArray("area");
                                // The header, with type -1 and a localized title from resources,
                                // is added only for a non-empty group. Example: area with two
                                // cities and an empty scenic_region gives header, city, city, and
                                // nothing for regions.
                                if (searchCitys.length() != 0) {
                                    SearchResult result = new SearchResult();
                                    result.setType(-1);
                                    result.setTitle(
                                            mContext.getString(R.string.search_result_city));
                                    list.add(result);
                                }
                                for (int i = 0; i < searchCitys.length(); i++) {
                                    JSONObject city = searchCitys.getJSONObject(i);
                                    SearchResult result = new SearchResult();
                                    if (city.has("area_id")) {
                                        result.setId(city.getString("area_id"));
                                    }
                                    if (city.has("title")) {
                                        result.setTitle(city.getString("title"));
                                    }
                                    // Entries carry a fixed type per group (2 for cities, 3 for
                                    // regions, 4 for spots), while headers use -1. Each row keeps
                                    // only an id and a title, both optional.
                                    result.setType(2);
                                    list.add(result);
                                }
                            }
                            if (searchResult.has("scenic_region")) {
                                JSONArray searchRegions =
                                        searchResult.getJSONArray("scenic_region");
                                if (searchRegions.length() != 0) {
                                    SearchResult result = new SearchResult();
                                    result.setType(-1);
                                    result.setTitle(
                                            mContext.getString(R.string.search_result_scenic));
                                    list.add(result);
                                }
                                for (int i = 0; i < searchRegions.length(); i++) {
                                    JSONObject region = searchRegions.getJSONObject(i);
                                    SearchResult result = new SearchResult();
                                    // Regions supply the same two fields through rid and
                                    // scenic_region_name, so the mapping to SearchResult differs
                                    // per group.
                                    if (region.has("rid")) {
                                        result.setId(region.getString("rid"));
                                    }
                                    if (region.has("scenic_region_name")) {
                                        result.setTitle(region.getString("scenic_region_name"));
                                    }
                                    result.setType(3);
                                    list.add(result);
                                }
                            }
                            if (searchResult.has("scenic_spot")) {
                                JSONArray searchSpots = searchResult.getJSONArray("scenic_spot");
                                if (searchSpots.length() != 0) {
                                    SearchResult result = new SearchResult();
                                    result.setType(-1);
                                    result.setTitle(mContext.getString(R.string.search_result_spot));
                                    list.add(result);
                                }
                                for (int i = 0; i < searchSpots.length(); i++) {
                                    JSONObject spot = searchSpots.getJSONObject(i);
                                    SearchResult result = new SearchResult();
                                    // Spots supply them through scenic_spot_id and
                                    // scenic_spot_name.
                                    if (spot.has("scenic_spot_id")) {
                                        result.setId(spot.getString("scenic_spot_id"));
                                    }
                                    if (spot.has("scenic_spot_name")) {
                                        result.setTitle(spot.getString("scenic_spot_name"));
                                    }
                                    result.setType(4);
                                    list.add(result);
                                }
                            }

                            // When data exists but all three groups are missing or empty, the list
                            // is empty and is still reported with code 1.
                            callback.onResult(1, list);
                        } else {
                            callback.onResult(0, null);
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取城市列表
     *
     * @param callback 网络请求回调接口
     */
    public void getCityList(final RequestCallback callback) {
        // Builds the full city index. The reply's data object maps a capital letter to an array of
        // cities, and the result is one flat ArrayList of CityInfo grouped by that letter.
        NetService.getCityList(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                // Only these 26 keys are looked up, so any group the server keys differently, such
                // as "#" or a lowercase letter, is never read.
                final String[] letter = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                                         "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
                                         "Y", "Z"};
                ArrayList<CityInfo> list = new ArrayList<CityInfo>();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject cityList = response.getJSONObject(DATA);

                            // Looping over the fixed letter array rather than data's own keys
                            // makes the output run A to Z whatever order the server sends the
                            // groups in. Missing letters are simply skipped.
                            for (int i = 0; i < letter.length; i++) {
                                if (cityList.has(letter[i])) {
                                    JSONArray citys = cityList.getJSONArray(letter[i]);
                                    for (int c = 0; c < citys.length(); c++) {
                                        JSONObject city = citys.getJSONObject(c);

                                        CityInfo info = new CityInfo();
                                        // Both title and area_id are mandatory for each city; one
                                        // missing key aborts the whole list with code 0.
                                        info.setName(city.getString("title"));
                                        info.setId(city.getString("area_id"));
                                        // eName receives the group letter, so every city from key
                                        // "B" gets eName "B". Elsewhere in this class eName holds
                                        // pinyin or the ename field instead.
                                        info.seteName(letter[i]);
                                        list.add(info);
                                    }
                                }
                            }
                            callback.onResult(1, list);
                        } else {
                            callback.onResult(0, null);
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取分享信息
     *
     * @param callback 网络请求回调接口
     */
    public void getShareInfo(final RequestCallback callback) {
        // Reads sharing content from data.share without needing credentials.
        NetService.getShareInfo(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);

                            if (data.has("share")) {
                                JSONObject share = data.getJSONObject("share");
                                Share myShare = new Share();
                                // img maps to imgUrl, text to shareContent and url to targetUrl;
                                // all four keys are required once share exists.
                                myShare.setTitle(share.getString("title"));
                                myShare.setImgUrl(share.getString("img"));
                                myShare.setShareContent(share.getString("text"));
                                myShare.setTargetUrl(share.getString("url"));

                                callback.onResult(1, myShare);
                            }
                        } else {
                            // Without data, the server's msg becomes the result with code 0. If
                            // msg is missing too, getString throws and the catch turns that into
                            // code 2.
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The failure path shows the net_error Toast and reports code 0 with null. The
                // caller can tell this from a server refusal only by the null result, since a
                // refusal carries the msg text.
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取首页广告
     *
     * @param callback 网络请求回调接口
     */
    public void getBannerIndex(final RequestCallback callback) {
        // Unlike getMainBanners, this endpoint's data is one banner object rather than an array,
        // and the result is a single BannerInfo.
        NetService.getBannerIndex(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);

                            BannerInfo info = new BannerInfo();

                            // Every field from id to location is read with getString and is
                            // therefore required; one missing key sends the whole reply to the
                            // catch as code 2.
                            info.setId(data.getString("id"));
                            info.setObject_id(data.getString("object_id"));
                            info.setIndex_id(data.getString("index_id"));
                            info.setTitle(data.getString("title"));

                            String type = data.getString("type");
                            // type arrives as text and is parsed separately, so bad input degrades
                            // to 0 instead of failing the banner. "3" gives 3, while "" or "x"
                            // leaves t at 0 because the NumberFormatException is swallowed.
                            int t = 0;
                            try {
                                t = Integer.parseInt(type);
                            } catch (Exception e) {
                            }

                            info.setType(t);
                            info.setPic(data.getString("pic"));
                            info.setUrl(data.getString("url"));
                            info.setNeed_login(data.getString("need_login"));
                            info.setStatus(data.getString("status"));
                            info.setSort(data.getString("sort"));
                            info.setLocation(data.getString("location"));

                            callback.onResult(1, info);
                        } else {
                            // For a reply without data, the msg text comes back with code 0.
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取景区详细信息
     *
     * @param scenic_spot_id 区域id
     * @param callback       网络请求回调接口
     */
    public void getScenicInfo(String scenic_spot_id, final RequestCallback callback) {
        // Detail for a scenic region, sent with whatever credentials are stored.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        // Null credentials become empty strings rather than stopping the call, so the request goes
        // out for signed-in and signed-out users alike and NetService never sees null.
        if (oauth_token == null) {
            oauth_token = "";
        }

        if (oauth_token_secret == null) {
            oauth_token_secret = "";
        }

        NetService.getScenicInfo(mContext, oauth_token, oauth_token_secret, scenic_spot_id,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            // The SpotInfo is created before the try but handed on only after
                            // every mandatory field has parsed. On any exception it is dropped and
                            // code 2 goes out.
                            SpotInfo info = new SpotInfo();

                            try {
                                // There is no has(DATA) test here: a reply without data throws at
                                // this call and ends in the catch as code 2, whereas most methods
                                // report code 0 for that case.
                                JSONObject data = response.getJSONObject(DATA);

                                // The region's rid fills SpotInfo's id and scenic_region_name
                                // fills its name, so regions reuse the spot entity. getSpotInfo
                                // fills the same fields from scenic_spot_id and scenic_spot_name.
                                info.setId(data.getString("rid"));
                                info.setName(data.getString("scenic_region_name"));
                                info.setPhoto(data.getString("photo"));
                                info.setGpsPic(data.getString("gps_pic"));
                                info.setDesc(data.getString("desc"));
                                info.setBrief(data.getString("brief"));
                                info.setMapVersion(data.getString("map_version"));
                                info.setMapUrl(data.getString("map_data"));
                                // is_collect is read with getInt, so it must be a number or
                                // numeric text; every field down to score is mandatory.
                                info.setIsCollect(data.getInt("is_collect"));
                                info.setScore(data.getString("score"));

                                // order_url is optional and is stored in the ticket field when
                                // present.
                                if (data.has("order_url")) {
                                    info.setTicket(data.getString("order_url"));
                                }

                                // city is optional; when present, both title and pinyin are
                                // required, and the pinyin ends up in cityEName.
                                if (data.has("city")) {
                                    JSONObject obj = data.getJSONObject("city");
                                    info.setCityName(obj.getString("title"));
                                    info.setCityEName(obj.getString("pinyin"));
                                }

                                // Album entries map id, title and cover, with the cover becoming
                                // the AlbumInfo url; all three keys are required per entry.
                                if (data.has("album")) {
                                    JSONArray albumJson = data.getJSONArray("album");
                                    ArrayList<AlbumInfo> list = new ArrayList<AlbumInfo>();
                                    for (int i = 0; i < albumJson.length(); i++) {
                                        JSONObject albumObj = albumJson.getJSONObject(i);
                                        AlbumInfo albumInfo = new AlbumInfo();
                                        albumInfo.setId(albumObj.getString("id"));
                                        albumInfo.setTitle(albumObj.getString("title"));
                                        albumInfo.setUrl(albumObj.getString("cover"));
                                        list.add(albumInfo);
                                    }

                                    info.setAlbum(list);
                                }

                                if (data.has("audio")) {
                                    JSONArray audioJson = data.getJSONArray("audio");
                                    ArrayList<AudioInfo> list = new ArrayList<AudioInfo>();
                                    for (int i = 0; i < audioJson.length(); i++) {
                                        JSONObject albumObj = audioJson.getJSONObject(i);
                                        AudioInfo audioInfo = new AudioInfo();
                                        audioInfo.setId(albumObj.getString("id"));
                                        audioInfo.setTitle(albumObj.getString("title"));
                                        audioInfo.setUrl(albumObj.getString("url"));
                                        list.add(audioInfo);
                                    }

                                    info.setAudio(list);
                                }

                                // Each tip needs every key read below. collect_count and
                                // digg_count are parsed leniently like the banner type, so "12"
                                // gives 12 and "" gives 0. is_collect and is_digg use getInt, and
                                // a non-numeric value there aborts the whole region.
                                if (data.has("tips")) {
                                    JSONArray tipsJsonArray = data.getJSONArray("tips");
                                    ArrayList<Tips> list = new ArrayList<Tips>();

                                    for (int i = 0; i < tipsJsonArray.length(); i++) {
                                        JSONObject tipsObj = tipsJsonArray.getJSONObject(i);

                                        Tips tips = new Tips();
                                        tips.setId(tipsObj.getString("feed_id"));
                                        tips.setDesc(tipsObj.getString("feed_content"));
                                        tips.setName(tipsObj.getString("uname"));
                                        tips.setUid(tipsObj.getString("uid"));
                                        tips.setPhoto(tipsObj.getString("photo"));
                                        tips.setLocation(tipsObj.getString("location"));
                                        tips.setArea(tipsObj.getString("area"));
                                        tips.setIsCollect(tipsObj.getInt("is_collect"));
                                        tips.setIsDigg(tipsObj.getInt("is_digg"));
                                        tips.setTipsPic(tipsObj.getString("scenic_pic"));

                                        String collectCount = tipsObj.getString("collect_count");
                                        int c = 0;

                                        try {
                                            c = Integer.parseInt(collectCount);
                                        } catch (Exception e) {
                                        }
                                        tips.setCollectCount(c);

                                        String diggCount = tipsObj.getString("digg_count");
                                        int d = 0;
                                        try {
                                            d = Integer.parseInt(diggCount);
                                        } catch (Exception e) {
                                        }
                                        tips.setDiggCount(d);

                                        // The single pic string is wrapped in a one-element list
                                        // because Tips keeps pictures as a list; getTravelDetail
                                        // fills the same list from an array of pic objects.
                                        ArrayList<String> pics = new ArrayList<String>();
                                        pics.add(tipsObj.getString("pic"));
                                        tips.setPic(pics);

                                        tips.setSpotId(tipsObj.getString("scenic_spot_id"));
                                        tips.setRid(tipsObj.getString("scenic_region_id"));

                                        list.add(tips);
                                    }

                                    info.setTips(list);
                                }

                                if (data.has("categories")) {
                                    // The variable names carry over from the audio block, but here
                                    // they hold download categories. Their id comes from
                                    // audio_category_id, and unlike getSpotInfo's parser this one
                                    // does not read pid.
                                    JSONArray audioJson = data.getJSONArray("categories");
                                    ArrayList<DownloadCategories> list =
                                            new ArrayList<DownloadCategories>();
                                    for (int i = 0; i < audioJson.length(); i++) {
                                        JSONObject albumObj = audioJson.getJSONObject(i);
                                        DownloadCategories audioInfo = new DownloadCategories();
                                        audioInfo.setId(albumObj.getString("audio_category_id"));
                                        audioInfo.setTitle(albumObj.getString("title"));
                                        audioInfo.setDesc(albumObj.getString("desc"));
                                        audioInfo.setLogo(albumObj.getString("logo"));
                                        audioInfo.setcTime(albumObj.getString("cTime"));
                                        audioInfo.setuTime(albumObj.getString("uTime"));
                                        audioInfo.setUsedCount(albumObj.getString("usedCount"));
                                        audioInfo.setSort(albumObj.getString("sort"));
                                        list.add(audioInfo);
                                    }

                                    info.setCategories(list);
                                }

                                // share is optional; when present, all four of title, text, url
                                // and img are required.
                                if (data.has("share")) {
                                    Share share = new Share();
                                    JSONObject shareObj = data.getJSONObject("share");
                                    share.setTitle(shareObj.getString("title"));
                                    share.setShareContent(shareObj.getString("text"));
                                    share.setTargetUrl(shareObj.getString("url"));
                                    share.setImgUrl(shareObj.getString("img"));
                                    info.setShare(share);
                                }

                                // lines is an object whose optional result array holds route
                                // entries, parsed with the same five keys that getPlayList reads
                                // for each PlayInfo.
                                if (data.has("lines")) {
                                    JSONObject lineObj = data.getJSONObject("lines");
                                    if (lineObj.has("result")) {
                                        JSONArray array = lineObj.getJSONArray("result");
                                        ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            PlayInfo playInfo = new PlayInfo();
                                            playInfo.setId(obj.getString("id"));
                                            playInfo.setTitle(obj.getString("title"));
                                            playInfo.setUsed_count(obj.getString("used_count"));
                                            playInfo.setRecommend_time(
                                                    obj.getString("recommend_time"));
                                            playInfo.setPic(obj.getString("pic"));

                                            list.add(playInfo);
                                        }

                                        info.setPlayInfo(list);
                                    }
                                }

                                callback.onResult(1, info);
                            } catch (Exception e) {
                                // The exception text and trace are both output before code 2 is
                                // reported, and nothing partially parsed reaches the caller.
                                L.e(TAG, e.toString());
                                e.printStackTrace();
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // On transport failure the Toast comes first, then code 0 with null.
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * 获取区域详情
     *
     * @param scenic_spot_id 区域id
     * @param callback       网络请求回调接口
     */
    public void getSpotInfo(String scenic_spot_id, final RequestCallback callback) {
        // Detail for a single scenic spot; credentials are loaded and null-substituted exactly as
        // in getScenicInfo.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        if (oauth_token == null) {
            oauth_token = "";
        }

        if (oauth_token_secret == null) {
            oauth_token_secret = "";
        }

        NetService.getSpotInfo(mContext, oauth_token, oauth_token_secret, scenic_spot_id,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                // Here a missing data member is checked and reported as code 0,
                                // unlike getScenicInfo.
                                if (response.has(DATA)) {
                                    SpotInfo info = new SpotInfo();

                                    JSONObject spotInfo = response.getJSONObject(DATA);

                                    // album is parsed before the mandatory fields below, so an
                                    // album error and a missing scenic_spot_id both land in the
                                    // same catch with code 0. The optional sections never rescue a
                                    // reply whose core fields fail.
                                    if (spotInfo.has("album")) {
                                        JSONArray albums = spotInfo.getJSONArray("album");
                                        ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
                                        for (int i = 0; i < albums.length(); i++) {
                                            AlbumInfo album = new AlbumInfo();
                                            album.setId(albums.getJSONObject(i).getString("id"));
                                            album.setTitle(
                                                    albums.getJSONObject(i).getString("title"));
                                            album.setUrl(albums.getJSONObject(i).getString("cover"));
                                            albumList.add(album);
                                        }

                                        info.setAlbum(albumList);
                                    }

                                    // From here to min_lnglat every key is mandatory. The spot
                                    // keeps both its own id (scenic_spot_id) and its region id
                                    // (rid).
                                    info.setId(spotInfo.getString("scenic_spot_id"));
                                    info.setPhoto(spotInfo.getString("photo"));
                                    info.setLat(spotInfo.getString("lat"));
                                    info.setLng(spotInfo.getString("lng"));
                                    info.setRid(spotInfo.getString("rid"));
                                    info.setGpsPic(spotInfo.getString("gps_pic"));
                                    info.setDesc(spotInfo.getString("desc"));
                                    info.setBrief(spotInfo.getString("brief"));
                                    info.setName(spotInfo.getString("scenic_spot_name"));
                                    info.setMapVersion(spotInfo.getString("map_version"));
                                    info.setMapUrl(spotInfo.getString("map_data"));
                                    info.setIsCollect(spotInfo.getInt("is_collect"));
                                    info.setScore(spotInfo.getString("score"));
                                    // max_lnglat and min_lnglat are stored as raw strings, without
                                    // being split or converted to numbers.
                                    info.setMax_lnglat(spotInfo.getString("max_lnglat"));
                                    info.setMin_lnglat(spotInfo.getString("min_lnglat"));

                                    if (spotInfo.has("city")) {
                                        JSONObject obj = spotInfo.getJSONObject("city");
                                        info.setCityName(obj.getString("title"));
                                        info.setCityEName(obj.getString("pinyin"));
                                    }

                                    // Each audio entry needs id, title and url; the repeated
                                    // getJSONObject(i) calls return the same element each time.
                                    if (spotInfo.has("audio")) {
                                        JSONArray audios = spotInfo.getJSONArray("audio");
                                        ArrayList<AudioInfo> audioList = new ArrayList<AudioInfo>();
                                        for (int i = 0; i < audios.length(); i++) {
                                            AudioInfo autio = new AudioInfo();
                                            autio.setId(audios.getJSONObject(i).getString("id"));
                                            autio.setTitle(
                                                    audios.getJSONObject(i).getString("title"));
                                            autio.setUrl(audios.getJSONObject(i).getString("url"));
                                            audioList.add(autio);
                                        }
                                        info.setAudio(audioList);
                                    }

                                    // Tips are parsed with the same keys and lenient counters as
                                    // in getScenicInfo, only in a different field order.
                                    if (spotInfo.has("tips")) {
                                        JSONArray tipsJsonArray = spotInfo.getJSONArray("tips");
                                        ArrayList<Tips> list = new ArrayList<Tips>();

                                        for (int i = 0; i < tipsJsonArray.length(); i++) {
                                            JSONObject tipsObj = tipsJsonArray.getJSONObject(i);

                                            Tips tips = new Tips();
                                            tips.setId(tipsObj.getString("feed_id"));
                                            tips.setDesc(tipsObj.getString("feed_content"));
                                            tips.setSpotId(tipsObj.getString("scenic_spot_id"));
                                            tips.setRid(tipsObj.getString("scenic_region_id"));
                                            tips.setName(tipsObj.getString("uname"));
                                            tips.setUid(tipsObj.getString("uid"));
                                            tips.setPhoto(tipsObj.getString("photo"));
                                            tips.setLocation(tipsObj.getString("location"));
                                            tips.setArea(tipsObj.getString("area"));
                                            tips.setIsCollect(tipsObj.getInt("is_collect"));
                                            tips.setIsDigg(tipsObj.getInt("is_digg"));
                                            tips.setTipsPic(tipsObj.getString("scenic_pic"));

                                            String collectCount =
                                                    tipsObj.getString("collect_count");
                                            int c = 0;

                                            try {
                                                c = Integer.parseInt(collectCount);
                                            } catch (Exception e) {
                                            }
                                            tips.setCollectCount(c);

                                            String diggCount = tipsObj.getString("digg_count");
                                            int d = 0;
                                            try {
                                                d = Integer.parseInt(diggCount);
                                            } catch (Exception e) {
                                            }
                                            tips.setDiggCount(d);

                                            ArrayList<String> pics = new ArrayList<String>();
                                            pics.add(tipsObj.getString("pic"));
                                            tips.setPic(pics);

                                            list.add(tips);
                                        }

                                        info.setTips(list);
                                    }

                                    if (spotInfo.has("share")) {
                                        Share share = new Share();
                                        JSONObject shareObj = spotInfo.getJSONObject("share");
                                        share.setTitle(shareObj.getString("title"));
                                        share.setShareContent(shareObj.getString("text"));
                                        share.setTargetUrl(shareObj.getString("url"));
                                        share.setImgUrl(shareObj.getString("img"));
                                        info.setShare(share);
                                    }

                                    if (spotInfo.has("categories")) {
                                        JSONArray categories =
                                                spotInfo.getJSONArray("categories");
                                        ArrayList<DownloadCategories> downloadCategories =
                                                new ArrayList<DownloadCategories>();
                                        for (int i = 0; i < categories.length(); i++) {
                                            JSONObject categoriesObj =
                                                    categories.getJSONObject(i);
                                            DownloadCategories dc = new DownloadCategories();
                                            dc.setId(categoriesObj.getString(
                                                    "audio_category_id"));
                                            dc.setTitle(categoriesObj.getString("title"));
                                            dc.setDesc(categoriesObj.getString("desc"));
                                            // pid is required for each category here, although
                                            // getScenicInfo's category parser does not read it.
                                            dc.setPid(categoriesObj.getString("pid"));
                                            dc.setLogo(categoriesObj.getString("logo"));
                                            dc.setcTime(categoriesObj.getString("cTime"));
                                            dc.setuTime(categoriesObj.getString("uTime"));
                                            dc.setUsedCount(categoriesObj.getString("usedCount"));
                                            dc.setSort(categoriesObj.getString("sort"));

                                            downloadCategories.add(dc);
                                        }

                                        info.setCategories(downloadCategories);
                                    }

                                    callback.onResult(1, info);
                                } else {
                                    callback.onResult(0, null);
                                }
                            } catch (Exception e) {
                                // Any parse exception is reported as code 0, with nothing logged.
                                callback.onResult(0, null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // This failure handler shows no Toast and reports code 2, unlike the code
                        // 0 most failure handlers give; getSpotList behaves the same way.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(2, null);
                        }

                    }
                });
    }

    /**
     * 获取音频列表
     *
     * @param audio_category_id 音频标签id
     * @param rid               区域id
     * @param callback          网络请求回调接口
     */
    public void getAudioList(String audio_category_id, String rid,
                             final RequestCallback callback) {

        // Lists audio tracks for a category within a region. No credentials are sent, and both ids
        // go to NetService unchanged.
        NetService.getAudioList(mContext, audio_category_id, rid,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    // The two ids are read from inside the handler, which Java
                                    // permits because the parameters are never reassigned.
                                    L.d(TAG, audio_category_id + "         " + rid);
                                    JSONObject autioInfos = response.getJSONObject(DATA);
                                    // The paging fields are mandatory here, as in getIndex; a
                                    // missing one ends in code 0.
                                    String count = autioInfos.getString("count");
                                    String totalPage = autioInfos.getString("totalPage");
                                    String nowPage = autioInfos.getString("nowPage");

                                    // The track array sits one level deeper than in the other
                                    // lists: data.result is an object, and its audios member holds
                                    // the tracks.
                                    JSONArray autios = autioInfos.getJSONObject("result")
                                            .getJSONArray("audios");
                                    ArrayList<AudioInfo> list = new ArrayList<AudioInfo>();
                                    for (int i = 0; i < autios.length(); i++) {
                                        AudioInfo audio = new AudioInfo();
                                        JSONObject info = autios.getJSONObject(i);
                                        audio.setId(info.getString("id"));
                                        // src becomes the url, name the title and photo the logo;
                                        // all four keys are required per track.
                                        audio.setUrl(info.getString("src"));
                                        audio.setTitle(info.getString("name"));
                                        audio.setLogo(info.getString("photo"));
                                        list.add(audio);
                                    }
                                    callback.onResult(1, list, count, totalPage, nowPage);
                                } else {
                                    callback.onResult(0, null);
                                }
                            } catch (Exception e) {
                                callback.onResult(0, null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG)
                                .show();

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * 获取区域景点列表
     *
     * @param rid      区域id
     * @param callback 网络请求回调接口
     */
    public void getSpotList(String rid, final RequestCallback callback) {
        // Lists the spots of a region; null credentials become empty strings, so the call also
        // proceeds signed out.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        if (oauth_token == null) {
            oauth_token = "";
        }

        if (oauth_token_secret == null) {
            oauth_token_secret = "";
        }

        L.d(TAG, "get spot list :" + rid);
        NetService.getSpotList(mContext, oauth_token, oauth_token_secret, rid,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject spotList = response.getJSONObject(DATA);

                                    // Paging fields default to "" when absent, so the callback
                                    // always receives three non-null strings; getIndex instead
                                    // fails when they are missing.
                                    String count = "";
                                    if (spotList.has("count")) {
                                        count = spotList.getString("count");
                                    }

                                    String totalPage = "";
                                    if (spotList.has("totalPage")) {
                                        totalPage = spotList.getString("totalPage");
                                    }

                                    String nowPage = "";
                                    if (spotList.has("nowPage")) {
                                        nowPage = spotList.getString("nowPage");
                                    }

                                    // Without a result array the reply gives code 0, even though
                                    // data was present.
                                    if (spotList.has("result")) {
                                        JSONArray array = spotList.getJSONArray("result");
                                        ArrayList<SpotInfo> list = new ArrayList<SpotInfo>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);

                                            SpotInfo info = new SpotInfo();
                                            // Every field through brief is required, and
                                            // is_collect and is_tips_collect are read with getInt.
                                            info.setId(obj.getString("scenic_spot_id"));
                                            info.setName(obj.getString("scenic_spot_name"));
                                            info.setPhoto(obj.getString("photo"));
                                            info.setScore(obj.getString("score"));
                                            info.setIsCollect(obj.getInt("is_collect"));

                                            info.setIsTipsCollect(
                                                    obj.getInt("is_tips_collect"));
                                            info.setGpxId(obj.getString("gpx_id"));
                                            info.setLat(obj.getString("lat"));
                                            info.setLng(obj.getString("lng"));
                                            info.setBrief(obj.getString("brief"));

                                            // Here a spot's audio is a single object, not an
                                            // array. It is wrapped in a one-element list, and src
                                            // and m3u8_src are each optional, so an empty audio
                                            // object still yields one AudioInfo with no url.
                                            if (obj.has("audio")) {
                                                AudioInfo audioInfo = new AudioInfo();
                                                if (obj.getJSONObject("audio").has("src")) {
                                                    audioInfo.setUrl(obj.getJSONObject("audio")
                                                            .getString("src"));
                                                }
                                                if (obj.getJSONObject("audio").has("m3u8_src")) {
                                                    audioInfo.setM3u8(obj.getJSONObject("audio")
                                                            .getString("m3u8_src"));
                                                }
                                                ArrayList<AudioInfo> audioInfos =
                                                        new ArrayList<AudioInfo>();

                                                audioInfos.add(audioInfo);

                                                info.setAudio(audioInfos);
                                            }

                                            list.add(info);
                                        }
                                        callback.onResult(1, list, count, totalPage, nowPage);
                                    } else {
                                        callback.onResult(0, null);
                                    }
                                } else {
                                    callback.onResult(0, null);
                                }
                            } catch (Exception e) {
                                // The callback receives code 0 before the exception is printed.
                                callback.onResult(0, null);
                                L.d(TAG, e.toString());
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            // No Toast on failure; the callback gets code 2 with null.
                            callback.onResult(2, null);
                        }

                    }
                });
    }

    /**
     * 获取路线
     *
     * @param rid      区域id
     * @param callback 网络请求回调接口
     */
    public void getPlayList(String rid, final RequestCallback callback) {
        // Lists the routes of a region; no credentials are sent.
        NetService.getPlayList(mContext, rid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject playList = response.getJSONObject(DATA);
                            // Paging defaults of "" mirror getSpotList, so missing paging keys
                            // never fail the reply.
                            String count = "";
                            String totalPage = "";
                            String nowPage = "";
                            if (playList.has("count")) {
                                count = playList.getString("count");
                            }

                            if (playList.has("totalPage")) {
                                totalPage = playList.getString("totalPage");
                            }

                            if (playList.has("nowPage")) {
                                nowPage = playList.getString("nowPage");
                            }
                            if (playList.has("result")) {
                                JSONArray array = playList.getJSONArray("result");
                                ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    PlayInfo info = new PlayInfo();

                                    // id, title, used_count, recommend_time and pic are all
                                    // required strings per route.
                                    info.setId(obj.getString("id"));
                                    info.setTitle(obj.getString("title"));
                                    info.setUsed_count(obj.getString("used_count"));
                                    info.setRecommend_time(obj.getString("recommend_time"));
                                    info.setPic(obj.getString("pic"));

                                    list.add(info);
                                }

                                callback.onResult(1, list, count, totalPage, nowPage);
                            } else {
                                callback.onResult(0, null);
                            }
                        } else {
                            callback.onResult(0, null);
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * Loads the spots a route passes through. The parameter is forwarded unchanged to
     * NetService.getPlayInfo, and the result is an ordered list of SpotInfo with no paging args.
     */
    public void getPlayDetail(String rid, final RequestCallback callback) {
        NetService.getPlayInfo(mContext, rid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {

                    try {
                        // No has() checks here: a reply without data or without pass_spot throws
                        // at this line and reaches the catch as code 0.
                        JSONArray passSpots = response.getJSONObject(DATA).getJSONArray("pass_spot");
                        ArrayList<SpotInfo> list = new ArrayList<SpotInfo>();

                        for (int i = 0; i < passSpots.length(); i++) {
                            JSONObject obj = passSpots.getJSONObject(i);
                            SpotInfo info = new SpotInfo();
                            info.setId(obj.getString("scenic_spot_id"));
                            info.setName(obj.getString("scenic_spot_name"));
                            info.setPhoto(obj.getString("photo"));
                            info.setScore(obj.getString("score"));
                            // map_spot_id is stored as mapId and gpx_id as gpxId; all eight keys
                            // in this block are required.
                            info.setMapId(obj.getString("map_spot_id"));
                            info.setLat(obj.getString("lat"));
                            info.setLng(obj.getString("lng"));
                            info.setGpxId(obj.getString("gpx_id"));

                            // audio is optional, but unlike getSpotList it is an array here, and
                            // inside each entry src, m3u8_src and title are all required.
                            if (obj.has("audio")) {
                                JSONArray audios = obj.getJSONArray("audio");
                                ArrayList<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
                                for (int n = 0; n < audios.length(); n++) {
                                    JSONObject audioObj = audios.getJSONObject(n);
                                    AudioInfo audioInfo = new AudioInfo();
                                    audioInfo.setUrl(audioObj.getString("src"));
                                    audioInfo.setM3u8(audioObj.getString("m3u8_src"));
                                    audioInfo.setTitle(audioObj.getString("title"));
                                    audioInfos.add(audioInfo);
                                }
                                info.setAudio(audioInfos);
                            }

                            list.add(info);
                        }
                        callback.onResult(1, list);
                    } catch (Exception e) {
                        // Code 0 goes out before the exception text is recorded; no trace is
                        // printed.
                        callback.onResult(0, null);
                        L.e(TAG, e.toString());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取TIPS所在的区域id
     *
     * @param id       tipsid
     * @param callback 网络请求回调接口
     */
    public void getSpotByTips(String id, final RequestCallback callback) {
        // Sends the tip id to NetService.getSpotByTips; a transport failure shows the net_error
        // Toast and reports code 0.
        NetService.getSpotByTips(mContext, id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {

                    try {
                        response.getJSONObject(DATA);

                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 获取城市信息
     *
     * @param cityId   城市id
     * @param callback 网络请求回调接口
     */
    public void getCityInfo(String cityId, final RequestCallback callback) {
        // Credentials are read and passed straight to NetService, with no emptiness check or
        // substitution.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        NetService.getCityInfo(mContext, oauth_token, oauth_token_secret, cityId,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    // City fields come from data.area, while the city's scenic
                                    // regions sit in the sibling array data.scenic and sharing
                                    // data in data.share.
                                    JSONObject cityInfo = data.getJSONObject("area");
                                    CityInfo info = new CityInfo();
                                    info.setName(cityInfo.getString("title"));
                                    info.setId(cityInfo.getString("area_id"));
                                    info.setBrief(cityInfo.getString("brief"));
                                    info.setPic(cityInfo.getString("pic"));
                                    // prefix, pinyin (stored as eName), city_info (stored as desc)
                                    // and chat_id are mandatory, along with title, area_id, brief
                                    // and pic.
                                    info.setPrefix(cityInfo.getString("prefix"));
                                    info.seteName(cityInfo.getString("pinyin"));
                                    info.setDesc(cityInfo.getString("city_info"));
                                    info.setChatID(cityInfo.getString("chat_id"));

                                    // nearby is optional, and only its food entry is read, as a
                                    // string into near; other nearby keys are ignored.
                                    if (cityInfo.has("nearby")) {
                                        JSONObject near = cityInfo.getJSONObject("nearby");

                                        if (near.has("food")) {
                                            info.setNear(near.getString("food"));
                                        }
                                    }

                                    // recommend_user is optional, and each of its three fields is
                                    // optional too, so a partial user object still produces a
                                    // UserInfo.
                                    if (cityInfo.has("recommend_user")) {
                                        JSONObject userObj =
                                                cityInfo.getJSONObject("recommend_user");
                                        UserInfo userInfo = new UserInfo();

                                        if (userObj.has("uname")) {
                                            userInfo.setName(userObj.getString("uname"));
                                        }

                                        if (userObj.has("photo")) {
                                            userInfo.setPhoto(userObj.getString("photo"));
                                        }

                                        if (userObj.has("brief")) {
                                            userInfo.setBrief(userObj.getString("brief"));
                                        }

                                        info.setRecommend_user(userInfo);
                                    }

                                    // The list is created and set even when scenic is absent, so
                                    // the CityInfo always carries a list, empty in that case.
                                    ArrayList<SpotInfo> list = new ArrayList<SpotInfo>();
                                    if (data.has("scenic")) {
                                        JSONArray spots = data.getJSONArray("scenic");
                                        for (int i = 0; i < spots.length(); i++) {
                                            JSONObject obj = spots.getJSONObject(i);

                                            SpotInfo spotInfo = new SpotInfo();
                                            spotInfo.setId(obj.getString("rid"));
                                            spotInfo.setName(obj.getString("scenic_region_name"));
                                            spotInfo.setPhoto(obj.getString("photo"));
                                            spotInfo.setLat(obj.getString("lat"));
                                            spotInfo.setLng(obj.getString("lng"));
                                            spotInfo.setIsCollect(obj.getInt("is_collect"));
                                            spotInfo.setBrief(obj.getString("brief"));

                                            // Each region must carry an audio array; a region
                                            // without one aborts the whole city with code 0.
                                            JSONArray audios = obj.getJSONArray("audio");
                                            ArrayList<AudioInfo> audioInfos =
                                                    new ArrayList<AudioInfo>();
                                            for (int a = 0; a < audios.length(); a++) {
                                                JSONObject audio = audios.getJSONObject(a);
                                                AudioInfo audioInfo = new AudioInfo();
                                                audioInfo.setTitle(audio.getString("title"));
                                                audioInfo.setUrl(audio.getString("url"));
                                                audioInfo.setM3u8(audio.getString("url"));
                                                audioInfos.add(audioInfo);
                                            }
                                            spotInfo.setAudio(audioInfos);

                                            // has_map and has_tips are mandatory integers per
                                            // region.
                                            spotInfo.setHasMap(obj.getInt("has_map"));
                                            spotInfo.setHasTips(obj.getInt("has_tips"));

                                            list.add(spotInfo);
                                        }
                                    }
                                    info.setSpots(list);

                                    if (data.has("share")) {
                                        JSONObject obj = data.getJSONObject("share");

                                        Share share = new Share();

                                        share.setTitle(obj.getString("title"));
                                        share.setImgUrl(obj.getString("img"));
                                        share.setShareContent(obj.getString("text"));
                                        share.setTargetUrl(obj.getString("url"));

                                        info.setShare(share);
                                    }
                                    callback.onResult(1, info);
                                } else {
                                    callback.onResult(0, null);
                                }
                            } catch (Exception e) {
                                callback.onResult(0, null);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Loads a label's header fields and, when present, its list of scenic regions; no credentials
     * are sent.
     */
    public void getLabelInfo(String labelId, final RequestCallback callback) {
        NetService.getLabelInfo(mContext, labelId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);

                            LabelInfo label = new LabelInfo();

                            // id, title, brief, scope and pic are mandatory; a missing one gives
                            // code 2 through the catch.
                            label.setId(data.getString("id"));
                            label.setTitle(data.getString("title"));
                            label.setBrief(data.getString("brief"));
                            label.setScope(data.getString("scope"));
                            label.setPic(data.getString("pic"));

                            if (data.has("count")) {
                                data.getString("count");
                            }

                            if (data.has("totalPage")) {
                                data.getString("totalPage");
                            }

                            if (data.has("nowPage")) {
                                data.getString("nowPage");
                            }

                            ArrayList<SpotInfo> list = new ArrayList<SpotInfo>();

                            // Each region needs rid, scenic_region_name, photo, lat, lng, audio,
                            // has_map and has_tips, but not is_collect or brief as in getCityInfo.
                            if (data.has("scenic")) {
                                JSONArray spots = data.getJSONArray("scenic");
                                for (int i = 0; i < spots.length(); i++) {
                                    JSONObject obj = spots.getJSONObject(i);

                                    SpotInfo spotInfo = new SpotInfo();
                                    spotInfo.setId(obj.getString("rid"));
                                    spotInfo.setName(obj.getString("scenic_region_name"));
                                    spotInfo.setPhoto(obj.getString("photo"));
                                    spotInfo.setLat(obj.getString("lat"));
                                    spotInfo.setLng(obj.getString("lng"));

                                    JSONArray audios = obj.getJSONArray("audio");
                                    ArrayList<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
                                    for (int a = 0; a < audios.length(); a++) {
                                        JSONObject audio = audios.getJSONObject(a);
                                        AudioInfo audioInfo = new AudioInfo();
                                        audioInfo.setTitle(audio.getString("title"));
                                        // The key mapping differs from getCityInfo: mp3 becomes
                                        // the url, and url becomes the m3u8 address.
                                        audioInfo.setUrl(audio.getString("mp3"));
                                        audioInfo.setM3u8(audio.getString("url"));
                                        audioInfos.add(audioInfo);
                                    }
                                    spotInfo.setAudio(audioInfos);

                                    spotInfo.setHasMap(obj.getInt("has_map"));
                                    spotInfo.setHasTips(obj.getInt("has_tips"));

                                    list.add(spotInfo);
                                }
                                // setSpotInfos is called only when scenic exists, so the label's
                                // list stays unset otherwise; getCityInfo always sets one.
                                label.setSpotInfos(list);
                            }
                            callback.onResult(1, label);
                        } else {
                            // For a reply without data, the server msg comes back with code 0.
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * Lists the signed-in user's collected tips by calling NetService.getCollected with the fixed
     * value 4.
     */
    public void getCollectByTips(final RequestCallback callback) {
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        NetService.getCollected(mContext, oauth_token, oauth_token_secret,
                4, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    // Paging fields default to null here, not "", so callers may
                                    // receive null entries in args.
                                    String count = null;
                                    if (data.has("count")) {
                                        count = data.getString("count");
                                    }

                                    String totalPage = null;

                                    if (data.has("totalPage")) {
                                        totalPage = data.getString("totalPage");
                                    }

                                    String nowPage = null;
                                    if (data.has("nowPage")) {
                                        nowPage = data.getString("nowPage");
                                    }

                                    if (data.has("result")) {
                                        JSONArray result = data.getJSONArray("result");
                                        ArrayList<Tips> list = new ArrayList<Tips>();
                                        for (int i = 0; i < result.length(); i++) {
                                            Tips tips = new Tips();
                                            JSONObject tipsObj = result.getJSONObject(i);
                                            tips.setId(tipsObj.getString("feed_id"));
                                            tips.setDesc(tipsObj.getString("feed_content"));
                                            tips.setName(tipsObj.getString("uname"));

                                            // uid is the only optional tip field; every other key
                                            // is required.
                                            if (tipsObj.has("uid")) {
                                                tips.setUid(tipsObj.getString("uid"));
                                            }

                                            tips.setPhoto(tipsObj.getString("photo"));
                                            tips.setSpotId(tipsObj.getString("scenic_spot_id"));
                                            tips.setRid(tipsObj.getString("scenic_region_id"));

                                            ArrayList<String> pics = new ArrayList<String>();
                                            pics.add(tipsObj.getString("pic"));

                                            tips.setPic(pics);

                                            // The counters use getInt here, so non-numeric text
                                            // fails the whole page with code 2, whereas
                                            // getScenicInfo falls back to 0.
                                            tips.setIsCollect(tipsObj.getInt("is_collect"));
                                            tips.setTime(tipsObj.getString("ctime"));
                                            tips.setCollectCount(tipsObj.getInt("collect_count"));
                                            tips.setIsDigg(tipsObj.getInt("is_digg"));
                                            tips.setDiggCount(tipsObj.getInt("digg_count"));
                                            tips.setLocation(tipsObj.getString("location"));
                                            list.add(tips);
                                        }
                                        callback.onResult(1, list, count, totalPage, nowPage);
                                    } else {
                                        // If data has no result, the paging values are still
                                        // passed, together with the server msg, under code 0.
                                        callback.onResult(0, response.getString("msg"), count,
                                                totalPage,
                                                nowPage);
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parse errors are reported as code 2 after the exception text is
                                // recorded.
                                L.e(TAG, e.toString());
                                callback.onResult(2, null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }

                });
    }

    /**
     * Same parser as getCollectByTips, but the caller supplies the credentials and every query
     * value, all passed to NetService unchanged.
     */
    public void getTipsList(String oauth_token, String oauth_token_secret, String id, String page,
                            String type, String order, final RequestCallback callback) {
        NetService.getTipsList(mContext, oauth_token, oauth_token_secret, id, page, type, order,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    String count = null;
                                    if (data.has("count")) {
                                        count = data.getString("count");
                                    }

                                    String totalPage = null;

                                    if (data.has("totalPage")) {
                                        totalPage = data.getString("totalPage");
                                    }

                                    String nowPage = null;
                                    if (data.has("nowPage")) {
                                        nowPage = data.getString("nowPage");
                                    }

                                    // The null paging defaults and the field rules match
                                    // getCollectByTips, so a change to one parser usually belongs
                                    // in both.
                                    if (data.has("result")) {
                                        JSONArray result = data.getJSONArray("result");
                                        ArrayList<Tips> list = new ArrayList<Tips>();
                                        for (int i = 0; i < result.length(); i++) {
                                            Tips tips = new Tips();
                                            JSONObject tipsObj = result.getJSONObject(i);
                                            tips.setId(tipsObj.getString("feed_id"));
                                            tips.setDesc(tipsObj.getString("feed_content"));
                                            tips.setName(tipsObj.getString("uname"));

                                            if (tipsObj.has("uid")) {
                                                tips.setUid(tipsObj.getString("uid"));
                                            }

                                            tips.setPhoto(tipsObj.getString("photo"));
                                            tips.setSpotId(tipsObj.getString("scenic_spot_id"));
                                            tips.setRid(tipsObj.getString("scenic_region_id"));

                                            ArrayList<String> pics = new ArrayList<String>();
                                            pics.add(tipsObj.getString("pic"));

                                            tips.setPic(pics);

                                            tips.setIsCollect(tipsObj.getInt("is_collect"));
                                            tips.setTime(tipsObj.getString("ctime"));
                                            tips.setCollectCount(tipsObj.getInt("collect_count"));
                                            tips.setIsDigg(tipsObj.getInt("is_digg"));
                                            tips.setDiggCount(tipsObj.getInt("digg_count"));
                                            tips.setLocation(tipsObj.getString("location"));
                                            list.add(tips);
                                        }
                                        callback.onResult(1, list, count, totalPage, nowPage);
                                    } else {
                                        callback.onResult(0, response.getString("msg"), count,
                                                totalPage,
                                                nowPage);
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                L.e(TAG, e.toString());
                                callback.onResult(2, null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * The caller passes credentials, rid and type, and all four go to NetService.collect
     * unchanged.
     */
    public void collect(String oauth_token, String oauth_token_secret, String rid, String type,
                        final RequestCallback callback) {
        NetService.collect(mContext, oauth_token, oauth_token_secret, rid, type,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {

                            try {
                                if (response.has(DATA)) {
                                    // result is read as an int, and any non-zero value counts as
                                    // success and is returned. So 1 gives code 1 with Integer 1,
                                    // while 0 gives code 0 with the server msg.
                                    int result = response.getJSONObject(DATA).getInt("result");
                                    L.d("TAG", "result:" + result);
                                    if (result != 0) {
                                        callback.onResult(1, result);
                                    } else {
                                        callback.onResult(0, response.getString("msg"));
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parse failures, including a non-numeric result, give code 2.
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Same arguments and the same result handling as collect, sent to NetService.collectCancel.
     */
    public void collectCancel(String oauth_token, String oauth_token_secret, String rid,
                              String type, final RequestCallback callback) {
        NetService.collectCancel(mContext, oauth_token, oauth_token_secret, rid, type,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {

                            try {
                                if (response.has(DATA)) {
                                    int result = response.getJSONObject(DATA).getInt("result");
                                    L.d("TAG", "result:" + result);
                                    // As in collect, a non-zero result is success, and zero
                                    // returns the msg with code 0.
                                    if (result != 0) {
                                        callback.onResult(1, result);
                                    } else {
                                        callback.onResult(0, response.getString("msg"));
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Sends a latitude and a longitude, both as strings, to NetService.iSInScenic and reports the
     * matching region, if any.
     */
    public void isInScenic(String lat, String lng, final RequestCallback callback) {
        NetService.iSInScenic(mContext, lat, lng, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);
                            if (data.has("scenic_region_name")) {
                                String name = data.getString("scenic_region_name");
                                String rid = data.getString("rid");
                                // The result object is null; the region name and rid travel in
                                // args[0] and args[1], and rid is required once a name is present.
                                callback.onResult(1, null, name, rid);
                            }
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * Loads a page of travel posts filtered by any mix of page, since_id, region, spot, category,
     * area and topic.
     */
    public void getScenicTravel(String p, String since_id, String rid, String scenic_spot_id,
                                String category, String area_id, String topicId, final RequestCallback callback) {
        // Missing credentials become "", so the list also loads when signed out.
        String oauth_token = ConfigUtils.getUserToken(mContext);
        if (oauth_token == null) {
            oauth_token = "";
        }
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
        if (oauth_token_secret == null) {
            oauth_token_secret = "";
        }

        // p, since_id, rid, scenic_spot_id and category turn from null into ""; area_id and
        // topicId are passed as given.
        String s = p == null ? "" : p;
        String s1 = since_id == null ? "" : since_id;
        String s2 = rid == null ? "" : rid;
        String s3 = scenic_spot_id == null ? "" : scenic_spot_id;
        String s4 = category == null ? "" : category;
        NetService.getScenicTravel(mContext, oauth_token, oauth_token_secret, s, s1, s2, s3, s4,
                area_id, topicId,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    // Paging fields default to "". nowPage is read before
                                    // totalPage, but the callback still receives them in the order
                                    // count, totalPage, nowPage.
                                    String count = "";
                                    if (data.has("count")) {
                                        count = data.getString("count");
                                    }

                                    String nowPage = "";
                                    if (data.has("nowPage")) {
                                        nowPage = data.getString("nowPage");
                                    }

                                    String totalPage = "";
                                    if (data.has("totalPage")) {
                                        totalPage = data.getString("totalPage");
                                    }

                                    if (data.has("result")) {
                                        JSONArray result = data.getJSONArray("result");
                                        ArrayList<SpotComment> list =
                                                new ArrayList<SpotComment>();
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject comment = result.getJSONObject(i);
                                            SpotComment spotComment = new SpotComment();
                                            // Each post needs feed_id, ctime, comment_count,
                                            // feed_content, a user object and is_digg. is_digg
                                            // stays a String here, unlike Tips, which store it as
                                            // an int.
                                            spotComment.setId(comment.getString("feed_id"));
                                            spotComment.setTime(comment.getString("ctime"));
                                            spotComment.setComment_count(
                                                    comment.getString("comment_count"));
                                            spotComment.setFeed_content(
                                                    comment.getString("feed_content"));

                                            JSONObject user = comment.getJSONObject("user");

                                            UserInfo info = new UserInfo();

                                            // The post's author needs uid, uname, sex and photo;
                                            // any missing key discards the whole page.
                                            info.setUid(user.getString("uid"));
                                            info.setName(user.getString("uname"));
                                            info.setSex(user.getString("sex"));
                                            info.setPhoto(user.getString("photo"));

                                            spotComment.setUserInfo(info);

                                            spotComment.setIs_digg(comment.getString("is_digg"));

                                            if (comment.has("pic")) {
                                                JSONArray pic = comment.getJSONArray("pic");
                                                ArrayList<AlbumInfo> albumInfos =
                                                        new ArrayList<AlbumInfo>();
                                                for (int a = 0; a < pic.length(); a++) {
                                                    AlbumInfo albumInfo = new AlbumInfo();
                                                    JSONObject albumObj = pic.getJSONObject(a);
                                                    albumInfo.setUrl(albumObj.getString("url"));
                                                    // Width and height are set only when both w and h
                                                    // exist; with one of them missing, the AlbumInfo
                                                    // keeps just its url.
                                                    if (albumObj.has("w") && albumObj.has("h")) {
                                                        albumInfo.setWidth(albumObj.getInt("w"));
                                                        albumInfo.setHeight(albumObj.getInt("h"));
                                                    }
                                                    albumInfos.add(albumInfo);
                                                }
                                                spotComment.setAlbums(albumInfos);
                                            }

                                            if (comment.has("share")) {
                                                Share shareInfo = new Share();
                                                // share here also carries ico, which the other share
                                                // parsers in this class do not read.
                                                JSONObject shareObj = comment.getJSONObject("share");
                                                shareInfo.setTargetUrl(shareObj.getString("url"));
                                                shareInfo.setIco(shareObj.getString("ico"));
                                                shareInfo.setImgUrl(shareObj.getString("img"));
                                                shareInfo.setTitle(shareObj.getString("title"));
                                                shareInfo
                                                        .setShareContent(shareObj.getString("text"));
                                                spotComment.setShare(shareInfo);
                                            }
                                            list.add(spotComment);
                                        }
                                        callback.onResult(1, list, count, totalPage, nowPage);
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parse failures are reported as code 2 after the exception text
                                // is recorded.
                                L.e(TAG, e.toString());
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    public void addTravel(String feed, String attach, String id, String rid, String score,
                          String category, String topic_id, String location,
                          final RequestCallback callback) {

        String token = ConfigUtils.getUserToken(mContext);
        String token_secret = ConfigUtils.getUserTokenSecret(mContext);
        // Only null credentials stop the request with code 3; empty strings are sent as they are.
        if (token == null || token_secret == null) {
            callback.onResult(3, null);
            return;
        }

        // All eight content arguments are forwarded unchanged after the credentials.
        NetService.feedSend(mContext, token, token_secret, feed, attach, id, rid, score, category,
                topic_id,
                location, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    // The reply is condensed into a Tips holding the new post's id
                                    // and time, plus the author name and photo when data.user
                                    // exists.
                                    Tips tips = new Tips();
                                    tips.setId(data.getString("feed_id"));
                                    tips.setTime(data.getString("ctime"));
                                    if (data.has("user")) {
                                        JSONObject user = data.getJSONObject("user");
                                        tips.setName(user.getString("uname"));
                                        tips.setPhoto(user.getString("photo"));
                                    }

                                    tips.setIsCollect(data.getInt("is_digg"));
                                    callback.onResult(1, tips);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Loads one travel post; missing credentials become "", so signed-out users can still request
     * it.
     */
    public void getTravelDetail(String id, final RequestCallback callback) {
        String oauth_token = ConfigUtils.getUserToken(mContext);
        if (oauth_token == null) {
            oauth_token = "";
        }
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
        if (oauth_token_secret == null) {
            oauth_token_secret = "";
        }

        // travelDetail takes the post id before the credentials, unlike most NetService calls in
        // this class.
        NetService.travelDetail(mContext, id, oauth_token, oauth_token_secret,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    Tips tips = new Tips();
                                    tips.setId(data.getString("feed_id"));
                                    tips.setTime(data.getString("ctime"));
                                    // collect_count, digg_count, is_digg and is_collect are all
                                    // required integers, read with getInt.
                                    tips.setCollectCount(data.getInt("collect_count"));
                                    tips.setDiggCount(data.getInt("digg_count"));
                                    tips.setDesc(data.getString("feed_content"));

                                    tips.setIsDigg(data.getInt("is_digg"));

                                    // user is optional; when present, its four keys are required,
                                    // and the result is attached as a UserInfo.
                                    if (data.has("user")) {
                                        JSONObject userObj = data.getJSONObject("user");
                                        UserInfo user = new UserInfo();
                                        user.setUid(userObj.getString("uid"));
                                        user.setName(userObj.getString("uname"));
                                        user.setSex(userObj.getString("sex"));
                                        user.setPhoto(userObj.getString("photo"));
                                        tips.setUser(user);
                                    }

                                    tips.setIsCollect(data.getInt("is_collect"));

                                    // pic is an array of objects whose url fields are collected in
                                    // order: [{url:a},{url:b}] gives [a, b]. Without pic the Tips
                                    // has no picture list set.
                                    if (data.has("pic")) {
                                        JSONArray array = data.getJSONArray("pic");
                                        ArrayList<String> pics = new ArrayList<String>();
                                        for (int i = 0; i < array.length(); i++) {
                                            String url = array.getJSONObject(i).getString("url");
                                            pics.add(url);
                                        }
                                        tips.setPic(pics);
                                    }

                                    // share is optional; when present, all four of its keys are
                                    // required.
                                    if (data.has("share")) {
                                        JSONObject shareObj = data.getJSONObject("share");
                                        Share share = new Share();
                                        share.setTargetUrl(shareObj.getString("url"));
                                        share.setImgUrl(shareObj.getString("img"));
                                        share.setTitle(shareObj.getString("title"));
                                        share.setShareContent(shareObj.getString("text"));
                                        tips.setShare(share);
                                    }
                                    callback.onResult(1, tips);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    public void sendComment(String feed_id, String comment_data, final RequestCallback callback) {

        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        // Only null credentials stop the call with code 3; empty strings are sent on.
        if (oauth_token == null || oauth_token_secret == null) {
            callback.onResult(3, null);
            return;
        }

        // The two trailing empty strings fill NetService.commentSend parameters that this method
        // never sets.
        NetService.commentSend(mContext, oauth_token, oauth_token_secret, feed_id, comment_data, "",
                "", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    Comment info = new Comment();
                                    // comment_id, ctime and comment_data are required; the
                                    // optional user block fills a UserInfo with uid, uname, sex
                                    // and photo.
                                    info.setComment_id(data.getString("comment_id"));
                                    info.setCtime(data.getString("ctime"));
                                    info.setComment_data(data.getString("comment_data"));

                                    if (data.has("user")) {
                                        UserInfo user = new UserInfo();
                                        JSONObject userObj = data.getJSONObject("user");
                                        user.setUid(userObj.getString("uid"));
                                        user.setName(userObj.getString("uname"));
                                        user.setSex(userObj.getString("sex"));
                                        user.setPhoto(userObj.getString("photo"));
                                        info.setUser(user);
                                    }

                                    callback.onResult(1, info);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * 获取地图素材
     *
     * @param engine   地图类型
     * @param callback 网络请求回调接口
     */
    public void getMapRes(String engine, final RequestCallback callback) {
        // The first NetService argument is always the empty string; only engine varies between
        // calls.
        NetService.getMapRes(mContext, "", engine, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);
                            String packet_url = data.getString("packet_url");
                            String version = data.getString("version");
                            String theme_url = data.getString("theme_url");
                            // The result object is ""; the three required values go in args as
                            // packet_url, version and theme_url, in that order.
                            callback.onResult(1, "", packet_url, version, theme_url);
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    public void updateMapData(String rid, String engine, final RequestCallback callback) {
        // Lists map data items for a region and engine; no credentials are sent.
        NetService.updateMapData(mContext, rid, engine, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            // Here data must be a JSON array, not an object; getJSONArray throws
                            // otherwise, and the catch gives code 2. Each item needs id, name and
                            // type.
                            JSONArray data = response.getJSONArray(DATA);
                            ArrayList<MapData> datas = new ArrayList<MapData>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject info = data.getJSONObject(i);

                                MapData map = new MapData();
                                map.setId(info.getString("id"));
                                map.setName(info.getString("name"));
                                map.setType(info.getString("type"));
                                datas.add(map);
                            }
                            callback.onResult(1, datas);
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_LONG)
                        .show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * The caller supplies the credentials and the post id; NetService.travelDigg takes the
     * credentials before the id.
     */
    public void digg(String id, String oauth_token, String oauth_token_secret,
                     final RequestCallback callback) {
        NetService.travelDigg(mContext, oauth_token, oauth_token_secret, id,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response.getJSONObject(DATA);
                                    // result is compared as text, so the string "1" or the number
                                    // 1 (which getString renders as "1") counts as success. For
                                    // both outcomes the message comes from data.msg, not the
                                    // top-level msg.
                                    if (data.getString("result").equals("1")) {
                                        callback.onResult(1, data.getString("msg"));
                                    } else {
                                        callback.onResult(0, data.getString("msg"));
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    public void getTopics(String category, final RequestCallback callback) {
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        // Null credentials stop the call with code 3.
        if (oauth_token == null || oauth_token_secret == null) {
            callback.onResult(3, null);
            return;
        }

        NetService.getTopics(mContext, oauth_token, oauth_token_secret, category,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    // data.result must be an array; each topic needs topic_id,
                                    // title, desc, category_id, uid and cTime, the last with a
                                    // capital T.
                                    JSONArray array = response.getJSONObject(DATA)
                                            .getJSONArray("result");
                                    ArrayList<Topic> list = new ArrayList<Topic>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject topicObj = array.getJSONObject(i);
                                        Topic topic = new Topic();
                                        topic.setTopic_id(topicObj.getString("topic_id"));
                                        topic.setTitle(topicObj.getString("title"));
                                        topic.setDesc(topicObj.getString("desc"));
                                        topic.setCategory_id(topicObj.getString("category_id"));
                                        topic.setUid(topicObj.getString("uid"));
                                        topic.setcTime(topicObj.getString("cTime"));

                                        list.add(topic);
                                    }
                                    callback.onResult(1, list);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Deletes one of the user's posts by its feed id.
     */
    public void deleteTravel(String feed_id, final RequestCallback callback) {
        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        if (oauth_token == null || oauth_token_secret == null) {
            callback.onResult(3, null);
            return;
        }

        NetService.deleteMyTravle(mContext, oauth_token, oauth_token_secret, feed_id,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    // getBoolean accepts a JSON boolean or the text "true"/"false"
                                    // in any case; a number such as 1 throws and gives code 2. The
                                    // Boolean is returned with code 1 whatever its value.
                                    Boolean b = response.getJSONObject(DATA)
                                            .getBoolean("result");
                                    callback.onResult(1, b);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     *
     * @param callback 网络请求回调接口
     */
    public void getCreditHistory(final RequestCallback callback) {
        // Empty or null credentials return code 3 without a request.
        String token = ConfigUtils.getUserToken(mContext);
        String tokenSecret = ConfigUtils.getUserTokenSecret(mContext);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
            callback.onResult(3, null);
            return;
        }
        NetService.getCreditHistory(mContext, token, tokenSecret,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.e("tag", "获取积分历史成功：" + response.toString());
                        try {
                            // Success is judged by the top-level status rather than by data's
                            // presence. msg is read before status is tested, so a reply lacking
                            // msg fails even when status is 1.
                            int status = response.getInt("status");
                            String msg = response.getString("msg");
                            // Any status other than 1 passes msg with code 0.
                            if (status != 1) {
                                callback.onResult(0, msg);
                            } else {
                                JSONObject jsonData = response.getJSONObject("data");
                                JSONArray mArray = jsonData.getJSONArray("result");
                                List<MyIntegral> mList = new ArrayList<MyIntegral>();
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject json = mArray.getJSONObject(i);
                                    // Each entry needs mtime, uid, id, credit and info, all kept
                                    // as strings in a MyIntegral.
                                    String mtime = json.getString("mtime");
                                    String uid = json.getString("uid");
                                    String id = json.getString("id");
                                    String credit = json.getString("credit");
                                    String info = json.getString("info");

                                    MyIntegral integral = new MyIntegral();
                                    integral.setMtime(mtime);
                                    integral.setUid(uid);
                                    integral.setId(id);
                                    integral.setCredit(credit);
                                    integral.setInfo(info);

                                    mList.add(integral);
                                }
                                callback.onResult(1, mList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(0, e.toString());
                        }
                    }

                    // Two failure overloads are overridden: this one for an error body that is not
                    // JSON, and the next for a JSON object body. Both report code 0 with null and
                    // show no Toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        L.e("tag", "获取积分历史失败");
                        callback.onResult(0, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.e("tag", "获取积分历史失败");
                        callback.onResult(0, null);
                    }
                });
    }

    public void getUserInfo(String uid, final RequestCallback callback){
        String token = ConfigUtils.getUserToken(mContext);
        String tokenSecret = ConfigUtils.getUserTokenSecret(mContext);
        // Empty or null credentials give code 3 without a request.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
            callback.onResult(3, null);
            return;
        }

        // A null uid is sent as "".
        String s = TextUtils.isEmpty(uid) ? "" : uid;

        NetService.getUserInfo(mContext, token, tokenSecret, s, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);
                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);
                            UserInfo info = new UserInfo();
                            // Every field is optional and guarded by has(), so a sparse profile
                            // still yields a UserInfo with code 1.
                            if(data.has("uid")) {
                                info.setUid(data.getString("uid"));
                            }

                            if(data.has("uname")) {
                                info.setName(data.getString("uname"));
                            }


                            if(data.has("sex")) {
                                info.setSex(data.getString("sex"));
                            }


                            if(data.has("mobile")) {
                                info.setMobile(data.getString("mobile"));
                            }


                            if(data.has("email")) {
                                info.setEmail(data.getString("email"));
                            }


                            if(data.has("location")) {
                                info.setLocation(data.getString("location"));
                            }


                            if(data.has("photo")) {
                                info.setPhoto(data.getString("photo"));
                            }

                            if(data.has("credit")) {
                                info.setCredit(data.getString("credit"));
                            }

                            if(data.has("intro")) {
                                info.setIntro(data.getString("intro"));
                            }

                            if(data.has("is_followed")) {
                                // is_followed is stored as text through setIsFollow.
                                info.setIsFollow(data.getString("is_followed"));
                            }

                            if(data.has("follow_num")) {
                                // follow_num is the one integer field; non-numeric text throws,
                                // and the profile is lost with code 0.
                                info.setFollowNum(data.getInt("follow_num"));
                            }

                            callback.onResult(1, info);
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * Sends a new avatar URL for the signed-in user.
     */
    public void modifyHead(String url, final RequestCallback callback) {
        String token = ConfigUtils.getUserToken(mContext);
        String tokenSecret = ConfigUtils.getUserTokenSecret(mContext);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
            callback.onResult(3, null);
            return;
        }
        NetService.modifyHead(mContext, token, tokenSecret, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                // Success comes from the top-level status, not data. Status 1
                                // gives code 1 with null, any other status gives the msg with code
                                // 0, and a missing status gives code 2.
                                int status = response.getInt("status");
                                if (status == 1) {
                                    // 成功时返回空的数据
                                    callback.onResult(1, null);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Sends a new display name; the credential check and status handling match modifyHead.
     */
    public void modifyName(String name, final RequestCallback callback) {
        String token = ConfigUtils.getUserToken(mContext);
        String tokenSecret = ConfigUtils.getUserTokenSecret(mContext);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
            callback.onResult(3, null);
            return;
        }
        NetService.modifyName(mContext, token, tokenSecret, name,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                int status = response.getInt("status");
                                // status is read with getInt, so a "1" sent as text also counts as
                                // success.
                                if (status == 1) {
                                    // 成功时返回空的数据
                                    callback.onResult(1, null);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Sends a new profile introduction; the credential check and status handling match modifyHead.
     */
    public void modifyIntro(String detail, final RequestCallback callback) {
        String token = ConfigUtils.getUserToken(mContext);
        String tokenSecret = ConfigUtils.getUserTokenSecret(mContext);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
            callback.onResult(3, null);
            return;
        }
        NetService.modifyIntro(mContext, token, tokenSecret, detail,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    // 成功时返回空的数据
                                    callback.onResult(1, null);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                // A missing or non-numeric status lands here as code 2.
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * 反馈
     *
     * @param feed     反馈内容
     * @param callback 网络请求回调接口
     */
    public void feedBack(String feed, final RequestCallback callback) {

        String oauth_token = ConfigUtils.getUserToken(mContext);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);

        // Null credentials become "", so feedback can be sent while signed out.
        if (oauth_token == null) {
            oauth_token = "";
        }

        if (oauth_token_secret == null) {
            oauth_token_secret = "";
        }
        // NetService.feedBack takes the feedback text before the credentials.
        NetService.feedBack(mContext, feed, oauth_token, oauth_token_secret,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    // The data value is fetched only to check that it is an
                                    // object; anything else throws and gives code 2. On success,
                                    // code 1 carries null.
                                    response.getJSONObject(DATA);
                                    callback.onResult(1, null);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * 获取验证码
     *
     * @param phone    手机号
     * @param callback 网络请求回调接口
     */
    public void getSnsCode(String phone, final RequestCallback callback) {
        // Requests a verification code for the phone number; no credentials are involved.
        NetService.getSnsCode(mContext, phone, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        // No has(DATA) check: a missing data or result throws and gives code 0.
                        // The int under data.result is returned as an Integer with code 1.
                        int time = response.getJSONObject(DATA).getInt("result");
                        callback.onResult(1, time);
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    // Transport failure reports code 2 here, distinct from the code 0 used for a
                    // malformed reply.
                    callback.onResult(2, null);
                }
            }
        });
    }

    /**
     * 使用密码登陆
     *
     * @param phone    手机号
     * @param password 密码
     * @param callback 网络请求回调接口
     */
    public void loginWithPassword(String phone, String password, final RequestCallback callback) {
        // Signs in with phone and password and stores the returned credentials.
        NetService.loginWithPassword(mContext, phone, password, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        // status gates the reply first: anything but 1 returns msg with code 0,
                        // and the early return skips the token handling.
                        int status = response.getInt("status");
                        if (status != 1) {
                            callback.onResult(0, response.getString("msg"));
                            return;
                        }
                        if (response.has(DATA)) {
                            JSONObject token = response.getJSONObject(DATA);
                            // oauth_token, oauth_token_secret and uid are all required; getString
                            // throws on a missing key, and the catch reports that as code 0 with
                            // null.
                            String oauth_token = token.getString("oauth_token");
                            String oauth_token_secret = token.getString("oauth_token_secret");
                            String uid = token.getString("uid");
                            if (oauth_token == null || oauth_token_secret == null || uid == null) {
                                callback.onResult(0, response.getString("msg"));
                            } else {
                                // The three values are stored before the callback fires, so code
                                // reacting to code 1 can already read them through ConfigUtils.
                                // Every credential-gated method in this class then passes its
                                // check.
                                ConfigUtils.setUserToken(mContext, oauth_token);
                                ConfigUtils.setUserTokenSecret(mContext, oauth_token_secret);
                                ConfigUtils.setUserUid(mContext, uid);
                                // MobclickAgent.onProfileSignIn receives the uid here; bindMobile
                                // and authorizeThirdParty do not make this call.
                                MobclickAgent.onProfileSignIn(uid);
                                callback.onResult(1, null);
                            }
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    // Transport failure gives code 2, whereas a refused login gives code 0 with
                    // the server msg.
                    callback.onResult(2, null);
                }
            }
        });
    }

    public void bindMobile(String platform_id, String phone, String vrcode,
                           final RequestCallback callback) {
        // Sends a platform id, phone and verification code; on success, the returned credentials
        // are stored the same way loginWithPassword stores them.
        NetService.bindMobile(mContext, platform_id, phone, vrcode, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        int status = response.getInt("status");
                        if (status != 1) {
                            callback.onResult(0, response.getString("msg"));
                            return;
                        }
                        if (response.has(DATA)) {
                            JSONObject token = response.getJSONObject(DATA);
                            String oauth_token = token.getString("oauth_token");
                            String oauth_token_secret = token.getString("oauth_token_secret");
                            String uid = token.getString("uid");
                            if (oauth_token == null || oauth_token_secret == null || uid == null) {
                                callback.onResult(0, response.getString("msg"));
                            } else {
                                // The credentials are saved in the same order as in
                                // loginWithPassword, and code 1 carries null.
                                ConfigUtils.setUserToken(mContext, oauth_token);
                                ConfigUtils.setUserTokenSecret(mContext, oauth_token_secret);
                                ConfigUtils.setUserUid(mContext, uid);
                                callback.onResult(1, null);
                            }
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(2, null);
                }
            }
        });
    }

    /**
     * 第三方登陆之前的授权
     *
     * @param callback 网络请求回调接口
     */
    public void authorizeThirdParty(String unionid, String type, String openid, String headurl,
                                    String name, String nick, int sex, final RequestCallback callback) {

        // headurl, name and nick become "" when null; unionid, type, openid and sex are passed as
        // given.
        String s = headurl == null ? "" : headurl;
        String s1 = name == null ? "" : name;
        String s2 = nick == null ? "" : nick;
        NetService.authorizeThirdParty(mContext, unionid, type, openid, s, s1, s2, sex,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                int status = response.getInt("status");
                                if (status != 1) {
                                    callback.onResult(0, response.getString("msg"));
                                    return;
                                }
                                if (response.has(DATA)) {
                                    JSONObject token = response.getJSONObject(DATA);
                                    String oauth_token = token.getString("oauth_token");
                                    String oauth_token_secret =
                                            token.getString("oauth_token_secret");
                                    String uid = token.getString("uid");
                                    // platform_id is required alongside the credentials and
                                    // becomes the code 1 result; bindMobile takes a value of that
                                    // name as its first argument.
                                    String platform_id = token.getString("platform_id");
                                    if (oauth_token == null
                                            || oauth_token_secret == null || uid == null) {
                                        callback.onResult(0, response.getString("msg"));
                                    } else {
                                        // The credentials are stored before the callback, so the
                                        // user counts as signed in by the time code 1 arrives.
                                        ConfigUtils.setUserToken(mContext, oauth_token);
                                        ConfigUtils.setUserTokenSecret(mContext,
                                                oauth_token_secret);
                                        ConfigUtils
                                                .setUserUid(mContext, uid);
                                        callback.onResult(1, platform_id);
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }
                            } catch (Exception e) {
                                callback.onResult(0, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(2, null);
                        }
                    }
                });
    }

    public void loginWithVrcode(String phone, String vrcode, final RequestCallback callback) {
        // Signs in with phone and verification code; status gating and credential storage follow
        // loginWithPassword.
        NetService.loginWithVrcode(mContext, phone, vrcode, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        int status = response.getInt("status");
                        if (status != 1) {
                            callback.onResult(0, response.getString("msg"));
                            return;
                        }
                        if (response.has(DATA)) {
                            JSONObject token = response.getJSONObject(DATA);
                            String oauth_token = token.getString("oauth_token");
                            String oauth_token_secret = token.getString("oauth_token_secret");
                            String uid = token.getString("uid");
                            if (oauth_token == null || oauth_token_secret == null || uid == null) {
                                callback.onResult(0, response.getString("msg"));
                            } else {
                                ConfigUtils.setUserToken(mContext, oauth_token);
                                ConfigUtils.setUserTokenSecret(mContext, oauth_token_secret);
                                ConfigUtils.setUserUid(mContext, uid);
                                MobclickAgent.onProfileSignIn(uid);
                                // Unlike loginWithPassword, code 1 carries the server msg instead
                                // of null. If msg is absent, getString throws after the
                                // credentials are already saved, and the catch reports code 0.
                                callback.onResult(1, response.getString("msg"));
                            }
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, mContext.getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                L.netE(TAG, statusCode, headers, throwable, errorResponse);

                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    callback.onResult(2, null);
                }
            }
        });
    }

    /**
     * Registers a phone account; this method stores no credentials.
     */
    public void regWithMobile(String phone, String vrcode, String password,
                              final RequestCallback callback) {
        NetService.regWithMobile(mContext, phone, vrcode, password,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    // Only a result of 1 counts as success and is returned as
                                    // Integer 1; any other value returns msg with code 0.
                                    int result = response.getJSONObject(DATA).getInt("result");
                                    if (result == 1) {
                                        callback.onResult(1, result);
                                    } else {
                                        callback.onResult(0, response.getString("msg"));
                                    }
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }

                            } catch (Exception e) {
                                callback.onResult(0, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            // Transport failure gives code 2 after the Toast.
                            callback.onResult(2, null);
                        }
                    }
                });
    }

    /**
     * Sets a new password using phone and verification code; no stored credentials are read.
     */
    public void modifyPassWord(String phone, String vrcode, String password,
                               final RequestCallback callback) {
        NetService.modifyPassword(mContext, phone, vrcode, password,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);

                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    // Code 1 carries the raw data.result integer whatever its
                                    // value, including 0, so the caller decides from that number.
                                    // Only a missing data member yields code 0 with msg.
                                    int result = response.getJSONObject(DATA).getInt("result");
                                    callback.onResult(1, result);
                                } else {
                                    callback.onResult(0, response.getString("msg"));
                                }

                            } catch (Exception e) {
                                callback.onResult(0, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.netE(TAG, statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, mContext.getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            callback.onResult(2, null);
                        }
                    }
                });
    }
}
