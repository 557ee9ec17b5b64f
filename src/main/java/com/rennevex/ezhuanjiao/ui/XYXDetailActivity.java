/*
 * Shows one post, passed in the launching intent as a serialized XYXModel: a header with the
 * author, text, photos, linked party and likers, then the post's comment list. The user can like,
 * unlike, comment, reply or delete from here. initView calls initData, which builds the comment
 * adapter and then initHeadView to fill the header from the model. Header clicks go to onClick and
 * comment taps go to onItemClick. Each request goes through HttpUtils; on response code "0" its
 * callback updates xyxModel, the local lists and the counters, then posts an EventBus StringEvent
 * so other screens can refresh.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.XyxDetailAdapter;
import com.rennevex.ezhuanjiao.adapter.XyxRecyclerItemAdapter;
import com.rennevex.ezhuanjiao.adapter.XyxZanAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.PicModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.XYXModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.KeyBoardUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.drabeto.recycler_plugin.plugin.RecyclerPlugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView annotation binds the layout and ViewInject fills the two view fields from
 * it; the activity is its own click, editor-action and comment-item listener.
 */
@ContentView(R.layout.activity_xyxdetail)
public class XYXDetailActivity extends BaseActivity implements TextView.OnEditorActionListener,OnItemClickListener{
    @ViewInject(R.id.act_xyxdetail_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_xyxdetail_comment)
    private EditText editComment;

    private XyxDetailAdapter adapter;
    /**
     * Comments shown under the header, starting as a copy of xyxModel.commentList; new comments
     * are added here rather than to the model.
     */
    private List<XYXModel.CommentListBean> list;
    private View headerView;
    private TextView headTxtName;
    private TextView headTxtTime;
    private TextView headTxtAutograph;
    private TextView headTxtPartyName;
    private TextView headTxtZan;
    private TextView headTxtComment;
    private TextView headTxtPartyTime;
    private ImageView headImageIcon;
    private ImageView headImageZan;
    private ImageView headImageComment;
    private ImageView headImagePartyIcon;
    private ImageView headImageSex;
    private ImageView txtDelete;
    private RelativeLayout relativeParty;
    private RecyclerView headRecycler;
    /**
     * The post being shown, read from the intent extra "xyxModel"; the like callbacks change its
     * isZan flag and likedList in place.
     */
    private XYXModel xyxModel;
    /**
     * One PicModel per picture of the post, pairing its small and big URL by position; filled once
     * in initHeadView.
     */
    private List<PicModel> photoList = new ArrayList<>();
    private XyxZanAdapter xyxZanAdapter;

    /**
     * Mirrors xyxModel.likedList index for index; cancleZan removes the same index from both
     * lists, so their order must stay the same.
     */
    private List<XYXModel.LikedListBean> xyxZanList;

    private RecyclerPlugin plugin;
    private RecyclerView recyclerZan;
    /**
     * Text of the comment being sent, kept in a field so the success callback can build the new
     * comment from it.
     */
    private String content;
    /**
     * Index in list of the comment tapped last; a reply is inserted directly after it.
     */
    private int pos;
    /**
     * Id of the comment being replied to, or 0 for a comment on the post itself; set by
     * onItemClick or the comment icon and passed to comment when the editor sends.
     */
    private int fuId;
    private LinearLayout linearZan;

    @Override
    protected void initView(Bundle savedInstanceState) {

        // The title bar is set up before initData so the header and list build under an existing
        // title.
        initTitleBar();
        setTitleText("秀一秀详情");
        initData();


    }

