/*
 * Hosts the app's main screen: four fragments in a ViewPager, kept in step with a bottom tab bar,
 * plus the XMPP chat link that feeds the rest of the app through EventBus. onCreate builds the
 * pages and starts a background login that retries every five seconds until it succeeds. A
 * successful login posts an event that this class receives on the main thread, where it attaches
 * connection and chat listeners. Incoming messages are routed by sender and msgtype into further
 * events, one of which comes back here to open a star-rating dialog whose result is posted to the
 * server. Pressing back twice within two seconds closes the connection and finishes the activity.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MainTabAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.CommentPeopleTable;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.TaxiConnectionListener;
import com.rennevex.ezhuanjiao.models.AddGoldToastModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主页面 底部tab
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends CheckPermissionsActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.act_main_viewpager)
    private ViewPager viewPager;
    /**
     * Page fragments; the order they are added in initData fixes their pager positions 0 to 3,
     * which setChioceItem and onPageSelected rely on.
     */
    private HomeFragment1 homeFragment;
    private MessageFragment messageFragment;
    private DiscoverFragment discoverFragment;
    private MeFragment meFragment;
    private XYXFragment xyxFragment;

    @ViewInject(R.id.act_main_txt_home)
    private TextView txtHome;
    @ViewInject(R.id.act_main_image_home)
    private ImageView imageHome;
    @ViewInject(R.id.act_main_txt_zdf)
    private TextView txtZDF;
    @ViewInject(R.id.act_main_image_zdf)
    private ImageView imageZDF;
    @ViewInject(R.id.act_main_txt_discover)
    private TextView txtDiscover;
    @ViewInject(R.id.act_main_image_discover)
    private ImageView imageDiscover;
    @ViewInject(R.id.act_main_txt_message)
    private TextView txtMessage;
    @ViewInject(R.id.act_main_image_message)
    private ImageView imageMessage;
    /**
     * Badge dot on the message tab, toggled by setMessagePointShow.
     */
    @ViewInject(R.id.act_main_view_point)
    private View messagePoint;
    @ViewInject(R.id.act_main_view_point_xyx)
    private View xyxPoint;
    @ViewInject(R.id.container)
    private CoordinatorLayout container;


    private MainTabAdapter adapter;
    private List<Fragment> fragmentList;
    /**
     * Comment box and star count of the rating dialog now showing; commit reads both, so they
     * always refer to the most recently opened dialog.
     */
    private EditText editDialogContent;
    private int starCount;
    private String content;

    /**
     * Exposes the root layout, which this class also uses as the Snackbar anchor for reward
     * messages.
     */
    public CoordinatorLayout getContainer() {
        return container;
    }
    private DbManager db;

    FragmentManager fManager;

    /**
     * Static handle to the activity, set in onCreate.
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View injection must run first, because every later step, initData included, touches the
        // injected views.
        x.view().inject(this);
        fManager = getSupportFragmentManager();
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Registration has to come before initData: loginXmpp's thread posts XMPP_LOGIN_SUCCESS,
        // and an event posted before registration would never reach onEvent.
        EventBus.getDefault().register(this);
        DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
        // Opened here so the rating dialog's close button can save rows later.
        db = x.getDb(daoConfig);
        SPUtils.put(this, "isRadarFirst", true);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from reaching this activity once it has been destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        homeFragment = new HomeFragment1();
        messageFragment = new MessageFragment();
        xyxFragment = new XYXFragment();
        meFragment = new MeFragment();

        fragmentList.add(homeFragment);
        fragmentList.add(messageFragment);
        fragmentList.add(xyxFragment);
        fragmentList.add(meFragment);

        adapter = new MainTabAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With four pages, a limit of 3 keeps every other page alive, so switching tabs never
        // rebuilds a fragment.
        viewPager.setOffscreenPageLimit(3); //设置缓存页面数目
        // Called before the page listener is added, so this first selection styles the tabs
        // directly and is not echoed through onPageSelected.
        setChioceItem(0);
        viewPager.addOnPageChangeListener(this);

        loginXmpp(); //做xmpp聊天的连接
    }

    /**
     * 登录 xmpp
     * 客户端如果和服务器连接失败  5秒后重新连接
     */
    private void loginXmpp() {

        // Credentials come from shared preferences, with empty strings when nothing is stored.
        final String phone = (String) SPUtils.get(this, "phone", "");
        final String pass = (String) SPUtils.get(this, "pwd", "");
        // Connecting and logging in are network calls, so they run on a worker thread rather than
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (XmppConnUtils.getInstance().openConnection()) {
                    //连接成功 登录
                    if (XmppConnUtils.getInstance().login(phone, pass)) {
                        //登录成功
                        Log.e("", "appdev ---->  XMPP登录成功" + XmppConnUtils.getInstance());

                        // Only this event moves the flow on: onEvent receives it on the main
                        // thread and calls xmppLoginSuccess.
                        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.XMPP_LOGIN_SUCCESS)); //登录成功 加聊天消息监听
                    } else {
                        //登录失败  再次登录
                        Log.e("appdev", "appdev xmpp登录失败 正在重新登录  phone = " + phone);
                        // Retry thread: it waits 5000 ms, closes, then calls loginXmpp, which
                        // starts a fresh attempt, so retries repeat every five seconds or so until
                        // a login succeeds. If the sleep is interrupted, the catch skips both the
                        // close and the new attempt and retrying stops.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                    //如果5秒之内登录成功了  需要将连接关掉 否则会出现两条连接
                                    XmppConnUtils.getInstance().closeConnection();
                                    loginXmpp();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else {
                    //连接失败  重新连接
                    Log.e("appdev", "appdev xmpp连接失败 正在重新连接  phone = " + phone);
                    // Same five-second retry as the login failure branch, used when the connection
                    // itself could not be opened.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                //如果5秒之内连上了  需要将连接关掉 否则会出现两条连接
                                XmppConnUtils.getInstance().closeConnection();
                                loginXmpp();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }).start();

    }

    /**
     * xmpp登录成功后调用
     */
    private void xmppLoginSuccess() {
        // Marks the connection as open; onBackPressed sets this flag to true before closing.
        SPUtils.put(this, "isXmppClose", false);
        //连接状态监听
        TaxiConnectionListener connectionListener = new TaxiConnectionListener(this);
        // Being logged out by another login is turned into a TO_MESSAGE_KICKLINE event for other
        // screens to handle.
        connectionListener.setOnKickLineListener(new TaxiConnectionListener.OnKickLineListener() {
            @Override
            public void kickLine() {
                EventBus.getDefault().post(new StringEvent("", EventBusMsgType.TO_MESSAGE_KICKLINE)); //被挤下线
            }
        });
        XmppConnUtils.getInstance().getConnection().addConnectionListener(connectionListener);
        //聊天消息监听
        XmppConnUtils.getInstance().getConnection().getChatManager().addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean b) {
                chat.addMessageListener(new MessageListener() {
                    @Override
                    public void processMessage(Chat chat, Message message) {
                        // The sender is judged by the part of the address before '@'; for example
                        // "admin@host/res" splits to "admin", which marks a system message.
                        if ("admin".equals(message.getFrom().split("@")[0])) {
                            //小秘书消息
                           if ("mishu".equals(message.getMsgtype())) {
                                Log.e("", "appdev ---->  小秘书消息   " + message.getBody());
                               // Stamps the arrival time in seconds, current milliseconds divided
                               // by 1000, before handing the message on as a chat message.
                               message.setTime(TimeUtils.getCurrentTimeInLong() / 1000);
                               EventBus.getDefault().post(new StringEvent(message, EventBusMsgType.PUT_CHAT_MESSAGE));
                           } else if ("scrollpush".equals(message.getMsgtype())) {
                               return; //新闻消息不显示
                           } else {
                                // Every other admin message carries its payload as Base64 text in
                                // jsondata; it is decoded to bytes and turned into a String with
                                // the platform default charset.
                                String jsondata = message.getJsondata();
                                byte[] jsonByte = Base64.decode(jsondata, Base64.DEFAULT);
                                String json = new String(jsonByte);
                                Log.e("", "appdev json = " + message.getMsgtype() + "     json = " + json);

                                // Dispatch on msgtype: "cmtcreater" goes to PUSH_COMMENT_PEOPLE,
                                // which onEvent here turns into the rating dialog; "cmtshop" is
                                // ignored; "rewardcreater" shows its msg text in a Snackbar;
                                // "notifymsg" is posted as PUSH_MESSAGE. Any other type is decoded
                                // and logged only.
                                if ("cmtcreater".equals(message.getMsgtype())) {  //组局方评论玩钱方或商家
                                    EventBus.getDefault().post(new StringEvent(json, EventBusMsgType.PUSH_COMMENT_PEOPLE));
                                } else if ("cmtshop".equals(message.getMsgtype())) { //商家评论 不处理

                                } else if ("rewardcreater".equals(message.getMsgtype())) {  //获得积分提示
                                    AddGoldToastModel goldToastModel = JsonUtils.fromJson(json, AddGoldToastModel.class);
                                    Snackbar.make(container, goldToastModel.msg, Snackbar.LENGTH_LONG).show();
                                } else if ("notifymsg".equals(message.getMsgtype())) {   //被邀请消息
                                    EventBus.getDefault().post(new StringEvent(json, EventBusMsgType.PUSH_MESSAGE));
                                }
                            }
                        } else {
                            //聊天消息  用户与用户之间的聊
                            Log.e("", "appdev ---->  收到聊天消息  " + JSON.toJSONString(message));
                            // Messages between users are posted as they arrive, without the time
                            // stamp the admin "mishu" branch adds.
                            EventBus.getDefault().post(new StringEvent(message, EventBusMsgType.PUT_CHAT_MESSAGE));
                        }
                    }
                });
            }
        });
        // Posted after both listeners are attached, so whatever reacts to it finds the chat
        // listeners already in place.
        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.XMPP_LOGIN_AGAIN_SUCCESS)); //xmpp登录成功后 做socket连接
    }

    /**
     * 评论参与用户
     */
    private void showCmtPeopleDialog(int layout, final CommentPeopleTable commentPeopleTable) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(layout, null);
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        // Resetting to 0 means commit refuses to send until a star has been tapped in this dialog.
        starCount = 0;
        myDialog.setView(getLayoutInflater().inflate(layout, null));
        myDialog.show();
        // The window's content is replaced with myView only after show(), so myView is what the
        // user sees, and every lookup below is made on myView.
        myDialog.getWindow().setContentView(myView);
        editDialogContent = (EditText) myView.findViewById(R.id.dialog_comment_people_edit_content);
        final ImageView imageDialogStar1 = (ImageView) myView.findViewById(R.id.dialog_comment_people_image_star1);
        final ImageView imageDialogStar2 = (ImageView) myView.findViewById(R.id.dialog_comment_people_image_star2);
        final ImageView imageDialogStar3 = (ImageView) myView.findViewById(R.id.dialog_comment_people_image_star3);
        final ImageView imageDialogStar4 = (ImageView) myView.findViewById(R.id.dialog_comment_people_image_star4);
        final ImageView imageDialogStar5 = (ImageView) myView.findViewById(R.id.dialog_comment_people_image_star5);

        ImageView imageHeader = (ImageView) myView.findViewById(R.id.dialog_comment_people_image_header);
        // The avatar is loaded only when the URL is not an empty string; otherwise the layout's
        // own image stays, and failed loads show the error image.
        if (!"".equals(commentPeopleTable.createrhdimgurl)) {
            Glide.with(this).load(commentPeopleTable.createrhdimgurl)
                    .placeholder(R.mipmap.pic_loading)
                    .error(R.mipmap.ic_load_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(this, 5))//设置圆角
                    .into(imageHeader);
        }
        TextView txtPartyName = (TextView) myView.findViewById(R.id.dialog_comment_people_txt_partyname);
        txtPartyName.setText(commentPeopleTable.partyname + "(组局者:" + commentPeopleTable.creaternickname + ")");

        myView.findViewById(R.id.dialog_comment_people_btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit(commentPeopleTable, myDialog);
            }
        });

        //关闭评论按钮
        myView.findViewById(R.id.dialog_comment_people_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                try {
                    // Closing without rating stores the pushed record in the local database; a
                    // database error is only printed and the dialog is already dismissed.
                    db.save(commentPeopleTable);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each star sets the count to its own position and redraws all five, so tapping star 2
        // after star 4 lowers the rating to 2.
        imageDialogStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starCount = 1;
                showStarCount(starCount, imageDialogStar1, imageDialogStar2, imageDialogStar3, imageDialogStar4, imageDialogStar5);
            }
        });
        imageDialogStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starCount = 2;
                showStarCount(starCount, imageDialogStar1, imageDialogStar2, imageDialogStar3, imageDialogStar4, imageDialogStar5);
            }
        });
        imageDialogStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starCount = 3;
                showStarCount(starCount, imageDialogStar1, imageDialogStar2, imageDialogStar3, imageDialogStar4, imageDialogStar5);
            }
        });
        imageDialogStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starCount = 4;
                showStarCount(starCount, imageDialogStar1, imageDialogStar2, imageDialogStar3, imageDialogStar4, imageDialogStar5);
            }
        });
        imageDialogStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starCount = 5;
                showStarCount(starCount, imageDialogStar1, imageDialogStar2, imageDialogStar3, imageDialogStar4, imageDialogStar5);
            }
        });
    }

    /**
     * GONE removes the dot from layout rather than just hiding it; as a View change it belongs on
     * the UI thread.
     */
    public void setMessagePointShow(boolean isShow) {
        if (isShow) {
            messagePoint.setVisibility(View.VISIBLE);
        } else {
            messagePoint.setVisibility(View.GONE);
        }
    }

    public void setXyxPointShow(boolean isShow) {
        if (isShow) {
            xyxPoint.setVisibility(View.VISIBLE);
        } else {
            xyxPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 清除tab选中状态
     */
    private void clearChoice() {

        txtHome.setTextColor(getResources().getColor(R.color.color_main_txt_gray));
        imageHome.setImageResource(R.mipmap.ic_home);

        txtZDF.setTextColor(getResources().getColor(R.color.color_main_txt_gray));
        // This tab's unselected icon is ic_me; it belongs to pager position 3.
        imageZDF.setImageResource(R.mipmap.ic_me);

        txtDiscover.setTextColor(getResources().getColor(R.color.color_main_txt_gray));
        imageDiscover.setImageResource(R.mipmap.ic_discover);

        txtMessage.setTextColor(getResources().getColor(R.color.color_main_txt_gray));
        imageMessage.setImageResource(R.mipmap.ic_message);

    }

    /**
     * 选中tab后的样式改变
     *
     * @param txt   选中的tab文字
     * @param image 选中的tab图片
     * @param res   tab点击后的图片
     * @param pos   选择第几个page
     */
    private void tabStyle(TextView txt, ImageView image, int res, int pos) {
        clearChoice();
        if (txt != null) {
            txt.setTextColor(getResources().getColor(R.color.color_main_text));
        }
        if (image != null) {
            image.setImageResource(res);
        }
        viewPager.setCurrentItem(pos);
    }

    /**
     * tab切换
     *
     * @param index
     */
    private void setChioceItem(int index) {
        switch (index) {
            case 0:
                tabStyle(txtHome, imageHome, R.mipmap.ic_home_selected, 0);
                break;
            case 1:
                tabStyle(txtMessage, imageMessage, R.mipmap.ic_message_selected, 1);
                break;
            case 2:
                tabStyle(txtDiscover, imageDiscover, R.mipmap.ic_discover_selected, 2);
                break;
            case 3:
                tabStyle(txtZDF, imageZDF, R.mipmap.ic_me_seletcted, 3);
                break;
        }
    }

    //上次按返回键的时间，用于点击两次退出应用
    private long lastPressTime;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. Example: a press at 10000 ms is stored; one at 11500
        // gives 1500, so the app exits; one at 12500 would give 2500, show the hint again and
        // restore the time. lastPressTime starts at 0, so the first press always shows the hint.
        if ((currentTime - lastPressTime) <= 2000) {
            //关闭连接 不然会出现两条连接  xmpp登录成功后置为false
            SPUtils.put(this, "isXmppClose", true);
            // Clears the shared database configuration held by DBUtils before the connection is
            // closed and the activity finishes.
            DBUtils.daoConfig = null;
            XmppConnUtils.getInstance().closeConnection();
            finish();
        } else {
            ToastUtils.showShortToast(this, getString(R.string.press_back_again));
            lastPressTime = currentTime;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tabStyle(txtHome, imageHome, R.mipmap.ic_home_selected, 0);
                break;
            case 1:
                tabStyle(txtMessage, imageMessage, R.mipmap.ic_message_selected, 1);
                break;
            case 2:
                tabStyle(txtDiscover, imageDiscover, R.mipmap.ic_discover_selected, 2);
                break;
            case 3:
                tabStyle(txtZDF, imageZDF, R.mipmap.ic_me_seletcted, 3);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 评星
     */
    private void showStarCount(int count, ImageView starCount1, ImageView starCount2, ImageView starCount3, ImageView starCount4, ImageView starCount5) {
        switch (count) {
            case 1:
                starCount1.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount2.setImageResource(R.mipmap.ic_comment_star);
                starCount3.setImageResource(R.mipmap.ic_comment_star);
                starCount4.setImageResource(R.mipmap.ic_comment_star);
                starCount5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 2:
                starCount1.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount2.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount3.setImageResource(R.mipmap.ic_comment_star);
                starCount4.setImageResource(R.mipmap.ic_comment_star);
                starCount5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 3:
                starCount1.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount2.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount3.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount4.setImageResource(R.mipmap.ic_comment_star);
                starCount5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 4:
                starCount1.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount2.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount3.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount4.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 5:
                starCount1.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount2.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount3.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount4.setImageResource(R.mipmap.ic_comment_star_selected);
                starCount5.setImageResource(R.mipmap.ic_comment_star_selected);
                break;
        }
    }


    /**
     * 点评
     */
    private void commit(final CommentPeopleTable commentPeopleTable, final AlertDialog myDialog) {
        // Without a star the request is never sent and the dialog stays open.
        if (starCount == 0) {
            ToastUtils.showShortToast(this, "请选择评星数");
            return;
        }
        content = editDialogContent.getText().toString();

        // Form fields: the party, its creator as the user being rated, the logged-in user as
        // partner, the star count and the comment text, which may be empty.
        Map<String, String> map = new HashMap<>();
        map.put("partyId", "" + commentPeopleTable.partyid);
        map.put("userId", "" + commentPeopleTable.createrid);
        map.put("partnerId", "" + JYYApplication.myself.id);
        map.put("count", "" + starCount);
        map.put("comment", content);

        HttpUtils.Post("https://www.app.example:443/jyyServer/userController/giveStarComment", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "appdev----comment star ------> " + result);
                NullMsgResponse nullMsgResponse = JsonUtils.fromJson(result, NullMsgResponse.class);
                // Only a response code of "0" resets the count and closes the dialog; any other
                // code leaves the dialog open for another try without a message.
                if ("0".equals(nullMsgResponse.code)) {
                    ToastUtils.showShortToast(MainActivity.this, "评论成功");
                    starCount = 0;
                    myDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "appdev----comment star ------> " + ex.getMessage());
            }
        });

    }

    /**
     * MAIN thread mode delivers these events on the UI thread, which the dialog and tab work need,
     * even when they were posted from the XMPP or login threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent string) {
        switch (string.msgType) {
            case EventBusMsgType.PUSH_COMMENT_PEOPLE: //评论参与人
                // The payload is the decoded JSON string from the "cmtcreater" branch of the chat
                // listener.
                CommentPeopleTable commentPeopleTable = JsonUtils.fromJson((String) string.msg, CommentPeopleTable.class);
                showCmtPeopleDialog(R.layout.dialog_comment_people, commentPeopleTable);
                break;
            case EventBusMsgType.LOGIN_AGAIN_BACK: //重新登录xmpp
                // Restarts the same login-and-retry flow used at start-up.
                loginXmpp();
                break;
            case EventBusMsgType.XMPP_LOGIN_SUCCESS: //XMPP 登录成功
                xmppLoginSuccess();
                break;
        }
    }


    /**
     * xUtils binds these five layout ids to this method. Four switch pager tabs; the party entry
     * opens MyCreatedPartyActivity and leaves the current tab unchanged.
     */
    @Event({R.id.act_main_linear_home, R.id.act_main_linear_message, R.id.act_main_linear_discover, R.id.act_main_linear_zdf, R.id.act_main_linear_party})
    private void click(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.act_main_linear_home:
                    setChioceItem(0);
                    break;
                case R.id.act_main_linear_message:
                    setChioceItem(1);
                    break;
                case R.id.act_main_linear_party:
                    startActivity(new Intent(this, MyCreatedPartyActivity.class));
                    break;
                case R.id.act_main_linear_discover:
                    setChioceItem(2);
                    break;
                case R.id.act_main_linear_zdf:
                    setChioceItem(3);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Analytics resume and pause calls are made in matching pairs, one in each lifecycle
        // callback.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
