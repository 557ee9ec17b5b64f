/*
 * Collects the server addresses as compile-time String constants. HEAD_URL joins the scheme,
 * SERVER_HOST, the port string and the jyyServer context path, and each endpoint appends a
 * controller/action path to it. Because these are constant expressions, javac inlines their values
 * into the classes that use them, so a change here takes effect only after those classes are
 * recompiled. The two AMap place-search addresses stand apart and do not depend on SERVER_HOST.
 */
package com.rennevex.ezhuanjiao.constants;

/**
 * 包名：com.rennevex.ezhuanjiao.constants
 * - 服务器地址
 */
public class Url {
    /**
     * Kept as a String because it is concatenated into HEAD_URL after the colon.
     */
    public static final String WEB_SERVICE_POST = "443";
    public static final String SERVER_HOST = "www.server.example";
    /**
     * Differs from SERVER_HOST and takes no part in HEAD_URL, so changing SERVER_HOST leaves this
     * value and SERVER_PORT untouched.
     */
    public static final String SERVER_HOST_XMPP = "server.example";
    /**
     * Ends with a slash, so the endpoint paths below begin without one; LOGIN, for example, is the
     * scheme, host, colon, 443 and /jyyServer/ followed by userController/login.
     */
    public static final String HEAD_URL = "https://" + SERVER_HOST + ":" + WEB_SERVICE_POST + "/jyyServer/";
    /**
     * An int, unlike WEB_SERVICE_POST, and not used in any address built in this class.
     */
    public static final int SERVER_PORT = 5222;

    public static final String LOGIN = HEAD_URL + "userController/login";//登陆
    public static final String REGISTER = HEAD_URL + "userController/register";//注册
    public static final String BIND_PHONE = HEAD_URL + "userController/bindPhone";//绑定手机
    public static final String UPLOAD_IMAGE_TO_PHOTOWALL = HEAD_URL + "photoWallController/uploadPhoto";//上传照片到相册
    public static final String UPLOAD_IMAGE = HEAD_URL + "uploadController/upload";//上传照片
    public static final String SET_USER_STATE = HEAD_URL + "userController/setUserState";//设置用户设备状态
    public static final String THIRD_LOGIN = HEAD_URL + "userController/thirdParty";//第三方登陆
    public static final String ZUJU_RADIO_CHECK = HEAD_URL + "partyController/getLab";//组聚获取标签

    public static final String GET_MSG_IDENTIFY_CODE = HEAD_URL + "userController/sendPhoneMsg";//获取验证码
    public static final String FIND_PASSWORD = HEAD_URL + "userController/recoverPassword";//找回密码
    public static final String GET_NO_REPLY_FRIEND = HEAD_URL + "userFriendsController/getUserFriendsByUserId";//获取添加的朋友
    public static final String GET_MY_FRIENDS = HEAD_URL + "userFriendsController/getMyFriends";//获取我的好友列表
    public static final String GET_MY_PARTY_LIST = HEAD_URL + "showController/getMyGroupBureau";//获取我的群局列表
    public static final String SEARCH_MY_PARTY = HEAD_URL + "partyController/getMyPart";//搜索我的组聚
    /**
     * The shop endpoints, including SHOP_SHARE further down, all go through shopController.
     */
    public static final String GET_ALL_SHOP = HEAD_URL + "shopController/getAllShop";//获取所有商家
    public static final String GET_RECOMMEND_SHOP = HEAD_URL + "shopController/getParterShop";//获取推荐商家
    public static final String GET_ALL_SHOPTYPE = HEAD_URL + "shopController/getShopType";//获取商家类型
    public static final String GET_SHOP_DETAIL = HEAD_URL + "shopController/getShopById";//获取商家信息
    public static final String SEARCH_SHOP = HEAD_URL + "shopController/searchShop";//搜索商家
    public static final String GET_PROVINCE = HEAD_URL + "proCityController/getProvince";//获取省份列表
    public static final String FIND_PLACE_LIST = HEAD_URL + "findPlacesController/getList";//获取地址列表
    public static final String GET_MY_GIFT = HEAD_URL + "giftController/getGiftByUserId";//获取我的礼物
    public static final String GET_MY_STAR = HEAD_URL + "userController/getMyStar";//查看我的星级
    public static final String GET_MY_PHOTO_WALL = HEAD_URL + "photoWallController/getMyPhotoWall";//获取相册列表
    public static final String GET_XYX_DETAIL = HEAD_URL + "showController/getShowByShowId";//获取消影像详情

