/*
 * Serializable participant entry: user id, name, phone, head image and an isKicked flag.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;

public class PartyPeople implements Serializable{

    public int userId;
    public String userName;
    public String phone;
    public String userHeadImgUrl;
    public boolean isKicked;
}
