/*
 * Local xUtils table with one row per chat conversation, holding its header, latest content and
 * unread count.
 */
package com.rennevex.ezhuanjiao.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天对话列表数据库
 **/
@Table(name = "chatBean")
public class ChatBeanTable {

    /**
     * autoId is the primary key, assigned by the database on insert; id is stored as a plain
     * column, so repeated id values get separate rows.
     */
    @Column(name = "autoId", isId = true,autoGen = true)
    public int autoId;
    @Column(name = "id")
    public int id;
    @Column(name = "isGroupChat")
    public boolean isGroupChat;
    @Column(name = "userId")
    public int userId;
    @Column(name = "creator")
    public int creator;
    @Column(name = "headImgUrl")
    public String headImgUrl;
    @Column(name = "name")
    public String name;
    @Column(name = "time")
    public long time;
    @Column(name = "partyname")
    public String partyname;
    @Column(name = "content")
    public String content;
    //新消息数量
    @Column(name ="newMsgNum")
    public int newMsgNum;
    //用户手机号
    @Column(name ="phone")
    public String phone;
    @Column(name ="url")
    public String url;


}
