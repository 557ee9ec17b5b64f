/*
 * Gift catalogue entry with price, type and ids, plus a mutable isCheck selection flag.
 */
package com.rennevex.ezhuanjiao.models;

public class GiftHallModel {
    public String pic;
    public String giftName;
    public String giftTypeName;
    public int giftTypeId;
    public int giftId;
    public int price;
    public boolean isCheck;
}
