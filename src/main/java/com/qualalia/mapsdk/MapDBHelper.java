/*
 * Wraps a native database handle for a map's POI table. open() closes any earlier handle, stores
 * the table name and gets a new handle. addPoi() queues POIs in memory, and update() turns the
 * whole queue into one SQL UPDATE run through the native exec. queryPoiWithName() runs a LIKE
 * search through the native query, which fills a result list. open() must succeed before update()
 * or a query, since both use m_Table and m_DBHandler; queued POIs stay queued after update() until
 * close() clears them.
 */
package com.qualalia.mapsdk;

import java.util.ArrayList;

public class MapDBHelper {
    ArrayList<MapPoi> m_POIs = new ArrayList<MapPoi>();
    /**
     * Origin lon/lat passed to openDB and again to every native query call.
     */
    MapLonlat m_Origin = new MapLonlat();
    long m_DBHandler = 0;
    String m_Table;

    public MapDBHelper()
    {
        // Resets all state, so closeDB is called here with handle 0.
        close();
    }

    public boolean open(String mapName, String table)
    {
        close();

        if(mapName != null && table != null) {
            m_Table = table;
            m_DBHandler = openDB(mapName, table, m_Origin);
        }
        // Success means a positive handle; a null argument leaves the handle at 0 and returns
        // false.
        return m_DBHandler > 0;
    }

    public void close()
    {
        closeDB(m_DBHandler);
        m_DBHandler = 0;
        m_POIs.clear();
        m_Table = null;
    }

    public void addPoi(MapPoi poi)
    {
        if(poi != null)
            m_POIs.add(poi);
    }

    public void update()
    {

        // Builds e.g. for POIs (5, type 2, name "A") and (7, type 0, no name): UPDATE t SET type =
        // CASE ID_ WHEN 5 THEN 2 END ,name = CASE ID_ WHEN 5 THEN "A" END WHERE ID_ in (5,7);
        String sqlStr = String.format("UPDATE %s SET ", m_Table);
        String keyStr = null;
        String typeStr = null;
        String nameStr = null;

        for (MapPoi poi : m_POIs)
        {
            // Null entries and entries with GpsID 0 add nothing to the statement.
            if (poi == null || poi.GpsID == 0)
                continue;

            if (keyStr == null)
            {
                keyStr = String.format("WHERE ID_ in (");
                keyStr += String.format("%d", poi.GpsID);
            }
            else
                keyStr += String.format(",%d", poi.GpsID);

            // Type 0 adds no type branch for this POI, though its id still goes into the WHERE
            // list.
            if (poi.Type != 0)
            {
                if (typeStr == null)
                {
                    typeStr = String.format("type = CASE ID_");
                }
                typeStr += String.format(" WHEN %d THEN %d", poi.GpsID, poi.Type);
            }

            if (poi.Name != null)
            {
                if (nameStr == null)
                {
                    nameStr = String.format("name = CASE ID_");
                }
                // double quotes inside the literal are escaped by doubling them
                nameStr += String.format(" WHEN %d THEN \"%s\"", poi.GpsID, poi.Name.replace("\"", "\"\""));
            }


        }

        // With no type or name branch there is no SET clause, so nothing is executed.
        if (typeStr == null && nameStr == null)
            return;

        if (typeStr != null)
        {
            sqlStr += typeStr;
            sqlStr += " END ";
        }

        if (nameStr != null)
        {
            if (typeStr != null)
                sqlStr += ",";
            sqlStr += nameStr;
            sqlStr += " END ";
        }

        if (keyStr != null)
        {
            sqlStr += keyStr;
            sqlStr += ");";
        }

        exec(m_DBHandler, sqlStr);
    }

    public ArrayList<MapPoi> queryPoiWithName(String name)
    {
        ArrayList<MapPoi> ret = new ArrayList<MapPoi>();

        String sqlStr = String.format("SELECT name, type, ID_, MYGEOMTRISTRIP FROM %s ", m_Table);

        // single quotes inside the literal are escaped by doubling them
        String safeName = name == null ? null : name.replace("'", "''");
        // Each doubled percent sign formats to a literal %, so the pattern matches the name
        // anywhere in the column.
        sqlStr += String.format("WHERE name LIKE '%%%s%%';", safeName);

        // The native query receives ret, and that same list is returned.
        query(m_DBHandler, sqlStr, ret, m_Origin);

        return ret;
    }

    private native long openDB(String dbFile, String dbTable, MapLonlat inLonlat);

    private native void closeDB(long DBHandler);

    private native void exec(long DBHandler, String sqlStr);

    private native void query(long DBHandler, String sqlStr, ArrayList<MapPoi> inPOIs, MapLonlat inLonlat);
}
