/*
 * Bounding box of a scenic area, given as two ScenicRegionLocation corners, max and min. It has no
 * table annotation and is compared and hashed by the values of those corners.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

/**
 * 景区数据传输类
 */
public class ScenicRegion extends AbstractBaseObj {
    private ScenicRegionLocation max;
    private ScenicRegionLocation min;

    public ScenicRegion() {
    }

    public ScenicRegionLocation getMax() {
        return max;
    }

    public void setMax(ScenicRegionLocation max) {
        this.max = max;
    }

    public ScenicRegionLocation getMin() {
        return min;
    }

    public void setMin(ScenicRegionLocation min) {
        this.min = min;
    }

    /**
     * Delegates to ScenicRegionLocation.equals for each corner, and a null corner matches only
     * another null corner.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScenicRegion that = (ScenicRegion) o;

        if (max != null ? !max.equals(that.max) : that.max != null) return false;
        return !(min != null ? !min.equals(that.min) : that.min != null);

    }

    /**
     * Both corners null gives 0. Otherwise the result is max's hash times 31 plus min's hash.
     */
    @Override
    public int hashCode() {
        int result = max != null ? max.hashCode() : 0;
        result = 31 * result + (min != null ? min.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScenicRegion{" +
                "max=" + max +
                ", min=" + min +
                '}';
    }
}
