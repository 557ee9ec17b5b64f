/*
 * Recommended user entry: user id, nickname and head image URL.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 美女推荐
 **/
public class RecommendModel {

    public int userId;
    public String userNickName;
    public String headImgUrl;
}
