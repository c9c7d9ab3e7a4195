/*
 * Holds one scenic-area record that xUtils maps to the Scenic table. Text fields marked @Column
 * are stored directly. The related objects (share, weather, spots, categories, city, audio, album,
 * comments, tips) are plain fields with no column. Each related getter returns its field if it is
 * already filled. Otherwise it asks an inherited lookup helper for child rows whose "rid" column
 * matches this item's id, then caches the answer in the field. So id must be set before any
 * related getter is first called.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table name is Scenic, not the class name, so queries and child lookups must use that name.
 */
@Table(name = "Scenic")
public class ScenicItem extends AbstractBaseObj {
    @Column(name = "scenic_region_name")
    private String scenic_region_name;
    @Column(name = "scenic_spots_name")
    private String scenic_spots_name;

    //  备注项
    @Column(name = "map_data")
    private String map_data;
    @Column(name = "desc")
    private String desc;
    private Weather weather;

    @Column(name = "tel")
    private String tel;

    /**
     * Also outside the table, and loaded the same way as weather but from Share rows.
     */
    private Share share;

    @Column(name = "map_version")
    private String map_version; //地图版本
    @Column(name = "marker_version")
    private String marker_version; //标记版本

    /**
     * Each of these lists loads on its own, on the first call of its own getter, so reading one
     * list never queries for the others.
     */
    private List<Spots> spots;
    private List<AudioCategories> categories;
    private List<CityOld> city;
    private List<Audio> audio;
    private List<AlbumOld> album;

    private List<Comments> comments;
    private List<Tips> tips;

    //  景区列表主要展示
    @Column(name = "brief")
    private String brief;                       //简介
    @Column(name = "photo")
    private String photo;                      //图片
    @Column(name = "ticket_price")              //价格
    private String ticket_price;
    @Column(name = "address")
    private String address;                     //地址
    @Column(name = "opening_hours_1")
    private String opening_hours_1;              //开放时间1
    @Column(name = "opening_hours_2")
    private String opening_hours_2;              //开放时间2
    @Column(name = "gps_pic")
    private String gps_pic;
    @Column(name = "suggest_time")
    private String suggest_time;              //建议游览时间
    @Column(name = "order_url")
    private String order_url;               //购票招徕

    //  数据库id
    @Column(name = "_id", isId = true, autoGen = false)
    private int id;


    /**
     * Passes the child class, the column name "rid" and this item's id to the inherited single-row
     * helper. The id column is declared with autoGen false, so it is never generated on insert and
     * must come from the data before these lookups run.
     */
    private Share getShareFromDb() {
        Share share = findFirstChildrenById(Share.class, "rid", id);
        return share;
    }

    private Weather getWeatherFromDb() {
        Weather weather = findFirstChildrenById(Weather.class, "rid", id);
        return weather;
    }

    /**
     * The list loaders take the same three arguments as the single-row ones. All nine private
     * loaders differ only in the child class they ask for.
     */
    private List<Tips> getTipsFromDb() {
        List<Tips> value = findChildrenById(Tips.class, "rid", id);
        return value;
    }

    private List<Comments> getCommentFromDb() {
        List<Comments> value = findChildrenById(Comments.class, "rid", id);
        return value;
    }

    private List<AlbumOld> getAlbumFromDb() {
        List<AlbumOld> value = findChildrenById(AlbumOld.class, "rid", id);
        return value;
    }

    private List<Audio> getAudioFromDb() {
        List<Audio> value = findChildrenById(Audio.class, "rid", id);
        return value;
    }

    private List<CityOld> getCityFromDb() {
        List<CityOld> value = findChildrenById(CityOld.class, "rid", id);
        return value;
    }

    private List<AudioCategories> getCategoriesFromDb() {
        List<AudioCategories> value = findChildrenById(AudioCategories.class, "rid", id);
        return value;
    }

    private List<Spots> getSpotsFromDb() {
        List<Spots> value = findChildrenById(Spots.class, "rid", id);
        return value;
    }

    public ScenicItem() {
    }