    /**
     * Order matters here: the adapter must exist before RecyclerPlugin wraps it, and initHeadView
     * must inflate headerView before plugin.createHeader receives it.
     */
    private void initData() {
        list = new ArrayList<>();
        Intent data = getIntent();
        if (data != null) {
            xyxModel = (XYXModel) data.getSerializableExtra("xyxModel");
            // The comment list is copied, so edits to list do not touch xyxModel.commentList.
            list.addAll(xyxModel.commentList);
        }

        adapter = new XyxDetailAdapter(this, list);

        adapter.setOnItemClickListener(this);
        plugin = new RecyclerPlugin(this, recyclerView, adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initHeadView();


        plugin.createHeader(headerView);
        // The plugin's final adapter is installed only after the header is registered, so the
        // header is part of what the recycler shows.
        recyclerView.setAdapter(plugin.getLastAdapter());
        // Send, done or Enter in the comment box reaches onEditorAction, which posts the comment.
        editComment.setOnEditorActionListener(this);
    }

    private void initHeadView() {
        // Inflated without a parent because the plugin, not this view tree, places it in the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_act_xyxdetail_recycler, null);
        headImageIcon = (ImageView) headerView.findViewById(R.id.header_act_xyxdetail_image_icon);
        headTxtName = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_name);
        headRecycler = (RecyclerView) headerView.findViewById(R.id.header_act_xyxdetail_recycler);
        headTxtTime = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_time);
        headTxtAutograph = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_autograph);
        headImageZan = (ImageView) headerView.findViewById(R.id.header_act_xyxdetail_image_zan);
        headImageComment = (ImageView) headerView.findViewById(R.id.header_act_xyxdetail_image_comment);
        headTxtPartyName = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_partyname);
        headTxtZan = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_zan);
        headTxtComment = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_comment);
        headTxtPartyTime = (TextView) headerView.findViewById(R.id.header_act_xyxdetail_txt_partytime);
        relativeParty = (RelativeLayout) headerView.findViewById(R.id.header_act_xyxdetail_relative_party);
        headImagePartyIcon = (ImageView) headerView.findViewById(R.id.header_act_xyxdetail_image_party);
        txtDelete = (ImageView) headerView.findViewById(R.id.header_act_xyxdetail_txt_delete);
        headImageSex = (ImageView) headerView.findViewById(R.id.header_act_xyxdetail_image_sex);
        linearZan = (LinearLayout) headerView.findViewById(R.id.header_act_xyxdetail_linear_zan);
        recyclerZan = (RecyclerView) headerView.findViewById(R.id.header_act_xyxdetail_recycler_zan);

        // The liker row uses its own list and adapter, filled by getXyxZanData before any like or
        // unlike changes it.
        xyxZanList = new ArrayList<>();
        xyxZanAdapter = new XyxZanAdapter(this,xyxZanList);
        recyclerZan.setAdapter(xyxZanAdapter);
        // Seven avatars per row; more likers wrap onto further rows.
        recyclerZan.setLayoutManager(new GridLayoutManager(this,7));
        getXyxZanData();
        xyxZanAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(XYXDetailActivity.this, HomePageActivity.class);
                // position indexes xyxZanList, so the tapped avatar opens that liker's home page.
                intent.putExtra("userId", xyxZanList.get(position).userId);
                open(intent);
            }
        });

        headTxtName.setText(xyxModel.userName);
        headTxtPartyName.setText(xyxModel.showPartyTitle);
        headTxtAutograph.setText(xyxModel.content);
        // Both counters start from the model's list sizes; the like callbacks rewrite the like
        // count and a successful comment rewrites the comment count.
        headTxtZan.setText(xyxModel.likedList.size() + "");
        headTxtComment.setText(xyxModel.commentList.size() + "");
        // showTime holds seconds as a string and is multiplied by 1000 to get milliseconds, e.g.
        // "1234" gives 1234000 ms, which is formatted and then made friendly; a non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        headTxtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(Long.parseLong(xyxModel.showTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));

        // An empty URL falls back to the default head image; both paths crop and round the corners
        // with radius 5.
        if (!"".equals(xyxModel.showUserHeadImg)) {
            Glide.with(this).load(xyxModel.showUserHeadImg).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_error).centerCrop().transform(new CornersTransform(this, 5)).into(headImageIcon);
        } else
            Glide.with(this).load(R.mipmap.ic_header_default).centerCrop().transform(new CornersTransform(this, 5)).into(headImageIcon);
        if(xyxModel.isZan){
            headImageZan.setImageResource(R.mipmap.pink_heart_solid);
        }else{
            headImageZan.setImageResource(R.mipmap.pink_heart_empty);
        }
        // A sex of 0 shows the male icon; any other value shows the female icon.
        if (xyxModel.sex == 0)
            headImageSex.setImageResource(R.mipmap.male);
        else
            headImageSex.setImageResource(R.mipmap.female);

        // An empty small-picture string hides the photo grid, but the code below still builds one
        // PicModel holding the empty strings.
        if("".equals(xyxModel.showSmallPic)){
            headRecycler.setVisibility(View.GONE);
        }

        //图片的处理
        if (xyxModel.showSmallPic.contains(",")) {

            // Both strings are split on commas and paired by index, e.g. small "a,b" with big
            // "A,B" gives (a,A) and (b,B); the big string needs at least as many entries as the
            // small one, or bigImageArr[i] throws.
            String[] bigImageArr = xyxModel.showBigPic.split(",");
            String[] smallImageArr = xyxModel.showSmallPic.split(",");
            for (int i = 0; i < smallImageArr.length; i++) {
                PicModel model = new PicModel();
                model.smallImageUrl = smallImageArr[i];
                model.bigImageUrl = bigImageArr[i];
                photoList.add(model);
            }
        } else {
            // Without a comma the whole strings form a single picture.
            PicModel model = new PicModel();
            model.bigImageUrl = xyxModel.showBigPic;
            model.smallImageUrl = xyxModel.showSmallPic;
            photoList.add(model);

        }

        headRecycler.setAdapter(new XyxRecyclerItemAdapter(this, photoList));
        // Pictures are laid out three per row.
        headRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        // A non-empty partyId shows the party card with its title and start time; showPartyTime is
        // also in seconds and is shown to the minute.
        if (!"".equals(xyxModel.partyId)) {
            relativeParty.setVisibility(View.VISIBLE);
            headTxtPartyName.setText("【活动：" + xyxModel.showPartyTitle + "】");
            headTxtPartyTime.setText(TimeUtils.getTime(Long.parseLong(xyxModel.showPartyTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
            if (!"".equals(xyxModel.showPartyHeadImg)) {
                Glide.with(this).load(xyxModel.showPartyHeadImg).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_error).centerCrop().transform(new CornersTransform(this, 5)).into(headImagePartyIcon);
            } else
                Glide.with(this).load(R.mipmap.ic_header_default).centerCrop().transform(new CornersTransform(this, 5)).into(headImagePartyIcon);
        } else {
            relativeParty.setVisibility(View.GONE);
        }

        // The delete icon appears only when the post's author id equals the signed-in user's id.
        if (xyxModel.userId == JYYApplication.myself.id) {
            txtDelete.setVisibility(View.VISIBLE);
        } else
            txtDelete.setVisibility(View.GONE);

        // All five header views share the activity as listener and are told apart by view id in
        // onClick.
        txtDelete.setOnClickListener(this);
        headImageZan.setOnClickListener(this);
        headImageComment.setOnClickListener(this);
        relativeParty.setOnClickListener(this);
        headImageIcon.setOnClickListener(this);


    }
    /**
     * Copies the model's likers into xyxZanList and shows the liker row only when at least one
     * exists.
     */
    private void getXyxZanData() {
        xyxZanList.clear();
        xyxZanList.addAll(xyxModel.likedList);
        if(xyxZanList.size()>0) {
            linearZan.setVisibility(View.VISIBLE);
            xyxZanAdapter.notifyDataSetChanged();
        }
        else
            linearZan.setVisibility(View.GONE);
    }


    /**
     * Asks the server for the party with the current location, user id and token; on code "0" it
     * opens PartyDetailActivity with the parsed result as "myParty", otherwise it shows the
     * server's errorMsg.
     */
    private void getMyPartyInfo(String partyId) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", JYYApplication.longitude + "");
        map.put("lat", JYYApplication.latitude + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://server.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo----partyid-------> " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                // Any code other than "0" counts as failure and stops before opening the detail
                // screen.
                if (!"0".equals(response.code)) {
                    ToastUtils.showShortToast(XYXDetailActivity.this, response.errorMsg);
                    return;
                }
                Intent intent = new Intent(XYXDetailActivity.this, PartyDetailActivity.class);
                intent.putExtra("myParty", response.result);
                open(intent);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----partyid-------> " + ex.getMessage());
                // Network or callback errors show a fixed failure toast and do not open the detail
                // screen.
                ToastUtils.showShortToast(XYXDetailActivity.this, "获取组局详情失败");
            }
        });
    }


    /**
     * 取消点赞
     */
    private void cancleZan() {

        // Removes the user's like from the post; local state is changed only after the server
        // answers with code "0".
        Map<String, String> map = new HashMap<>();
        map.put("showId", xyxModel.id + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        Log.e("", "plcgo czan id =  " + xyxModel.id);
        HttpUtils.Post("https://server.example:443/jyyServer/likedController/deleteLiked", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo cancle　　" + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);

                if ("0".equals(response.code)) {
                    xyxModel.isZan = false;
                    // Finds the first liker whose id is the signed-in user and removes that same
                    // index from the model list and the mirror list, then stops.
                    for(int i=0;i<xyxModel.likedList.size();i++){
                        if(xyxModel.likedList.get(i).userId == JYYApplication.myself.id){
                            xyxModel.likedList.remove(i);
                            xyxZanList.remove(i);
                            xyxZanAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // With the last liker gone the whole liker row is hidden.
                    if(xyxZanList.size()<=0) {
                        linearZan.setVisibility(View.GONE);
                    }
                    headImageZan.setImageResource(R.mipmap.pink_heart_empty);
                    headTxtZan.setText(xyxModel.likedList.size() + "");
                    // Other screens are told the like was removed so they can update their copy of
                    // the post.
                    EventBus.getDefault().post(new StringEvent("", EventBusMsgType.FROM_XYXDETAIL_TO_XYX_CANCLEZAN));//刷新
                } else {
                    ToastUtils.showShortToast(XYXDetailActivity.this, response.errorMsg);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo cancle　error　" + ex.getMessage());
                ToastUtils.showShortToast(XYXDetailActivity.this, "取消点赞失败");
            }
        });
    }

    /**
     * 点赞
     */
    private void zan() {
        // Adds the user's like; on code "0" a liker entry is built from the signed-in user and
        // appended to both lists.
        Map<String, String> map = new HashMap<>();
        map.put("showId", xyxModel.id + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        Log.e("", "plcgo zan id =  " + xyxModel.id);
        HttpUtils.Post("https://server.example:443/jyyServer/likedController/addLiked", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo zan　　" + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);

                if ("0".equals(response.code)) {
                    xyxModel.isZan = true;

                    XYXModel.LikedListBean bean = new XYXModel.LikedListBean();
                    bean.userId = JYYApplication.myself.id ;
                    bean.imgUrl = JYYApplication.myself.headImgUrl;
                    bean.userName = JYYApplication.myself.nickname;
                    xyxModel.likedList.add(bean);
                    headImageZan.setImageResource(R.mipmap.pink_heart_solid);
                    headTxtZan.setText(xyxModel.likedList.size() + "");

                    xyxZanList.add(bean);
                    // The row is hidden while there are no likers, so it is shown again when this
                    // is the first one.
                    if(xyxZanList.size()==1)
                        linearZan.setVisibility(View.VISIBLE);
                    xyxZanAdapter.notifyDataSetChanged();

                    // The new liker bean rides on the event so the list screen can append the same
                    // entry.
                    EventBus.getDefault().post(new StringEvent(bean, EventBusMsgType.FROM_XYXDETAIL_TO_XYX_ZAN));//刷新


                } else {
                    ToastUtils.showShortToast(XYXDetailActivity.this, response.errorMsg);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo zan　error　" + ex.getMessage());
                ToastUtils.showShortToast(XYXDetailActivity.this, "点赞失败");
            }
        });
    }

    /**
     * 评论
     * 0为对主贴的评论，其他为对某一条评论的回复
     */
    private void comment(final int fuld) {
        // Only an exactly empty string is refused; text made only of spaces is still sent.
        content = editComment.getText().toString();
        if ("".equals(content)) {
            ToastUtils.showShortToast(this, "评论内容不能为空");
        } else {
            Log.e("", "plcgo comment　　" + content);
            Map<String, String> map = new HashMap<>();
            map.put("showId", xyxModel.id + "");
            // fuld is 0 for a comment on the post and a comment id for a reply.
            map.put("fuId", fuld + "");
            map.put("content", content);
            map.put("userId", JYYApplication.myself.id + "");
            map.put("token", JYYApplication.myself.token);
            HttpUtils.Post("https://server.example:443/jyyServer/showCommentController/addShowComment", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo comment　　" + result);
                    NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);


                    if ("0".equals(response.code)) {
                        XYXModel.CommentListBean bean = new XYXModel.CommentListBean();

                        bean.userId = JYYApplication.myself.id;
                        bean.userName = JYYApplication.myself.nickname;
                        bean.imgUrl = JYYApplication.myself.headImgUrl;
                        bean.showId = xyxModel.id;
                        bean.fuId = fuld;
                        // Milliseconds are divided by 1000 to match the seconds format of the
                        // server times, e.g. 12345678 ms becomes "12345".
                        bean.contentTime = TimeUtils.getCurrentTimeInLong()/1000 + "";
                        // A post comment goes to the end; a reply names the replied user and is
                        // inserted right after the comment at pos, e.g. pos 2 puts it at index 3.
                        if (fuld == 0) {
                            bean.content = content ;
                            list.add(bean);
                        } else {
                             bean.ofuserName = list.get(pos).userName;
                            bean.content ="回复"+ list.get(pos).userName + ":" + content;
                            list.add(pos + 1, bean);
                        }
                        adapter.notifyDataSetChanged();
                        editComment.setText("");
                        // The header count is taken from the local list, so it includes replies
                        // added in this screen.
                        headTxtComment.setText(list.size() + "");
                        // The new comment is sent to other screens so they can add it to their
                        // copy of the post.
                        EventBus.getDefault().post(new StringEvent(bean, EventBusMsgType.FROM_XYXDETAIL_TO_XYX_COMMENT));//刷新

                    } else {
                        ToastUtils.showShortToast(XYXDetailActivity.this, response.errorMsg);
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo comment　error　" + ex.getMessage());
                    ToastUtils.showShortToast(XYXDetailActivity.this, "评论失败");
                }
            });
        }
    }

    /**
     * Sends the post's author id, which equals the signed-in user here because the delete icon is
     * only visible to the author.
     */
    private void delete() {

        Map<String, String> map = new HashMap<>();
        map.put("showId", xyxModel.id + "");
        map.put("userId", xyxModel.userId + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://server.example:443/jyyServer/showController/deleteShow", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo delete　　" + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                if ("0".equals(response.code)) {
                    ToastUtils.showShortToast(XYXDetailActivity.this, "删除成功");
                    // The deleted post's id is broadcast before the screen closes, so the list
                    // screen can drop it.
                    EventBus.getDefault().post(new StringEvent(xyxModel.id, EventBusMsgType.FROM_XYXDETAIL_TO_XYX_DELETE));//刷新
                    close();
                } else {
                    ToastUtils.showShortToast(XYXDetailActivity.this, "删除失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo delete　error　" + ex.getMessage());
                ToastUtils.showShortToast(XYXDetailActivity.this, "删除失败");
            }
        });

    }

    //item回复
    @Override
    public void onItemClick(View view, int position) {
        // Remembers which comment was tapped so the next send becomes a reply to it, shows who is
        // being replied to in the hint, and brings up the keyboard.
        pos = position;
        fuId = list.get(pos).id;
        editComment.setHint("回复:"+list.get(pos).userName);
        editComment.setFocusable(true);
        editComment.setFocusableInTouchMode(true);
        editComment.requestFocus();
        KeyBoardUtils.openKeybord(editComment, this);
    }


    @Override
    public void onClick(View v) {
        // The base class gets the click first; only the header view ids are handled here and any
        // other id falls to default.
        super.onClick(v);
        if (v != null) {
            switch (v.getId()) {
                case R.id.header_act_xyxdetail_image_icon:
                    Intent headIntent = new Intent(this, HomePageActivity.class);
                    headIntent.putExtra("userId", xyxModel.userId);
                    open(headIntent);

                    break;
                case R.id.header_act_xyxdetail_txt_delete:
                    delete();
                    break;

                case R.id.header_act_xyxdetail_relative_party:
                    getMyPartyInfo(xyxModel.partyId);
                    break;

                case R.id.header_act_xyxdetail_image_zan:
                    // The heart toggles by the model's isZan flag, which only the two callbacks
                    // change, so the request runs from the last confirmed state.
                    if (xyxModel.isZan) {
                        cancleZan();
                    } else
                        zan();

                    break;

                case R.id.header_act_xyxdetail_image_comment:

                    // Resetting fuId makes the next send a comment on the post rather than a
                    // reply.
                    fuId=0;
                    editComment.setFocusable(true);
                    editComment.setFocusableInTouchMode(true);
                    editComment.requestFocus();
                    KeyBoardUtils.openKeybord(editComment, this);

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the send or done action, or on the Enter key going down; event can be null for
        // IME actions, hence the null check, and Enter going up is ignored.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null
                && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_DOWN == event.getAction())) {
            // Sends with the current reply target, then hides the keyboard; returning true
            // consumes the action.
            comment(fuId);
            KeyBoardUtils.closeKeybord(editComment, this);
            return true;
        }

        // Other actions are left to the default handling.
        return false;
    }



}
