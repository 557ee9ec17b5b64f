/*
 * Public-field record of an incoming friend request: requester phone, head and name, target phone,
 * message and two type ids.
 */
package com.rennevex.ezhuanjiao.models;

public class AddFriendReceive {

    public int id;
    public String requestUserPhone;
    public String requestUserHead;
    public String requestUserName;
    public String userPhone;
    public String msg;
    public int ParentTypeId;
    public int ChildrenTypeId;
}
