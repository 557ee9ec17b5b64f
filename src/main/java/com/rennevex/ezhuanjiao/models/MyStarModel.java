/*
 * Rating record: a party name and time, a partner's id, nickname and head image, a count and a
 * comment.
 */
package com.rennevex.ezhuanjiao.models;

public class MyStarModel {

    public int id;
    public String partyname;
    public String time;
    public int partnetid;
    public String ptnernickname;
    public String ptnerheadimg;
    public int count;
    public String comment;
}
