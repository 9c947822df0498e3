/*
 * Groups a list of image items under one bucket name, with a count.
 */
package com.zalletia.saas.imageselector;

import java.util.List;

/**
 * 图片分组
 * 
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
