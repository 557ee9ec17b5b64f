/*
 * Like notification: the liker's phone, head and name, the target phone, the message, showName and
 * showdynamicId.
 */
package com.rennevex.ezhuanjiao.models;

public class XYXReceive {

    public String addLikedUserPhone;
    public String addLikedUserHead;
    public String addLikedUserName;
    public String userPhone;
    public String msg;
    public String showName;
    public int showdynamicId;
}
