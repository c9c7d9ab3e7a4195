/*
 * Holds one named group of images, with a count field starting at zero.
 */
package com.qualatia.tips.utils.albumUtil;

import java.util.List;

/**
 * 图片分组bean
 */
public class ImageBucket {
	public int count = 0; //图片数量
	public String bucketName;
	public List<ImageItem> imageList;
	
}
