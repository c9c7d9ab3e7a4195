/*
 * Models one scenic area as an xUtils table row. Fields marked @Column are stored in the Scenic
 * table under a caller-assigned _id key. The list and nested-object fields carry no column
 * annotation, so they live only in memory. Two getters load related rows on first access through
 * lookups inherited from AbstractBaseObj and cache them: getAudio matches the pid column and
 * getGeo matches _id, both against id, so id must be set before either is called. getHas_audio
 * derives its flag from getAudio. equals, hashCode and toString cover every field as currently
 * stored and never trigger those loads.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Scenic")
public class Scenic extends AbstractBaseObj {
    /**
     * _id is the primary key, and autoGen = false means the database does not assign it. The
     * caller must set a distinct id before saving. The same value is the key that getAudio and
     * getGeo search by.
     */
    @Column(isId = true, name = "_id", autoGen = false)
    private int id;
    @Column(name = "rid")
    private int rid;
    @Column(name = "scenic_name")
    private String scenic_name;
    @Column(name = "spot_name")
    private String spot_name;
    /**
     * Not a column. It is filled by setAudio or by the first getAudio call. getAudio treats null
     * as "not loaded yet" and queries again.
     */
    private List<Audio> audio;
    @Column(name = "order_url")
    private String order_url;
    @Column(name = "is_collect")
    private int is_collect;
    @Column(name = "collect_count")
    private int collect_count;
    @Column(name = "comment_count")
    private int comment_count;
    @Column(name = "brief")
    private String brief;
    @Column(name = "score")
    private String score;
    @Column(name = "pic")
    private String pic;
    private List<AudioCategories> audioCategories;
    private List<Album> album;
    private List<Tips> tips;
    private List<Spots> spots;
    private List<Comments> comments;
    @Column(name = "address")
    private String address;
    @Column(name = "recommend_reason")
    private String recommend_reason;
    @Column(name = "tel")
    private String tel;
    @Column(name = "ticket_price")
    private String ticket_price;
    @Column(name = "opening_hours_1")
    private String opening_hours_1;
    @Column(name = "opening_hours_2")
    private String opening_hours_2;
    @Column(name = "best_tour_time")
    private String best_tour_time;
    @Column(name = "suggest_time")
    private String suggest_time;
    @Column(name = "gps_pic")
    private String gps_pic;
    @Column(name = "gpx_id")
    private int gpx_id;
    @Column(name = "has_map")
    private int has_map;
    @Column(name = "has_audio")
    private int has_audio;
    @Column(name = "has_tips")
    private int has_tips;
    @Column(name = "has_line")
    private int has_line;
    @Column(name = "has_spots")
    private int has_spots;
    @Column(name = "distance")
    private double distance;
    @Column(name = "type")
    private int type;
    @Column(name = "map_version")
    private String map_version;
    @Column(name = "map_data")
    private String map_data;
    @Column(name = "marker_version")
    private String marker_version;
    @Column(name = "cityCode")
    private String cityCode;
    @Column(name = "isPopular")
    private int isPopular;
    /**
     * City, weather and share are filled only through their setters. geo is the one nested object
     * that getGeo fills from the database while it is null.
     */
    private City city;
    private Weather weather;
    private Share share;
    private Geo geo;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getScenic_name() {
        return scenic_name;
    }

    public void setScenic_name(String scenic_name) {
        this.scenic_name = scenic_name;
    }

    public String getSpot_name() {
        return spot_name;
    }

    public void setSpot_name(String spot_name) {
        this.spot_name = spot_name;
    }


    public String getOrder_url() {
        return order_url;
    }

    public void setOrder_url(String order_url) {
        this.order_url = order_url;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(String ticket_price) {
        this.ticket_price = ticket_price;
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

    public String getBest_tour_time() {
        return best_tour_time;
    }

    public void setBest_tour_time(String best_tour_time) {
        this.best_tour_time = best_tour_time;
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

    public int getGpx_id() {
        return gpx_id;
    }

    public void setGpx_id(int gpx_id) {
        this.gpx_id = gpx_id;
    }

    public int getHas_map() {
        return has_map;
    }

    public void setHas_map(int has_map) {
        this.has_map = has_map;
    }

    /**
     * Recomputes the flag from the (lazily loaded) audio list.
     */
    public int getHas_audio() {

        // A loaded list of three Audio rows gives 1, and an empty list or a null lookup result
        // gives 0. The result is written back into the field, so any value passed to setHas_audio
        // is replaced on each call. equals, hashCode and toString see the recomputed value only
        // after this getter has run.
        has_audio = (getAudio() != null && !getAudio().isEmpty()) ? 1 : 0;
        return has_audio;
    }

    public void setHas_audio(int has_audio) {
        this.has_audio = has_audio;
    }

    public int getHas_tips() {
        return has_tips;
    }

    public void setHas_tips(int has_tips) {
        this.has_tips = has_tips;
    }

    public int getHas_line() {
        return has_line;
    }

    public void setHas_line(int has_line) {
        this.has_line = has_line;
    }

    public int getHas_spots() {
        return has_spots;
    }

    public void setHas_spots(int has_spots) {
        this.has_spots = has_spots;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMap_version() {
        return map_version;
    }

    public void setMap_version(String map_version) {
        this.map_version = map_version;
    }

    public String getMap_data() {
        return map_data;
    }

    public void setMap_data(String map_data) {
        this.map_data = map_data;
    }

    public String getMarker_version() {
        return marker_version;
    }

    public void setMarker_version(String marker_version) {
        this.marker_version = marker_version;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }


    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public List<Spots> getSpots() {
        return spots;
    }

    public void setSpots(List<Spots> spots) {
        this.spots = spots;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }


    public List<Audio> getAudio() {
        // Loads once: Audio rows whose pid column equals this id are fetched and cached, and later
        // calls reuse the same list. If the lookup yields null, the field stays null and the next
        // call queries again. A list passed to setAudio, even an empty one, prevents the query.
        if (audio == null)
            audio = findChildrenById(Audio.class, "pid", id);
        return audio;
    }


    public void setAudio(List<Audio> audio) {
        this.audio = audio;
    }

    public List<AudioCategories> getAudioCategories() {
        return audioCategories;
    }

    public void setAudioCategories(List<AudioCategories> audioCategories) {
        this.audioCategories = audioCategories;
    }

    public List<Album> getAlbum() {
        return album;
    }

    public void setAlbum(List<Album> album) {
        this.album = album;
    }

    public List<Tips> getTips() {
        return tips;
    }

    public void setTips(List<Tips> tips) {
        this.tips = tips;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Geo getGeo() {
        // Same lazy pattern as getAudio, but for a single row: the first Geo whose _id column
        // equals this id. A null result is not cached, so the next call queries again.
        if (geo == null)
            geo = findFirstChildrenById(Geo.class, "_id", id);
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getIsPopular() {
        return isPopular;
    }

    public void setIsPopular(int isPopular) {
        this.isPopular = isPopular;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Scenic, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        Scenic scenic = (Scenic) o;

        // Compares every field with null-safe equality. Lists use List.equals, so element order
        // and the element types' own equals decide the result. Double.compare treats two NaN
        // distances as equal and 0.0 as unequal to -0.0, which matches the bit-based hash. audio
        // and geo are compared as stored, so an object whose lazy fields were loaded is unequal to
        // an otherwise identical one that was not.
        return id == scenic.id && rid == scenic.rid && is_collect == scenic.is_collect && collect_count == scenic.collect_count && comment_count == scenic.comment_count && gpx_id == scenic.gpx_id && has_map == scenic.has_map && has_audio == scenic.has_audio && has_tips == scenic.has_tips && has_line == scenic.has_line && has_spots == scenic.has_spots && Double.compare(scenic.distance, distance) == 0 && type == scenic.type && isPopular == scenic.isPopular && (scenic_name != null ? scenic_name.equals(scenic.scenic_name) : scenic.scenic_name == null) && (spot_name != null ? spot_name.equals(scenic.spot_name) : scenic.spot_name == null) && (order_url != null ? order_url.equals(scenic.order_url) : scenic.order_url == null) && (brief != null ? brief.equals(scenic.brief) : scenic.brief == null) && (score != null ? score.equals(scenic.score) : scenic.score == null) && (pic != null ? pic.equals(scenic.pic) : scenic.pic == null) && (address != null ? address.equals(scenic.address) : scenic.address == null) && (recommend_reason != null ? recommend_reason.equals(scenic.recommend_reason) : scenic.recommend_reason == null) && (tel != null ? tel.equals(scenic.tel) : scenic.tel == null) && (ticket_price != null ? ticket_price.equals(scenic.ticket_price) : scenic.ticket_price == null) && (opening_hours_1 != null ? opening_hours_1.equals(scenic.opening_hours_1) : scenic.opening_hours_1 == null) && (opening_hours_2 != null ? opening_hours_2.equals(scenic.opening_hours_2) : scenic.opening_hours_2 == null) && (best_tour_time != null ? best_tour_time.equals(scenic.best_tour_time) : scenic.best_tour_time == null) && (suggest_time != null ? suggest_time.equals(scenic.suggest_time) : scenic.suggest_time == null) && (gps_pic != null ? gps_pic.equals(scenic.gps_pic) : scenic.gps_pic == null) && (map_version != null ? map_version.equals(scenic.map_version) : scenic.map_version == null) && (map_data != null ? map_data.equals(scenic.map_data) : scenic.map_data == null) && (marker_version != null ? marker_version.equals(scenic.marker_version) : scenic.marker_version == null) && (cityCode != null ? cityCode.equals(scenic.cityCode) : scenic.cityCode == null) && (weather != null ? weather.equals(scenic.weather) : scenic.weather == null) && (share != null ? share.equals(scenic.share) : scenic.share == null) && (spots != null ? spots.equals(scenic.spots) : scenic.spots == null) && (comments != null ? comments.equals(scenic.comments) : scenic.comments == null) && (audio != null ? audio.equals(scenic.audio) : scenic.audio == null) && (audioCategories != null ? audioCategories.equals(scenic.audioCategories) : scenic.audioCategories == null) && (album != null ? album.equals(scenic.album) : scenic.album == null) && (tips != null ? tips.equals(scenic.tips) : scenic.tips == null) && (city != null ? city.equals(scenic.city) : scenic.city == null) && (geo != null ? geo.equals(scenic.geo) : scenic.geo == null);

    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 31, and a null field contributes 0. For
        // example, id = 1 and rid = 2 give 31 * 1 + 2 = 33 after the first two steps. int overflow
        // simply wraps, which changes only the value and not the equals contract.
        int result = id;
        result = 31 * result + rid;
        result = 31 * result + (scenic_name != null ? scenic_name.hashCode() : 0);
        result = 31 * result + (spot_name != null ? spot_name.hashCode() : 0);
        result = 31 * result + (order_url != null ? order_url.hashCode() : 0);
        result = 31 * result + is_collect;
        result = 31 * result + collect_count;
        result = 31 * result + comment_count;
        result = 31 * result + (brief != null ? brief.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (recommend_reason != null ? recommend_reason.hashCode() : 0);
        result = 31 * result + (tel != null ? tel.hashCode() : 0);
        result = 31 * result + (ticket_price != null ? ticket_price.hashCode() : 0);
        result = 31 * result + (opening_hours_1 != null ? opening_hours_1.hashCode() : 0);
        result = 31 * result + (opening_hours_2 != null ? opening_hours_2.hashCode() : 0);
        result = 31 * result + (best_tour_time != null ? best_tour_time.hashCode() : 0);
        result = 31 * result + (suggest_time != null ? suggest_time.hashCode() : 0);
        result = 31 * result + (gps_pic != null ? gps_pic.hashCode() : 0);
        result = 31 * result + gpx_id;
        result = 31 * result + has_map;
        // Uses the stored flag, which reflects the audio list only once getHas_audio has run.
        result = 31 * result + has_audio;
        result = 31 * result + has_tips;
        result = 31 * result + has_line;
        result = 31 * result + has_spots;
        // doubleToLongBits gives 0.0 and -0.0 different bits and maps every NaN to one pattern,
        // consistent with Double.compare in equals. XORing the high and low 32 bits folds the long
        // into an int. For example, distance 1.0 has bits 0x3FF0000000000000, so the folded value
        // is 0x3FF00000.
        long __doubleToLongBits = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (__doubleToLongBits ^ (__doubleToLongBits >>> 32));
        result = 31 * result + type;
        result = 31 * result + (map_version != null ? map_version.hashCode() : 0);
        result = 31 * result + (map_data != null ? map_data.hashCode() : 0);
        result = 31 * result + (marker_version != null ? marker_version.hashCode() : 0);
        result = 31 * result + (cityCode != null ? cityCode.hashCode() : 0);
        result = 31 * result + isPopular;
        result = 31 * result + (weather != null ? weather.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (spots != null ? spots.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        // Reads audio and geo without loading them, so an object's hash changes once getAudio or
        // getGeo fills them. Avoid calling those getters, or any setter, while the object is a key
        // in a hash-based collection.
        result = 31 * result + (audio != null ? audio.hashCode() : 0);
        result = 31 * result + (audioCategories != null ? audioCategories.hashCode() : 0);
        result = 31 * result + (album != null ? album.hashCode() : 0);
        result = 31 * result + (tips != null ? tips.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (geo != null ? geo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists and nested objects are rendered by their own toString, so a loaded audio list can
        // make the output long. Lazy fields that were never loaded print as null.
        return "Scenic{" +
                "id=" + id +
                ", rid=" + rid +
                ", scenic_name='" + scenic_name + '\'' +
                ", spot_name='" + spot_name + '\'' +
                ", order_url='" + order_url + '\'' +
                ", is_collect=" + is_collect +
                ", collect_count=" + collect_count +
                ", comment_count=" + comment_count +
                ", brief='" + brief + '\'' +
                ", score='" + score + '\'' +
                ", pic='" + pic + '\'' +
                ", address='" + address + '\'' +
                ", recommend_reason='" + recommend_reason + '\'' +
                ", tel='" + tel + '\'' +
                ", ticket_price='" + ticket_price + '\'' +
                ", opening_hours_1='" + opening_hours_1 + '\'' +
                ", opening_hours_2='" + opening_hours_2 + '\'' +
                ", best_tour_time='" + best_tour_time + '\'' +
                ", suggest_time='" + suggest_time + '\'' +
                ", gps_pic='" + gps_pic + '\'' +
                ", gpx_id=" + gpx_id +
                ", has_map=" + has_map +
                ", has_audio=" + has_audio +
                ", has_tips=" + has_tips +
                ", has_line=" + has_line +
                ", has_spots=" + has_spots +
                ", distance=" + distance +
                ", type=" + type +
                ", map_version='" + map_version + '\'' +
                ", map_data='" + map_data + '\'' +
                ", marker_version='" + marker_version + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", isPopular=" + isPopular +
                ", weather=" + weather +
                ", share=" + share +
                ", spots=" + spots +
                ", comments=" + comments +
                ", audio=" + audio +
                ", audioCategories=" + audioCategories +
                ", album=" + album +
                ", tips=" + tips +
                ", city=" + city +
                ", geo=" + geo +
                '}';
    }

}
