/*
 * Detail screen for one party that also hosts the party's group chat. It renders the MyParty from
 * the intent, loads the party's stored chat records from the local database, then refetches the
 * party from the server and renders it again. Non-creators join or leave with one button, while
 * the creator gets edit, kick and invite controls instead. Outgoing group messages go as
 * individual XMPP chats to each other member on a background thread, then are saved locally and
 * written to the conversation list. EventBus events from the kick, invite and edit screens and
 * from incoming messages update the same state.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ChatRecordAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.constants.MessageType;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.db.ChatRecordTable;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.models.ReceiveMessage;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.DistanceUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 组局详情：查看组局、报名/退出、发起人管理，以及组局群聊
 */
@ContentView(R.layout.activity_party_detail)
public class PartyDetailActivity extends BaseActivity implements OnBtnClickListener {

    @ViewInject(R.id.act_partydetail_image_icon)
    private ImageView imageIcon;
    @ViewInject(R.id.act_partydetail_txt_title)
    private TextView txtTitle;
    @ViewInject(R.id.act_partydetail_txt_time)
    private TextView txtTime;
    @ViewInject(R.id.act_partydetail_txt_place)
    private TextView txtPlace;
    @ViewInject(R.id.act_partydetail_txt_price)
    private TextView txtPrice;
    @ViewInject(R.id.act_partydetail_txt_distance)
    private TextView txtDistance;
    @ViewInject(R.id.act_partydetail_txt_creator)
    private TextView txtCreator;
    @ViewInject(R.id.act_partydetail_txt_state)
    private TextView txtState;
    @ViewInject(R.id.act_partydetail_txt_label)
    private TextView txtLabel;
    @ViewInject(R.id.act_partydetail_linear_members)
    private LinearLayout linearMembers;
    @ViewInject(R.id.act_partydetail_btn_join)
    private Button btnJoin;
    @ViewInject(R.id.act_partydetail_linear_creator)
    private LinearLayout linearCreator;
    @ViewInject(R.id.act_partydetail_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_partydetail_linear_input)
    private LinearLayout linearInput;
    @ViewInject(R.id.act_partydetail_edit_content)
    private EditText editContent;

