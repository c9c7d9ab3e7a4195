/*
 * Serializable holder for one comment. It keeps the text, time, comment count and like flag as
 * strings, plus an id, a Share, this package's UserInfo and a list of AlbumInfo. Getters and
 * setters store and return references without any checks, so unset fields read as null.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 这个类是用来模仿json数据的
 */
public class SpotComment implements Serializable {

    /**
     * Declared as ArrayList, so setAlbums accepts only that type rather than any List.
     */
    private ArrayList<AlbumInfo> albums;

    public ArrayList<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AlbumInfo> albums) {
        this.albums = albums;
    }

    /**
     * The count and the flag are strings here, while Journey keeps comment_count and is_digg as
     * ints, so moving values between the two classes needs parsing.
     */
    private String comment_count;
    private String time;
    private String feed_content;
    private String is_digg;
    private Share share;
    private UserInfo userInfo;
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getIs_digg() {
        return is_digg;
    }

    public void setIs_digg(String is_digg) {
        this.is_digg = is_digg;
    }


    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }


}
