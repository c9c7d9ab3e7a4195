/*
 * A single longitude and latitude point held as doubles, compared and hashed by their exact
 * values.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

public class ScenicRegionLocation extends AbstractBaseObj {
    private double lng;
    private double lat;

    public ScenicRegionLocation() {
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScenicRegionLocation that = (ScenicRegionLocation) o;

        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0.
        // This keeps equals consistent with the bit-based hash below.
        if (Double.compare(that.lng, lng) != 0) return false;
        return Double.compare(that.lat, lat) == 0;

    }

    @Override
    public int hashCode() {
        // Folds each double's 64 bits into 32 by XORing the high and low halves, as
        // Double.hashCode does. For example, lng 0.0 and lat 0.0 give 0.
        int result;
        long temp;
        temp = Double.doubleToLongBits(lng);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ScenicRegionLocation{" +
                "lng=" + lng +
                ", lat=" + lat +
                '}';
    }
}
