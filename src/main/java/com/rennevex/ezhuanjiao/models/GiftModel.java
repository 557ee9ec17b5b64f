/*
 * One reward record: the gift and its type, how many, when, and the giver's id, name, phone and
 * head image.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 打赏列表
 **/
public class GiftModel {

    public int giftTypeId;
    public int giftId;
    public String giftName;
    public int giveUserId;
    public String giftPic;
    public String giveTime;
    public int count;
    public String giveUserName;
    public String giveUserPhone;
    public String giveUserHeadImgUrl;
}
