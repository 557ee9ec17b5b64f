/*
 * Holds one shared image as paired large and small URLs.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 群聊中群享图片
 **/
public class PicModel {

    public String bigImageUrl;
    public String smallImageUrl;
}
