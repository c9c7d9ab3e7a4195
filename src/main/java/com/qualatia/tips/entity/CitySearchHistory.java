/*
 * Stores one searched city as a row of table CitySearchHistory, keyed by the caller-supplied
 * area_id, with equality and hashing based on area_id and title only.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 城市搜索历史记录类
 */
@Table(name = "CitySearchHistory")
public class CitySearchHistory extends AbstractBaseObj {
    @Column(name = "_id", isId = true, autoGen = false)
    private long area_id;
    @Column(name = "title")
    private String title;
    /**
     * Not a column, so it is not stored, and equals, hashCode and toString all ignore it.
     */
    private int rid;

    public long getArea_id() {
        return area_id;
    }

    public void setArea_id(long area_id) {
        this.area_id = area_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CitySearchHistory that = (CitySearchHistory) o;

        if (area_id != that.area_id) return false;
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves: area_id 4294967297
        // gives 4294967297 ^ 1 = 4294967296, which casts to 0.
        int result = (int) (area_id ^ (area_id >>> 32));
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CitySearchHistory{" +
                "area_id=" + area_id +
                ", title='" + title + '\'' +
                '}';
    }
}
