/*
 * Builds the profile screen for the signed-in user. initView fills the header from the shared
 * JYYApplication.myself record, then initData starts three requests whose callbacks fill the photo
 * wall, the gift count and the party count. A status popup on the title bar sends the chosen state
 * to the server. On success it updates the title and the shared record, and tells other screens
 * through EventBus. The activity registers with EventBus in initView and unregisters in onDestroy,
 * and onEvent refreshes single widgets when other screens report edits.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.GiftResponse;
import com.rennevex.ezhuanjiao.httpResponse.MyPartyListResponse;
import com.rennevex.ezhuanjiao.httpResponse.PhotoWallResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CircleTransform;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的
 *
 */
@ContentView(R.layout.activity_me)
public class MeActivity extends BaseActivity {

    /**
     * Points to the most recently initialised instance; it is assigned in initView.
     */
    public static MeActivity instance;

    @ViewInject(R.id.act_me_txt_name)
    private TextView txtNickname;
    @ViewInject(R.id.act_me_image_vip)
    private ImageView imageVip;
    @ViewInject(R.id.act_me_image_sex)
    private ImageView imageSex;
    @ViewInject(R.id.act_me_txt_xingzuo)
    private TextView txtXingZuo;
    @ViewInject(R.id.act_me_txt_gold)
    private TextView txtGoldNum;
    @ViewInject(R.id.act_me_txt_sign)
    private TextView txtSign;
    @ViewInject(R.id.act_me_txt_starnum)
    private TextView txtStarNum;
    @ViewInject(R.id.act_me_txt_giftnum)
    private TextView txtGiftNum;
    @ViewInject(R.id.act_me_txt_partyrecord)
    private TextView txtPartyRecord;

    /**
     * Five rating stars, filled in order from the first by setStarCount.
     */
    @ViewInject(R.id.act_me_image_star1)
    private ImageView imageStar1;
    @ViewInject(R.id.act_me_image_star2)
    private ImageView imageStar2;
    @ViewInject(R.id.act_me_image_star3)
    private ImageView imageStar3;
    @ViewInject(R.id.act_me_image_star4)
    private ImageView imageStar4;
    @ViewInject(R.id.act_me_image_star5)
    private ImageView imageStar5;
    /**
     * Holds the three thumbnails; it is shown only when the photo wall request returns at least
     * one photo, and txtPhotoNull is shown otherwise.
     */
    @ViewInject(R.id.act_me_linear_photowall)
    private LinearLayout linearPhotoWall;
    @ViewInject(R.id.act_me_txt_photonull)
    private TextView txtPhotoNull;
    @ViewInject(R.id.act_me_image_photo1)
    private ImageView imagePhoto1;
    @ViewInject(R.id.act_me_image_photo2)
    private ImageView imagePhoto2;
    @ViewInject(R.id.act_me_image_photo3)
    private ImageView imagePhoto3;

    /**
     * Injected title bar root, used in initView to find the right-hand text view that anchors the
     * status popup.
     */
    @ViewInject(R.id.title_bar)
    private View title;

    /**
     * Right-hand title text; the status popup drops down below it.
     */
    private TextView txtRightTitle;

    @ViewInject(R.id.act_me_image_icon)
    private ImageView imageHead;

