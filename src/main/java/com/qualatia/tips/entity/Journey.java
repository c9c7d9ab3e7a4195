/*
 * Serializable data holder for one feed entry: its author, share data, comment, like and collect
 * counts and flags, pictures, albums, location and paging values. Every field has a plain getter
 * and setter with no checks. Pictures come in two independent fields, picList of Pic objects and
 * picUrls of strings, and nothing here keeps them in step. Under Java serialization, every
 * non-null referenced object, including the list instances, must also be serializable, or writing
 * fails with NotSerializableException.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的动态
 */
public class Journey implements Serializable{
    /**
     * Resolves to this package's UserInfo, not the messaging-library UserInfo that UserInfoHelp
     * builds.
     */
    private UserInfo user;
    private Share share;
    private String feed_id;
    private int comment_count;
    private int is_digg;
    private int digg_count;
    /**
     * totalPage and nowPage carry paging state alongside each entry and are not derived from any
     * other field here.
     */
    private int totalPage;
    private int nowPage;
    private String topicId;
    private String feed_content;
    private List<Pic> picList;
    private List<UserInfo> diggsList;
    private int is_collect;
    private int collect_count;
    /**
     * publish_time is a long while ctime is a string; they are set separately, and nothing here
     * converts one to the other.
     */
    private long publish_time;
    private String location;
    /**
     * Defaults to 0 until setKey is called.
     */
    private long key;//动态唯一标示
    /**
     * Entries never passed to setIsNew read as false.
     */
    private boolean isNew = false;//是否是新版动态
    private List<String> picUrls;
    private String ctime;
    private String location_id;
    private String location_type;
    private List<AlbumInfo> albumList;


    public void setDiggsList(List<UserInfo> diggsList) {
        this.diggsList = diggsList;
    }

    public List<UserInfo> getDiggsList() {
        return diggsList;
    }

    public void setPublish_time(long publish_time) {
        this.publish_time = publish_time;
    }

    public long getPublish_time() {
        return publish_time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    /**
     * Leaves every field at its default: references null, numbers 0 and isNew false.
     */
    public Journey() {
        super();
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setIs_digg(int is_digg) {
        this.is_digg = is_digg;
    }

    public void setDigg_count(int digg_count) {
        this.digg_count = digg_count;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getNowPage() {
        return nowPage;
    }

    public UserInfo getUser() {
        return user;
    }

    public Share getShare() {
        return share;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getIs_digg() {
        return is_digg;
    }

    public int getDigg_count() {
        return digg_count;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setPicList(List<Pic> picList) {
        this.picList = picList;
    }

    public List<Pic> getPicList() {
        return picList;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getKey() {
        return key;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCtime() {
        return ctime;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getLocation_type() {
        return location_type;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumInfo> albumList) {
        this.albumList = albumList;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
