/*
 * Candidate record: id, nickname, head image, status text and sex.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 天雷勾动地火
 **/
public class RadarModel {

    public int id;
    public String nickname;
    public String headImgUrl;
    public String status;
    public int sex;
}