    /**
     * The title bar is initialised before its text and image setters are called, and the user
     * fields are filled before the network requests start.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText(getString(R.string.me));
        setRightTitltImage(R.mipmap.ic_location);
        // myself may be null, so the status text is set only when a user record exists.
        if (JYYApplication.myself != null) {
            setRightTitltText(JYYApplication.myself.userstate);
        }
        txtRightTitle = (TextView)title.findViewById(R.id.act_base_txt_right);
        // Registration comes before initData so events posted for this screen reach onEvent; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        instance = this;
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the profile widgets from the cached user record, then always starts the three
     * requests. getPhotoWall itself does nothing without a user, while the gift and party requests
     * take their parameters from JYYApplication.getMap().
     */
    private void initData(){
        if(JYYApplication.myself != null){
            txtNickname.setText(JYYApplication.myself.nickname);
            // A blank or whitespace-only URL falls back to the bundled default avatar; both paths
            // crop to the centre and clip to a circle.
            if(!"".equals(JYYApplication.myself.headImgUrl.trim())){
                Glide.with(this).load(JYYApplication.myself.headImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading).centerCrop().transform(new CircleTransform(this)).into(imageHead);
            }else{
                Glide.with(this).load(R.mipmap.ic_header_default).centerCrop().transform(new CircleTransform(this)).into(imageHead);
            }

            // Only the value 1 shows the VIP badge; any other value hides it.
            if(JYYApplication.myself.isvip == 1){
                imageVip.setVisibility(View.VISIBLE);
            }else{
                imageVip.setVisibility(View.GONE);
            }

            // 0 selects the male icon; every other value selects the female one.
            if(JYYApplication.myself.sex == 0){
                imageSex.setImageResource(R.mipmap.male);
            }else{
                imageSex.setImageResource(R.mipmap.female);
            }
            // The stored value is multiplied by 1000 before longToDate, so it is treated as
            // seconds; for example "631152000" becomes 631152000000. A null or empty value shows
            // the unknown label instead.
            if(JYYApplication.myself.birthday != null && !"".equals(JYYApplication.myself.birthday)){
                Date date = TimeUtils.longToDate(Long.parseLong(JYYApplication.myself.birthday) * 1000);
                Log.e("","plcgo age = "+date);
                txtXingZuo.setText("星座："+TimeUtils.getConstellation(date));
            }else{
                txtXingZuo.setText("星座："+"未知");
            }
            // Concatenating with "" passes text to setText; an int argument would be read as a
            // resource id.
            txtGoldNum.setText(""+JYYApplication.myself.gold);
            if(JYYApplication.myself.autograph != null && !"".equals(JYYApplication.myself.autograph)){
                txtSign.setText(JYYApplication.myself.autograph);
            }else{
                txtSign.setText("此人很懒，什么都没有留下~");
            }

            // The raw score appears in brackets beside the stars drawn by setStarCount.
            txtStarNum.setText("("+JYYApplication.myself.starcount+")");
            setStarCount(JYYApplication.myself.starcount);

        }
        // Results return through callbacks, which update their widgets in whatever order the
        // responses arrive.
        getPhotoWall();
        getMyGiftData();
        getMypartyData();
    }


    /**
     * 设置评分
     * @param starCount
     */
    private void setStarCount(double starCount){
        // Each band ends just below x.4, so a score moves to the next star from .4 onward. 1.39
        // shows one star, 1.4 shows two, 4.4 and above show five, and zero or negative shows none;
        // any positive score below 1.4, such as 0.2, shows one.
        if(starCount <= 0){
            imageStar1.setImageResource(R.mipmap.ic_comment_star);
            imageStar2.setImageResource(R.mipmap.ic_comment_star);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        }else if(starCount < 1.4){
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        }else if(starCount < 2.4){
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        }else if(starCount < 3.4){
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        }else if(starCount < 4.4){
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        }else {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar5.setImageResource(R.mipmap.ic_comment_star_selected);
        }
    }

    /**
     * Inflates a fresh popup view on each tap and wraps it in a new CustomPopwindow, shown under
     * the right title text with a vertical offset of 20. The window is kept in a field so
     * changeState's callbacks can dismiss it.
     */
    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        initPopView();
        popupWindow = new CustomPopwindow(MeActivity.this,popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(txtRightTitle, 0, 20);
    }


