/*
 * Shows the signed-in user's profile screen, filled from the shared JYYApplication.myself record.
 * Once the view exists, initData copies the profile fields into the views and starts three
 * independent requests: the photo wall, the gift count and the party count. Taps on profile rows
 * open other activities. The four entries of a state menu send a new user state to the server and
 * announce it over EventBus. While the view exists, the fragment also listens on EventBus so that
 * edits made on other screens update the views here without a full reload.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds up to three photo thumbnails; it is shown only when the photo wall request returns at
     * least one photo, and txtPhotoNull is shown in its place otherwise.
     */
    @ViewInject(R.id.frag_me_linear_photowall)
    private LinearLayout linearPhotoWall;
    //头像
    @ViewInject(R.id.frag_me_image_icon)
    private ImageView imageHead;
    //昵称
    @ViewInject(R.id.frag_me_txt_name)
    private TextView txtNickname;
    //性别图标
    @ViewInject(R.id.frag_me_image_sex)
    private ImageView imageSex;
    //vip图标
    @ViewInject(R.id.frag_me_image_vip)
    private ImageView imageVip;
    //星座
    @ViewInject(R.id.frag_me_txt_xingzuo)
    private TextView txtXingZuo;
    //金币个数
    @ViewInject(R.id.frag_me_txt_gold)
    private TextView txtGoldNum;
    //个性签名
    @ViewInject(R.id.frag_me_txt_sign)
    private TextView txtSign;
    /**
     * The five star images act as a rating bar; setStarCount switches each one between the empty
     * and selected icon.
     */
    @ViewInject(R.id.frag_me_image_star1)
    private ImageView imageStar1;
    @ViewInject(R.id.frag_me_image_star2)
    private ImageView imageStar2;
    @ViewInject(R.id.frag_me_image_star3)
    private ImageView imageStar3;
    @ViewInject(R.id.frag_me_image_star4)
    private ImageView imageStar4;
    @ViewInject(R.id.frag_me_image_star5)
    private ImageView imageStar5;
    /**
     * Shows the raw star score in parentheses, next to the rounded star bar.
     */
    @ViewInject(R.id.frag_me_txt_starnum)
    private TextView txtStarNum;

    //照片墙
    @ViewInject(R.id.frag_me_image_photo1)
    private ImageView imagePhoto1;
    @ViewInject(R.id.frag_me_image_photo2)
    private ImageView imagePhoto2;
    @ViewInject(R.id.frag_me_image_photo3)
    private ImageView imagePhoto3;
    @ViewInject(R.id.frag_me_txt_photonull)
    private TextView txtPhotoNull;
    //礼物个数
    @ViewInject(R.id.frag_me_txt_giftnum)
    private TextView txtGiftNum;
    //聚会记录
    @ViewInject(R.id.frag_me_txt_partyrecord)
    private TextView txtPartyRecord;
    @ViewInject(R.id.title_bar)
    private View title;

    /**
     * Root view of the state menu layout, built by initPopView; its four entries report taps to
     * this fragment's onClick.
     */
    private View popView;
    /**
     * The popup whose dismissal and background alpha reset are done by both changeState callbacks,
     * whether the request succeeds or fails.
     */
    private CustomPopwindow popupWindow;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class runs first so the annotated views are bound before initData writes into
        // them.
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with the unregister in onDestroyView, so the fragment receives
        // StringEvent messages only while its views exist. EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs each time the host, such as a pager, changes this fragment's visibility; it
        // refreshes only the gold count, which other screens can change.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The whole profile may be absent, so the gold text is updated only when myself is
            // set.
            if (JYYApplication.myself != null) {
                txtGoldNum.setText(JYYApplication.myself.gold + "");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery before the views go away, so onEvent never writes to views that no
        // longer exist.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the header from the shared profile in one pass, then starts the three network loads.
     * The loads run even when myself is null, but getPhotoWall itself sends nothing in that case.
     */
    private void initData() {


        if (JYYApplication.myself != null) {
            txtNickname.setText(JYYApplication.myself.nickname);

            // A blank or whitespace-only URL falls back to the bundled default avatar; otherwise
            // the remote image loads, with the loading icon shown while it loads and on error.
            // Both paths crop to a circle.
            if (!"".equals(JYYApplication.myself.headImgUrl.trim())) {
                Glide.with(getActivity())
                        .load(JYYApplication.myself.headImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading)
                        .centerCrop()
                        .transform(new CircleTransform(getActivity()))
                        .into(imageHead);
            } else {
                Glide.with(getActivity())
                        .load(R.mipmap.ic_header_default)
                        .centerCrop()
                        .transform(new CircleTransform(getActivity()))
                        .into(imageHead);
            }

            // Only the value 1 shows the VIP badge; any other value hides it with GONE, so it
            // takes no layout space.
            if (JYYApplication.myself.isvip == 1) {
                imageVip.setVisibility(View.VISIBLE);
            } else {
                imageVip.setVisibility(View.GONE);
            }

            // A sex value of 0 shows the male icon; every other value shows the female icon.
            if (JYYApplication.myself.sex == 0) {
                imageSex.setImageResource(R.mipmap.male);
            } else {
                imageSex.setImageResource(R.mipmap.female);
            }

            if (JYYApplication.myself.birthday != null && !"".equals(JYYApplication.myself.birthday)) {
                // The birthday is stored as decimal seconds and multiplied by 1000 to get
                // milliseconds. For example "1000" becomes 1000000 ms, and a non-numeric string
                // makes parseLong throw.
                Date date = TimeUtils.longToDate(Long.parseLong(JYYApplication.myself.birthday) * 1000);
                Log.e("", "plcgo age = " + date);
                txtXingZuo.setText("星座：" + TimeUtils.getConstellation(date));
            } else {
                txtXingZuo.setText("星座：未知");
            }

            txtGoldNum.setText(JYYApplication.myself.gold + "");

            if (JYYApplication.myself.autograph != null && !"".equals(JYYApplication.myself.autograph)) {
                txtSign.setText(JYYApplication.myself.autograph);
            } else {
                txtSign.setText("此人很懒，什么都没有留下~");
            }

            // The exact score appears in text beside the star bar, while setStarCount only
            // approximates it.
            txtStarNum.setText("(" + JYYApplication.myself.starcount + ")");
            setStarCount(JYYApplication.myself.starcount);

        }

        // The three requests run in parallel. Each one updates only its own views, so the order of
        // their callbacks does not matter.
        getPhotoWall();

        getMyGiftData();

        getMypartyData();
    }

    /**
     * Lights the first N stars, where N comes from thresholds at 1.4, 2.4, 3.4 and 4.4. A score of
     * 0 or below lights none and any score under 1.4 lights one, so 0.2 shows one star. A score of
     * 1.4 shows two stars, 2.5 shows three, and 4.4 or above shows all five. The thresholds sit at
     * x.4 rather than x.5, so a fraction of .4 already earns the next star.
     */
    private void setStarCount(double count) {
        if (count <= 0) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star);
            imageStar2.setImageResource(R.mipmap.ic_comment_star);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (count < 1.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (count < 2.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (count < 3.4) {
            imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
            imageStar4.setImageResource(R.mipmap.ic_comment_star);
            imageStar5.setImageResource(R.mipmap.ic_comment_star);
        } else if (count < 4.4) {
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

    private void getPhotoWall() {
        // The only request parameter is the user id. When myself is null the request is skipped
        // and the photo views keep their layout defaults.
        Map<String, String> map = new HashMap<>();
        if (JYYApplication.myself != null) {
            map.put("userId", JYYApplication.myself.id + "");
            HttpUtils.Get("https://api.example:443/jyyServer/photoWallController/getMyPhotoWall", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    PhotoWallResponse response = JsonUtils.fromJson(result, PhotoWallResponse.class);
                    // The callback can arrive after the fragment has left its activity. Without
                    // this check, Glide.with(getActivity()) and the toast would get a null
                    // context.
                    if (getActivity() == null) return;
                    if ("0".equals(response.code)) {
                        // The server list is shown in reverse order, and only the first three
                        // items after reversing are used. For example [a,b,c,d] becomes [d,c,b,a],
                        // and the screen shows d, c and b.
                        Collections.reverse(response.result);
                        if (response.result.size() > 0) {
                            linearPhotoWall.setVisibility(View.VISIBLE);
                            txtPhotoNull.setVisibility(View.GONE);
                            if (response.result.size() == 1) {
                                Glide.with(getActivity())
                                        .load(response.result.get(0).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading)
                                        .transform(new CornersTransform(getActivity(), 3))
                                        .into(imagePhoto1);
                                // Unused slots are cleared of any pending Glide load and any old
                                // drawable. A reload triggered by PHOTO_WALL_BACK can then shrink
                                // the wall from three photos to one without leaving stale images
                                // behind.
                                Glide.clear(imagePhoto2);
                                imagePhoto2.setImageDrawable(null);
                                Glide.clear(imagePhoto3);
                                imagePhoto3.setImageDrawable(null);
                            } else if (response.result.size() == 2) {
                                Glide.with(getActivity())
                                        .load(response.result.get(0).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading)
                                        .transform(new CornersTransform(getActivity(), 3))
                                        .into(imagePhoto1);
                                Glide.with(getActivity())
                                        .load(response.result.get(1).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading)
                                        .transform(new CornersTransform(getActivity(), 3))
                                        .into(imagePhoto2);
                                Glide.clear(imagePhoto3);
                                imagePhoto3.setImageDrawable(null);
                            } else if (response.result.size() >= 3) {
                                Glide.with(getActivity())
                                        .load(response.result.get(0).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading)
                                        .transform(new CornersTransform(getActivity(), 3))
                                        .into(imagePhoto1);
                                Glide.with(getActivity())
                                        .load(response.result.get(1).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading)
                                        .transform(new CornersTransform(getActivity(), 3))
                                        .into(imagePhoto2);
                                Glide.with(getActivity())
                                        .load(response.result.get(2).smallPic).placeholder(R.mipmap.ic_pic_loading).error(R.mipmap.ic_pic_loading)
                                        .transform(new CornersTransform(getActivity(), 3))
                                        .into(imagePhoto3);
                            }
                        } else {
                            // A success code with an empty list is handled like a failure code:
                            // the empty-wall text replaces the thumbnails.
                            linearPhotoWall.setVisibility(View.GONE);
                            txtPhotoNull.setVisibility(View.VISIBLE);
                        }


                    } else {
                        linearPhotoWall.setVisibility(View.GONE);
                        txtPhotoNull.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo photowall list  error   " + ex.getMessage());
                    // The error path also checks for a detached fragment before the toast and view
                    // changes.
                    if (getActivity() == null) return;
                    ToastUtils.showShortToast(getActivity(), "获取数据失败");
                    linearPhotoWall.setVisibility(View.GONE);
                    txtPhotoNull.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void getMyGiftData() {
        // Sends the request parameters from JYYApplication.getMap(). The gift count shown is the
        // size of the returned list.
        HttpUtils.Post("https://api.example:443/jyyServer/giftController/getGiftByUserId", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo gift  " + result);
                GiftResponse response = JsonUtils.fromJson(result, GiftResponse.class);
                // Only code "0" updates the count. Any other code leaves the previous text as it
                // is.
                if ("0".equals(response.code)) {
                    txtGiftNum.setText(response.result.size() + "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo gift error  " + ex.getMessage());
            }
        });
    }

    private void getMypartyData() {
        // The party count is the size of the returned result list, parsed through a Gson TypeToken
        // rather than JsonUtils.
        HttpUtils.Post("https://api.example:443/jyyServer/showController/getMyGroupBureau", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("", "plcgo  myparty   " + result);
                Gson gson = new Gson();
                Type type = new TypeToken<MyPartyListResponse>() {
                }.getType();
                MyPartyListResponse response = gson.fromJson(result, type);
                // Any code other than "0" leaves the party count text unchanged.
                if ("0".equals(response.code)) {
                    txtPartyRecord.setText(response.result.size() + "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure leaves the party count unchanged and shows nothing to the user.
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Builds the state menu view and routes its four entries to onClick, which maps them to state
     * types 1 to 4.
     */
    private void initPopView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.pop_set_state, null);
        popView.findViewById(R.id.pop_me_txt_free).setOnClickListener(this);
        popView.findViewById(R.id.pop_me_txt_createparty).setOnClickListener(this);
        popView.findViewById(R.id.pop_me_txt_busy).setOnClickListener(this);
        popView.findViewById(R.id.pop_me_txt_yinsheng).setOnClickListener(this);
    }

    /**
     * Sends state type 1 to 4 to the server along with the user's id and token. The local state
     * changes only after the server answers with code "0", so a failed request leaves
     * myself.userstate as it was.
     */
    private void changeState(final int type) {
        Map<String, String> map = new HashMap<>();
        map.put("stateId", type + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://api.example:443/jyyServer/userController/setUserState", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo state   " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                if ("0".equals(response.code)) {
                    String userstate = null;
                    // Each type maps to its display label: 1 at home, 2 at a party, 3 at work and
                    // 4 invisible. Any other type leaves the label null.
                    switch (type) {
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
                    // The shared profile is updated first, and the label is then posted with
                    // ME_TO_HOME_STATE so other subscribers can show the new state.
                    JYYApplication.myself.userstate = userstate;
                    EventBus.getDefault().post(new StringEvent(userstate, EventBusMsgType.ME_TO_HOME_STATE));
                    // Type 2 goes on to party creation and type 1 opens JoinActivity; types 3 and
                    // 4 only change the state.
                    if (type == 2) {
                        open(new Intent(getActivity(), CreatePartyActivity.class));
                    } else if (type == 1) {
                        open(new Intent(getActivity(), JoinActivity.class));
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), "修改状态失败");
                }
                // Both outcomes close the popup and restore full background opacity, so the screen
                // is not left dimmed.
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(getActivity(), 1f);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(getActivity(), 1f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps each menu entry to its state type; the type numbers must match the labels in
        // changeState.
        if (v != null) {
            switch (v.getId()) {
                case R.id.pop_me_txt_free:
                    changeState(1);
                    break;

                case R.id.pop_me_txt_createparty:
                    changeState(2);
                    break;

                case R.id.pop_me_txt_busy:
                    changeState(3);
                    break;

                case R.id.pop_me_txt_yinsheng:
                    changeState(4);
                    break;
            }
        }
    }

    /**
     * xUtils binds every listed view id to this method, so a new tappable row needs its id both
     * here and in the switch below.
     */
    @Event({R.id.frag_me_relative_myinfo, R.id.frag_me_linear_gift, R.id.frag_me_linear_wealth, R.id.frag_me_linear_record, R.id.frag_me_relative_photo, R.id.frag_me_linear_friend, R.id.frag_me_linear_star, R.id.frag_me_linear_comment, R.id.frag_me_linear_setting})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.frag_me_relative_myinfo:
                    open(new Intent(getActivity(), EditMyInfoActivity.class));
                    break;

                case R.id.frag_me_linear_wealth:
                    open(new Intent(getActivity(), MyWealthActivity.class));
                    break;

                case R.id.frag_me_linear_gift:
                    open(new Intent(getActivity(), MyGiftActivity.class));
                    break;

                case R.id.frag_me_linear_record:
                    Intent recordPartyIntent = new Intent(getActivity(), PartyRecordActivity.class);
                    // The flag value 1 tells PartyRecordActivity to open in its own-parties mode.
                    recordPartyIntent.putExtra("myPartyFlag", 1);
                    open(recordPartyIntent);
                    break;

                case R.id.frag_me_relative_photo:
                    Intent photoWallIntent = new Intent(getActivity(), PhotoWallActivity.class);
                    // Passes the user's own id so PhotoWallActivity opens this user's wall.
                    photoWallIntent.putExtra("userId", JYYApplication.myself.id);
                    open(photoWallIntent);
                    break;

                case R.id.frag_me_linear_friend:
                    open(new Intent(getActivity(), MyFriendsActivity.class));
                    break;

                case R.id.frag_me_linear_star:
                    open(new Intent(getActivity(), MyStarActivity.class));

                    break;

                case R.id.frag_me_linear_comment:
                    open(new Intent(getActivity(), WaitCommentActivity.class));
                    break;

                case R.id.frag_me_linear_setting:
                    open(new Intent(getActivity(), SettingActivity.class));
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread, so each case can touch views directly. Message types not
     * listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.MODIFY_NICKNAME_BACK:
                // The new nickname or signature arrives as the event payload, not from myself.
                txtNickname.setText((String) event.msg);
                break;

            case EventBusMsgType.MODIFY_AUTOGRAPH_BACK:
                txtSign.setText((String) event.msg);
                break;

            case EventBusMsgType.EDIT_MYINFO_HEADER_BACK:
                // The new avatar URL is read from the shared profile instead of the event. Unlike
                // initData, the error image here is the photo loading icon.
                Glide.with(getActivity())
                        .load(JYYApplication.myself.headImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_pic_loading)
                        .centerCrop()
                        .transform(new CircleTransform(getActivity()))
                        .into(imageHead);
                break;

            case EventBusMsgType.EDIT_AGE_BACK:
                // The birthday is converted from seconds to milliseconds as in initData, and the
                // sign is shown without the label prefix that initData adds.
                Date date = TimeUtils.longToDate(Long.parseLong(JYYApplication.myself.birthday) * 1000);
                Log.e("", "plcgo age = " + date);
                txtXingZuo.setText(TimeUtils.getConstellation(date));
                break;

            case EventBusMsgType.PAY_COIN_BACK:
                // The new gold count is read from the shared profile, which is expected to be
                // updated before this event is posted.
                txtGoldNum.setText(JYYApplication.myself.gold + "");
                break;

            case EventBusMsgType.PHOTO_WALL_BACK:
                // Reloads the whole photo wall from the server, so a changed wall is redrawn from
                // the current list.
                getPhotoWall();
                break;
        }
    }
}
