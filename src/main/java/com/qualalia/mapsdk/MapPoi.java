/*
 * Holds a point of interest's name, type, id and position; set turns a null name into "" and a
 * zero or negative type or id into 0.
 */
package com.qualalia.mapsdk;

public class MapPoi {

    public String Name;
    public MapLonlat Lonlat;
    public int GpsID;
    public int Type;

    public MapPoi() {
        this.Name = "";
        this.GpsID = 0;
        this.Type = 0;
        this.Lonlat = new MapLonlat();
    }

    public void set(String _name, int _type, int _gpsID) {
        this.Name = _name == null ? "" : _name;
        this.Type = _type <= 0 ? 0 : _type;
        this.GpsID = _gpsID <= 0 ? 0 : _gpsID;
    }

    public void set(double lon, double lat) {
        this.Lonlat.set(lon, lat);
    }

}
