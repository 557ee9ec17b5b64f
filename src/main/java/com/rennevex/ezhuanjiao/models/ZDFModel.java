/*
 * Shop summary used in lists. Unlike ShopDetail it is not Serializable, price is a double and
 * bossid a string.
 */
package com.rennevex.ezhuanjiao.models;

import java.util.List;

/**
 * 私人定制 首页 推荐的商圈
 **/
public class ZDFModel {

    public int id;
    public String name;
    public int count;
    public String manager;
    public double price;
    public String bossid;
    public String picpath;
    public String telephone;
    public double longitude;
    public double latitude;
    public String address;
    public String shophdurl;
    public String bossheadurl;
    public String distance;
    public int isparter;
    public ShopTypeBean shopType;
    public List<MnrBean> mnrList;

    /**
     * Type entry that also carries insertTime as a string.
     */
    public static class ShopTypeBean {
        /**
         * id : 2
         * typeName : 水疗会所
         * insertTime : 2016-05-03 17:41:44
         */

        public int id;
        public String typeName;
        public String insertTime;
    }

    /**
     * Manager entry with only an id and a head image URL.
     */
    public static class MnrBean {

        public int id;
        public String managerheadurl;
    }
}
