/*
 * Holds one chat message's text and a photo string; both fields are public, so setters and direct
 * field access are interchangeable.
 */
package com.qualatia.tips.entity;

public class ChatMsg {
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String photo;
	public String getPhoto() {
		return photo;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public String msgContent;

}
