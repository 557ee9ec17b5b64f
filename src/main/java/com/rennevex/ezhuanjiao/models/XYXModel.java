/*
 * Serializable post record with text, big and small images, party info, a liked flag, and two
 * nested lists of likers and comments.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;
import java.util.List;

public class XYXModel implements Serializable {

    public int id;
    public String partyId;
    public int userId;
    public String userName;
    public int sex;
    public String address;
    public String content;
    public String showBigPic;
    public String showSmallPic;
    public String showPartyHeadImg;
    public String showPartyTitle;
    public String showPartyTime;
    public String showUserHeadImg;
    public String showTime;
    public boolean isZan;
    public List<LikedListBean> likedList;
    public List<CommentListBean> commentList;

    /**
     * Liker entry: user id, name and image URL.
     */
    public static class LikedListBean implements Serializable{

        public int userId;
        public String userName;
        public String imgUrl;
    }

    /**
     * Comment row: showId ties it to a post, userId and userName give the writer, fuId and
     * ofuserName are kept as they stand, and contentTime is text.
     */
    public static class CommentListBean implements Serializable{

        public int id;
        public int showId;
        public int userId;
        public String userName;
        public int fuId;
        public String ofuserName;
        public String content;
        public String contentTime;
        public String imgUrl;
    }
}
