/*
 * Public-field card record: id, head image, nickname, phone, sex and birthday as text.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 名片
 **/
public class CardModel {

    public int id;
    public String headImgUrl;
    public String nickname;
    public String phone;
    public int sex;
    public String birthday;
}
