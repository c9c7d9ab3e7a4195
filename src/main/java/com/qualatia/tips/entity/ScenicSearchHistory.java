/*
 * One saved search entry mapped to the ScenicSearchHistory table. It holds a rid key and a region
 * name, and two entries are equal only when both match.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ScenicSearchHistory")
public class ScenicSearchHistory extends AbstractBaseObj{
    /**
     * Primary key with autoGen false, so the caller must assign it, and two entries cannot share a
     * rid.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private int rid;

    @Column(name = "scenic_region_name")
    private String scenic_region_name;


    public ScenicSearchHistory() {
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getScenic_region_name() {
        return scenic_region_name;
    }

    public void setScenic_region_name(String scenic_region_name) {
        this.scenic_region_name = scenic_region_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScenicSearchHistory that = (ScenicSearchHistory) o;

        if (rid != that.rid) return false;
        return !(scenic_region_name != null ? !scenic_region_name.equals(that.scenic_region_name) : that.scenic_region_name != null);

    }

    /**
     * Starts from rid and adds the name's hash times one step of 31. For example, rid 3 with a
     * null name gives 31*3+0=93.
     */
    @Override
    public int hashCode() {
        int result = rid;
        result = 31 * result + (scenic_region_name != null ? scenic_region_name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScenicSearchHistory{" +
                "rid=" + rid +
                ", scenic_region_name='" + scenic_region_name + '\'' +
                '}';
    }
}
