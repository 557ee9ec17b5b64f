/*
 * Public-field user record with account details, counters and sex. The user type is a nested
 * object rather than a plain string.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 首页列表数据
 **/
public class AddressBookModel {

    public int id;
    public String phone;
    public String password;
    public String nickname;
    public String headImgUrl;
    public UsertypeBean usertype;
    public int gold;
    public int money;
    public int starcount;
    public int sex;

    /**
     * Id and type pair, so the user type arrives with its own id.
     */
    public static class UsertypeBean {
        /**
         * id : 1
         * type : 普通会员
         */

        public int id;
        public String type;
    }
}
