/*
 * Shows another user's profile page and lets the signed-in user chat with them, send a friend
 * request or send a gift. initData reads the target user id from the launching Intent and starts
 * four independent HTTP requests: profile, photo wall, received gifts and the gift catalogue. Each
 * callback fills its own part of the screen. When the gift catalogue arrives, an EventBus event is
 * posted back to this activity, which then builds the gift popup. Choosing a gift in that popup
 * sets giftPosition, and sendGift reads it to charge the user's gold balance and open the chat.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.HomePageAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.GiftHallResponse;
import com.rennevex.ezhuanjiao.httpResponse.GiftResponse;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PhotoWallResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.httpResponse.UserInfoResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.GiftHallModel;
import com.rennevex.ezhuanjiao.models.GiftModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.UserInfo;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CircleTransform;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.rennevex.ezhuanjiao.views.PageIndicatorView;
import com.rennevex.ezhuanjiao.views.PageRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_page)
public class HomePageActivity extends BaseActivity {

    @ViewInject(R.id.act_homepage_image_head)
    private ImageView imageHeader;

    @ViewInject(R.id.act_homepage_txt_name)
    private TextView txtNickname;

    @ViewInject(R.id.act_homepage_image_vip)
    private ImageView imageVip;

    @ViewInject(R.id.act_homepage_image_sex)
    private ImageView imageSex;

    @ViewInject(R.id.act_homepage_txt_xingzuo)
    private TextView txtXingzuo;

    @ViewInject(R.id.act_homepage_txt_autograph)
    private TextView txtAutoraph;

    @ViewInject(R.id.act_homepage_txt_district)
    private TextView txtDistrict;

    @ViewInject(R.id.act_homepage_txt_job)
    private TextView txtJob;

    @ViewInject(R.id.act_homepage_txt_hobby)
    private TextView txtHobby;

    @ViewInject(R.id.act_homepage_image_photo1)
    private ImageView imagePhoto1;

    @ViewInject(R.id.act_homepage_image_photo2)
    private ImageView imagePhoto2;

    @ViewInject(R.id.act_homepage_image_photo3)
    private ImageView imagePhoto3;

    @ViewInject(R.id.act_homepage_txt_null)
    private TextView txtNull;

    @ViewInject(R.id.act_homepage_image_giftarrow)
    private ImageView imageArrowDown;

    @ViewInject(R.id.act_homepage_btn_chat)
    private Button btnChat;

    @ViewInject(R.id.act_homepage_btn_gift)
    private Button btnGift;

    @ViewInject(R.id.act_homepage_btn_addfriend)
    private Button btnAddFriend;

    @ViewInject(R.id.act_homepage_recycler_gift)
    private RecyclerView recyclerGift;

    @ViewInject(R.id.act_homepage_linear_photo)
    private LinearLayout linearPhoto;

    @ViewInject(R.id.act_homepage_linear_btn)
    private LinearLayout linearBtn;

    @ViewInject(R.id.act_homepage_image_star1)
    private ImageView imageStar1;
    @ViewInject(R.id.act_homepage_image_star2)
    private ImageView imageStar2;
    @ViewInject(R.id.act_homepage_image_star3)
    private ImageView imageStar3;
    @ViewInject(R.id.act_homepage_image_star4)
    private ImageView imageStar4;
    @ViewInject(R.id.act_homepage_image_star5)
    private ImageView imageStar5;

    @ViewInject(R.id.act_homepage_txt_starnum)
    private TextView txtStarNum;

    /**
     * Adapter for the received-gift grid; it renders giftList, which holds gift picture URLs only.
     */
    private HomePageAdapter giftAdapter;

    private CustomPopwindow popupWindow;

    /**
     * The gift pictures currently on screen: either the first six of giftCacheList or all of it,
     * depending on isShow.
     */
    private List<String> giftList;

    /**
     * The gift catalogue offered in the popup. It is filled once by getGiftHall, and its indexes
     * are the ones stored in giftPosition.
     */
    private List<GiftHallModel> giftHallList;

    /**
     * Whether the received-gift grid is expanded to show every cached gift (true) or collapsed to
     * the first six (false).
     */
    private boolean isShow;

    /**
     * Profile of the viewed user; it stays null until getUserInfo succeeds, and the header click
     * checks for that.
     */
    private UserInfo info;
    /**
     * Subset of info passed to ChatActivity; it is only set after the profile has loaded.
     */
    private FriendInfo friendInfo;

    private int userId;

    /**
     * Index into giftHallList of the gift selected in the popup, or -1 when none is selected;
     * sendGift refuses to send while it is -1.
     */
    private int giftPosition = -1;

    /**
     * Full list of gifts the viewed user has received, kept so the arrow can expand or collapse
     * the grid without a new request.
     */
    private List<GiftModel> giftCacheList = new ArrayList<>();

    /**
     * Content view of the gift popup. It is inflated by initGiftHallPop only after the catalogue
     * has loaded, so it is null before that.
     */
    private View ret;

    private PageRecyclerView pageRecyclerView;
    private PageRecyclerView.PageAdapter myAdapter = null;

    /**
     * Gold balance label inside the popup; it is refreshed after a successful gift so the lowered
     * balance shows right away.
     */
    private TextView txtGold;


    @Override
    protected void initView(Bundle savedInstanceState) {

        initTitleBar();
        // Registration is needed before initData, because getGiftHall's success callback posts the
        // event that onEvent consumes to build the popup.
        EventBus.getDefault().register(this);

        initData();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView so this activity stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initData(){
        Intent data = getIntent();
        if(null != data){
            // Falls back to 0 when the extra is absent; the same id is used by the photo-wall,
            // gift-wall, friend and gift requests.
            userId = data.getIntExtra("userId", 0);
            Log.e("", "plcgo userId = " + userId);
            getUserInfo("" + userId);
        }

        giftList = new ArrayList<>();
        // The third constructor argument is passed through to HomePageAdapter unchanged.
        giftAdapter = new HomePageAdapter(this, giftList, 4);
        recyclerGift.setAdapter(giftAdapter);
        // Six spans per row, so the collapsed view of six gifts fills exactly one row.
        recyclerGift.setLayoutManager(new GridLayoutManager(this, 6));

        // These requests run in parallel with getUserInfo and do not depend on it, so their
        // callbacks can arrive in any order.
        getPhotoWallData();
        getGiftWallData();

        // The list is created before the request is started, because the success callback appends
        // to it.
        giftHallList = new ArrayList<>();
        getGiftHall();

    }

    /**
     * 获取个人信息
     *
     * @param userId
     */
    private void getUserInfo(String userId) {
        // The request needs the signed-in user's id and token; with no signed-in user nothing is
        // requested and the profile fields stay empty.
        if (null != JYYApplication.myself) {
            ProgressDialogUtil.show(this, "加载中...");

            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("loginUserId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);

            HttpUtils.Get("https://www.app-server.example:443/jyyServer/userController/getOtherPepleUserInfo", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo  userInfo   " + result);

                    UserInfoResponse response = JSON.parseObject(result, UserInfoResponse.class);
                    // Any code other than "0" shows the server's error text and leaves the profile
                    // fields unchanged.
                    if ("0".equals(response.code)) {
                        info = response.result;

                        // Copies only id, phone, avatar and nickname. This object is later passed
                        // to ChatActivity, and sendGift also sets its flag.
                        friendInfo = new FriendInfo();
                        friendInfo.id = info.userId;
                        friendInfo.phone = info.phone;
                        friendInfo.headImgUrl = info.headImgUrl;
                        friendInfo.nickname = info.nickname;

                        setTitleText(info.nickname);

                        txtNickname.setText(info.nickname);

                        // An empty avatar URL loads the bundled default image instead. Both
                        // branches crop the image to a circle.
                        if (!"".equals(info.headImgUrl)) {
                            Glide.with(HomePageActivity.this).load(info.headImgUrl)
                                    .placeholder(R.mipmap.ic_head_loading)
                                    .error(R.mipmap.ic_head_loading)
                                    .dontAnimate()
                                    .transform(new CircleTransform(HomePageActivity.this))
                                    .into(imageHeader);
                        } else {
                            Glide.with(HomePageActivity.this).load(R.mipmap.ic_header_default)
                                    .dontAnimate()
                                    .transform(new CircleTransform(HomePageActivity.this))
                                    .into(imageHeader);
                        }

                        if (1 == info.isvip) {
                            imageVip.setVisibility(View.VISIBLE);
                        } else {
                            imageVip.setVisibility(View.GONE);
                        }

                        if (0 == info.sex) {
                            imageSex.setImageResource(R.mipmap.male);
                        } else {
                            imageSex.setImageResource(R.mipmap.female);
                        }

                        // When the viewed phone matches the signed-in user's phone, this is the
                        // user's own page, so the chat, gift and add-friend buttons are hidden.
                        // Only other users' pages get the settings icon, whose click is handled by
                        // titleRightClick.
                        if (info.phone.equals(JYYApplication.myself.phone)) {
                            linearBtn.setVisibility(View.GONE);
                        } else {
                            setRightTitltImage(R.mipmap.ic_homepage_setting);
                        }

                        if ("1".equals(info.isFriend)) {
                            btnAddFriend.setVisibility(View.GONE);
                        }

                        // The birthday is a string of seconds since the epoch, which is multiplied
                        // by 1000 to get milliseconds. For example, "1000" becomes 1,000,000 ms
                        // before the zodiac sign is derived from the date.
                        if(!"".equals(info.birthday)){
                            Date date = TimeUtils.longToDate(Long.parseLong(info.birthday) * 1000);
                            Log.e("", "plcgo age = " + date);
                            txtXingzuo.setText("星座：" + TimeUtils.getConstellation(date));
                        } else {
                            txtXingzuo.setText("星座：未知");
                        }

                        if (!"".equals(info.autograph)) {
                            txtAutoraph.setText(info.autograph);
                        } else {
                            txtAutoraph.setText("此人很懒，什么也没有留下~");
                        }

                        if (!"".equals(info.addres)) {
                            txtDistrict.setText(info.addres);
                        } else {
                            txtDistrict.setText("暂未填写");
                        }

                        if (!"".equals(info.job)) {
                            txtJob.setText(info.job);
                        } else {
                            txtJob.setText("暂未填写");
                        }

                        if (!"".equals(info.hobby)) {
                            txtHobby.setText(info.hobby);
                        } else {
                            txtHobby.setText("暂未填写");
                        }

                        // The raw rating is shown in brackets, for example "(3.5)", next to the
                        // five star icons that setStarCount fills.
                        txtStarNum.setText("(" + info.starcount + ")");
                        setStarCount(info.starcount);
                    } else {
                        ToastUtils.showShortToast(HomePageActivity.this, response.errorMsg);
                    }

                    // The dialog is hidden on both the success and the error-code paths, and also
                    // in onError.
                    ProgressDialogUtil.hide();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo  userInfo   error  " + ex.getMessage());
                    ProgressDialogUtil.hide();
                }
            });
        }
    }

    /**
     * 获取图片墙数据
     */
    private void getPhotoWallData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + userId);

        HttpUtils.Get("https://www.app-server.example:443/jyyServer/photoWallController/getMyPhotoWall", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo homepage photowall list  " + result);
                PhotoWallResponse response = JsonUtils.fromJson(result, PhotoWallResponse.class);
                if ("0".equals(response.code)) {
                    // The list is reversed first, so the slots fill from the end of the server's
                    // order. For example, server order [a, b, c, d] fills photo1 with d, photo2
                    // with c and photo3 with b.
                    Collections.reverse(response.result);

                    // At most three thumbnails are shown. Slots with no photo keep whatever the
                    // layout defines. Only an empty list hides the photo row and shows the
                    // empty-state text.
                    if (1 == response.result.size()) {
                        Glide.with(HomePageActivity.this)
                                .load(response.result.get(0).smallPic)
                                .placeholder(R.mipmap.ic_pic_loading)
                                .error(R.mipmap.ic_pic_loading)
                                .transform(new CornersTransform(HomePageActivity.this, 3))
                                .into(imagePhoto1);
                    } else if (2 == response.result.size()) {
                        Glide.with(HomePageActivity.this)
                                .load(response.result.get(0).smallPic)
                                .placeholder(R.mipmap.ic_pic_loading)
                                .error(R.mipmap.ic_pic_loading)
                                .transform(new CornersTransform(HomePageActivity.this, 3))
                                .into(imagePhoto1);
                        Glide.with(HomePageActivity.this)
                                .load(response.result.get(1).smallPic)
                                .placeholder(R.mipmap.ic_pic_loading)
                                .error(R.mipmap.ic_pic_loading)
                                .transform(new CornersTransform(HomePageActivity.this, 3))
                                .into(imagePhoto2);
                    } else if (response.result.size() >= 3) {
                        Glide.with(HomePageActivity.this)
                                .load(response.result.get(0).smallPic)
                                .placeholder(R.mipmap.ic_pic_loading)
                                .error(R.mipmap.ic_pic_loading)
                                .transform(new CornersTransform(HomePageActivity.this, 3))
                                .into(imagePhoto1);
                        Glide.with(HomePageActivity.this)
                                .load(response.result.get(1).smallPic)
                                .placeholder(R.mipmap.ic_pic_loading)
                                .error(R.mipmap.ic_pic_loading)
                                .transform(new CornersTransform(HomePageActivity.this, 3))
                                .into(imagePhoto2);
                        Glide.with(HomePageActivity.this)
                                .load(response.result.get(2).smallPic)
                                .placeholder(R.mipmap.ic_pic_loading)
                                .error(R.mipmap.ic_pic_loading)
                                .transform(new CornersTransform(HomePageActivity.this, 3))
                                .into(imagePhoto3);
                    } else if (response.result.size() <= 0) {
                        linearPhoto.setVisibility(View.GONE);
                        txtNull.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo photowall list  error   " + ex.getMessage());

            }
        });
    }

    private void getGiftWallData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + userId);

        HttpUtils.Post("https://www.app-server.example:443/jyyServer/giftController/getGiftByUserId", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo gift  " + result);
                GiftResponse response = JsonUtils.fromJson(result, GiftResponse.class);
                // A failed request or a non-"0" code only hides the expand arrow and leaves the
                // grid as it was.
                if ("0".equals(response.code)) {

                    // Both lists are cleared before filling, so a repeated response replaces the
                    // data instead of appending to it.
                    giftList.clear();
                    giftCacheList.clear();
                    giftCacheList.addAll(response.result);

                    // More than six gifts shows the expand arrow and only the first six are
                    // displayed. For example, 9 gifts show 6, and the arrow can later reveal all 9
                    // from giftCacheList.
                    if (response.result.size() > 6) {
                        imageArrowDown.setVisibility(View.VISIBLE);
                        for (int i = 0; i < 6; i++) {
                            giftList.add(response.result.get(i).giftPic);
                        }
                    } else {
                        imageArrowDown.setVisibility(View.GONE);
                        for (int i = 0; i < response.result.size(); i++) {
                            giftList.add(response.result.get(i).giftPic);
                        }
                    }

                    giftAdapter.notifyDataSetChanged();
                } else {
                    imageArrowDown.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo gift error  " + ex.getMessage());
                imageArrowDown.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a friend request from the signed-in user to the viewed user. Success only shows a
     * confirmation toast, and the add-friend button stays visible.
     */
    private void addFriend(){
        Map<String, String> map = new HashMap<>();
        map.put("addUserId", ""+userId);
        map.put("userId", ""+JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);

        HttpUtils.Post("https://www.app-server.example:443/jyyServer/userFriendsController/addFriends", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  addfriend   " + result);

                Response response = JsonUtils.fromJson(result, Response.class);
                if("0".equals(response.code)){
                    ToastUtils.showShortToast(HomePageActivity.this, "发送请求成功");
                } else {
                    ToastUtils.showShortToast(HomePageActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  addfriend   error  " + ex.getMessage());
            }
        });
    }

    /**
     * Maps a rating to filled stars by rounding down at .4. Anything at or below 0 fills none, and
     * any positive value below 1.4 fills one. 2.3 gives two stars, 2.5 gives three and 4.4 or more
     * gives all five. Each branch sets all five icons, so the result does not depend on what was
     * shown before.
     */
    private void setStarCount(double starCount) {
        if (starCount <= 0) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star);
            imageStar2.setImageResource(R.mipmap.ic_comment_star);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (starCount < 1.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (starCount < 2.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (starCount < 3.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (starCount < 4.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar5.setImageResource(R.mipmap.ic_comment_star_selected);
        }
    }


    /**
     * 获取礼物大厅
     */
    private void getGiftHall(){
        // The catalogue request takes no parameters.
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/giftController/getGiftList", null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  gifthall   " + result);

                GiftHallResponse response = JSON.parseObject(result, GiftHallResponse.class);
                if("0".equals(response.code)){
                    Log.e("", "plcgo  gifthall   " + response.result.size());
                    // Items are appended, not replaced. The popup adapter is built on this same
                    // list, so it shares the loaded items.
                    giftHallList.addAll(response.result);

                    // The popup is built from the event handler rather than directly here. onEvent
                    // runs on the main thread, after the list has been filled.
                    EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.GET_GIFT_HALL));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  gifthall   error  " + ex.getMessage());
            }
        });
    }

    //赠送礼物
    private void sendGift(){
        // Three outcomes: no selection shows a prompt, and a price above the local gold balance
        // shows a recharge prompt; the request is sent only otherwise. The balance check uses the
        // cached JYYApplication.myself.gold, not a fresh server value.
        if(giftPosition == -1){
            ToastUtils.showShortToast(HomePageActivity.this, "请选择一个礼物");
        } else {
            if(giftHallList.get(giftPosition).price > JYYApplication.myself.gold){
                ToastUtils.showShortToast(HomePageActivity.this, "金币余额不足，请充值");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("token", JYYApplication.myself.token);
                map.put("byuserId", "" + JYYApplication.myself.id);
                map.put("touserId", "" + userId);
                map.put("giftId", "" + giftHallList.get(giftPosition).giftId);
                // Exactly one unit of the selected gift is sent per request.
                map.put("giftcount", "1");
                map.put("nowDate", "" + TimeUtils.getCurrentTimeInLong());

                HttpUtils.Post("https://www.app-server.example:443/jyyServer/giftController/giveGift", map, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.e("", "plcgo  sendGift   " + result);

                        NullMsgResponse response = JSON.parseObject(result, NullMsgResponse.class);
                        if("0".equals(response.code)){
                            // The local balance is reduced by the price only after the server
                            // confirms. For example, with 100 gold and a 30 gold gift, the label
                            // shows 70.
                            JYYApplication.myself.gold = JYYApplication.myself.gold - giftHallList.get(giftPosition).price;
                            txtGold.setText("金币：" + JYYApplication.myself.gold);

                            // The selected catalogue index travels to ChatActivity in
                            // friendInfo.flag. This activity then finishes, so going back does not
                            // return to this profile.
                            friendInfo.flag = giftPosition;
                            Intent intentChat = new Intent(HomePageActivity.this, ChatActivity.class);
                            intentChat.putExtra("friendInfo", friendInfo);
                            open(intentChat);
                            finish();
                        } else {
                            ToastUtils.showShortToast(HomePageActivity.this, response.errorMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.e("", "plcgo  gifthall   error  " + ex.getMessage());
                    }
                });
            }
        }
    }

    //初始化礼品大厅
    private void initGiftHallPop(){

        // Inflated without a parent; CustomPopwindow shows this view when the gift button is
        // tapped.
        ret = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_gift_hall, null);

        pageRecyclerView = (PageRecyclerView) ret.findViewById(R.id.pop_recycler_gifthall);
        // This activity is the click listener for the send and gold views, and its onClick
        // dispatches them.
        ret.findViewById(R.id.pop_gifthall_txt_send).setOnClickListener(this);
        txtGold = (TextView) ret.findViewById(R.id.pop_gifthall_txt_gold);
        txtGold.setText("金币：" + JYYApplication.myself.gold);
        txtGold.setOnClickListener(this);

        // The indicator view comes from the same popup layout and is handed to the paging
        // RecyclerView.
        pageRecyclerView.setIndicator((PageIndicatorView) ret.findViewById(R.id.pop_recycler_indicator));

        pageRecyclerView.setPageSize(2, 3);
        pageRecyclerView.setPageMargin(30);

        // The adapter is built over giftHallList itself. Positions passed to the callbacks are
        // indexes into that list, which is why giftPosition can index it directly.
        pageRecyclerView.setAdapter(myAdapter = pageRecyclerView.new PageAdapter(giftHallList, new PageRecyclerView.CallBack() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(HomePageActivity.this).inflate(R.layout.item, parent, false);
                return new MyHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                MyHolder myHolder = (MyHolder)holder;

                // An empty picture URL skips the load, so the holder keeps whatever image the item
                // layout or a recycled view already had.
                if (!"".equals(giftHallList.get(position).pic)) {
                    Glide.with(HomePageActivity.this)
                            .load(giftHallList.get(position).pic)
                            .placeholder(R.mipmap.pic_loading)
                            .error(R.mipmap.ic_load_error)
                            .centerCrop()
                            .into(myHolder.imageIcon);
                }

                // The selected gift gets a grey background and every other gift white. This is
                // recomputed on each bind from the item's isCheck flag.
                if(giftHallList.get(position).isCheck){
                    myHolder.linearGift.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    myHolder.linearGift.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                myHolder.txtGiftName.setText(giftHallList.get(position).price + "金币");
            }

            @Override
            public void onItemClickListener(View view, int position) {

                // The tapped item's old state is read before the loop clears the others, so a
                // second tap on the same item can deselect it. For example, tapping 2 selects 2;
                // tapping 2 again sets giftPosition to -1; tapping 4 after 2 clears 2 and selects
                // 4.
                boolean isCheck = giftHallList.get(position).isCheck;

                for (int i = 0; i < giftHallList.size(); i++) {
                    if(i != position) {
                        giftHallList.get(i).isCheck = false;
                    }
                }

                if(isCheck){
                    giftPosition = -1;
                    giftHallList.get(position).isCheck = false;
                } else {
                    giftHallList.get(position).isCheck = true;
                    giftPosition = position;
                }

                // Rebinds the whole popup list so the cleared items lose their grey background
                // too.
                myAdapter.notifyDataSetChanged();
            }
            @Override
            public void onItemLongClickListener(View view, int position) {

            }
        }));
    }

    /**
     * View holder for one gift cell in the popup; it caches the background container, the icon and
     * the price label.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearGift;
        private ImageView imageIcon;
        private TextView txtGiftName;
        public MyHolder(View itemView) {
            super(itemView);
            linearGift = (LinearLayout) itemView.findViewById(R.id.item_pop_gifthall_linear);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_pop_gifthall_image_icon);
            txtGiftName = (TextView) itemView.findViewById(R.id.item_pop_gifthall_txt_giftname);
        }
    }

    /**
     * Opens the full-screen image pager on the given URLs, starting at the given index.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        // Passes the loaded profile to the settings screen. The settings icon is only set once the
        // profile has loaded, in getUserInfo.
        Intent intent = new Intent(this, OtherSettingActivity.class);
        intent.putExtra("userInfo", info);
        open(intent);
    }

    /**
     * xUtils binds these six view ids to this method; the popup's own views use onClick instead.
     */
    @Event({R.id.act_homepage_image_head, R.id.act_homepage_linear_photowall,
            R.id.act_homepage_image_giftarrow, R.id.act_homepage_btn_chat,
            R.id.act_homepage_btn_gift, R.id.act_homepage_btn_addfriend})
    private void click(View view){

        if(null == view){
            return;
        }

        switch (view.getId()){
            case R.id.act_homepage_image_head:
                if (info == null) { //个人信息还没有取到
                    break;
                }
                // The avatar is shown in the image pager as a one-item array at index 0.
                String[] urls={info.headImgUrl};
                imageBrower(0, urls);
                break;
            case R.id.act_homepage_linear_photowall: //图片墙
                Intent intentPhoto = new Intent(this, PhotoWallActivity.class);
                intentPhoto.putExtra("userId", userId);
                open(intentPhoto);
                break;
            case R.id.act_homepage_image_giftarrow: //礼物箭头
                // The arrow is only made visible when giftCacheList holds more than six gifts, so
                // collapsing back to the first six stays in range. For example, with 9 gifts, each
                // tap switches between showing 6 and showing 9.
                giftList.clear();
                if(isShow){
                    imageArrowDown.setImageResource(R.mipmap.ic_party_more_down);
                    isShow = false;
                    for (int i = 0; i < 6; i++) {
                        giftList.add(giftCacheList.get(i).giftPic);
                    }
                } else {
                    imageArrowDown.setImageResource(R.mipmap.ic_party_more_up);
                    isShow = true;
                    for (int i = 0; i < giftCacheList.size(); i++) {
                        giftList.add(giftCacheList.get(i).giftPic);
                    }
                }

                giftAdapter.notifyDataSetChanged();
                break;
            case R.id.act_homepage_btn_chat: //聊天
                Intent intentChat = new Intent(this, ChatActivity.class);
                intentChat.putExtra("friendInfo", friendInfo);
                open(intentChat);
                break;

            case R.id.act_homepage_btn_gift:
                // Each tap creates a new popup around the shared ret view, which stays null until
                // the gift catalogue has loaded. A freshly inflated activity_main root is only
                // used as the anchor for showAtLocation, aligned to the bottom centre.
                popupWindow = new CustomPopwindow(this, ret);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                View rootview = getLayoutInflater().inflate(R.layout.activity_main, null);
                popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;

            case R.id.act_homepage_btn_addfriend:
                addFriend();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. This override then handles the two popup
        // views registered in initGiftHallPop.
        super.onClick(v);
        if(null == v){
            return;
        }
        switch (v.getId()){
            case R.id.pop_gifthall_txt_send:
                sendGift();
                break;
            case R.id.pop_gifthall_txt_gold:
                // Opens the gold screen from the balance label. The label is not refreshed when
                // that screen returns.
                open(new Intent(HomePageActivity.this, GetGoldActivity.class));
                break;
        }
    }

    /**
     * Runs on the main thread because it builds views. It responds only to GET_GIFT_HALL and
     * ignores every other message type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event){
        switch (event.msgType){
            case EventBusMsgType.GET_GIFT_HALL: //初始化礼品大厅
                initGiftHallPop();
                break;
        }

    }
}
