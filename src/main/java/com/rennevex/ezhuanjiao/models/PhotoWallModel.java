/*
 * Photo entry with big and small image URLs and every id held as a string.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 图片墙
 **/
public class PhotoWallModel  {

    public String id;
    public String bigPic;
    public String smallPic;
    public String uploadTime;
    public String userId;

    /**
     * 是否选中
     */
    public boolean isChecked = false;
    /**
     * 是否是编辑状态
     */
    public boolean isEdit = false;


}
