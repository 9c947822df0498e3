/*
 * A serializable record of one image: its id, thumbnail path, full image path, and a selection
 * flag that starts as false.
 */
package com.zalletia.saas.imageselector;

import java.io.Serializable;

/**
 * 图片
 * 
 */


public class ImageItem implements Serializable {

    private static final long serialVersionUID = -3613750090880810573L;

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
