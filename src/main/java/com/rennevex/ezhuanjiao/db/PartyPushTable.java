/*
 * Local xUtils table of party push messages, keyed by a string id that the caller supplies.
 */
package com.rennevex.ezhuanjiao.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 约会推送 数据表
 **/
@Table(name = "partyPush")
public class PartyPushTable implements Serializable {


    /**
     * autoGen is false, so id must be filled in before saving, because the database will not
     * assign a key for this table.
     */
    @Column(name = "id", isId = true,autoGen = false)
    public String id;
    @Column(name = "authorUserId")
    public String authorUserId;
    @Column(name = "joinUserId")
    public String joinUserId;
    @Column(name = "currentTime")
    public long currentTime;
    @Column(name = "ChildrenTypeId")
    public String ChildrenTypeId;
    @Column(name = "url")
    public String url;
    @Column(name = "partyId")
    public String partyId;
    @Column(name = "partyName")
    public String partyName;
    @Column(name = "msg")
    public String msg;
    /**
     * isAgree is an int rather than a boolean, so it can hold more than two states.
     */
    @Column(name ="isAgree")
    public int isAgree;

}
