/*
 * Describes one scenic media result mapped to the ScenicMediaResult table. It has text columns, an
 * int score and an id key, plus a list of ScenicMediaResultAudios that is not a column. getAudios
 * loads that list on first use: it asks the inherited findChildrenList helper for audio rows whose
 * scenicId column equals this id, then caches them in the field. equals, hashCode and toString
 * read the audios field as it currently stands, so whether the list has been loaded changes their
 * results.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;

@Table(name = "ScenicMediaResult")
public class ScenicMediaResult extends AbstractBaseObj {

    /**
     * The blank line below does not matter; this annotation still applies to scenic_name.
     */
    @Column(name = "scenic_name")

    private String scenic_name;
    @Column(name = "pic")
    private String pic;

    /**
     * Not a column of this table. The rows live in ScenicMediaResultAudios and point back here
     * through their scenicId column.
     */
    private List<ScenicMediaResultAudios> audios;
    /**
     * Primary key with autoGen false, so it must be supplied before saving. It is the value
     * matched against scenicId when loading audios.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private int id;
    @Column(name = "size")
    private String size;
    @Column(name = "duration")
    private String duration;
    /**
     * A primitive int, so it reads 0 when never set, and equals compares it with ==.
     */
    @Column(name = "score")
    private int score;
    @Column(name = "audio_src")
    private String audio_src;
    @Column(name = "audio_m3u8")
    private String audio_m3u8;
    @Column(name = "audio_photo")
    private String audio_photo;
    @Column(name = "map_version")
    private String map_version; //地图版本
    @Column(name = "map_data")
    private String map_data;
    @Column(name = "audioCategoryId")
    private String audioCategoryId;

    /**
     * Builds the clause scenicId = id. For example, id 7 selects every audio row whose scenicId is
     * 7.
     */
    private List<ScenicMediaResultAudios> getAudiosFromDb() {
        List<ScenicMediaResultAudios> value = findChildrenList(ScenicMediaResultAudios.class, WhereBuilder.b("scenicId", "=", id));
        return value;
    }

    public ScenicMediaResult() {
    }

    /**
     * The first call with audios null queries, and later calls reuse the list. A null answer is
     * not cached, so the query runs again on the next call.
     */
    public List<ScenicMediaResultAudios> getAudios() {
        if (audios == null) {
            audios = getAudiosFromDb();
        }
        return audios;
    }

    /**
     * Sets the cache directly. Passing null makes the next getAudios query the table again.
     */
    public void setAudios(List<ScenicMediaResultAudios> audios) {
        this.audios = audios;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getScenic_name() {
        return scenic_name;
    }

    public void setScenic_name(String scenic_name) {
        this.scenic_name = scenic_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAudio_src() {
        return audio_src;
    }

    public void setAudio_src(String audio_src) {
        this.audio_src = audio_src;
    }


    public String getAudio_m3u8() {
        return audio_m3u8;
    }

    public void setAudio_m3u8(String audio_m3u8) {
        this.audio_m3u8 = audio_m3u8;
    }

    public String getAudio_photo() {
        return audio_photo;
    }

    public void setAudio_photo(String audio_photo) {
        this.audio_photo = audio_photo;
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

    public String getAudioCategoryId() {
        return audioCategoryId;
    }

    public void setAudioCategoryId(String audioCategoryId) {
        this.audioCategoryId = audioCategoryId;
    }


    /**
     * Requires the exact same runtime class, so a subclass instance never equals this one. The id
     * and score are compared as ints, and each string is compared null-safely, so two nulls count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScenicMediaResult that = (ScenicMediaResult) o;

        if (id != that.id) return false;
        if (score != that.score) return false;
        if (scenic_name != null ? !scenic_name.equals(that.scenic_name) : that.scenic_name != null)
            return false;
        if (pic != null ? !pic.equals(that.pic) : that.pic != null) return false;
        if (size != null ? !size.equals(that.size) : that.size != null) return false;
        if (duration != null ? !duration.equals(that.duration) : that.duration != null)
            return false;
        if (audio_src != null ? !audio_src.equals(that.audio_src) : that.audio_src != null)
            return false;
        if (audio_m3u8 != null ? !audio_m3u8.equals(that.audio_m3u8) : that.audio_m3u8 != null)
            return false;
        if (audio_photo != null ? !audio_photo.equals(that.audio_photo) : that.audio_photo != null)
            return false;
        if (map_version != null ? !map_version.equals(that.map_version) : that.map_version != null)
            return false;
        if (map_data != null ? !map_data.equals(that.map_data) : that.map_data != null)
            return false;
        if (audioCategoryId != null ? !audioCategoryId.equals(that.audioCategoryId) : that.audioCategoryId != null)
            return false;
        // Reads the audios field, not getAudios. An object whose list was never loaded (null)
        // therefore differs from one with a loaded list, even when every column matches. Loaded
        // lists compare element by element, in order.
        return !(audios != null ? !audios.equals(that.audios) : that.audios != null);

    }

    /**
     * Combines the same fields as equals with the multiplier 31, so equal objects hash alike. A
     * null field adds 0, and int overflow simply wraps. Including audios means loading or setting
     * the list changes the hash, so compute it once the list is final.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (scenic_name != null ? scenic_name.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + score;
        result = 31 * result + (audio_src != null ? audio_src.hashCode() : 0);
        result = 31 * result + (audio_m3u8 != null ? audio_m3u8.hashCode() : 0);
        result = 31 * result + (audio_photo != null ? audio_photo.hashCode() : 0);
        result = 31 * result + (map_version != null ? map_version.hashCode() : 0);
        result = 31 * result + (map_data != null ? map_data.hashCode() : 0);
        result = 31 * result + (audioCategoryId != null ? audioCategoryId.hashCode() : 0);
        result = 31 * result + (audios != null ? audios.hashCode() : 0);
        return result;
    }

    /**
     * Prints the audios field as it is, without triggering the lazy load. It therefore shows null
     * until getAudios or setAudios has run.
     */
    @Override
    public String toString() {
        return "ScenicMediaResult{" +
                "id=" + id +
                ", scenic_name='" + scenic_name + '\'' +
                ", pic='" + pic + '\'' +
                ", size='" + size + '\'' +
                ", duration='" + duration + '\'' +
                ", score=" + score +
                ", audio_src='" + audio_src + '\'' +
                ", audio_m3u8='" + audio_m3u8 + '\'' +
                ", audio_photo='" + audio_photo + '\'' +
                ", map_version='" + map_version + '\'' +
                ", map_data='" + map_data + '\'' +
                ", audioCategoryId='" + audioCategoryId + '\'' +
                ", audios=" + audios +
                '}';
    }
}
