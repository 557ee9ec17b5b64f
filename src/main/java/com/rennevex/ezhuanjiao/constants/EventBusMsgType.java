/*
 * Holds the int codes that tell EventBus messages apart, grouped loosely by feature. Values run
 * from 5 to 55 and each is used exactly once, but declaration order does not follow numeric order,
 * because the groups at the end carry the lowest numbers. Plain ints with equal values cannot be
 * told apart, so the next free code is 56.
 */
package com.rennevex.ezhuanjiao.constants;

/**
 * 包名：com.rennevex.ezhuanjiao.constants
 * - EventBus发送消息的类型
 */
public class EventBusMsgType {
    /**
     * Codes 16 to 49 follow declaration order with no gaps.
     */
    public final static int FROM_MESSAGE_TO_CHAT = 16;
    public final static int FROM_MESSAGE_TO_PARTYDETAIL = 17;
    public final static int EDIT_MYINFO_HEADER_BACK = 18;
    public final static int FROM_CHOOSEADDR_TO_PUBLISH = 19;
    public final static int FROM_CITY_TO_HOME = 20;
    public final static int FROM_HOME_TO_ZDF = 21;
    public final static int FROM_MESSAGE_TO_PARTYDETAIL_ZUJUTOAST = 22;
    public final static int FROM_MYPARTY_TO_PUBLISH = 23;
    public final static int FROM_EDITPARTY_TO_PARTYDETAIL_MODIFY = 24;
    public final static int FROM_XYXDETAIL_TO_XYX_DELETE = 25;
    public final static int FROM_XYXDETAIL_TO_XYX_ZAN = 26;
    public final static int FROM_XYXDETAIL_TO_XYX_CANCLEZAN = 27;
    public final static int FROM_XYXDETAIL_TO_XYX_COMMENT = 28;
    public final static int FROM_PUBLISH_TO_XYX = 29;
    public final static int TO_MESSAGE_KICKLINE = 30;
    public final static int FROM_MESSAGE_TO_XYX = 31;
    public final static int CLICK_NOTIFICATION_BACK = 32;
    public final static int PUSH_COMMENT_PEOPLE = 33;
    public final static int GET_GIFT_HALL = 34;
    public final static int GET_GIFT_HALL_CHAT = 35;
    public final static int EDIT_AGE_BACK = 36;
    public final static int PUSH_SCROLL_PARTY = 37;
    /**
     * The four CLICK_NOTIFICATION codes for single chat, group chat, add friend and zuju sit
     * together at 38 to 41, while CLICK_NOTIFICATION_BACK stands apart at 32.
     */
    public final static int CLICK_NOTIFICATION_SINGLECHAT = 38;
    public final static int CLICK_NOTIFICATION_GROUPCHAT = 39;
    public final static int CLICK_NOTIFICATION_ADDFRIEND = 40;
    public final static int CLICK_NOTIFICATION_ZUJU = 41;
    public final static int EVALUATE_CREATOR_BACK = 42;
    public final static int PAY_COIN_BACK = 43;
    public final static int SEND_LOCATION_SINGLE = 44;
    public final static int PHOTO_WALL_BACK = 45;
    public final static int RADAR_SCAN = 46;
    public final static int RADAR_SCAN_ADDVIEW = 47;
    public final static int JOIN_JP_BACK = 48;
    public final static int WECHAT_PAY_BACK = 49;

    /**
     * A second block, 50 to 55, continues directly from WECHAT_PAY_BACK at 49.
     */
    public final static int LOGIN_AGAIN_BACK = 50;
    public final static int GROUP_CHAT_BACK = 51;
    public final static int XMPP_LOGIN_AGAIN_SUCCESS = 52;
    public final static int RADAR_STATUS_BACK = 53;
    public final static int SEND_SUCCESS_BACK = 54;
    public final static int XMPP_LOGIN_SUCCESS = 55;


    //标签操作
    public final static int REPLY_ADD_FRIEND_BACK = 7;
    public final static int REPLY_ZUJU_BACK = 8;

    //修改个人信息页面刷新
    public final static int MODIFY_NICKNAME_BACK = 9;
    public final static int MODIFY_JOB_BACK = 10;
    public final static int MODIFY_HOBBY_BACK = 11;
    public final static int MODIFY_AUTOGRAPH_BACK = 12;

    //组聚页面刷新
    public final static int KICK_PEOPLE_BACK = 13;
    public final static int INVITE_PEOPLE_BACK = 14;
    public final static int PUT_CHAT_MESSAGE = 15;

    public final static int PUSH_MESSAGE = 5;
    public final static int ME_TO_HOME_STATE = 6;

}
