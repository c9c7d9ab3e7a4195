/*
 * Holds one city shown on the home screen, stored through xUtils as a row of table City with
 * area_id as its primary key. Only the fields marked @Column are kept in that row; the recommended
 * user, nearby route, scenic list, share, feed list and label list are related objects loaded
 * separately. Each of those six getters fills its field on first use through a private lookup that
 * passes the column name area_id and this city's area_id to helpers inherited from
 * AbstractBaseObj, then keeps the result. So area_id must be set before any of those getters is
 * first called, and a setter can replace a cached value or, with null, clear it.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 首页的城市类
 */
@Table(name = "City")
public class CityOld extends AbstractBaseObj {
    /**
     * Primary key column _id; autoGen is false, so the caller must supply the value rather than
     * the database, and the same value keys every child lookup below.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private int area_id;
    @Column(name = "title")
    private String title;
    @Column(name = "pinyin")
    private String pinyin;
    /**
     * Held as a String rather than a boolean, so equals and hashCode compare its exact text.
     */
    @Column(name = "need_login")//是否要登录
    private String need_login;
    /**
     * Stored as an int, so equals and hashCode compare it numerically.
     */
    @Column(name = "is_recommend")//是否是推荐城市
    private int is_recommend;
    @Column(name = "pic")
    private String pic;
    @Column(name = "brief")
    private String brief;
    @Column(name = "city_info")
    private String city_info;
    @Column(name = "chat_id")
    private String chat_id;
    @Column(name = "prefix")
    private String prefix;
    private UserInfo recommend_user;//推荐用户
    private Nearby nearby;//附近的旅行路线
    private List<ScenicItem> scenics;//地区标题、景点、图片
    private Share share;//城市分享
    private List<Feed> feeds;//城市广场评论信息
    private List<HomeDataLabels> labels;//默认标签信息

    /**
     * The single-object lookups call findFirstChildrenById and the list lookups call
     * findChildrenById; all six pass the column name area_id and this city's area_id, so on a city
     * whose area_id was never set they search with 0, the int default.
     */
    private UserInfo getUserFromDb() {
        return findFirstChildrenById(UserInfo.class, "area_id", area_id);
    }

    private Nearby getNearbyFromDb() {
        return findFirstChildrenById(Nearby.class, "area_id", area_id);
    }

    private List<ScenicItem> getScenicFromDb() {
        return findChildrenById(ScenicItem.class, "area_id", area_id);
    }

    private List<Feed> getFeedsFromDb() {
        return findChildrenById(Feed.class, "area_id", area_id);
    }

    private List<HomeDataLabels> getLabelsFromDb() {
        return findChildrenById(HomeDataLabels.class, "area_id", area_id);
    }

    private Share getShareFromDb() {
        return findFirstChildrenById(Share.class, "area_id", area_id);
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNeed_login() {
        return need_login;
    }

    public void setNeed_login(String need_login) {
        this.need_login = need_login;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCity_info() {
        return city_info;
    }

    public void setCity_info(String city_info) {
        this.city_info = city_info;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Lazy load: a null field triggers one lookup whose result is kept. If the lookup also yields
     * null, the field stays null and the next call queries again, so a city with no matching child
     * repeats the lookup on every call.
     */
    public UserInfo getRecommend_user() {
        if (recommend_user == null) {
            recommend_user = getUserFromDb();
        }
        return recommend_user;
    }

    /**
     * Overwrites the cached value without touching the database; passing null makes the next
     * getRecommend_user call fetch again.
     */
    public void setRecommend_user(UserInfo recommend_user) {
        this.recommend_user = recommend_user;
    }

    public Nearby getNearby() {
        if (nearby == null) {
            nearby = getNearbyFromDb();
        }
        return nearby;
    }

    public void setNearby(Nearby nearby) {
        this.nearby = nearby;
    }

    /**
     * Keeps whichever list the lookup returns, and later calls hand back that same list object, so
     * changes made through it stay in this city until setScenics replaces it.
     */
    public List<ScenicItem> getScenics() {
        if (scenics == null) {
            scenics = getScenicFromDb();
        }
        return scenics;
    }

    public void setScenics(List<ScenicItem> scenics) {
        this.scenics = scenics;
    }

    /**
     * Same load-once pattern as getRecommend_user, using the single-object lookup for Share.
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

    public List<Feed> getFeeds() {
        if (feeds == null) {
            feeds = getFeedsFromDb();
        }
        return feeds;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    public List<HomeDataLabels> getLabels() {
        if (labels == null) {
            labels = getLabelsFromDb();
        }
        return labels;
    }

    public void setLabels(List<HomeDataLabels> labels) {
        this.labels = labels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityOld city = (CityOld) o;

        if (area_id != city.area_id) return false;
        if (is_recommend != city.is_recommend) return false;
        if (title != null ? !title.equals(city.title) : city.title != null) return false;
        if (pinyin != null ? !pinyin.equals(city.pinyin) : city.pinyin != null) return false;
        if (need_login != null ? !need_login.equals(city.need_login) : city.need_login != null)
            return false;
        if (pic != null ? !pic.equals(city.pic) : city.pic != null) return false;
        if (brief != null ? !brief.equals(city.brief) : city.brief != null) return false;
        if (city_info != null ? !city_info.equals(city.city_info) : city.city_info != null)
            return false;
        if (chat_id != null ? !chat_id.equals(city.chat_id) : city.chat_id != null) return false;
        if (prefix != null ? !prefix.equals(city.prefix) : city.prefix != null) return false;
        if (recommend_user != null ? !recommend_user.equals(city.recommend_user) : city.recommend_user != null)
            return false;
        if (nearby != null ? !nearby.equals(city.nearby) : city.nearby != null) return false;
        if (scenics != null ? !scenics.equals(city.scenics) : city.scenics != null) return false;
        if (share != null ? !share.equals(city.share) : city.share != null) return false;
        if (feeds != null ? !feeds.equals(city.feeds) : city.feeds != null) return false;
        return labels != null ? labels.equals(city.labels) : city.labels == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with result = 31 * result + value, null
        // counting as 0; for example area_id 2 and a null title give 2, then 31 * 2 + 0 = 62 after
        // the second step.
        int result = area_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (pinyin != null ? pinyin.hashCode() : 0);
        result = 31 * result + (need_login != null ? need_login.hashCode() : 0);
        result = 31 * result + is_recommend;
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (brief != null ? brief.hashCode() : 0);
        result = 31 * result + (city_info != null ? city_info.hashCode() : 0);
        result = 31 * result + (chat_id != null ? chat_id.hashCode() : 0);
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (recommend_user != null ? recommend_user.hashCode() : 0);
        result = 31 * result + (nearby != null ? nearby.hashCode() : 0);
        result = 31 * result + (scenics != null ? scenics.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (feeds != null ? feeds.hashCode() : 0);
        result = 31 * result + (labels != null ? labels.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so children that were never loaded print as null and no
        // lookup is triggered.
        return "City{" +
                "area_id=" + area_id +
                ", title='" + title + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", need_login='" + need_login + '\'' +
                ", is_recommend=" + is_recommend +
                ", pic='" + pic + '\'' +
                ", brief='" + brief + '\'' +
                ", city_info='" + city_info + '\'' +
                ", chat_id='" + chat_id + '\'' +
                ", prefix='" + prefix + '\'' +
                ", recommend_user=" + recommend_user +
                ", nearby=" + nearby +
                ", scenics=" + scenics +
                ", share=" + share +
                ", feeds=" + feeds +
                ", labels=" + labels +
                '}';
    }
}
