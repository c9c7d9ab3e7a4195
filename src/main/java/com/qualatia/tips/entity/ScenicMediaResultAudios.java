/*
 * One audio entry mapped to the ScenicMediaResultAudios table. It is linked to its parent
 * ScenicMediaResult through the scenicId column that the parent's lookup filters on. Every field
 * is a plain column with a getter and setter. equals, hashCode and toString cover all ten fields,
 * so two instances match only when every value matches, not just the key.
 */
package com.qualatia.tips.entity;

import com.framework.lib.net.AbstractBaseObj;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ScenicMediaResultAudios")
public class ScenicMediaResultAudios extends AbstractBaseObj {
    /**
     * Primary key stored in column "_id". With autoGen false, the value must be assigned before
     * saving, and two rows cannot share it.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private int audio_id;
    /**
     * Holds the parent's id. ScenicMediaResult selects its audios by this column, so a wrong value
     * hides the row from its parent.
     */
    @Column(name = "scenicId")
    private int scenicId;
    @Column(name = "spot_id")
    private int spot_id;
    @Column(name = "spot_name")
    private String spot_name;
    @Column(name = "pic")
    private String pic;
    @Column(name = "audioCategoryId")
    private int audioCategoryId;
    /**
     * A primitive int, so it is 0 when the source gave nothing. equals compares it with ==.
     */
    @Column(name = "size")
    private int size;
    @Column(name = "mp3")
    private String mp3;
    @Column(name = "m3u8_src")
    private String m3u8_src;
    @Column(name = "duration")
    private String duration;

    public ScenicMediaResultAudios() {
    }

    public int getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public int getSpot_id() {
        return spot_id;
    }

    public void setSpot_id(int spot_id) {
        this.spot_id = spot_id;
    }

    public String getSpot_name() {
        return spot_name;
    }

    public void setSpot_name(String spot_name) {
        this.spot_name = spot_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getAudioCategoryId() {
        return audioCategoryId;
    }

    public void setAudioCategoryId(int audioCategoryId) {
        this.audioCategoryId = audioCategoryId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getM3u8_src() {
        return m3u8_src;
    }

    public void setM3u8_src(String m3u8_src) {
        this.m3u8_src = m3u8_src;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Requires the exact same runtime class. The five int fields are compared first, then the
     * strings null-safely, where two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScenicMediaResultAudios audios = (ScenicMediaResultAudios) o;

        if (audio_id != audios.audio_id) return false;
        if (scenicId != audios.scenicId) return false;
        if (spot_id != audios.spot_id) return false;
        if (audioCategoryId != audios.audioCategoryId) return false;
        if (size != audios.size) return false;
        if (spot_name != null ? !spot_name.equals(audios.spot_name) : audios.spot_name != null)
            return false;
        if (pic != null ? !pic.equals(audios.pic) : audios.pic != null) return false;
        if (mp3 != null ? !mp3.equals(audios.mp3) : audios.mp3 != null) return false;
        if (m3u8_src != null ? !m3u8_src.equals(audios.m3u8_src) : audios.m3u8_src != null)
            return false;
        return !(duration != null ? !duration.equals(audios.duration) : audios.duration != null);

    }

    /**
     * Folds the fields in declaration order with the multiplier 31. For example, audio_id 1 and
     * scenicId 2 give 1, then 31*1+2=33, then 33*31+0=1023 when spot_id is 0. A null string adds
     * 0.
     */
    @Override
    public int hashCode() {
        int result = audio_id;
        result = 31 * result + scenicId;
        result = 31 * result + spot_id;
        result = 31 * result + (spot_name != null ? spot_name.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + audioCategoryId;
        result = 31 * result + size;
        result = 31 * result + (mp3 != null ? mp3.hashCode() : 0);
        result = 31 * result + (m3u8_src != null ? m3u8_src.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScenicMediaResultAudios{" +
                "audio_id=" + audio_id +
                ", scenicId=" + scenicId +
                ", spot_id=" + spot_id +
                ", spot_name='" + spot_name + '\'' +
                ", pic='" + pic + '\'' +
                ", audioCategoryId=" + audioCategoryId +
                ", size=" + size +
                ", mp3='" + mp3 + '\'' +
                ", m3u8_src='" + m3u8_src + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
