/*
 * Holds one user post about a place as a row of table Comments, keyed by feed_id, which the caller
 * must supply since autoGen is false. Every one of its nineteen fields, the Share object included,
 * carries a @Column mapping, and each getter and setter only reads or writes its field. equals and
 * hashCode cover all nineteen, counts and flags included, so changing any field through a setter
 * changes the object's equality and hash.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 城市评论类
 */
@Table(name = "Comments")
public class Comments extends AbstractBaseObj {
    /**
     * uid is a String here while feed_id and the counters are ints; equals compares uid by its
     * text.
     */
    @Column(name = "uid")
    private String uid;
    @Column(name = "scenic_pic")
    private String scenic_pic;
    /**
     * Part of equals and hashCode, so an object whose count changes no longer equals, or hashes
     * like, a copy taken before the change, and should not be mutated while it sits in a
     * hash-based set or map.
     */
    @Column(name = "digg_count")
    private int digg_count;
    @Column(name = "location")
    private String location;
    @Column(name = "uname")
    private String uname;
    @Column(name = "pic")
    private String pic;
    /**
     * The Java field is is_digg but the stored column is uis_diggid, so a query against this table
     * must use the column name, not the field name.
     */
    @Column(name = "uis_diggid")
    private int is_digg;
    /**
     * Primary key under the column name feed_id rather than _id; autoGen is false, so each object
     * must be given its id before it is saved, and two objects with the same feed_id map to the
     * same row key.
     */
    @Column(name = "feed_id", isId = true, autoGen = false)
    private int feed_id;
    @Column(name = "photo")
    private String photo;
    /**
     * Kept as text rather than a number or date, so equals compares the exact string and two
     * spellings of the same moment differ.
     */
    @Column(name = "ctime")
    private String ctime;
    @Column(name = "feed_content")
    private String feed_content;
    @Column(name = "is_collect")
    private int is_collect;
    @Column(name = "category")
    private String category;
    /**
     * A nested object mapped as a column; equals and hashCode here defer to Share's own equals and
     * hashCode.
     */
    @Column(name = "share")
    private Share share;
    @Column(name = "area")
    private String area;//景区
    /**
     * Both scenic ids are strings compared by text, so values such as "07" and "7" count as
     * different.
     */
    @Column(name = "scenic_spot_id")
    private String scenic_spot_id;
    @Column(name = "scenic_region_id")
    private String scenic_region_id;
    @Column(name = "collect_count")
    private int collect_count;
    /**
     * Included in equals and hashCode like every other field, so objects that differ only in this
     * label are unequal.
     */
    @Column(name = "sub_category")
    private String sub_category;//副标题使用的子分类


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getScenic_pic() {
        return scenic_pic;
    }

    public void setScenic_pic(String scenic_pic) {
        this.scenic_pic = scenic_pic;
    }

    public int getDigg_count() {
        return digg_count;
    }

    public void setDigg_count(int digg_count) {
        this.digg_count = digg_count;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getIs_digg() {
        return is_digg;
    }

    public void setIs_digg(int is_digg) {
        this.is_digg = is_digg;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getScenic_spot_id() {
        return scenic_spot_id;
    }

    public void setScenic_spot_id(String scenic_spot_id) {
        this.scenic_spot_id = scenic_spot_id;
    }

    public String getScenic_region_id() {
        return scenic_region_id;
    }

    public void setScenic_region_id(String scenic_region_id) {
        this.scenic_region_id = scenic_region_id;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comments comments = (Comments) o;

        if (digg_count != comments.digg_count) return false;
        if (is_digg != comments.is_digg) return false;
        if (feed_id != comments.feed_id) return false;
        if (is_collect != comments.is_collect) return false;
        if (collect_count != comments.collect_count) return false;
        if (uid != null ? !uid.equals(comments.uid) : comments.uid != null) return false;
        if (scenic_pic != null ? !scenic_pic.equals(comments.scenic_pic) : comments.scenic_pic != null)
            return false;
        if (location != null ? !location.equals(comments.location) : comments.location != null)
            return false;
        if (uname != null ? !uname.equals(comments.uname) : comments.uname != null) return false;
        if (pic != null ? !pic.equals(comments.pic) : comments.pic != null) return false;
        if (photo != null ? !photo.equals(comments.photo) : comments.photo != null) return false;
        if (ctime != null ? !ctime.equals(comments.ctime) : comments.ctime != null) return false;
        if (feed_content != null ? !feed_content.equals(comments.feed_content) : comments.feed_content != null)
            return false;
        if (category != null ? !category.equals(comments.category) : comments.category != null)
            return false;
        if (share != null ? !share.equals(comments.share) : comments.share != null) return false;
        if (area != null ? !area.equals(comments.area) : comments.area != null) return false;
        if (scenic_spot_id != null ? !scenic_spot_id.equals(comments.scenic_spot_id) : comments.scenic_spot_id != null)
            return false;
        if (scenic_region_id != null ? !scenic_region_id.equals(comments.scenic_region_id) : comments.scenic_region_id != null)
            return false;
        return sub_category != null ? sub_category.equals(comments.sub_category) : comments.sub_category == null;

    }

    @Override
    public int hashCode() {
        // Starts from uid's hash, or 0 when uid is null, and folds each later field in with result
        // = 31 * result + value; for example a null uid, a null scenic_pic and digg_count 3 give
        // 0, then 31 * 0 + 0 = 0, then 31 * 0 + 3 = 3.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (scenic_pic != null ? scenic_pic.hashCode() : 0);
        result = 31 * result + digg_count;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (uname != null ? uname.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + is_digg;
        result = 31 * result + feed_id;
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (ctime != null ? ctime.hashCode() : 0);
        result = 31 * result + (feed_content != null ? feed_content.hashCode() : 0);
        result = 31 * result + is_collect;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (area != null ? area.hashCode() : 0);
        result = 31 * result + (scenic_spot_id != null ? scenic_spot_id.hashCode() : 0);
        result = 31 * result + (scenic_region_id != null ? scenic_region_id.hashCode() : 0);
        result = 31 * result + collect_count;
        result = 31 * result + (sub_category != null ? sub_category.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Puts string fields in single quotes but prints the ints and share unquoted, with share
        // rendered by its own toString.
        return "Comments{" +
                "uid='" + uid + '\'' +
                ", scenic_pic='" + scenic_pic + '\'' +
                ", digg_count=" + digg_count +
                ", location='" + location + '\'' +
                ", uname='" + uname + '\'' +
                ", pic='" + pic + '\'' +
                ", is_digg=" + is_digg +
                ", feed_id=" + feed_id +
                ", photo='" + photo + '\'' +
                ", ctime='" + ctime + '\'' +
                ", feed_content='" + feed_content + '\'' +
                ", is_collect=" + is_collect +
                ", category='" + category + '\'' +
                ", share=" + share +
                ", area='" + area + '\'' +
                ", scenic_spot_id='" + scenic_spot_id + '\'' +
                ", scenic_region_id='" + scenic_region_id + '\'' +
                ", collect_count=" + collect_count +
                ", sub_category='" + sub_category + '\'' +
                '}';
    }
}
