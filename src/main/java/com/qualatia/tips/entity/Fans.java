/*
 * Stores one fan as a row of table Fans, keyed by the caller-supplied uid, and supplies the name,
 * id and photo returned through UserBearing's overridden getters.
 */
package com.qualatia.tips.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 粉丝收藏封装类
 */
@Table(name = "Fans")
public class Fans extends UserBearing {
    @Column(name = "uname")
    private String uname;
    /**
     * The _id column, so each fan's uid is also its row key.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private int uid;
    @Column(name = "photo")
    private String photo;

    @Override
    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
