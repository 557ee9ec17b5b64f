/*
 * Runs a one-to-one chat screen with a single friend over an XMPP chat. It loads that friend's
 * saved records from the local database, shows them newest-first in a reversed list, and sends
 * text, face, picture, voice, gift and location messages. Every send goes through sendMessage,
 * which builds the message and sends it only when the chat object exists and the connection is up;
 * it then saves a record, prepends it to the list and replaces the friend's conversation row. The
 * chat object is created on a background thread at start-up, after a failed send and after an XMPP
 * re-login event, so a send made before it is ready fails with a toast. Incoming messages, a
 * picked location and the loaded gift list arrive through EventBus on the main thread; the gift
 * popup is built only after the gift list loads, and sending a gift first charges gold over HTTP
 * and then sends a gift message through the shared giftPosition index.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ChatAddAdapter;
import com.rennevex.ezhuanjiao.adapter.ChatFaceAdapter;
import com.rennevex.ezhuanjiao.adapter.ChatRecordAdapter;
import com.rennevex.ezhuanjiao.adapter.FaceVPAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.constants.MessageType;
import com.rennevex.ezhuanjiao.constants.RequestCode;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.db.ChatRecordTable;
import com.rennevex.ezhuanjiao.httpResponse.GiftHallResponse;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.GiftHallModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.FileUtiles;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.KeyBoardUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;
import com.rennevex.ezhuanjiao.views.AudioRecordButton;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.rennevex.ezhuanjiao.views.MediaManager;
import com.rennevex.ezhuanjiao.views.MyItemAnimotion;
import com.rennevex.ezhuanjiao.views.PageIndicatorView;
import com.rennevex.ezhuanjiao.views.PageRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 聊天界面
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener, OnItemClickListener, AudioRecordButton.AudioFinishRecorderListener, OnBtnClickListener {

    @ViewInject(R.id.act_chat_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_chat_edit_content)
    private EditText editContent;
    @ViewInject(R.id.act_chat_image_chattype)
    private ImageView imageType;
    @ViewInject(R.id.act_chat_image_biaoqing)
    private ImageView imageFace;
    @ViewInject(R.id.act_cha_recordButton)
    private AudioRecordButton btnRecord;
    @ViewInject(R.id.face_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.face_dots_container)
    private LinearLayout linearDots;
    @ViewInject(R.id.chat_face_container)
    private RelativeLayout linearFaceContainer;
    @ViewInject(R.id.act_chat_recycler_add)
    private RecyclerView recyclerAdd;

    /**
     * Adapter over list; its button callbacks come back to btnClick with the item position.
     */
    private ChatRecordAdapter adapter;
    private ChatAddAdapter addAdapter;
    /**
     * Flipped by the chat-type button; false shows the record button and hides the text box and
     * the face button.
     */
    private boolean isTextChat = true;//是否是文字聊天
    /**
     * True while the face panel is open; the face button and the face send button flip it and swap
     * the face button's icon.
     */
    private boolean isFaceShow;
    /**
     * True while the attachment grid recyclerAdd is visible; it is reset when the picture entry is
     * chosen or a gift is sent.
     */
    private boolean isAddShow;
    /**
     * The face grid has columns by rows cells, 6 by 4 = 24, and the last cell of each page is the
     * delete icon, so each page holds 23 faces.
     */
    private int columns = 6;
    private int rows = 4;
    /**
     * Records shown in the chat, newest at index 0; reverseLayout draws index 0 at the bottom, so
     * new items are added with add(0, ...).
     */
    List<ChatRecordTable> list;
    /**
     * One face grid view per ViewPager page, filled by InitViewPager.
     */
    private List<View> views = new ArrayList<>();
    private FriendInfo friendInfo;
    /**
     * Assigned on background threads, so it stays null until getFriendChat returns; sendMessage
     * checks it before sending.
     */
    private Chat chat;
    private DbManager db;
    /**
     * Static reference to the live screen, set in initView and cleared in onDestroy.
     */
    public static ChatActivity instance;
    /**
     * Entries of the attachment grid in display order, so the adapter position picks the action in
     * the click switch in initData.
     */
    private List<Map<String,Object>> addList;
    private List<String> staticFacesList;
    private List<GiftHallModel> giftHallList;
    /**
     * Index into giftHallList of the chosen gift, or -1 for none; sendGift rejects -1, and the
     * CHAT_GIFT branch of sendMessage reads the gift at this index.
     */
    private int giftPosition=-1;

    /**
     * Order matters: the database must be open and the face names loaded before initData, because
     * initData reads saved records through db and builds face pages from staticFacesList. EventBus
     * is registered first so that the gift-list event posted later reaches onEvent.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        EventBus.getDefault().register(this);
        DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
        db = x.getDb(daoConfig);
        instance = this;
        initStaticFaces();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in initView, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        // Releases the shared player used by playRecord, which stops any voice playback.
        MediaManager.release();
        instance = null;
    }

    /**
     * Reads the friend from the "friendInfo" extra; every later step uses friendInfo.phone, so the
     * screen requires this extra.
     */
    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            friendInfo = (FriendInfo) data.getSerializableExtra("friendInfo");
            setTitleText(friendInfo.nickname);
            //设置预约的时候，对方的手机号
            SPUtils.put(this,"toastPhone",friendInfo.phone);
        }
        // Creates the chat off the main thread; until this finishes, chat is null, and a send
        // fails with a toast and another creation attempt.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    chat = XmppConnUtils.getInstance().getFriendChat(friendInfo.phone, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "plcgo  --------------- 创建聊天窗口失败");
                }
            }
        }).start();
        editContent.setOnEditorActionListener(this);
        list = new ArrayList<>();
        adapter = new ChatRecordAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // With reverse layout, list index 0 sits at the bottom edge, so the newest record shows
        // last and scrolling to position 0 means scrolling to the newest.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new MyItemAnimotion());
        adapter.setOnBtnClickListener(this);

        // Loads the stored records before the face pager and the attachment grid are built.
        getChatRecordData();
        InitViewPager();
        btnRecord.setAudioFinishRecorderListener(this);
        // Must run before the ChatAddAdapter is created, because addList is null until this call
        // fills it.
        getChatAddData();
        addAdapter = new ChatAddAdapter(this,addList);
        recyclerAdd.setAdapter(addAdapter);
        recyclerAdd.setLayoutManager(new GridLayoutManager(this,4));
        addAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the index into addList: 0 is picture and 1 is gift.
                switch (position) {
                    case 0:
                        //图片
                        if(isAddShow) {
                            isAddShow = false;
                            recyclerAdd.setVisibility(View.GONE);
                        }
                        // The chosen paths come back in onActivityResult under CHAT_SEND_PIC_CODE.
                        MultiImageSelector.create(ChatActivity.this).start(ChatActivity.this,RequestCode.CHAT_SEND_PIC_CODE);
                        break;
                    case 1:
                        //礼物
                        popupWindow = new CustomPopwindow(ChatActivity.this,ret);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        // The popup shows ret, the content view that initGiftHallPop inflates only
                        // after the gift-list event arrives. A freshly inflated layout serves only
                        // as the anchor for showAtLocation, with bottom-centre gravity and no
                        // offset.
                        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    case 2:
                        //位置
                       open(new Intent(ChatActivity.this,SendLocationActivity.class));
                        break;
                }
            }
        });

        //获取礼物
        giftHallList = new ArrayList<>();
        // Loaded once per screen; the result fills giftHallList and triggers building the gift
        // popup.
        getGiftHall();
    }

    /**
     * Fetches the gift list with no parameters. On response code "0" it appends the gifts, posts
     * GET_GIFT_HALL_CHAT so that onEvent builds the popup, and, when friendInfo.flag is not -1,
     * uses flag as a gift index and sends that gift at once. Other codes and errors are only
     * logged.
     */
    private void getGiftHall() {
        HttpUtils.Post("https://www.server.example:443/jyyServer/giftController/getGiftList", null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo  gifthall   "+ result);
                GiftHallResponse response = JSON.parseObject(result,GiftHallResponse.class);
                if("0".equals(response.code)) {
                    Log.e("","plcgo  gifthall   "+ response.result.size());
                    giftHallList.addAll(response.result);
                    EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.GET_GIFT_HALL_CHAT));
                    // A flag of -1 means no gift is sent on entry; any other value becomes
                    // giftPosition, so it must be a valid index into the loaded list.
                    if(friendInfo.flag!=-1) {
                        giftPosition = friendInfo.flag;
                        sendMessage(MessageType.CHAT_GIFT,"",0,null);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo  gifthall   error  "+ ex.getMessage());
            }
        });
    }

    /**
     * 获取聊天记录
     */
    private void getChatRecordData() {
        try {
            list.clear();
            // Selects every record whose where column equals the friend's phone in lower case, the
            // same key that sendMessage writes.
            List<ChatRecordTable> tables = db.selector(ChatRecordTable.class).where("where", "=", friendInfo.phone.toLowerCase()).findAll();
            if(tables!=null &&tables.size()>0) {
                // Copies the rows in reverse so the last row returned ends at index 0; rows A, B,
                // C become C, B, A, and C shows at the bottom.
                for(int i=tables.size()-1;i>=0;i--) {
                    list.add(tables.get(i));
                }
                // Notifies and scrolls only when rows exist; an empty result leaves the list
                // cleared.
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one grid page and one 20-by-20 dot per page, then attaches the adapter and this page
     * listener. The first dot is marked selected, which needs at least one page, so
     * staticFacesList must not be empty.
     */
    private void InitViewPager() {
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            View dotsItem = dotsItem(i);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(20, 20);
            linearDots.addView(dotsItem, params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        viewPager.setAdapter(mVpAdapter);
        viewPager.addOnPageChangeListener(this);
        linearDots.getChildAt(0).setSelected(true);
    }

    /**
     * Takes the face_dot image out of a fresh dot_image inflation and gives it the page number as
     * its id.
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * Slices staticFacesList into the faces for one page and appends the delete icon name as the
     * last cell.
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.act_face_recycler, null);
        RecyclerView recyclerFace = (RecyclerView) layout.findViewById(R.id.act_chat_face_recycler);
        List<String> subList = new ArrayList<>();

        // Page p takes indices p*23 up to min((p+1)*23, size). With 50 faces, page 2 takes indices
        // 46 to 50, so it shows 4 faces plus the delete icon.
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1), (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1) * (position + 1)));
        subList.add("emotion_del_normal.png");
        ChatFaceAdapter mGvAdapter = new ChatFaceAdapter(this, subList);
        mGvAdapter.setOnItemClickListener(this);
        recyclerFace.setAdapter(mGvAdapter);
        // The six columns here match the columns field that the slicing uses; changing one without
        // the other misaligns the pages.
        recyclerFace.setLayoutManager(new GridLayoutManager(this, 6));
        return recyclerFace;
    }

    /**
     * Ceiling division of the face count by 23 faces per page: 46 faces give 2 pages, 50 give 3,
     * and 0 gives 0.
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }


    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<String>();
            // Lists the face assets and then drops the delete icon, so it appears only as the
            // appended last cell of each page. Any exception leaves staticFacesList as built so
            // far, possibly empty.
            String[] faces = getAssets().list("face/png");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            //去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除图标执行事件
     * 注：因为每一个表情图标用一个表情字符串来表示（发送过去也是这个字符串），所以
     * 删除时要判断光标前是表情字符串还是普通文字
     */
    private void delete() {
        if (editContent.getText().length() != 0) {
            //当光标在文字的末尾
            if (Selection.getSelectionEnd(editContent.getText()) > 0) {
                int iCursorEnd = Selection.getSelectionEnd(editContent.getText());
                int iCursorStart = Selection.getSelectionStart(editContent.getText());
                // With no selection, checks whether the characters just before the cursor form a
                // whole face token; the sample string is used only for its length, 29.
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd)) {
                        String st = "#[face/png/f_static_000.png]#";
                        // With the cursor at 40 just after a token, this removes characters 11 to
                        // 40, the whole token together with its image span.
                        editContent.getText().delete(iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        // Any other character before the cursor is removed on its own.
                        editContent.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    //选中多个字符时全部删除
                    editContent.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }

    }

    /**
     * 判断即将删除的字符串是否是图片表情，
     * 1.如果是则删除表情图片
     * 2.如果不是则删除一个字节的文本
     *
     * @param cursor 光标所在位置
     * @return true表示删除的是图片，false表示删除的是文字
     */
    private boolean isDeletePng(int cursor) {
        String st = "#[face/png/f_static_000.png]#";
        // Only the text up to the cursor is examined, so tokens after the cursor do not count.
        String content = editContent.getText().toString().substring(0, cursor);
        //当删除位数小于st长度时，不比较，避免数组Index越界
        if (content.length() < st.length()) {

            return false;
        }
        // Takes the last 29 characters before the cursor; for cursor 35 that is indices 6 to 35.
        String checkStr = content.substring(content.length() - st.length(), content.length());
        // Three digits sit between the fixed prefix and suffix, so face numbers 000 to 999 in this
        // form match.
        String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(checkStr);
        return m.matches();

    }

    /**
     * 往EditText中插入图片，具体插入的位置在EditText当前光标的位置
     */
    private void insert(CharSequence text) {
        //获取当前光标的位置
        int iCursorStart = Selection.getSelectionStart(editContent.getText());
        int iCursorEnd = Selection.getSelectionEnd(editContent.getText());
        //如果选中中多个字符的话,则移除选中的字符
        if (iCursorStart != iCursorEnd) {
            editContent.getText().replace(iCursorStart, iCursorEnd, "");
        }
        //将表情添加到content中
        int iCursor = Selection.getSelectionEnd(editContent.getText());
        // The cursor is read again after the removal, because clearing the selection moves the end
        // back to where the removed text began.
        editContent.getText().insert(iCursor, text);
    }

    //转义符+编号，在屏幕上显示表情
    private SpannableStringBuilder getFace(String png) {
        // Builds the text token #[name]# and covers all of it with an ImageSpan of the asset named
        // by png, so the field shows a picture while the text still carries the token. If the
        // asset fails to open, the exception is caught and the token is returned without an image.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = "#[" + png + "]#";
            sb.append(tempText);
            sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(png))), sb.length() - tempText.length(), sb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 发送消息
     * @param contentType 信息的类型：1文字，2语音，3图片，4礼物，5位置
     */
    private void sendMessage(int contentType,String path,float recordTime,PlaceResponse.PoisBean poisBean) {
        // Builds the fields shared by every kind, then a body for the given kind, and sends only
        // when chat exists and the connection is up. On success it saves a ChatRecordTable,
        // prepends it to list and rewrites the friend's conversation row. XMPP and database errors
        // are logged and not rethrown.
        try {
            final Message message = new Message();
            // Chat type 1 is the value that the receive path in onEvent requires for this
            // one-to-one screen.
            message.setChattype(1);
            message.setSenderid(JYYApplication.myself.id);
            message.setConenttype(contentType);
            message.setUserId(JYYApplication.myself.id);
            message.setHeadImgUrl(JYYApplication.myself.headImgUrl);
            message.setNickname(JYYApplication.myself.nickname);
            // The time is stored as the current time divided by 1000.
            message.setTime(TimeUtils.getCurrentTimeInLong()/1000L);
            if(contentType==MessageType.CHAT_TEXT) {
                String content = editContent.getText().toString().trim();
                // Empty or whitespace-only text returns early with a toast and sends nothing.
                if ("".equals(content)) {
                    ToastUtils.showShortToast(this,"内容不能为空");
                    return;
                }
                message.setBody(content);
            } else if(contentType==MessageType.CHAT_PIC) {
                Log.e("","plcgo  pic");
                // The picture is loaded with 800 and 600 as size arguments and turned into a
                // string that becomes the body; the saved record keeps the local path instead.
                Bitmap bitmap = BitmapUtils.getBitmapFromFile(new File(path),800,600);
                String content = BitmapUtils.bitmaptoString(bitmap);
                Log.e("","plcgo  content = "+ content);
                message.setBody(content);
            } else if(contentType==MessageType.CHAT_YUYIN) {
                // The voice file is uploaded first and the returned string becomes the body; this
                // runs on the calling thread, before the connection check.
                String content = FileUtiles.doFileUpload(path);
                message.setRecordTime(""+recordTime);
                message.setBody(content);
            } else if(contentType==MessageType.CHAT_GIFT) {
                // Requires giftPosition to be a valid index into giftHallList; a value of -1 would
                // throw here.
                message.setGiftId(giftHallList.get(giftPosition).giftId);

                message.setGiftName(giftHallList.get(giftPosition).giftName);
                message.setGiftPic(giftHallList.get(giftPosition).pic);
                message.setGiftPrice(giftHallList.get(giftPosition).price);
            } else if(contentType==MessageType.CHAT_LOCATION) {
                // The chosen place is sent as JSON in the body.
                message.setBody(JsonUtils.toJson(poisBean));
            }
            // Without a chat or a connection nothing is saved or shown; the else branch shows a
            // toast and starts another chat creation.
            if (chat != null && XmppConnUtils.getInstance().isConnected()) {
                chat.sendMessage(message);
                if(contentType==MessageType.CHAT_TEXT) {
                    editContent.setText("");//发送成功才消除输入框内容
                } else if(contentType==MessageType.CHAT_GIFT) {
                    // Sending a gift also closes the attachment grid.
                    isAddShow = false;
                    recyclerAdd.setVisibility(View.GONE);
                }

                ChatRecordTable record = new ChatRecordTable();
                record.nickname = JYYApplication.myself.nickname;
                record.headImgUrl = JYYApplication.myself.headImgUrl;
                // from 1 marks an outgoing record and received records use 2; playRecord uses this
                // value to pick the right-side or left-side animation.
                record.from = 1;
                record.userId = JYYApplication.myself.id;
                record.contentType = contentType;
                // where holds the friend's lower-cased phone, the key that getChatRecordData
                // queries by.
                record.where = friendInfo.phone.toLowerCase();
                record.phone = JYYApplication.myself.phone.toLowerCase();
                record.time = TimeUtils.getCurrentTimeInLong()/1000L;
                if(contentType==MessageType.CHAT_TEXT) {
                    // Sending text also hides the face panel if it is open.
                    if(linearFaceContainer.getVisibility()==View.VISIBLE) {
                        linearFaceContainer.setVisibility(View.GONE);
                    }
                    record.content = message.getBody();
                    Log.e("","plcgo content = "+ record.content);
                } else if(contentType==MessageType.CHAT_PIC) {
                    // Outgoing pictures and voice keep the local file path as content, so they are
                    // shown and played from disk.
                    record.content = path;

                } else if(contentType==MessageType.CHAT_YUYIN) {
                    record.recordTime = recordTime;
                    record.content = path;
                    record.recordTime = recordTime;
                    // Your own voice messages start as read, so playRecord skips the database
                    // update for them.
                    record.isRead = true;
                } else if(contentType==MessageType.CHAT_GIFT) {
                    record.giftId = message.getGiftId();
                    record.giftName = message.getGiftName();
                    record.giftPic = message.getGiftPic();
                    record.giftPrice = message.getGiftPrice();
                }
                // The record is saved before the in-memory list changes, so a DbException here
                // skips the list update and the conversation update.
                db.save(record);
                list.add(0,record);
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
                //发送消息成功,更新消息列表,先删除原来的列表
                db.delete(ChatBeanTable.class, WhereBuilder.b("phone","=",friendInfo.phone.toLowerCase()));
                // Summary text for the conversation list: the text itself, or a bracketed label
                // for picture, voice and gift; for a location it stays empty.
                String str ="";
                if(contentType==MessageType.CHAT_TEXT) {
                    str = message.getBody();
                } else if(contentType==MessageType.CHAT_PIC) {
                    str = "[图片]";
                } else if(contentType==MessageType.CHAT_YUYIN) {
                    str = "[语音]";
                } else if(contentType==MessageType.CHAT_GIFT) {
                    str = "[礼物]";
                }

                insertChatBean(str);
                Log.e("","plcgo  发送成功");
            } else {
                ToastUtils.showShortToast(this,"发送失败");
                // Retries chat creation so a later send can succeed; this send is not queued.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chat = XmppConnUtils.getInstance().getFriendChat(friendInfo.phone,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("","plcgo  --------------- 创建聊天窗口失败");
                        }
                    }
                }).start();

            }
        } catch (XMPPException e) {
            Log.e("","plcgo  xmpp"+ e.getMessage());
            e.printStackTrace();
        } catch (DbException e) {
            Log.e("","plcgo  db"+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the conversation-list row for this friend with zero unread messages and the given
     * summary, then posts SEND_SUCCESS_BACK carrying the row so that listeners can refresh.
     */
    private void insertChatBean(String content) {
        ChatBeanTable chatBeanTable = new ChatBeanTable();
        try {
            chatBeanTable.name = friendInfo.nickname;
            chatBeanTable.isGroupChat = false;
            chatBeanTable.userId = friendInfo.id;
            chatBeanTable.newMsgNum = 0;
            chatBeanTable.phone = friendInfo.phone.toLowerCase();
            chatBeanTable.headImgUrl = friendInfo.headImgUrl;
            chatBeanTable.content = content;
            chatBeanTable.time = TimeUtils.getCurrentTimeInLong()/1000L;
            chatBeanTable.creator = friendInfo.id;
            db.save(chatBeanTable);
            EventBus.getDefault().post(new StringEvent(chatBeanTable,EventBusMsgType.SEND_SUCCESS_BACK));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the attachment grid entries, each a map with a "text" label and an "image" resource
     * id; their order fixes the positions handled in initData, 0 for picture and 1 for gift.
     */
    private void getChatAddData() {
        addList = new ArrayList<>();
        Map<String,Object> map1 = new HashMap<>();
        map1.put("text","图片");
        map1.put("image",R.mipmap.ic_chat_pic);
        addList.add(map1);

        Map<String,Object> map2 = new HashMap<>();
        map2.put("text","礼物");
        map2.put("image",R.mipmap.ic_chat_gift);
        addList.add(map2);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //软键盘的发送、完成键或回车键按下时发送文字消息
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Returning true consumes the action, so the editor does not also handle the key.
            sendMessage(MessageType.CHAT_TEXT, "", 0, null);
            return true;
        }
        return false;
    }

    /**
     * xUtils routes clicks on the five listed ids here; each case toggles one panel and its flag,
     * or sends.
     */
    @Event(value = {R.id.act_chat_image_chattype, R.id.act_chat_image_biaoqing, R.id.act_chat_image_pic,R.id.act_chat_edit_content,R.id.face_txt_send})
    private void click(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.act_chat_image_chattype:
                    //语音切换文字
                    if (isTextChat) {
                        isTextChat = false;
                        KeyBoardUtils.closeKeybord(editContent, this);
                        editContent.setVisibility(View.GONE);
                        imageFace.setVisibility(View.GONE);
                        btnRecord.setVisibility(View.VISIBLE);
                        imageType.setImageResource(R.mipmap.btn_jianpan);
                    } else {
                        isTextChat = true;
                        editContent.setVisibility(View.VISIBLE);
                        imageFace.setVisibility(View.VISIBLE);
                        btnRecord.setVisibility(View.GONE);
                        imageType.setImageResource(R.mipmap.btn_input_txt);
                    }
                    break;
                case R.id.act_chat_edit_content:
                    // Tapping the text box hides the face panel if it is open.
                    if(linearFaceContainer.getVisibility()== View.VISIBLE) {
                        linearFaceContainer.setVisibility(View.GONE);
                    }
                    break;
                case R.id.act_chat_image_biaoqing:
                    //打开或关闭表情面板
                    editContent.requestFocus();

                    if (isFaceShow) {
                        isFaceShow = false;
                        linearFaceContainer.setVisibility(View.GONE);
                        imageFace.setImageResource(R.mipmap.btn_biaoqing_0);
                        KeyBoardUtils.openKeybord(editContent,this);
                    } else {
                        KeyBoardUtils.closeKeybord(editContent,this);
                        isFaceShow = true;
                        imageFace.setImageResource(R.mipmap.btn_jianpan);
                        linearFaceContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.act_chat_image_pic:
                    //关闭图片输入、地图输入作为切换
                    if(isAddShow) {
                        isAddShow = false;
                        recyclerAdd.setVisibility(View.GONE);
                    } else {
                        isAddShow = true;
                        recyclerAdd.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.face_txt_send:
                    // The same empty check as in sendMessage, done here so that an empty send
                    // leaves the face panel open.
                    String content = editContent.getText().toString().trim();
                    if ("".equals(content)) {
                        ToastUtils.showShortToast(this,"内容不能为空");
                        return;
                    }
                    isFaceShow = false;
                    linearFaceContainer.setVisibility(View.GONE);
                    imageFace.setImageResource(R.mipmap.btn_biaoqing_0);
                    sendMessage(MessageType.CHAT_TEXT, "", 0, null);
                    break;
            }
        }
    }

    /**
     * Runs on the main thread for every StringEvent; each case reads event.msg as the type its
     * poster put there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event){
        switch (event.msgType) {
            // After a re-login the old chat object is replaced on a background thread.
            case EventBusMsgType.XMPP_LOGIN_AGAIN_SUCCESS:
                //重新创建聊天通道
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chat = XmppConnUtils.getInstance().getFriendChat(friendInfo.phone, null);
                        }catch (Exception e) {
                            e.printStackTrace();
                            Log.e("","plcgo  --------------- 创建聊天窗口失败");
                        }
                    }
                }).start();

                break;
            case EventBusMsgType.FROM_MESSAGE_TO_CHAT:
                //收到消息
                Message message = (Message) event.msg;
                // Accepts only one-to-one messages whose sender, the part of getFrom before @,
                // equals this friend's phone; all others are ignored here.
                if (friendInfo.phone.equals(message.getFrom().split("@")[0]) && message.getChattype()==1) {
                    //更新消息列表

                    ChatRecordTable record = new ChatRecordTable();
                    record.nickname = message.getNickname();
                    record.headImgUrl = message.getHeadImgUrl();
                    // from 2 marks an incoming record.
                    record.from = 2;
                    record.userId = message.getSenderid();
                    record.contentType = message.getConenttype();
                    record.where = message.getFrom().split("@")[0];
                    record.phone = message.getFrom().split("@")[0];
                    record.time = message.getTime();

                    if(message.getConenttype()==MessageType.CHAT_TEXT) {
                        // Rewrites short face tokens to the asset form used for local display:
                        // #[f_static_012]# becomes #[face/png/f_static_012.png]#.
                        if(message.getBody().contains("#[f_static_")) {
                            record.content = message.getBody().replaceAll("f_static_","face/png/f_static_").replaceAll("]#",".png]#");
                        } else {
                            record.content = message.getBody();
                        }
                    } else if(message.getConenttype()==MessageType.CHAT_YUYIN) {
                        //录音
                        record.content = message.getJsondata();
                        // Voice content comes from the message's JSON data, and the record starts
                        // unread, so the first play marks it read.
                        record.isRead = false;
                        // A missing or unparsable length falls back to 2.
                        if(message.getRecordTime()!=null) {
                            try {
                                record.recordTime = Float.parseFloat(message.getRecordTime());
                            } catch (NumberFormatException e) {
                                record.recordTime = 2;
                            }
                        } else {
                            record.recordTime = 2;
                        }
                    } else if(message.getConenttype()==MessageType.CHAT_PIC) {
                        //图片
                        String body = message.getBody();
                        // A body shorter than 65 characters leaves the switch through break, so
                        // the message is not added to the list.
                        if (body == null || body.length() < 65) {
                            break;
                        }
                        // The file name is built from characters 50 to 64 of the body with slashes
                        // removed, under the DB_PATH folder for the current user's phone.
                        String filePath = DBConstant.DB_PATH+JYYApplication.myself.phone+"/chat_"+ body.substring(50,65).replace("/","")+".png";
                        record.content = filePath;
                    } else if(message.getConenttype()==MessageType.CHAT_GIFT) {
                        //礼物
                        record.giftId = message.getGiftId();
                        record.giftName = message.getGiftName();
                        record.giftPic = message.getGiftPic();
                        record.giftPrice = message.getGiftPrice();
                    }
                    // Incoming records are only prepended to the in-memory list here; this method
                    // does not save them.
                    list.add(0, record);
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(0);

                }
                break;
            // The picked place arrives as event.msg and is sent as a location message.
            case EventBusMsgType.SEND_LOCATION_SINGLE:
                //发送位置
                sendMessage(MessageType.CHAT_LOCATION,"",0,(PlaceResponse.PoisBean)event.msg);
                break;
            case EventBusMsgType.GET_GIFT_HALL_CHAT:
                //礼物列表加载完成，初始化礼物弹窗
                initGiftHallPop();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears every dot and then selects the one whose index equals the new page.
        for (int i = 0; i < linearDots.getChildCount(); i++) {
            linearDots.getChildAt(i).setSelected(false);
        }
        linearDots.getChildAt(position).setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    @Override
    public void onItemClick(View view, int position) {
        // Face cells are LinearLayouts whose second child is a TextView holding the face name;
        // that name decides between inserting a face and deleting.
        TextView txtPath = (TextView) ((LinearLayout) view).getChildAt(1);
        String png = txtPath.getText().toString();
        if (!png.contains("emotion_del_normal")) {//如果不是删除图标
            insert(getFace(png));
        } else {
            delete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the screen and resumes in onResume.
        MediaManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("","plcgo  resutl............");
        // Each path in the "select_result" list is sent as its own picture message, in list order.
        if (requestCode == RequestCode.CHAT_SEND_PIC_CODE) {
            if(data!=null) {
                Log.e("","plcgo  requestcode = "+ requestCode+"  data = "+ data.getStringArrayListExtra("select_result").get(0));
                List<String> path = data.getStringArrayListExtra("select_result");
                Log.e("","plcgo  size =  " + path.size());
                for (String str : path) {
                    Log.e("","plcgo  size =  "+ str);
                    sendMessage(MessageType.CHAT_PIC,str,0,null);
                }
            }

        }
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        // Called by the record button with the length in seconds and the file path; the recording
        // is sent as a voice message.
        sendMessage(MessageType.CHAT_YUYIN,filePath,seconds,null);
    }

    @Override
    public void recordTimeToLong(String filePath) {
        // Called when a recording passes the limit; the dialog lets the user send it or discard
        // it.
        showRecordToLongDialog(filePath);
    }

    /**
     * The positive button, labelled cancel, deletes the recorded file; the negative button,
     * labelled send, sends it with the length fixed at 60.
     */
    private void showRecordToLongDialog(final String filePath) {
        Log.e("","plcgo 录音时间超过长度限制 "+ filePath);
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage("录音时间已超过60s限制，是否立即发送？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(filePath);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                })
                .setNegativeButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMessage(MessageType.CHAT_YUYIN,filePath,60,null);
                    }
                }).show();
    }

    /**
     * Finds the stored record by the list item's messageId and writes only its isRead column; any
     * failure, including a missing row, is only logged.
     */
    private void updateChat(int position) {
        try {
            ChatRecordTable table = db.findById(ChatRecordTable.class, list.get(position).messageId);
            table.isRead = true;
            db.update(table,"isRead");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放语音
     */
    private boolean isPlay;
    /**
     * Animation view of the item played last, used to reset its icon when playback ends or another
     * item starts.
     */
    private View viewAnim;
    /**
     * Set by btnClick after playRecord returns, so inside playRecord it still names the item
     * played before.
     */
    private int pos;
    /**
     * If something is playing, resets the previous item's icon using pos and viewAnim and pauses
     * playback. It then marks the tapped item read, starts its play animation and plays its
     * content path, restoring the idle icon when playback completes.
     */
    private void playRecord(final View view, final int position) {
        if(isPlay) {
            isPlay = false;
            //更新图标
            if(list.get(pos).from==1) {
                viewAnim.setBackgroundResource(R.drawable.adj);
            } else {
                viewAnim.setBackgroundResource(R.drawable.adj_left);
            }
            MediaManager.pause();
        }
        isPlay = true;

        //判断是否已读
        if(!list.get(position).isRead) {
            // Updates both the database and the in-memory record, so the unread mark disappears at
            // once.
            updateChat(position);
            list.get(position).isRead = true;
            adapter.notifyDataSetChanged();

        }

        viewAnim = view.findViewById(R.id.item_act_chat_record_anim);
        int res;
        if(list.get(position).from==1) {
            res = R.drawable.play;
        } else {
            res = R.drawable.play_left;
        }
        viewAnim.setBackgroundResource(res);
        // The play drawables are cast to AnimationDrawable, so they must be animation lists.
        AnimationDrawable drawable = (AnimationDrawable) viewAnim.getBackground();
        drawable.start();
        MediaManager.playSound(list.get(position).content, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // By the time playback completes, viewAnim may point at a newer item if another
                // play has started.
                isPlay = false;
                if(list.get(position).from==1) {
                    viewAnim.setBackgroundResource(R.drawable.adj);
                } else {
                    viewAnim.setBackgroundResource(R.drawable.adj_left);
                }
            }
        });
    }

    /**
     * Dispatches clicks from record items by view id: the avatar opens the sender's home page, a
     * picture opens the detail view with its content, and the voice length bar plays the
     * recording.
     */
    @Override
    public void btnClick(View view, int position) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.item_act_chat_image_icon:
                    //进入头像所在的人的个人主页
                    Intent intent = new Intent(this, HomePageActivity.class);
                    intent.putExtra("userId",list.get(position).userId);
                    open(intent);
                    break;
                case R.id.item_act_chat_image_message:
                    //进入图片详情
                    Intent intentImage = new Intent(this, ImageDetailActivity.class);
                    intentImage.putExtra("url", list.get(position).content);
                    startActivity(intentImage);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    break;

                case R.id.recorder_length:
                    playRecord(view,position);
                    // pos is updated after playRecord, so playRecord still sees the old position
                    // when it stops that item.
                    pos = position;
                    break;
            }
        }
    }

    //礼物大厅
    private TextView txtGold;
    /**
     * Handles the two popup buttons: the gold label opens the gold screen, and the send button
     * starts sendGift.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != null) {
            switch (v.getId()) {
                case R.id.pop_gifthall_txt_gold:
                    open(new Intent(this, GetGoldActivity.class));
                    break;
                case R.id.pop_gifthall_txt_send:
                    sendGift();
                    break;
            }
        }
    }

    private PageRecyclerView pageRecyclerView;

    /**
     * Content view of the gift popup; it is null until initGiftHallPop runs.
     */
    private View ret;

    /**
     * Created each time the gift entry is tapped; sendGift dismisses it after a successful gift.
     */
    private CustomPopwindow popupWindow;

    //初始化礼物礼包
    private void initGiftHallPop() {
        // Inflates the popup, shows the current gold and binds giftHallList to a paged recycler;
        // the adapter is kept in myAdapter so that selection changes can refresh it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ret = inflater.inflate(R.layout.pop_gift_hall,null);
        pageRecyclerView = (PageRecyclerView)ret.findViewById(R.id.pop_recycler_gifthall);

        ret.findViewById(R.id.pop_gifthall_txt_send).setOnClickListener(this);
        txtGold = ((TextView) ret.findViewById(R.id.pop_gifthall_txt_gold));
        txtGold.setText("金币："+JYYApplication.myself.gold);
        txtGold.setOnClickListener(this);
        pageRecyclerView.setIndicator((PageIndicatorView) ret.findViewById(R.id.pop_recycler_indicator));
        pageRecyclerView.setPageSize(2, 3);
        pageRecyclerView.setPageMargin(30);
        pageRecyclerView.setAdapter(myAdapter = pageRecyclerView.new PageAdapter(giftHallList, new PageRecyclerView.CallBack() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item, parent, false);
                return new MyHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MyHolder myHolder = (MyHolder) holder;
                // An empty pic string skips loading and leaves the holder's current image.
                if(!"".equals(giftHallList.get(position).pic)) {
                    Glide.with(ChatActivity.this).load(giftHallList.get(position).pic)
                            .placeholder(R.mipmap.ic_head_loading)
                            .error(R.mipmap.ic_head_loading)
                            .into(myHolder.imageIcon);
                }
                // The checked gift gets a grey background and all others are white.
                if(giftHallList.get(position).isCheck) {
                    myHolder.linearGift.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    myHolder.linearGift.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // The text field shows the price followed by the gold label.
                myHolder.txtGiftName.setText(giftHallList.get(position).price+"金币");
            }

            @Override
            public void onItemClickListener(View view, int position) {
                // Single selection: every other gift is unchecked and then the tapped one toggles;
                // tapping the selected gift again sets giftPosition back to -1.
                boolean isCheck = giftHallList.get(position).isCheck;
                for(int i=0;i<giftHallList.size();i++) {
                    if(i!=position) {
                        giftHallList.get(i).isCheck = false;
                    }
                }
                if(isCheck) {
                    giftPosition = -1;
                    giftHallList.get(position).isCheck = false;
                } else {
                    giftHallList.get(position).isCheck = true;
                    giftPosition = position;
                }

                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClickListener(View view, int position) {

            }
        }));
    }

    private PageRecyclerView.PageAdapter myAdapter=null;

    /**
     * Holds the background, icon and price text views of one gift cell.
     */
    public class MyHolder  extends RecyclerView.ViewHolder{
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
     * Checks the choice and the balance locally, then posts the gift to the server with giftcount
     * 1 and the current time not divided by 1000. Only on code "0" is gold deducted, the popup
     * closed and the gift message sent.
     */
    private void sendGift() {
        // A price equal to the gold is allowed: with gold 10 and price 10 the request goes ahead.
        if(giftPosition==-1) {
            ToastUtils.showShortToast(this,"请选择一个礼物");
        } else if(giftHallList.get(giftPosition).price>JYYApplication.myself.gold) {
            ToastUtils.showShortToast(this,"金币余额不足，请充值");
        } else {
            ProgressDialogUtil.show(this,"加载中...");
            Map<String,String> map = new HashMap<>();
            map.put("token",JYYApplication.myself.token);
            map.put("byuserId",""+JYYApplication.myself.id);
            map.put("touserId",""+friendInfo.id);
            map.put("giftId",""+ giftHallList.get(giftPosition).giftId);
            map.put("giftcount","1");
            map.put("nowDate",""+ TimeUtils.getCurrentTimeInLong());
            HttpUtils.Post("https://www.server.example:443/jyyServer/giftController/giveGift", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("","plcgo  sendGift   "+ result);
                    NullMsgResponse response = JSON.parseObject(result,NullMsgResponse.class);
                    // Local gold drops by one gift's price, matching giftcount 1: gold 50 and
                    // price 20 leave 30.
                    if("0".equals(response.code)) {
                        //更新金币
                        JYYApplication.myself.gold = JYYApplication.myself.gold - giftHallList.get(giftPosition).price;
                        txtGold.setText("金币："+JYYApplication.myself.gold);
                        popupWindow.dismiss();
                        // giftPosition still points at the chosen gift, which sendMessage reads.
                        sendMessage(MessageType.CHAT_GIFT,"",0,null);

                    } else {
                        ToastUtils.showShortToast(ChatActivity.this,response.errorMsg);
                    }
                    // The progress dialog is hidden for success codes and error codes alike.
                    ProgressDialogUtil.hide();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("","plcgo  gifthall   error  "+ ex.getMessage());
                    ProgressDialogUtil.hide();
                }
            });
        }

    }
}