    /**
     * Great-party lookups are split across controllers: this detail read uses partyController,
     * while JP_SHARE further down goes through greatPartyController.
     */
    public static final String GET_JPPARTY_DETAIL = HEAD_URL + "partyController/getGreatPartyById";//获取大局详情
    public static final String GET_USER_BY_PHONE = HEAD_URL + "userController/getUserByPhone";//通过手机号获取用户资料

    public static final String GET_MY_WEALTH = HEAD_URL + "giftController/getMoneyByUserId";//获取我的金币
    /**
     * Two payment flows use separate pairs. GET_ORDERS and ALI_PAY_FINISHED call getOrder and
     * payFinished, while the _WECHAT variants call wechatGetOrder and wechatCheckResult, even
     * though their names share the same prefixes.
     */
    public static final String GET_ORDERS = HEAD_URL + "payController/getOrder";//获取充值支付订单
    public static final String ALI_PAY_FINISHED = HEAD_URL + "payController/payFinished";//充值支付订单完成
    public static final String GET_ORDERS_WECHAT = HEAD_URL + "payController/wechatGetOrder";//获取充值支付订单
    public static final String ALI_PAY_FINISHED_WECHAT = HEAD_URL + "payController/wechatCheckResult";//充值支付订单完成

    public static final String ADD_COMMENT = HEAD_URL + "partyCommentController/addComment";//评论组聚
    public static final String COMMENT_PARTY = HEAD_URL + "partyCommentController/getComment";//获取组聚评论
    public static final String COMMENT_PARTY_CREATOR = HEAD_URL + "userController/giveStarComment";//评价发起人
    public static final String GET_RECOMMEND_PEOPLE = HEAD_URL + "adminRecommendTalentController/getRecommendTalentList";//获取推荐人才
    public static final String GET_OTHRE_USER_INFO = HEAD_URL + "userController/getOtherPepleUserInfo";//获取其他用户资料
    /**
     * All three sit on partyController; the sorted list is its own action,
     * getPartyListByCondition, not a variant of the findAllPart path.
     */
    public static final String NEAR_PARTY = HEAD_URL + "partyController/findAllPart";//获取附近组聚
    public static final String NEAR_PARTY_SORT = HEAD_URL + "partyController/getPartyListByCondition";//获取附近组聚排序
    public static final String GET_PARTY_BY_ID = HEAD_URL + "partyController/getPartyById";//获取附近组聚详情
    /**
     * The XYX endpoints use three controllers: showController for delete, add, list and detail,
     * likedController for adding and removing likes, and showCommentController for comments.
     */
    public static final String DELETE_XYX = HEAD_URL + "showController/deleteShow";//删除消影像
    public static final String XYX_ZAN = HEAD_URL + "likedController/addLiked";//点赞消影像
    public static final String CANCLE_ZAN = HEAD_URL + "likedController/deleteLiked";//取消点赞
    public static final String XYX_COMMENT = HEAD_URL + "showCommentController/addShowComment";//评论杏影像
    public static final String REPUBLISH_XYX = HEAD_URL + "showController/addShow";//添加消影像
    /**
     * Friend endpoints go through userFriendsController, while SEARCH_FRIEND below goes through
     * userController.
     */
    public static final String ADD_FRIEND = HEAD_URL + "userFriendsController/addFriends";//添加好友（标签）
    public static final String IDENTIFY_FRIEND = HEAD_URL + "userFriendsController/isadopt";//验证好友请求
    public static final String DEL_FRIEND = HEAD_URL + "userFriendsController/deleteUserFriends";//删除好友
    public static final String ADD_PARTY = HEAD_URL + "partyController/addGroup";//发布组聚
    public static final String GET_NEAR_PEOPLE = HEAD_URL + "userController/getPeoplebyParty";//获取附近的人
    /**
     * Joining, inviting into, leaving, cancelling and kicking from a party go through
     * partyPeopleController, while great-party invitations, the join list and sharing go through
     * partyController.
     */
    public static final String APPLY_TO_PARTY = HEAD_URL + "partyPeopleController/addPartyPeople";//报名组聚
    public static final String ADD_PEOPLE_TO_PARTY = HEAD_URL + "partyPeopleController/addPeopleForParty";//邀请人报名组聚
    public static final String INVITE_JOIN_PARTY = HEAD_URL + "partyController/invitationPeoPle";//邀请用户加入大局
    public static final String IS_AGREE_INVITE = HEAD_URL + "partyController/agreeInvitationPeoPle";//是否接受大局邀请
    public static final String MY_JOIN_PARTY = HEAD_URL + "partyController/joinParty";//我加入的组聚
    public static final String PARTY_SHARE = HEAD_URL + "partyController/priPartyShare";//组局分享
    public static final String EXIT_PARTY = HEAD_URL + "partyPeopleController/exitParty";//退出组聚
    public static final String DELETE_PARTY = HEAD_URL + "partyPeopleController/cancelParty";//删除组聚
    public static final String KICK_PARTY = HEAD_URL + "partyPeopleController/kickParty";//剔除群成员
    public static final String SEARCH_FRIEND = HEAD_URL + "userController/selectUserByLike";//查找好友
    public static final String DELETE_PHOTO_WALL = HEAD_URL + "photoWallController/deletePhoto";//删除相册图片
    public static final String SEND_GIFT = HEAD_URL + "giftController/giveGift";//赠送礼物
    public static final String EDIT_PARTY = HEAD_URL + "partyController/editParty";//修改组聚
    public static final String RADAR_SCAN_NEAR_PEOPLE = HEAD_URL + "userController/radarScan";//雷达扫描附近的人
    public static final String JP_SHARE = HEAD_URL + "greatPartyController/goGreatPartyShare";//大局分享
    public static final String COMPLAINT_USER = HEAD_URL + "showController/showReport";//投诉举报
    public static final String SHOP_SHARE = HEAD_URL + "shopController/shopShare";//商家分享
    public static final String SCROLL_PARTY = HEAD_URL + "partyController/getGreatPartyNotice";//获取滚动公告列表
    public static final String SET_USER_LOCATION = HEAD_URL + "userController/setUserLoaction";//设置用户位置
    public static final String HOME_IMAGE_CAROUSEL = HEAD_URL + "hpAdsController/getList";//首页轮播图
    public static final String MODIFY_MY_INFO = HEAD_URL + "userController/refinedInfo";//修改个人资料
    public static final String XYX_LIST = HEAD_URL + "showController/showList";//影像列表

    /**
     * Uses the getUserInfo action, which is separate from the getOtherPepleUserInfo action behind
     * GET_OTHRE_USER_INFO.
     */
    public static final String GET_USER_INFO = HEAD_URL + "userController/getUserInfo";//查看个人信息
    //    高德地图搜索地址
    public static final String GAODE_NEAR_ADDR = "http://restapi.amap.com/v3/place/around";//搜索附近地址
    public static final String GAODE_KEYWORD_ADDR = "http://restapi.amap.com/v3/place/text";//搜索关键字地址
    /**
     * Declared after the AMap entries but built on HEAD_URL like the other server endpoints.
     */
    public static final String GET_GIFT_HALL = HEAD_URL + "giftController/getGiftList";//获取礼物大厅列表
}