    /**
     * Lazy load: the first call with tips null queries, and later calls reuse the cached list. If
     * the helper returns null, the field stays null and every call queries again. An empty list,
     * by contrast, is cached and stops further queries.
     */
    public List<Tips> getTips() {
        if (tips == null) {
            tips = getTipsFromDb();
        }
        return tips;
    }

    /**
     * Replaces the cache without touching the database. Passing null makes the next getTips reload
     * from the child rows.
     */
    public void setTips(List<Tips> tips) {
        this.tips = tips;
    }

    public List<Comments> getComments() {
        if (comments == null) {
            comments = getCommentFromDb();
        }
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public List<AlbumOld> getAlbum() {
        if (album == null) {
            album = getAlbumFromDb();
        }
        return album;
    }

    public void setAlbum(List<AlbumOld> album) {
        this.album = album;
    }

    public List<Audio> getAudio() {
        if (audio == null) {
            audio = getAudioFromDb();
        }
        return audio;
    }

    public void setAudio(List<Audio> audio) {
        this.audio = audio;
    }

    /**
     * Same lazy pattern as getTips, keyed on the same rid and id.
     */
    public List<CityOld> getCity() {
        if (city == null) {
            city = getCityFromDb();
        }

        return city;
    }

    public void setCity(List<CityOld> city) {
        this.city = city;
    }

    public List<AudioCategories> getCategories() {
        if (categories == null) {
            categories = getCategoriesFromDb();
        }
        return categories;
    }

    public void setCategories(List<AudioCategories> categories) {
        this.categories = categories;
    }

    public List<Spots> getSpots() {
        if (spots == null) {
            spots = getSpotsFromDb();
        }
        return spots;
    }

    public void setSpots(List<Spots> spots) {
        this.spots = spots;
    }

    public String getMap_data() {
        return map_data;
    }

    public void setMap_data(String map_data) {
        this.map_data = map_data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMarker_version() {
        return marker_version;
    }

    public void setMarker_version(String marker_version) {
        this.marker_version = marker_version;
    }

    /**
     * Same lazy pattern as the lists, but it keeps only the single row the first-match helper
     * returns.
     */
    public Share getShare() {
        if (share == null) {
            share = getShareFromDb();
        }
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getScenic_region_name() {
        return scenic_region_name;
    }

    public void setScenic_region_name(String scenic_region_name) {
        this.scenic_region_name = scenic_region_name;
    }

    public String getScenic_spots_name() {
        return scenic_spots_name;
    }

    public void setScenic_spots_name(String scenic_spots_name) {
        this.scenic_spots_name = scenic_spots_name;
    }

    /**
     * Same as getShare, for Weather rows. A null result is not cached, so it is looked up again
     * next time.
     */
    public Weather getWeather() {
        if (weather == null) {
            weather = getWeatherFromDb();
        }
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public String getOrder_url() {
        return order_url;
    }

    public void setOrder_url(String order_url) {
        this.order_url = order_url;
    }

    public String getSuggest_time() {
        return suggest_time;
    }

    public void setSuggest_time(String suggest_time) {
        this.suggest_time = suggest_time;
    }

    public String getGps_pic() {
        return gps_pic;
    }

    public void setGps_pic(String gps_pic) {
        this.gps_pic = gps_pic;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOpening_hours_1() {
        return opening_hours_1;
    }

    public void setOpening_hours_1(String opening_hours_1) {
        this.opening_hours_1 = opening_hours_1;
    }

    public String getOpening_hours_2() {
        return opening_hours_2;
    }

    public void setOpening_hours_2(String opening_hours_2) {
        this.opening_hours_2 = opening_hours_2;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(String ticket_price) {
        this.ticket_price = ticket_price;
    }

    /**
     * This value is the key every lazy getter passes as rid.
     */
    public int getId() {
        return id;
    }

    /**
     * Changing the id after a related field was loaded leaves the cached data from the old id in
     * place. Clear those fields with their setters if they must follow the new id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getMap_version() {
        return map_version;
    }

    public void setMap_version(String map_version) {
        this.map_version = map_version;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
