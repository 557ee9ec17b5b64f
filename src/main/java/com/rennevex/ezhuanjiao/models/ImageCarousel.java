package com.rennevex.ezhuanjiao.models;

/**
 * 屏幕轮播图
 **/
public class ImageCarousel {


    /**
     * url : xxxxx
     * shopid : 1
     * playtime : 5
     */

    public String url;
    public int shopid;
    /**
     * playtime is an int; the sample above shows 5.
     */
    public int playtime;
}
