/*
 * Holds one collected scenic spot with id, name, rid, photo and score. The score is a string like
 * the other fields, so comparing or sorting by it requires parsing first; unset fields read as
 * null.
 */
package com.qualatia.tips.entity;

public class ViewSpotCollected {

	private String score;
	private String id;
	private String scenic_spots_name;
	private String rid;
	private String photo;
	public void setScore(String score) {
		this.score = score;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setScenic_spots_name(String scenic_spots_name) {
		this.scenic_spots_name = scenic_spots_name;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getScore() {
		return score;
	}
	public String getId() {
		return id;
	}
	public String getScenic_spots_name() {
		return scenic_spots_name;
	}
	public String getRid() {
		return rid;
	}
	public String getPhoto() {
		return photo;
	}
	
	
}
