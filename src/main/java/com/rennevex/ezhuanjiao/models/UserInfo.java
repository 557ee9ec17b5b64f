/*
 * Serializable profile record. Unlike User, userstate and usertype are nested id-and-text objects
 * and the region is a ProCityBean.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;

public class UserInfo implements Serializable{

    public int userId;
    public String nickname;
    public String phone;
    public UserstateBean userstate;
    public UsertypeBean usertype;
    public String job;
    public String hobby;
    public int sex;
    public String mnrtelephone;
    public double starcount;
    public int gold;
    public ProCityBean proCity;
    public String addres;
    public String birthday;
    public int isvip;
    public String code;
    public int commentcount;
    public String name;
    /**
     * isFriend is a String, not a boolean.
     */
    public String isFriend;
    /**
     * An int here, whereas User holds money as a float.
     */
    public int money;
    public String headImgUrl;
    public String autograph;


    /**
     * State entry pairing an id with its text.
     */
    public static class UserstateBean implements Serializable{
        /**
         * id : 0
         * state :
         */

        public int id;
        public String state;
    }

    /**
     * Type entry pairing an id with its text.
     */
    public static class UsertypeBean implements Serializable{
        /**
         * id : 1
         * type : 普通用户
         */

        public int id;
        public String type;
    }

    /**
     * Region node whose pid links to a parent entry, as in the sample where id 3 has pid 2.
     */
    public static class ProCityBean implements Serializable{
        /**
         * id : 3
         * pid : 2
         * name : 广州
         */

        public int id;
        public int pid;
        public String name;
    }
}
