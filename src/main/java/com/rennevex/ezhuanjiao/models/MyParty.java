/*
 * Serializable party record with the location as lat and lot doubles, times and distance as
 * strings, and flags such as isbaoming and isopen as ints.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;
import java.util.List;

public class MyParty implements Serializable{

    /**
     * 活动Id
     */
    public int id;
    /**
     * 活动主题
     */
    public String title;

    /**
     * 活动地址
     */
    public String addres;

    /**
     * 活动发起人
     */
    public int creator;

    /**
     * 是否参与活动  0未加入 1已加入
     */
    public int isbaoming;

    /**
     * 纬度
     */
    public double lat;

    /**
     * 经度
     */
    public double lot;
    /**
     * 开始时间
     */
    public String startTime;
    /**
     * 结束时间
     */
    public String endTime;

    /**
     * Distance is held as text, not a number.
     */
    public String distance;

    /**
     * 封面
     */
    public String headImgUrl;

    /**
     * A separate string from partyState; both fields exist side by side.
     */
    public String state;

    /**
     * 是否公开 0公开 1私密
     */
    public int isopen;

    /**
     * Uses the Serializable PartyPeople type, so the whole record stays serializable.
     */
    public List<PartyPeople> partyPeople;
    public List<String> CheckboxLable;
    public String radioLable;
    /**
     * A double, unlike the int counters beside it.
     */
    public double starcount;
    public String partyState;
    public double price; // 参加费

    public int isCheck; // 是否已点星 是否能填写评论
}
