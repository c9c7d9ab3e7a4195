/*
 * Plain data holder for one group chat, with string fields for id, name, pic and code and int
 * fields for rid, is_system, user_count and total. No field is validated or defaulted, so unset
 * strings read as null and unset ints read as 0.
 */
package com.qualatia.tips.entity;

public class GroupChat{
	
	private String id;
	private String name;
	private int rid;
	private String pic;
	private int is_system;
	private String code;
	private int user_count;
	private int total;
	public String getId() {
		return id;
	}
	public int getUser_count() {
		return user_count;
	}
	public String getPic() {
		return pic;
	}
	public String getCode() {
		return code;
	}
	public int getIs_system() {
		return is_system;
	}
	public int getRid() {
		return rid;
	}
	public String getName() {
		return name;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setIs_system(int is_system) {
		this.is_system = is_system;
	}
	public void setRid(int rid) {
		this.rid = rid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotal() {
		return total;
	}

}
