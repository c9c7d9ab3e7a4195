/*
 * Abstract Serializable base requiring getUname, an int getUid and getPhoto from every subclass.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 带用户信息（名字、编号、头像）的实体
 */
public abstract class UserBearing implements Serializable {

	public abstract String getUname();

	public abstract int getUid();

	public abstract String getPhoto();
}
