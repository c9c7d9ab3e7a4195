/*
 * Holds one collected feed item: its feed id, author name and photo, content, spot id and rid. All
 * are strings with plain getters and setters, nothing is validated, and unset fields read as null.
 */
package com.qualatia.tips.entity;

public class TipsCollected {
	
	private String feed_id;
	private String photo;
	private String uname;
	private String content;
	private String spot_id;
	private String rid;
	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFeed_id() {
		return feed_id;
	}
	public String getPhoto() {
		return photo;
	}
	public String getUname() {
		return uname;
	}
	public String getContent() {
		return content;
	}
	public String getSpot_id() {
		return spot_id;
	}
	public void setSpot_id(String spot_id) {
		this.spot_id = spot_id;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	
	

}
