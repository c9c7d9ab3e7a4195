/*
 * Holds the detail of one scenic area as plain fields: text and numbers, coordinates as lat and
 * lng doubles, single City, Share, Weather and Lines objects, and lists of albums, audio
 * categories, spot items, comments, tips and audio. Every public accessor reads or writes its
 * field directly, so nothing is loaded or recomputed on access. The class carries no xUtils table
 * or column annotations. Private helpers query related entity rows whose rid column equals this
 * object's rid, using lookups inherited from AbstractBaseObj.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.List;

public class ScenicInfo extends AbstractBaseObj {
    /**
     * The key that every private lookup below filters on. As an int it stays 0 until setRid runs.
     */
    private int rid;
    /**
     * City and album use CityOld and AlbumOld, and spots use ScenicItem, whereas Scenic holds
     * City, Album and Spots.
     */
    private CityOld city;
    private String ticket_price;
    private String address;
    private Share share;
    private String photo;
    private String brief;
    /**
     * An int here, while Scenic keeps its score as a String.
     */
    private int score;
    private String scenic_region_name;
    private String tel;
    private int is_collect;
    private Weather weather;
    private List<AlbumOld> album;
    private List<AudioCategories> categories;
    private List<ScenicItem> spots;
    private String best_tour_time;
    private List<Comments> comments;
    private String recommend_reason;
    private String gps_pic;
    private String suggest_time;
    private List<Tips> tips;
    private String desc;
    private String opening_hours_1;
    private String opening_hours_2;
    private String order_url;
    private List<Audio> audio;
    private String map_version;
    private String marker_version;
    private String map_data;
    private Lines lines;
    /**
     * Plain doubles that default to 0.0, so a never-set coordinate pair reads as 0, 0 and cannot
     * be told apart from a real point at that position.
     */
    private double lat;
    private double lng;


    /**
     * Each helper reads rid at call time, so setRid must come first, otherwise the query matches
     * rows with rid 0. The Share and Weather helpers return a single first match, and the others
     * return lists.
     */
    private Share getShareFromDb() {
        return findFirstChildrenById(Share.class, "rid", rid);
    }

    private Weather getWeatherFromDb() {
        return findFirstChildrenById(Weather.class, "rid", rid);
    }

    private List<Tips> getTipsFromDb() {
        return findChildrenById(Tips.class, "rid", rid);
    }

    private List<Comments> getCommentFromDb() {
        return findChildrenById(Comments.class, "rid", rid);
    }

    private List<AlbumOld> getAlbumFromDb() {
        return findChildrenById(AlbumOld.class, "rid", rid);
    }

    private List<Audio> getAudioFromDb() {
        return findChildrenById(Audio.class, "rid", rid);
    }

    private List<CityOld> getCityFromDb() {
        return findChildrenById(CityOld.class, "rid", rid);
    }

    private List<AudioCategories> getCategoriesFromDb() {
        return findChildrenById(AudioCategories.class, "rid", rid);
    }


    private List<Spots> getSpotsFromDb() {
        return findChildrenById(Spots.class, "rid", rid);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getMarker_version() {
        return marker_version;
    }

    public void setMarker_version(String marker_version) {
        this.marker_version = marker_version;
    }

    public CityOld getCity() {
        return city;
    }

    public void setCity(CityOld city) {
        this.city = city;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getBest_tour_time() {
        return best_tour_time;
    }

    public void setBest_tour_time(String best_tour_time) {
        this.best_tour_time = best_tour_time;
    }

    public String getScenic_region_name() {
        return scenic_region_name;
    }

    public void setScenic_region_name(String scenic_region_name) {
        this.scenic_region_name = scenic_region_name;
    }

    public Weather getWeather() {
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

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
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

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public List<AlbumOld> getAlbum() {
        return album;
    }

    public void setAlbum(List<AlbumOld> album) {
        this.album = album;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    /**
     * Named categories here, while Scenic calls the same element type audioCategories. This getter
     * is a plain field read with no database fallback.
     */
    public List<AudioCategories> getCategories() {
        return categories;
    }

    public void setCategories(List<AudioCategories> categories) {
        this.categories = categories;
    }

    public List<Tips> getTips() {
        return tips;
    }

    public void setTips(List<Tips> tips) {
        this.tips = tips;
    }

    public List<ScenicItem> getSpots() {
        return spots;
    }

    public void setSpots(List<ScenicItem> spots) {
        this.spots = spots;
    }

    /**
     * Unlike Scenic.getAudio, this returns the field exactly as set and never queries by pid or
     * rid, so it stays null until setAudio is called.
     */
    public List<Audio> getAudio() {
        return audio;
    }

    public void setAudio(List<Audio> audio) {
        this.audio = audio;
    }

    /**
     * A single Lines object set only through setLines. No other field or lookup fills it.
     */
    public Lines getLines() {
        return lines;
    }

    public void setLines(Lines lines) {
        this.lines = lines;
    }
}
