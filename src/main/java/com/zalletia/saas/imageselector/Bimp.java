package com.zalletia.saas.imageselector;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里选中的图片
 */
public class Bimp {

    /**
     * 选中图片的路径，按选择顺序
     */
    public static List<String> drr = new ArrayList<String>();
}
