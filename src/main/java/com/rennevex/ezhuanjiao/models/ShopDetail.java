/*
 * Serializable shop detail. Every nested type also implements Serializable, so the whole graph can
 * be serialized, including the MyParty, PartyPeople and ZdfMnrModel lists.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;
import java.util.List;

/**
 * 私人定制 商圈详情
 **/
public class ShopDetail implements Serializable {

    public int id;
    public int shopPartyCount;
    public String name;
    public int count;
    public String manager;
    /**
     * An int here, whereas ZDFModel holds price as a double.
     */
    public int price;
    public String picpath;
    public String telephone;
    public double longitude;
    public double latitude;
    public String address;
    public String shophdurl;
    public int isparter;
    public int isrcmshop;
    public String distance;
    public int viewcount;
    public ShopTypeBean shopType;
    /**
     * userptyList and mnrptyList are two separate MyParty lists.
     */
    public List<MyParty> userptyList;
    public List<MyParty> mnrptyList;
    public List<ZdfMnrModel> mnrList;
    public List<CardListBean> cardList;

    /**
     * Type entry with an id and a type name.
     */
    public static class ShopTypeBean implements Serializable{
        /**
         * id : 7
         * typeName : 夜场
         */

        public int id;
        public String typeName;
    }


    /**
     * Card entry with front and reverse pictures, details, an enable flag, a discount and a count.
     */
    public static class CardListBean implements Serializable{

        public int id;
        public String frontpic;
        public String reversepic;
        public String carddetail;
        public int enable;
        public String info;
        public int discount;
        public int count;
        public String dscdetail;
    }
}
