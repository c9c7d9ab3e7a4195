/*
 * One selectable image, with its id, its full and thumbnail paths, and a selection flag that
 * starts cleared.
 */
package com.qualatia.tips.view.album.bean;

import java.io.Serializable;

/**
 * 图片项bean
 */
public class ImageItem implements Serializable {
    public String imageId;				//图片ID
    public String imagePath;
	public String thumbnailPath;		//缩略图路径
    public boolean isSelected = false;	//是否已选中

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
