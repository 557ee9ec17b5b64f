package com.rennevex.ezhuanjiao.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 约会评论数据库：发表者所有信息存在表内
 **/
@Table(name ="commentParty")
public class CommentPartyTable implements Serializable{
    //自增主键
    @Column(name = "id", isId = true,autoGen = true)
    public int id;
    //参与人ID
    @Column(name = "ptruserid")
    public int ptruserid;
    //约会Id
    @Column(name = "partyid")
    public int partyid;
    //约会名
    @Column(name = "partyname")
    public String partyname;
    //参与人昵称
    @Column(name = "ptrnickname")
    public String ptrnickname;
    //参与人手机
    @Column(name = "ptrphone")
    public String ptrphone;
    //参与人头像
    @Column(name = "ptrheadImgUrl")
    public String ptrheadImgUrl;

}
