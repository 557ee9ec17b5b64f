package com.rennevex.ezhuanjiao.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 约会评论数据库：人员信息存在表外
 **/
@Table(name = "commentPeople")
public class CommentPeopleTable implements Serializable{
    //自增主键
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    //参与人ID
    @Column(name = "partnerid")
    public int partnerid;
    //约会Id
    @Column(name = "partyid")
    public int partyid;
    //约会名
    @Column(name = "partyname")
    public String partyname;
    //参与人手机
    @Column(name = "partnerphone")
    public String partnerphone;
    //创建者昵称
    @Column(name = "creaternickname")
    public String creaternickname;
    //创建者id
    @Column(name = "createrid")
    public int createrid;
    //创建者头像
    @Column(name = "createrhdimgurl")
    public String createrhdimgurl;


}
