/*
 * Local xUtils table storing individual chat messages, including sender details, content type,
 * read state and optional gift data.
 */
package com.rennevex.ezhuanjiao.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天记录存储类
 **/
@Table(name ="chatRecord")
public class ChatRecordTable {

    /**
     * messageId is the database-generated primary key, so each saved message gets its own row even
     * when id repeats.
     */
    @Column(name = "messageId", isId = true,autoGen = true)
    public int messageId;

    /**
     * The id column is separate from messageId and has no uniqueness rule of its own.
     */
    @Column(name = "id")
    public int id;
    @Column(name = "where")
    public String where;
    @Column(name = "userId")
    public int userId;
    @Column(name = "content")
    public String content;
    @Column(name = "headImgUrl")
    public String headImgUrl;
    @Column(name = "time")
    public long time;
    @Column(name = "recordTime")
    public float recordTime;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "contentType")
    public int contentType;
    @Column(name = "from")
    public int from;
    @Column(name = "phone")
    public String phone;
    /**
     * isRead reads as false for a row unless it is set before saving.
     */
    @Column(name ="isRead")
    public boolean isRead;


    /*礼物部分*/
    @Column(name ="giftId")
    public int giftId;
    @Column(name ="giftName")
    public String giftName;
    @Column(name ="giftPic")
    public String giftPic;
    @Column(name ="giftPrice")
    public int giftPrice;

}
