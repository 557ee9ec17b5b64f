/*
 * Local xUtils table of like notifications, storing the post's details together with the liking
 * user's details.
 */
package com.rennevex.ezhuanjiao.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 小有型点赞 表
 **/
@Table(name = "XYXPush")
public class XYXPushTable {

    /**
     * The primary key is generated by the database, so saving the same notification twice creates
     * two rows.
     */
    @Column(name = "id", isId = true,autoGen = true)
    public int id;
    @Column(name = "msg")
    public String msg;

    @Column(name = "showName")
    public String showName;
    @Column(name = "showSmallPic")
    public String showSmallPic;
    @Column(name = "content")
    public String content;
    @Column(name = "showdynamicId")
    public int showdynamicId;
    @Column(name = "userPhone")
    public String userPhone;

    /**
     * The addLiked and addLike columns describe a second user, kept apart from the userPhone
     * column.
     */
    @Column(name = "addLikedUserPhone")
    public String addLikedUserPhone;
    @Column(name = "addLikedUserName")
    public String addLikedUserName;
    @Column(name = "addLikedUserHead")
    public String addLikedUserHead;
    @Column(name = "addLikeUserId")
    public int addLikeUserId;


}
