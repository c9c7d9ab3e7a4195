/*
 * Holds one image folder: its name, its ImageItem list and a count. These are public fields with
 * matching getters and setters. count is set separately and is never derived from imageList.
 */
package com.qualatia.tips.view.album.bean;

import java.util.List;

/**
 * 封装一个文件夹路径和该文件夹下所有的图片
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

	public ImageBucket() {

	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setImageList(List<ImageItem> imageList) {
		this.imageList = imageList;
	}

	public int getCount() {
		return count;
	}

	public String getBucketName() {
		return bucketName;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}
}
