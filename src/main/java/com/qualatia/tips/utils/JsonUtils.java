/*
 * Turns server JSON responses into app entities: journey lists, single journeys and comment lists.
 * Each list parser first passes the response through is_Status, which accepts only a status of 1,
 * then walks data.result and stamps every item with the page's totalPage and nowPage. Journey
 * items are built by getJourney, and comment items are built inline, with getUser filling in the
 * author. Parse failures are printed rather than thrown. Callers get null for a rejected response
 * and otherwise a list or entity holding whatever was read before the failure.
 */
package com.qualatia.tips.utils;

import android.text.TextUtils;

import com.qualatia.tips.entity.Comment;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.Share;
import com.qualatia.tips.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** 数据状态码 **/
    private static synchronized boolean is_Status(JSONObject json) {
        boolean flag = false;
        if (json == null) {
            L.d("数据为null");
        } else {
            try {
                // Both status and msg must be present: a response of {"status":1} with no msg
                // throws at the msg read and yields false, as does any status other than 1.
                int status = json.getInt("status");
                String msg = json.getString("msg");

                if (status == 1) {
                    flag = true;
                } else {
                    L.e("数据解析异常：" + msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 评论成功
     * 
     * @param json
     * @return
     */
    public boolean isCommentOnSuccess(JSONObject json) {

        return is_Status(json);
    }

    /**
     * 解析旅图内容
     * 
     * @param json
     * @return
     */
    public static List<Journey> getJourneyList(JSONObject json) {
        List<Journey> journeyList;
        // A null or rejected response gives null rather than an empty list, so callers must check
        // for null; an empty list means an accepted page with no results.
        if (!is_Status(json)) {
            journeyList = null;
        } else {
            journeyList = new ArrayList<Journey>();
            // If a JSONException hits mid-array, the journeys parsed so far stay in the list and
            // the rest are dropped; getJourney always returns an object, so the setters below need
            // no null check.
            try {
                JSONObject jsonData = json.getJSONObject("data");
                int totalPage = jsonData.getInt("totalPage");
                int nowPage = jsonData.getInt("nowPage");
                JSONArray jsonResult = jsonData.getJSONArray("result");
                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject jsonJourney = jsonResult.getJSONObject(i);
                    Journey journey = getJourney(jsonJourney);
                    // Page counts come from the envelope and are copied onto every journey, e.g.
                    // on page 2 of 5 each item gets totalPage 5 and nowPage 2.
                    journey.setTotalPage(totalPage);
                    journey.setNowPage(nowPage);
                    journeyList.add(journey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return journeyList;
    }

    /**
     * 景点的旅图列表
     * 
     * @param json
     * @return
     */
    public List<Journey> getJourneyOfScenicSpots(JSONObject json) {

        // Delegates unchanged to getJourneyList, so the same null and partial-list rules apply.
        return getJourneyList(json);
    }

    /**
     * 解析一个旅图实体
     * 
     * @param jsonJourney
     * @return
     */
    public static Journey getJourney(JSONObject jsonJourney) {
        // The Journey exists before any parsing, so a missing required key or wrong type stops
        // parsing at that point and returns the journey with only the earlier fields set.
        Journey journey = new Journey();
        try {
            JSONArray diggs = jsonJourney.getJSONArray("diggs");
            List<UserInfo> diggsList = new ArrayList<UserInfo>();
            for (int i = 0; i < diggs.length(); i++) {
                JSONObject json = diggs.getJSONObject(i);
                // Digg entries without a user object are skipped, so diggsList can be shorter than
                // the diggs array.
                if (json.has("user")) {
                    JSONObject diggUser = json.getJSONObject("user");
                    String uname = diggUser.getString("uname");
                    String uid = diggUser.getString("uid");
                    String photo = diggUser.getString("photo");
                    UserInfo user = new UserInfo();
                    user.setName(uname);
                    user.setUid(uid);
                    user.setPhoto(photo);
                    diggsList.add(user);
                }
            }
            journey.setDiggsList(diggsList);

            // location_type and location_id are optional; every other key read in this method is
            // required.
            if (jsonJourney.has("location_type")) {
                String location_type = jsonJourney.getString("location_type");
                journey.setLocation_type(location_type);
            }
            if (jsonJourney.has("location_id")) {
                String location_id = jsonJourney.getString("location_id");
                journey.setLocation_id(location_id);
            }

            String feed_id = jsonJourney.getString("feed_id");
            journey.setFeed_id(feed_id);
            String ctime = jsonJourney.getString("ctime");
            journey.setCtime(ctime);
            int digg_count = jsonJourney.getInt("digg_count");
            journey.setDigg_count(digg_count);
            int collect_count = jsonJourney.getInt("collect_count");
            journey.setCollect_count(collect_count);
            int comment_count = jsonJourney.getInt("comment_count");
            journey.setComment_count(comment_count);
            String feed_content = jsonJourney.getString("feed_content");
            journey.setFeed_content(feed_content);
            int is_digg = jsonJourney.getInt("is_digg");
            journey.setIs_digg(is_digg);
            int is_collect = jsonJourney.getInt("is_collect");
            journey.setIs_collect(is_collect);
            String location = jsonJourney.getString("location");
            journey.setLocation(location);
            // topic_id must be numeric: it is read as an int and stored as its decimal string,
            // e.g. 17 becomes "17".
            journey.setTopicId(jsonJourney.getInt("topic_id") + "");
            
            JSONObject jsonShare = jsonJourney.getJSONObject("share");
            Share share = new Share();
            share.setTargetUrl(jsonShare.getString("url"));
            share.setIco(jsonShare.getString("ico"));
            share.setImgUrl(jsonShare.getString("img"));
            share.setShareContent(jsonShare.getString("text"));
            share.setTitle(jsonShare.getString("title"));
            journey.setShare(share);
            

            // 用户信息
            JSONObject jsonUser = jsonJourney.getJSONObject("user");
            UserInfo user = new UserInfo();
            // This inner catch absorbs any failure in the user fields, keeping the fields set
            // before it, so a user with no sex key still lets the pictures be parsed; a missing
            // user object itself is read outside it and ends parsing.
            try {
                user.setUid(jsonUser.getString("uid"));
                user.setName(jsonUser.getString("uname"));
                user.setSex(jsonUser.getString("sex"));
                user.setPhoto(jsonUser.getString("photo"));
            } catch (Exception e) {}
            journey.setUser(user);

            // 图片信息
            JSONArray jsonPic = jsonJourney.getJSONArray("pic");
            List<Pic> picList = new ArrayList<Pic>();
            // Each picture needs url, w and h; one bad entry ends the loop, and then the picture
            // list is never attached to the journey.
            for (int k = 0; k < jsonPic.length(); k++) {
                JSONObject jsonObject = jsonPic.getJSONObject(k);
                Pic pic = new Pic();
                pic.setUrl(jsonObject.getString("url"));
                pic.setWidth(jsonObject.getInt("w"));
                pic.setHeight(jsonObject.getInt("h"));
                picList.add(pic);
            }
            journey.setPicList(picList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return journey;
    }

    /**
     * 解析评论
     * 
     * @param json
     * @return
     */
    public List<Comment> getCommentList(JSONObject json) {
        List<Comment> mList;
        if (!is_Status(json)) {
            mList = null;
        } else {
            mList = new ArrayList<Comment>();
            try {
                JSONObject jsonData = json.getJSONObject("data");
                int totalPage = jsonData.getInt("totalPage");// 总页数
                int nowPage = jsonData.getInt("nowPage");// 当前页码
                JSONArray jsonResult = jsonData.getJSONArray("result");
                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject result = jsonResult.getJSONObject(i);
                    String comment_id = result.getString("comment_id");
                    String comment_data = result.getString("comment_data");
                    String ctime = result.getString("ctime");

                    UserInfo user = getUser(result);

                    Comment comment = new Comment();
                    comment.setTotalPage(totalPage);
                    comment.setNowPage(nowPage);
                    comment.setComment_id(comment_id);
                    comment.setComment_data(comment_data);
                    comment.setCtime(ctime);
                    comment.setUser(user);

                    // A reply target is used only when touser has a non-empty uid; uname is then
                    // required, stored as-is, and the text is prefixed. For example, uid "7",
                    // uname "" and text "hi" store an empty at-name but the text "回复@游客: hi".
                    if (result.has("touser")) {
                        JSONObject jsonToUser = result
                                .getJSONObject("touser");
                        String toUid = null;
                        if (jsonToUser.has("uid")) {
                            // 只有回复评论者的时候才显示@对方姓名
                            toUid = jsonToUser.getString("uid");
                            comment.setAtUserId(toUid);
                        }

                        if (!TextUtils.isEmpty(toUid)) {
                            String toUname = jsonToUser.getString("uname");
                            comment.setAtUserName(toUname);

                            if (TextUtils.isEmpty(toUname)) {
                                toUname = "游客";
                            }
                            if (!TextUtils.isEmpty(toUid)) {
                                comment.setComment_data("回复@" + toUname + ": "
                                        + comment_data);
                            }
                        }
                    }
                    mList.add(comment);
                }
            } catch (JSONException e) {
                // Comments added before the failure remain in the returned list.
                e.printStackTrace();
                L.e("tag", "解析评论列表异常");
            }
        }
        return mList;
    }

    /**
     * All four reads happen before any setter, so one missing key or a non-numeric sex returns an
     * empty UserInfo; sex is read as an int here and turned into a string.
     */
    private UserInfo getUser(JSONObject json) {
        UserInfo user = new UserInfo();
        try {
            JSONObject jsonUser = json.getJSONObject("user");
            String uid = jsonUser.getString("uid");
            String uname = jsonUser.getString("uname");
            int sex = jsonUser.getInt("sex");
            String photo = jsonUser.getString("photo");

            user.setUid(uid);
            user.setName(uname);
            user.setSex(sex + "");
            user.setPhoto(photo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
}
