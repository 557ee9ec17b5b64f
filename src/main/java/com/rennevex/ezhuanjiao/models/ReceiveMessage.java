/*
 * Incoming party notice in which every field, ids and type ids included, is typed as String.
 */
package com.rennevex.ezhuanjiao.models;

public class ReceiveMessage {

    public String userPhone;
    public String id;
    public String partyName;
    public String partyId;
    public String msg;
    public String joinUserId;
    public String authorUserId;
    public String headImgUrl;
    public String parentTypeId;
    public String ChildrenTypeId;



}
