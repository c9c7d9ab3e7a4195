/*
 * Wrapper around a single Scenic. Its equality and hash come entirely from the wrapped Scenic, and
 * a null scenic equals only another null and hashes to 0.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

/**
 * 获取单个景点接口
 */
public class ScenicResult extends AbstractBaseObj {
    private Scenic scenic;

    public ScenicResult() {
    }


    public Scenic getScenic() {
        return scenic;
    }

    public void setScenic(Scenic scenic) {
        this.scenic = scenic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScenicResult that = (ScenicResult) o;

        return !(scenic != null ? !scenic.equals(that.scenic) : that.scenic != null);

    }

    @Override
    public int hashCode() {
        return scenic != null ? scenic.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ScenicResult{" +
                "scenic=" + scenic +
                '}';
    }
}