    /**
     * 获取图墙
     */
    private void getPhotoWall(){
        Map<String,String> map = new HashMap<String,String>();
        // Without a cached user no request is sent, and the photo wall widgets stay as the layout
        // defines them.
        if(JYYApplication.myself != null){
            map.put("userId",""+JYYApplication.myself.id);
            HttpUtils.Get("https://www.server.example:443/jyyServer/photoWallController/getMyPhotoWall",map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    PhotoWallResponse response = JsonUtils.fromJson(result,PhotoWallResponse.class);
                    // A code other than "0" is handled like an empty wall.
                    if("0".equals(response.code)){
                        // The list is reversed in place before thumbnails are picked, so the last
                        // server entries come first. For example, photos [a,b,c,d] become
                        // [d,c,b,a], and d, c and b fill the three slots.
                        Collections.reverse(response.result);
                        if(response.result.size() > 0){
                            linearPhotoWall.setVisibility(View.VISIBLE);
                            txtPhotoNull.setVisibility(View.GONE);
                            // Only as many slots as there are photos are loaded, and entries
                            // beyond the third are not shown; slots that are not loaded keep their
                            // previous image.
                            if(response.result.size() == 1){
                                Glide.with(MeActivity.this).load(response.result.get(0).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading).transform(new CornersTransform(MeActivity.this,3)).into(imagePhoto1);
                            }else if(response.result.size() == 2){
                                Glide.with(MeActivity.this).load(response.result.get(0).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading).transform(new CornersTransform(MeActivity.this,3)).into(imagePhoto1);
                                Glide.with(MeActivity.this).load(response.result.get(1).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading).transform(new CornersTransform(MeActivity.this,3)).into(imagePhoto2);
                            }else if(response.result.size() >= 3){
                                Glide.with(MeActivity.this).load(response.result.get(0).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading).transform(new CornersTransform(MeActivity.this,3)).into(imagePhoto1);
                                Glide.with(MeActivity.this).load(response.result.get(1).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading).transform(new CornersTransform(MeActivity.this,3)).into(imagePhoto2);
                                Glide.with(MeActivity.this).load(response.result.get(2).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading).transform(new CornersTransform(MeActivity.this,3)).into(imagePhoto3);
                            }
                        }else{
                            linearPhotoWall.setVisibility(View.GONE);
                            txtPhotoNull.setVisibility(View.VISIBLE);
                        }
                    }else{
                        linearPhotoWall.setVisibility(View.GONE);
                        txtPhotoNull.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("","plcgo photowall list  error   "+ex.getMessage());
                    ToastUtils.showShortToast(MeActivity.this,"获取数据失败");
                    linearPhotoWall.setVisibility(View.GONE);
                    txtPhotoNull.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 获取我的礼物列表
     */
    private void getMyGiftData(){
        // On code "0" the label shows the size of the returned gift list; any other code leaves
        // the label unchanged.
        HttpUtils.Post("https://www.server.example:443/jyyServer/giftController/getGiftByUserId", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo gift  "+result);
                GiftResponse response = JsonUtils.fromJson(result,GiftResponse.class);
                if("0".equals(response.code)){
                    txtGiftNum.setText(""+response.result.size());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo gift error  "+ex.getMessage());
            }
        });
    }

    /**
     * 获取我参加的活动
     */
    private void getMypartyData(){
        // Follows the gift request's pattern but parses with a Gson TypeToken instead of
        // JsonUtils. On code "0" the label shows the number of entries in the result list.
        HttpUtils.Post("https://www.server.example:443/jyyServer/showController/getMyGroupBureau",JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("","plcgo  myparty   "+result);
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<MyPartyListResponse>(){}.getType();
                MyPartyListResponse response = gson.fromJson(result,type);
                if("0".equals(response.code)){
                    txtPartyRecord.setText(""+response.result.size());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }


    private View popView;
    /**
     * Each option's listener is this activity, so taps arrive in onClick, which maps them to state
     * ids 1 to 4.
     */
    private void initPopView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent passed, the XML root's layout params are not applied; titleRightClick
        // sets the popup width to wrap content afterwards.
        popView = mLayoutInflater.inflate(R.layout.pop_set_state, null);
        popView.findViewById(R.id.pop_me_txt_free).setOnClickListener(this);
        popView.findViewById(R.id.pop_me_txt_createparty).setOnClickListener(this);
        popView.findViewById(R.id.pop_me_txt_busy).setOnClickListener(this);
        popView.findViewById(R.id.pop_me_txt_yinsheng).setOnClickListener(this);
    }

    /**
     * Created in titleRightClick; changeState's callbacks dismiss it and set the background alpha
     * back to 1, so a state change relies on the popup having been opened first.
     */
    private CustomPopwindow popupWindow;
    /**
     * 切换状态
     * @param state
     * 1在家里
     * 2在聚会
     * 3在工作
     * 4隐身
     */
    private void changeState(int state){
        // Sends the state id together with the user's id and token, read directly from myself,
        // which must be non-null here.
        Map<String,String> map = new HashMap<String,String>();
        map.put("stateId",""+state);
        map.put("userId",""+JYYApplication.myself.id);
        map.put("token",JYYApplication.myself.token);
        HttpUtils.Post("https://www.server.example:443/jyyServer/userController/setUserState",map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo state   "+result);
                Response response = JsonUtils.fromJson(result,Response.class);
                String userstate = null;
                // On code "0" the numeric id is mapped back to its label from the list in the
                // method comment; the label is then shown in the title.
                if("0".equals(response.code)){
                    switch (state){
                        case 1:
                            userstate = "在家里";
                            break;
                        case 2:
                            userstate = "在聚会";
                            break;
                        case 3:
                            userstate = "在工作";
                            break;
                        case 4:
                            userstate = "隐身";
                            break;
                    }
                    // The label goes to the title, into the shared user record, and out as a
                    // ME_TO_HOME_STATE event. This activity also receives that event in onEvent
                    // and sets the same title text again.
                    setRightTitltText(userstate);
                    JYYApplication.myself.userstate = userstate;
                    EventBus.getDefault().post(new StringEvent(userstate, EventBusMsgType.ME_TO_HOME_STATE));
                    // State 2 goes on to open party creation and state 1 opens the join page;
                    // states 3 and 4 stay on this screen.
                    if(state == 2){
                        open(new Intent(MeActivity.this,CreatePartyActivity.class));
                    } else if (state == 1) {
                        //跳转到集合页
                        open(new Intent(MeActivity.this,JoinActivity.class));
                    }
                }else{
                    ToastUtils.showShortToast(MeActivity.this,"修改状态失败");
                }
                // The popup closes whether or not the server accepted the change.
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(MeActivity.this,1f);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(MeActivity.this,1f);
            }
        });
    }

    /**
     * super.onClick runs first, so handling in BaseActivity still happens; ids other than the four
     * popup options fall through without action here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v != null){
            switch (v.getId()){
                case R.id.pop_me_txt_free: //在家里
                    changeState(1);
                    break;
                case R.id.pop_me_txt_createparty: //在聚会
                    changeState(2);
                    break;
                case R.id.pop_me_txt_busy: //在工作
                    changeState(3);
                    break;
                case R.id.pop_me_txt_yinsheng: //隐身
                    changeState(4);
                    break;
            }
        }

    }

    /**
     * xUtils binds this to nine profile sections, and each opens its detail activity. The party
     * record screen gets myPartyFlag=1, and the photo wall gets the user's id, which needs myself
     * to be non-null.
     */
    @Event(value = {R.id.act_me_relative_myinfo,R.id.act_me_linear_wealth,R.id.act_me_linear_gift,R.id.act_me_linear_record,
            R.id.act_me_relative_photo,R.id.act_me_linear_friend,R.id.act_me_linear_star, R.id.act_me_linear_comment, R.id.act_me_linear_setting})
    private void click(View view){
        if(view != null){
            switch (view.getId()){
                case R.id.act_me_relative_myinfo:
                    open(new Intent(MeActivity.this,EditMyInfoActivity.class));
                    break;
                case R.id.act_me_linear_wealth:
                    open(new Intent(MeActivity.this,MyWealthActivity.class));
                    break;
                case R.id.act_me_linear_gift:
                    open(new Intent(MeActivity.this,MyGiftActivity.class));
                    break;
                case R.id.act_me_linear_record:
                    Intent recordPartyIntent = new Intent(MeActivity.this,PartyRecordActivity.class);
                    recordPartyIntent.putExtra("myPartyFlag",1);
                    open(recordPartyIntent);
                    break;
                case R.id.act_me_relative_photo:
                    Intent photoWallIntent = new Intent(MeActivity.this,PhotoWallActivity.class);
                    photoWallIntent.putExtra("userId",JYYApplication.myself.id);
                    open(photoWallIntent);
                    break;
                case R.id.act_me_linear_friend:
                    open(new Intent(MeActivity.this,MyFriendsActivity.class));
                    break;
                case R.id.act_me_linear_star:
                    open(new Intent(MeActivity.this,MyStarActivity.class));
                    break;
                case R.id.act_me_linear_comment: //待评价
                    open(new Intent(MeActivity.this,WaitCommentActivity.class));
                    break;
                case R.id.act_me_linear_setting:
                    open(new Intent(MeActivity.this,SettingActivity.class));
                    break;
            }
        }

    }

    /**
     * Runs on the main thread, so widgets are updated directly. The head image, gold and birthday
     * are re-read from JYYApplication.myself, so the sender must update that record before
     * posting. Nickname, signature and state come from the event payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event){
        switch (event.msgType){
            case EventBusMsgType.EDIT_MYINFO_HEADER_BACK:    //修改头像
                Glide.with(MeActivity.this).load(JYYApplication.myself.headImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_pic_loading).centerCrop().transform(new CircleTransform(this)).into(imageHead);
                break;
            case EventBusMsgType.ME_TO_HOME_STATE:    //修改用户状态
                setRightTitltText((String) event.msg);
                break;
            // A changed photo wall triggers a fresh request rather than using the event data.
            case EventBusMsgType.PHOTO_WALL_BACK: //刷新图墙
                getPhotoWall();
                break;
            case EventBusMsgType.MODIFY_NICKNAME_BACK:    //修改昵称
                txtNickname.setText((String)event.msg);
                break;
            case EventBusMsgType.PAY_COIN_BACK: //修改个人金币数
                txtGoldNum.setText(""+JYYApplication.myself.gold);
                break;
            case EventBusMsgType.MODIFY_AUTOGRAPH_BACK:    //修改个人签名
                txtSign.setText((String)event.msg);
                break;
            case EventBusMsgType.EDIT_AGE_BACK:    //修改用户生日
                // The value is multiplied by 1000 as in initData before the star sign is computed.
                Date date = TimeUtils.longToDate(Long.parseLong(JYYApplication.myself.birthday) * 1000);
                Log.e("","plcgo age = "+date);
                txtXingZuo.setText(TimeUtils.getConstellation(date));
                break;
        }

    }
}