    /**
     * Set in onResume and cleared in onDestroy only if it still points here, so a screen being
     * destroyed does not wipe a newer instance that has already resumed.
     */
    public static PartyDetailActivity instance;
    /**
     * getPartyInfo replaces this reference wholesale, so any object taken from it earlier may no
     * longer be the one on screen.
     */
    private MyParty myParty;
    /**
     * A separate reference is kept because getPartyInfo may replace myParty while the kick screen
     * is open.
     */
    private MyParty kickParty;//交给踢人页面的组局，13号消息的下标以它为准
    /**
     * Recomputed by every showParty call. It decides both the join/exit action and whether the
     * chat input is shown.
     */
    private boolean isMember;
    private DbManager db;
    /**
     * Chat records kept newest-first. This matches the reversed layout manager, which draws index
     * 0 at the bottom.
     */
    private List<ChatRecordTable> list;
    private ChatRecordAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("组局详情");
        // Paired with unregister in onDestroy. onEvent is only delivered while the screen exists.
        EventBus.getDefault().register(this);
        db = x.getDb(DBUtils.getDaoConfig(this));
        myParty = (MyParty) getIntent().getSerializableExtra("myParty");
        list = new ArrayList<>();
        adapter = new ChatRecordAdapter(this, list);
        adapter.setOnBtnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With reverse layout, position 0 sits at the bottom, so scrollToPosition(0) always shows
        // the latest message.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The intent's copy is shown at once, and getPartyInfo later replaces it with the server's
        // version.
        showParty();
        getChatRecordData();
        getPartyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        //正在查看该组局群聊，不弹通知
        SPUtils.put(this, "toastPartyId", myParty.id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset to 0 when the screen leaves the foreground, so the value set in onResume no longer
        // names this party.
        SPUtils.put(this, "toastPartyId", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        // Posted with no payload to tell subscribers the group chat screen has closed.
        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.GROUP_CHAT_BACK));
    }

    private void showParty() {
        //网络回调可能晚于界面关闭，图片按应用加载
        Context context = getApplicationContext();
        if (myParty.headImgUrl != null && !"".equals(myParty.headImgUrl)) {
            Glide.with(context).load(myParty.headImgUrl).placeholder(R.mipmap.pic_loading).error(R.mipmap.pic_loading)
                    .centerCrop().transform(new CornersTransform(context, 5)).into(imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().transform(new CornersTransform(context, 5)).into(imageIcon);
        }
        txtTitle.setText(myParty.title);
        if (myParty.startTime != null && !"".equals(myParty.startTime)) {
            // Start time is in epoch seconds, hence the multiplication by 1000. If it is missing,
            // the field keeps whatever it showed before.
            txtTime.setText(TimeUtils.getTime(Long.parseLong(myParty.startTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        }
        txtPlace.setText(myParty.addres);
        if (myParty.distance != null && !"".equals(myParty.distance)) {
            // Distance arrives as an integer string for DistanceUtils to format. An empty value
            // clears the text so a stale distance does not linger after a refresh.
            txtDistance.setText(DistanceUtils.DistanceFormat(Integer.parseInt(myParty.distance)));
        } else {
            txtDistance.setText("");
        }
        // For example, a price of 50 produces "<radioLable> ¥50元/人".
        txtPrice.setText(myParty.radioLable + " ¥" + myParty.price + "元/人");
        txtState.setText(myParty.state);
        // Labels are joined with two spaces, and a null list gives empty text.
        txtLabel.setText(myParty.CheckboxLable != null ? TextUtils.join("  ", myParty.CheckboxLable) : "");

        //成员头像，点击进入个人主页
        isMember = false;
        // The avatar row is rebuilt on every call, since showParty reruns after each refresh, kick
        // and invite.
        linearMembers.removeAllViews();
        int size = DensityUtil.dip2px(40);
        for (final PartyPeople people : myParty.partyPeople) {
            // Kicked entries get no avatar, do not count toward membership and cannot set the
            // creator name, so a kicked user sees the "申请加入" button.
            if (people.isKicked) {
                continue;
            }
            if (people.userId == JYYApplication.myself.id) {
                isMember = true;
            }
            if (people.userId == myParty.creator) {
                // The creator's name is only written when the creator is among the non-kicked
                // entries. Otherwise the view keeps its previous text.
                txtCreator.setText("发起人：" + people.userName);
            }
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtil.dip2px(8);
            linearMembers.addView(image, params);
            if (people.userHeadImgUrl != null && !"".equals(people.userHeadImgUrl)) {
                Glide.with(context).load(people.userHeadImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading)
                        .centerCrop().transform(new CornersTransform(context, 5)).into(image);
            } else {
                Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().transform(new CornersTransform(context, 5)).into(image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHomePage(people.userId);
                }
            });
        }
        // The creator sees the management row and no join button. Everyone else sees a join/exit
        // button, and only members get the chat input.
        boolean isCreator = myParty.creator == JYYApplication.myself.id;
        linearCreator.setVisibility(isCreator ? View.VISIBLE : View.GONE);
        btnJoin.setVisibility(isCreator ? View.GONE : View.VISIBLE);
        btnJoin.setText(isMember ? "退出组局" : "申请加入");
        linearInput.setVisibility(isMember ? View.VISIBLE : View.GONE);
    }

    private void openHomePage(int userId) {
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtra("userId", userId);
        open(intent);
    }

    /**
     * 获取组局详情
     */
    private void getPartyInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", myParty.id + "");
        map.put("lng", JYYApplication.longitude + "");
        map.put("lat", JYYApplication.latitude + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.partyhost.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo partydetail   " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                if ("0".equals(response.code)) {
                    // The whole model is replaced, so flags set only locally, such as isKicked
                    // from the kick event, give way to whatever the server returns.
                    myParty = response.result;
                    showParty();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Failures are only logged, and the screen keeps showing the previous data.
                Log.e("", "plcgo partydetail error   " + ex.getMessage());
            }
        });
    }

    /**
     * 报名组局或退出组局
     */
    private void joinOrExit(final boolean isExit) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        map.put("partyId", myParty.id + "");
        // isExit picks both the endpoint and the toast text. click passes isMember, so a member's
        // press leaves and a non-member's press applies.
        String url = isExit ? "https://www.partyhost.example:443/jyyServer/partyPeopleController/exitParty"
                : "https://www.partyhost.example:443/jyyServer/partyPeopleController/addPartyPeople";
        HttpUtils.Post(url, map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo join/exit party   " + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                if ("0".equals(response.code)) {
                    ToastUtils.showShortToast(PartyDetailActivity.this, isExit ? "已退出组局" : "申请成功");
                    // After success the party is refetched rather than edited locally, so the
                    // button label and input visibility follow the server's member list.
                    getPartyInfo();
                } else {
                    ToastUtils.showShortToast(PartyDetailActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo join/exit party error   " + ex.getMessage());
                ToastUtils.showShortToast(PartyDetailActivity.this, "操作失败， 服务器出现异常！");
            }
        });
    }

    /**
     * 获取群聊记录
     */
    private void getChatRecordData() {
        try {
            // Each call does a full reload from the database.
            list.clear();
            // Records are matched on the column named "where", which holds the party id as a
            // string, the same value sendMessage writes.
            List<ChatRecordTable> tables = db.selector(ChatRecordTable.class).where("where", "=", myParty.id + "").findAll();
            if (tables != null) {
                // Rows are copied in reverse order, so the last row returned lands at index 0. For
                // example, rows [a, b, c] become list [c, b, a], and c shows at the bottom.
                for (int i = tables.size() - 1; i >= 0; i--) {
                    list.add(tables.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 群消息：逐个单聊发给其他成员，带上组局字段
     */
    private Message groupMessage(String content, long time) {
        // Each copy carries chat type 2, the party's id, title, image and creator, the sender's
        // id, nickname and avatar, and the caller's time in seconds.
        Message message = new Message();
        message.setChattype(2);
        message.setPartyid(myParty.id);
        message.setPartyname(myParty.title);
        message.setUrl(myParty.headImgUrl);
        message.setCreator(myParty.creator);
        message.setSenderid(JYYApplication.myself.id);
        message.setUserId(JYYApplication.myself.id);
        message.setNickname(JYYApplication.myself.nickname);
        message.setHeadImgUrl(JYYApplication.myself.headImgUrl);
        message.setTime(time);
        message.setConenttype(MessageType.CHAT_TEXT);
        message.setBody(content);
        return message;
    }

    private void sendMessage() {
        // Input is trimmed, so whitespace-only content is rejected like empty content.
        final String content = editContent.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtils.showShortToast(this, "内容不能为空");
            return;
        }
        // The connection is checked before anything is saved, so nothing is stored locally while
        // offline.
        if (!XmppConnUtils.getInstance().isConnected()) {
            ToastUtils.showShortToast(this, "发送失败");
            return;
        }
        // Time is in seconds, shared by every outgoing copy, the chat record and the conversation
        // row.
        final long time = TimeUtils.getCurrentTimeInLong() / 1000L;
        // Recipients are gathered on the main thread before the sending thread starts. Kicked
        // members, the sender and entries with no phone are excluded, so five active members
        // including the sender give four recipients.
        final List<String> phones = new ArrayList<>();
        for (PartyPeople people : myParty.partyPeople) {
            if (!people.isKicked && people.userId != JYYApplication.myself.id && people.phone != null && !"".equals(people.phone)) {
                phones.add(people.phone);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String phone : phones) {
                    try {
                        // A fresh Message is built for each recipient. One failed send is logged
                        // and the loop moves on to the rest.
                        XmppConnUtils.getInstance().getFriendChat(phone, null).sendMessage(groupMessage(content, time));
                    } catch (Exception e) {
                        Log.e("", "plcgo  group send to " + phone + " failed " + e.getMessage());
                    }
                }
            }
        }).start();
        // The input is cleared and the record saved without waiting for the background sends to
        // finish.
        editContent.setText("");
        try {
            ChatRecordTable record = new ChatRecordTable();
            record.nickname = JYYApplication.myself.nickname;
            record.headImgUrl = JYYApplication.myself.headImgUrl;
            record.from = 1;
            record.userId = JYYApplication.myself.id;
            record.contentType = MessageType.CHAT_TEXT;
            record.where = myParty.id + "";
            record.phone = JYYApplication.myself.phone.toLowerCase();
            record.time = time;
            record.content = content;
            db.save(record);
            // Inserted at index 0 as the newest entry, the same order getChatRecordData produces.
            list.add(0, record);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            //更新会话列表，群聊会话以组局id为准
            db.delete(ChatBeanTable.class, WhereBuilder.b("id", "=", myParty.id));
            ChatBeanTable chatBean = new ChatBeanTable();
            chatBean.id = myParty.id;
            chatBean.isGroupChat = true;
            chatBean.name = JYYApplication.myself.nickname;
            chatBean.partyname = myParty.title;
            chatBean.url = myParty.headImgUrl;
            chatBean.creator = myParty.creator;
            chatBean.userId = JYYApplication.myself.id;
            chatBean.phone = JYYApplication.myself.phone.toLowerCase();
            chatBean.headImgUrl = JYYApplication.myself.headImgUrl;
            chatBean.content = content;
            chatBean.time = time;
            chatBean.newMsgNum = 0;
            db.save(chatBean);
            // Subscribers receive the saved conversation row, not just a signal.
            EventBus.getDefault().post(new StringEvent(chatBean, EventBusMsgType.SEND_SUCCESS_BACK));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event({R.id.act_partydetail_btn_join, R.id.act_partydetail_btn_edit, R.id.act_partydetail_btn_kick,
            R.id.act_partydetail_btn_invite, R.id.act_partydetail_btn_send, R.id.act_partydetail_txt_creator})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_partydetail_btn_join:
                    // isMember decides whether this press leaves or applies.
                    joinOrExit(isMember);
                    break;
                case R.id.act_partydetail_btn_edit:
                    Intent intentEdit = new Intent(this, EditPartyActivity.class);
                    intentEdit.putExtra("partyId", myParty.id);
                    open(intentEdit);
                    break;
                case R.id.act_partydetail_btn_kick:
                    // Snapshot of the party at the moment the kick screen opens. The index in the
                    // kick reply refers to this object.
                    kickParty = myParty;
                    Intent intentKick = new Intent(this, KickActivity.class);
                    intentKick.putExtra("myParty", myParty);
                    open(intentKick);
                    break;
                case R.id.act_partydetail_btn_invite:
                    Intent intentInvite = new Intent(this, InviteFriendActivity.class);
                    intentInvite.putExtra("myParty", myParty);
                    open(intentInvite);
                    break;
                case R.id.act_partydetail_btn_send:
                    sendMessage();
                    break;
                case R.id.act_partydetail_txt_creator:
                    openHomePage(myParty.creator);
                    break;
            }
        }
    }

    @Override
    public void btnClick(View view, int position) {
        // Only avatar taps in chat rows are handled. position indexes list, which is newest-first.
        if (view != null && view.getId() == R.id.item_act_chat_image_icon) {
            openHomePage(list.get(position).userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.KICK_PEOPLE_BACK://踢人：msg是成员在partyPeople中的下标
                if (kickParty != null) {
                    // The index is resolved against kickParty. The kicked userId is then flagged
                    // in myParty too, which may be a different object after a refresh.
                    PartyPeople kicked = kickParty.partyPeople.get((int) event.msg);
                    kicked.isKicked = true;
                    for (PartyPeople people : myParty.partyPeople) {
                        if (people.userId == kicked.userId) {
                            people.isKicked = true;
                        }
                    }
                    showParty();
                }
                break;
            case EventBusMsgType.INVITE_PEOPLE_BACK://邀请了好友
                // The invited person is appended locally without a refetch.
                myParty.partyPeople.add((PartyPeople) event.msg);
                showParty();
                break;
            case EventBusMsgType.FROM_MESSAGE_TO_PARTYDETAIL://收到群聊消息，MessageFragment已存入数据库
                // The event is posted for any party's message, so only this party's messages
                // trigger a reload.
                if (((Message) event.msg).getPartyid() == myParty.id) {
                    getChatRecordData();
                }
                break;
            case EventBusMsgType.FROM_MESSAGE_TO_PARTYDETAIL_ZUJUTOAST://该组局的组局通知
                // ReceiveMessage carries the party id as a string, so it is compared with the
                // string form of the local id.
                if ((myParty.id + "").equals(((ReceiveMessage) event.msg).partyId)) {
                    getPartyInfo();
                }
                break;
            case EventBusMsgType.FROM_EDITPARTY_TO_PARTYDETAIL_MODIFY://组局已修改
                // The edit screen only signals the change, so the party is fetched again.
                getPartyInfo();
                break;
        }
    }
}
