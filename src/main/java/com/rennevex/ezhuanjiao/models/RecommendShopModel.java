/*
 * Recommended shop entry: id, name and head image URL.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 周围推荐商圈
 **/
public class RecommendShopModel {

    public int id;
    public String name;
    public String shopHeadUrl;
}
