/*
 * Serializable bean for one place, holding text, map, location and flag fields plus nested lists
 * of AlbumInfo, AudioInfo, Tips, DownloadCategories and PlayInfo and a Share. CityInfo and
 * LabelInfo hold lists of it. Every field starts null or 0, getters return the stored references,
 * and toString walks the whole graph.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 景区或景点详情
 */
public class SpotInfo implements Serializable {

	private String id;
	private String rid;
	private String name;
	private String photo;
	private String gpsPic;
	private String desc;
	private String brief;
	/**
	 * mapVersion and mapUrl are separate strings, and each setter changes only its own field, so
	 * nothing here keeps the two in step.
	 */
	private String mapVersion;
	private String mapUrl;
	private String score;
	private String ticket;
	private String cityName;
	private String cityEName;
	/**
	 * lat and lng are strings, so any math needs Double.parseDouble first, which throws
	 * NullPointerException on null and NumberFormatException on non-numeric text.
	 */
	private String lat;
	private String lng;
	/**
	 * Both are stored as single strings, and any splitting into numbers happens outside this
	 * class.
	 */
	private String max_lnglat;
	private String min_lnglat;
	private String gpxId;
	private String mapId;
	/**
	 * Four int flags that read 0 until set; this class checks no range, so any int is accepted.
	 */
	private int isCollect;
	private int isTipsCollect;
	private int hasMap;
	private int hasTips;
	/**
	 * None of the five lists has an initializer, so each stays null until set. Serializing a
	 * SpotInfo also serializes the list elements, so AlbumInfo and AudioInfo must be Serializable,
	 * or writeObject throws NotSerializableException.
	 */
	private ArrayList<AlbumInfo> album;
	private ArrayList<AudioInfo> audio;
	private ArrayList<Tips> tips;
	private ArrayList<DownloadCategories> categories;
	private ArrayList<PlayInfo> playInfo;
	private Share share;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getGpsPic() {
		return gpsPic;
	}

	public void setGpsPic(String gpsPic) {
		this.gpsPic = gpsPic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getMapVersion() {
		return mapVersion;
	}

	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityEName(String cityEName) {
		this.cityEName = cityEName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getMax_lnglat() {
		return max_lnglat;
	}

	public void setMax_lnglat(String max_lnglat) {
		this.max_lnglat = max_lnglat;
	}

	public String getMin_lnglat() {
		return min_lnglat;
	}

	public void setMin_lnglat(String min_lnglat) {
		this.min_lnglat = min_lnglat;
	}

	public String getGpxId() {
		return gpxId;
	}

	public void setGpxId(String gpxId) {
		this.gpxId = gpxId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	/**
	 * Returns the raw int, and what a non-zero value means is decided by the caller.
	 */
	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getIsTipsCollect() {
		return isTipsCollect;
	}

	public void setIsTipsCollect(int isTipsCollect) {
		this.isTipsCollect = isTipsCollect;
	}

	public int getHasMap() {
		return hasMap;
	}

	public void setHasMap(int hasMap) {
		this.hasMap = hasMap;
	}

	public int getHasTips() {
		return hasTips;
	}

	public void setHasTips(int hasTips) {
		this.hasTips = hasTips;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object and in any
	 * other holder of the same list.
	 */
	public ArrayList<AlbumInfo> getAlbum() {
		return album;
	}

	public void setAlbum(ArrayList<AlbumInfo> album) {
		this.album = album;
	}

	public ArrayList<AudioInfo> getAudio() {
		return audio;
	}

	public void setAudio(ArrayList<AudioInfo> audio) {
		this.audio = audio;
	}

	public ArrayList<Tips> getTips() {
		return tips;
	}

	public void setTips(ArrayList<Tips> tips) {
		this.tips = tips;
	}

	public ArrayList<DownloadCategories> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<DownloadCategories> categories) {
		this.categories = categories;
	}

	public ArrayList<PlayInfo> getPlayInfo() {
		return playInfo;
	}

	public void setPlayInfo(ArrayList<PlayInfo> playInfo) {
		this.playInfo = playInfo;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	@Override
	public String toString() {
		// Tips, DownloadCategories, PlayInfo and Share declare no toString, so their elements
		// print as class@hash. Every field, desc included, is appended in full, so the output can
		// be long.
		return "SpotInfo{" +
				"id=" + id +
				", rid=" + rid +
				", name=" + name +
				", photo=" + photo +
				", gpsPic=" + gpsPic +
				", desc=" + desc +
				", brief=" + brief +
				", mapVersion=" + mapVersion +
				", mapUrl=" + mapUrl +
				", score=" + score +
				", ticket=" + ticket +
				", cityName=" + cityName +
				", cityEName=" + cityEName +
				", lat=" + lat +
				", lng=" + lng +
				", max_lnglat=" + max_lnglat +
				", min_lnglat=" + min_lnglat +
				", gpxId=" + gpxId +
				", mapId=" + mapId +
				", isCollect=" + isCollect +
				", isTipsCollect=" + isTipsCollect +
				", hasMap=" + hasMap +
				", hasTips=" + hasTips +
				", album=" + album +
				", audio=" + audio +
				", tips=" + tips +
				", categories=" + categories +
				", playInfo=" + playInfo +
				", share=" + share +
				'}';
	}

}
