/*
 * Serializable friend record, so instances can pass through Java serialization.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;

public class FriendInfo implements Serializable{

    public int id;
    public String phone;
    public String nickname;
    public int sex;
    public String name;
    public String birthday;
    public String code;
    public String headImgUrl;
    /**
     * Starts at -1, so an unset flag differs from 0.
     */
    public int flag = -1;
    public boolean isInvite;
}
