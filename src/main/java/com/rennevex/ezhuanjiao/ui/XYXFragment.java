/*
 * A fragment that shows a paged feed of posts with a profile header on top, filter and message
 * popups, and an unread-message banner. onViewCreated registers for EventBus events, opens the
 * database and calls initData, which builds the adapter, the header and the scroll listeners, then
 * starts the first load through onRefresh and getXyxListData. The shared list is changed in place:
 * replaced or appended by page loads, and edited after like, unlike and delete calls succeed on
 * the server. Events from other screens update the header, or the row at the stored index pos,
 * which is set whenever a detail screen is opened. The unread count lives in SharedPreferences
 * under "xyxMessageNum", and push records are saved to the database so the banner can be restored
 * on the next start.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.XyxRecyclerAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.XYXPushTable;
import com.rennevex.ezhuanjiao.httpResponse.LoginResponse;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.XYXListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.AddGoldToastModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.XYXModel;
import com.rennevex.ezhuanjiao.service.ClickReceiver;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CircleTransform;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.cydario.rfview.AnimRFRecyclerView;
import com.cydario.rfview.manager.AnimRFLinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The four listener interfaces let this one instance handle pull-to-refresh, header and popup
 * clicks, and the per-row button and item clicks reported by the adapter.
 */
@ContentView(R.layout.fragment_xyx)
public class XYXFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnBtnClickListener, OnItemClickListener {

    /**
     * A single fixed notification id, so each new push notification replaces the previous one, and
     * both cancel paths remove it with the same id.
     */
    private static final int NOTIFICATION_XYX = 5;
    @ViewInject(R.id.frag_xyx_recycler)
    private AnimRFRecyclerView recyclerView;
    @ViewInject(R.id.frag_xyx_refreshlayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.frag_xyx_image_top)
    private ImageView imageTop;
    @ViewInject(R.id.frag_xyx_relative_title)
    private RelativeLayout relativeTitle;
    @ViewInject(R.id.frag_xyx_txt_shuaixuan)
    private TextView txtShuaixuan;
    /**
     * The header view and the fields below come from the separately inflated header layout, not
     * the fragment layout, and they stay null until initHeadView runs.
     */
    private View headView;
    private ImageView imageHeaderSex;
    private TextView txtHeadName;
    private TextView txtHeadXingzuo;
    private TextView txtHeadAutoGraph;
    private ImageView imageHeadIcon;
    /**
     * The same list instance is handed to the adapter, so every clear, addAll and remove here is
     * what the adapter draws; it is never reassigned after initData.
     */
    private List<XYXModel> list;
    private XyxRecyclerAdapter adapter;
    private RelativeLayout relativeMyInfo;
    private ImageView imageVip;
    private ImageView imageStar1;
    private ImageView imageStar2;
    private ImageView imageStar3;
    private ImageView imageStar4;
    private ImageView imageStar5;
    /**
     * Chooses how the next page response is applied: true replaces the list (set by onRefresh),
     * false appends to it (set by onLoadMore).
     */
    private boolean isRefresh;
    /**
     * The most recently shown popup; the popup option handlers in onClick dismiss this instance,
     * so it must be assigned before those options can be tapped.
     */
    private CustomPopwindow popupWindow;
    /**
     * Content view of the next popup, rebuilt from scratch by initPopView or initMessagePop each
     * time a popup opens.
     */
    private View ret;
    /**
     * Running sum of vertical scroll deltas in pixels, used as an estimate of the distance from
     * the top to show or hide the back-to-top button.
     */
    private int currentHeight;
    private LinearLayout linearMessage;
    private ImageView imageMessage;
    private TextView txtMessage;
    /**
     * Index of the row whose detail screen was last opened; the FROM_XYXDETAIL events in onEvent
     * apply their changes to this index.
     */
    private int pos;
    private DbManager db;
    private NotificationManager notificationManager;
    /**
     * Page numbers start at 1; onRefresh resets this to 1 and onLoadMore increments it before each
     * request.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int type = 0;//0所有人 1只看好友 2只看自己
    private String content;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before initData, so events posted while the first load is running are
        // already delivered; onDestroy undoes it.
        EventBus.getDefault().register(this);
        DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(getActivity());
        db = x.getDb(daoConfig);
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // db and notificationManager are assigned first because initData reads db to restore the
        // unread banner.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // The back-to-top button stays hidden until the scroll sum passes 1000 pixels.
        imageTop.setVisibility(View.GONE);
        list = new ArrayList<>();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light);
        // The spinner is switched on by hand because the onRefresh call below starts the first
        // load without a swipe gesture.
        refreshLayout.setRefreshing(true);
        adapter = new XyxRecyclerAdapter(getActivity(), list);
        adapter.setOnBtnClickListener(this);
        adapter.setOnItemClickListener(this);
        // Must run before addHeaderView and setHeaderImage, which would otherwise receive a null
        // header.
        initHeadView();
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(getActivity()));
        recyclerView.addHeaderView(headView);
        recyclerView.setScaleRatio(2f);
        // This is the same avatar ImageView that initHeadView stores in imageHeadIcon, so the
        // later avatar reloads update the view handed over here.
        recyclerView.setHeaderImage((ImageView) headView.findViewById(R.id.header_frag_xyx_image_icon));
        // The recycler's own refresh is turned off because the SwipeRefreshLayout handles pulling
        // down, which is why its onRefresh callback below does nothing.
        recyclerView.setRefreshEnable(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so for
                // example scrolls of 400, 400 and 400 reach 1200 and show the button, and a scroll
                // back of 300 leaves 900 and hides it again.
                currentHeight += dy;
                if (currentHeight > 1000) {
                    imageTop.setVisibility(View.VISIBLE);
                } else {
                    imageTop.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.LoadDataListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // After the first page (index 1), the first load-more asks for page 2 and appends
                // the result because isRefresh is cleared.
                pageIndex++;
                isRefresh = false;
                getXyxListData();
            }
        });
        // Resets paging to page 1 in replace mode and fires the first request.
        onRefresh();
        // Matches the default filter type 0.
        txtShuaixuan.setText("所有人");
        try {
            // The banner is restored only when at least one stored push record exists and the
            // saved count is positive; its picture comes from the last record in the returned
            // list, so a count of 3 shows "3条新消息".
            List<XYXPushTable> tables = db.findAll(XYXPushTable.class);
            if (tables != null && tables.size() > 0) {
                int num = (int) SPUtils.get(getActivity(), "xyxMessageNum", 0);
                if (num > 0) {
                    ((MainActivity) getActivity()).setXyxPointShow(true);
                    linearMessage.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(tables.get(tables.size() - 1).addLikedUserHead).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error).centerCrop().transform(new CornersTransform(getActivity())).into(imageMessage);
                    txtMessage.setText(num + "条新消息");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initHeadView() {
        // Inflated with no parent, so the recycler view attaches it as its header.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_frag_xyx_recycler, null);
        txtHeadName = (TextView) headView.findViewById(R.id.header_frag_xyx_txt_name);
        txtHeadXingzuo = (TextView) headView.findViewById(R.id.header_frag_xyx_txt_xingzuo);
        imageHeaderSex = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_sex);
        imageHeadIcon = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_icon);
        txtHeadAutoGraph = (TextView) headView.findViewById(R.id.header_frag_xyx_txt_autograph);
        relativeMyInfo = (RelativeLayout) headView.findViewById(R.id.header_frag_xyx_relative_myinfo);
        linearMessage = (LinearLayout) headView.findViewById(R.id.frag_xyx_linear_message);
        txtMessage = (TextView) headView.findViewById(R.id.frag_xyx_txt_message);
        imageMessage = (ImageView) headView.findViewById(R.id.frag_xyx_image_message);
        imageVip = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_vip);
        imageStar1 = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_star1);
        imageStar2 = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_star2);
        imageStar3 = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_star3);
        imageStar4 = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_star4);
        imageStar5 = (ImageView) headView.findViewById(R.id.header_frag_xyx_image_star5);
        linearMessage.setOnClickListener(this);
        headView.findViewById(R.id.head_frag_xyx_linear_publish).setOnClickListener(this);
        // With no logged-in user, the header keeps its layout defaults, but the click listeners
        // are still attached.
        if (JYYApplication.myself != null) {
            txtHeadName.setText(JYYApplication.myself.nickname);
            // A null or empty signature shows the placeholder sentence instead.
            if (JYYApplication.myself.autograph != null && !"".equals(JYYApplication.myself.autograph)) {
                txtHeadAutoGraph.setText(JYYApplication.myself.autograph);
            } else {
                txtHeadAutoGraph.setText("此人很懒，什么都没有留下~");
            }
            // The URL is trimmed, so a value made only of spaces also falls back to the default
            // avatar.
            if (JYYApplication.myself.headImgUrl != null && !"".equals(JYYApplication.myself.headImgUrl.trim())) {
                Glide.with(getActivity()).load(JYYApplication.myself.headImgUrl).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error).transform(new CircleTransform(getActivity())).dontAnimate().into(imageHeadIcon);
            } else {
                Glide.with(getActivity()).load(R.mipmap.ic_header_default).transform(new CircleTransform(getActivity())).dontAnimate().into(imageHeadIcon);
            }
            if (JYYApplication.myself.isvip == 1) {
                imageVip.setVisibility(View.VISIBLE);
            } else {
                imageVip.setVisibility(View.GONE);
            }
            // Sex 0 selects the male icon, and every other value selects the female icon.
            if (JYYApplication.myself.sex == 0) {
                imageHeaderSex.setImageResource(R.mipmap.male);
            } else {
                imageHeaderSex.setImageResource(R.mipmap.female);
            }
            if (JYYApplication.myself.birthday != null && !"".equals(JYYApplication.myself.birthday)) {
                // The birthday is stored as a string of seconds and multiplied by 1000 to get
                // milliseconds, so "1000" becomes 1000000; the string must be numeric, because
                // Long.parseLong throws otherwise.
                Date d = TimeUtils.longToDate(Long.parseLong(JYYApplication.myself.birthday) * 1000);
                txtHeadXingzuo.setText("星座：" + TimeUtils.getConstellation(d));
            } else {
                txtHeadXingzuo.setText("星座：未知");
            }
            // The same starcount value drives both the five star icons and the number shown in
            // brackets beside them.
            setStarCount(JYYApplication.myself.starcount);
            ((TextView) headView.findViewById(R.id.header_frag_xyx_txt_starnum)).setText("(" + JYYApplication.myself.starcount + ")");
        }
        relativeMyInfo.setOnClickListener(this);
    }

    /**
     * Lights the first N stars, where N is the count rounded with .4 boundaries: counts of 0 or
     * less give 0, counts below 1.4 give 1, below 2.4 give 2, and so on, with 4.4 and above giving
     * 5. For example, 2.39 shows two stars, 2.4 shows three, and 0.1 already shows one.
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

    @Override
    public void onRefresh() {
        // Called for the initial load, for swipe-to-refresh, after a filter change and on the
        // FROM_PUBLISH_TO_XYX event; paging always restarts at page 1.
        isRefresh = true;
        pageIndex = 1;
        getXyxListData();
    }

    /**
     * Asks the server to remove this user's like from the post at the tapped index, and changes
     * the local row only after the server reports success.
     */
    private void cancleZan(final int pos) {
        Map<String, String> map = new HashMap<>();
        map.put("showId", list.get(pos).id + "");
        map.put("userId", JYYApplication.myself.id + "");
        // Reads the logged-in user without a null check, so a user must be logged in whenever a
        // row's like button can be tapped.
        map.put("token", JYYApplication.myself.token);
        Log.e("", "plcgo czan id =  " + list.get(pos).id);
        HttpUtils.Post("https://www.server.example:443/jyyServer/likedController/deleteLiked", map,
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.e("", "plcgo cancle　　" + result);
                        NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                        // A code of "0" means success in every response handled in this class; any
                        // other code leaves the list unchanged and shows a failure toast.
                        if ("0".equals(response.code)) {
                            list.get(pos).isZan = false;
                            // Only the first like entry with the user's own id is removed, and
                            // then the loop stops.
                            for (int i = 0; i < list.get(pos).likedList.size(); i++) {
                                if (list.get(pos).likedList.get(i).userId == JYYApplication.myself.id) {
                                    list.get(pos).likedList.remove(i);
                                    break;
                                }
                            }
                            // notifyDataSetChanged redraws every row, including the header, rather
                            // than only the changed one.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            ToastUtils.showShortToast(getActivity(), "取消点赞失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.e("", "plcgo cancle　error　" + ex.getMessage());
                        ToastUtils.showShortToast(getActivity(), "取消点赞失败");
                    }
                });
    }

    /**
     * Adds a like on the server, then updates the row locally so it shows the like without
     * reloading the page.
     */
    private void zan(final int pos) {
        Map<String, String> map = new HashMap<>();
        map.put("showId", list.get(pos).id + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        Log.e("", "plcgo zan id =  " + list.get(pos).id);
        HttpUtils.Post("https://www.server.example:443/jyyServer/likedController/addLiked", map,
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.e("", "plcgo zan　　" + result);
                        NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                        if ("0".equals(response.code)) {
                            list.get(pos).isZan = true;
                            // Builds a liked entry from the user's own profile so the like list on
                            // the row shows the user straight away.
                            XYXModel.LikedListBean bean = new XYXModel.LikedListBean();
                            bean.userId = JYYApplication.myself.id;
                            bean.userName = JYYApplication.myself.nickname;
                            bean.imgUrl = JYYApplication.myself.headImgUrl;
                            list.get(pos).likedList.add(bean);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            ToastUtils.showShortToast(getActivity(), "点赞失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.e("", "plcgo zan　error　" + ex.getMessage());
                        ToastUtils.showShortToast(getActivity(), "点赞失败");
                    }
                });
    }

    /**
     * Sends the post owner's userId, not the caller's own id, together with the caller's token.
     */
    private void delete(final int pos) {
        Map<String, String> map = new HashMap<>();
        map.put("showId", list.get(pos).id + "");
        map.put("userId", list.get(pos).userId + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.server.example:443/jyyServer/showController/deleteShow", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo delete　　" + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                if ("0".equals(response.code)) {
                    ToastUtils.showShortToast(getActivity(), "删除成功");
                    // Removing by index shifts every later row up by one, so a stored pos past
                    // this index now points one row further on.
                    list.remove(pos);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(getActivity(), "删除失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo delete　error　" + ex.getMessage());
                ToastUtils.showShortToast(getActivity(), "删除失败");
            }
        });
    }

    private void getXyxListData() {
        // Returns before any request is sent when no user is logged in, so the refresh spinner is
        // not cleared by this path.
        if (JYYApplication.myself == null)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", pageSize + "");
        // The current time in milliseconds is sent with each request, so repeated requests for the
        // same page have different parameters.
        map.put("time", System.currentTimeMillis() + "");
        map.put("type", type + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.server.example:443/jyyServer/showController/showList", map,
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        XYXListResponse response = JsonUtils.fromJson(result, XYXListResponse.class);
                        if ("0".equals(response.code)) {
                            // The server returns like lists, not a liked flag, so each post is
                            // marked as liked when any entry in its like list has the user's own
                            // id; for example, a post liked by users 7 and 12 is marked for user
                            // 12.
                            for (int i = 0; i < response.result.size(); i++) {
                                for (int j = 0; j < response.result.get(i).likedList.size(); j++) {
                                    if (response.result.get(i).likedList.get(j).userId == JYYApplication.myself.id) {
                                        response.result.get(i).isZan = true;
                                        break;
                                    }
                                }
                            }
                            // Refresh mode replaces the whole list, while load-more mode appends
                            // only when the page is non-empty; loadMoreComplate is called on every
                            // path so the footer is reset either way.
                            if (isRefresh) {
                                list.clear();
                                list.addAll(response.result);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                recyclerView.loadMoreComplate();
                            } else {
                                if (response.result.size() > 0) {
                                    list.addAll(response.result);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    recyclerView.loadMoreComplate();
                                } else {
                                    recyclerView.loadMoreComplate();
                                }
                            }
                        } else {
                            // A failure code keeps the current rows and only stops both loading
                            // indicators.
                            refreshLayout.setRefreshing(false);
                            recyclerView.loadMoreComplate();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.e("", "plcgo list　error　" + ex.getMessage());
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadMoreComplate();
                    }
                });
    }

    /**
     * Fetches one party by id, sending the stored longitude and latitude, and opens
     * PartyDetailActivity with the result under the "myParty" extra.
     */
    private void getMyPartyInfo(String partyid) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyid);
        map.put("lng", String.valueOf(JYYApplication.longitude));
        map.put("lat", String.valueOf(JYYApplication.latitude));
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.server.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                if (!"0".equals(response.code)) {
                    // A non-zero code shows the server's own errorMsg text instead of a fixed
                    // message.
                    ToastUtils.showShortToast(getActivity(), response.errorMsg);
                    return;
                }
                Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
                intent.putExtra("myParty", response.result);
                open(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----partyid-------> " + ex.getMessage());
                ToastUtils.showShortToast(getActivity(), "获取组局详情失败");
            }
        });
    }

    private void initPopView() {
        // A fresh view is inflated for each opening, and its three options are handled in onClick,
        // where each one sets type and reloads.
        ret = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xyx_shuaixuan, null);
        ret.findViewById(R.id.pop_frag_xyx_txt_all).setOnClickListener(this);
        ret.findViewById(R.id.pop_frag_xyx_txt_friends).setOnClickListener(this);
        ret.findViewById(R.id.pop_frag_xyx_txt_self).setOnClickListener(this);
    }

    /**
     * Posts or replaces the single feed notification; a null intent gives a notification that does
     * nothing when tapped.
     */
    public void showNotification(Intent intent, String title, String content) {
        Notification.Builder builder = new Notification.Builder(getActivity());
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one broadcast
            // PendingIntent and replaces its extras with the ones from the latest intent.
            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
        }
        builder.setSmallIcon(R.mipmap.ic_logo_app);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setTicker("新消息");
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // Plain assignment replaces any flags the builder set, so FLAG_AUTO_CANCEL is the only
        // flag left.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_XYX, notification);
    }

    private void initMessagePop() {
        // Builds the message popup, whose two options are handled in onClick.
        ret = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xyx_message, null);
        ret.findViewById(R.id.pop_frag_xyx_txt_comment).setOnClickListener(this);
        ret.findViewById(R.id.pop_frag_xyx_txt_cancle).setOnClickListener(this);
    }

    /**
     * Logs in again with the stored phone and password and, on success, replaces the global
     * current user; it does nothing if either value is empty, and errors are ignored.
     */
    private void login(String phone, String pwd) {
        Log.e("", "plcgo  phone = " + phone);
        if ("".equals(pwd) || "".equals(phone)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pwd", pwd);
        map.put("key", "");
        HttpUtils.Post("https://www.server.example:443/jyyServer/userController/login", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo------->  login   " + result);
                LoginResponse response = JsonUtils.fromJson(result, LoginResponse.class);
                if ("0".equals(response.code)) {
                    JYYApplication.myself = response.result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }


    /**
     * Bound by annotation to views in the fragment layout; the header and popup views are wired by
     * hand and are handled in onClick instead.
     */
    @Event({R.id.frag_xyx_txt_shuaixuan, R.id.frag_xyx_image_add, R.id.frag_xyx_image_top, R.id.frag_xyx_image_shuaixuan
    })
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.frag_xyx_txt_shuaixuan:
                case R.id.frag_xyx_image_shuaixuan:
                    initPopView();
                    // The filter text and the filter icon open the same popup, placed below the
                    // title bar.
                    popupWindow = new CustomPopwindow(getActivity(), ret);
                    popupWindow.showAsDropDown(relativeTitle);
                    break;
                case R.id.frag_xyx_image_add:
                    initMessagePop();
                    popupWindow = new CustomPopwindow(getActivity(), ret);
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    // The full-width message popup is shown at the bottom centre, with a newly
                    // inflated, unattached copy of the main layout passed as the parent view.
                    popupWindow.showAtLocation(getActivity().getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.frag_xyx_image_top:
                    recyclerView.scrollToPosition(0);
                    // The scroll sum is reset directly, so the 1000-pixel threshold starts again
                    // from the top.
                    currentHeight = 0;
                    imageTop.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.header_frag_xyx_relative_myinfo:
                    open(new Intent(getActivity(), EditMyInfoActivity.class));
                    break;
                case R.id.head_frag_xyx_linear_publish:
                    open(new Intent(getActivity(), PublishActivity.class));
                    break;
                case R.id.frag_xyx_linear_message:
                    // Tapping the banner clears everything tied to unread messages: the
                    // notification, the stored count, the banner and the dot in the activity, and
                    // then opens the message list.
                    notificationManager.cancel(NOTIFICATION_XYX);
                    SPUtils.put(getActivity(), "xyxMessageNum", 0);
                    linearMessage.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).setXyxPointShow(false);
                    open(new Intent(getActivity(), XyxMessageActivity.class));
                    break;
                case R.id.pop_frag_xyx_txt_comment:
                    // Does the same as the banner tap, except that the system notification is not
                    // cancelled.
                    SPUtils.put(getActivity(), "xyxMessageNum", 0);
                    linearMessage.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).setXyxPointShow(false);
                    open(new Intent(getActivity(), XyxMessageActivity.class));
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(getActivity(), 1f);
                    break;
                case R.id.pop_frag_xyx_txt_cancle:
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(getActivity(), 1f);
                    break;
                case R.id.pop_frag_xyx_txt_all:
                    // type must be set before onRefresh, because getXyxListData reads it when it
                    // builds the request.
                    type = 0;
                    onRefresh();
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(getActivity(), 1f);
                    txtShuaixuan.setText("所有人");
                    break;
                case R.id.pop_frag_xyx_txt_friends:
                    type = 1;
                    onRefresh();
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(getActivity(), 1f);
                    txtShuaixuan.setText("仅好友");
                    break;
                case R.id.pop_frag_xyx_txt_self:
                    type = 2;
                    onRefresh();
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(getActivity(), 1f);
                    txtShuaixuan.setText("自己");
                    break;
            }
        }
    }

    @Override
    public void btnClick(View view, int pos) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.item_frag_xyx_image_icon:
                    Intent headIntent = new Intent(getActivity(), HomePageActivity.class);
                    headIntent.putExtra("userId", list.get(pos).userId);
                    open(headIntent);
                    break;
                case R.id.item_frag_xyx_txt_delete:
                    delete(pos);
                    break;
                case R.id.item_frag_xyx_relative_party:
                    getMyPartyInfo(list.get(pos).partyId);
                    break;
                case R.id.item_frag_xyx_image_zan:
                    // The local liked flag chooses the call, so the flag set by getXyxListData or
                    // by an earlier tap decides whether this tap likes or unlikes.
                    if (list.get(pos).isZan) {
                        cancleZan(pos);
                    } else {
                        zan(pos);
                    }
                    break;
                case R.id.item_frag_xyx_image_comment:
                    // The index is stored before the detail screen opens, so the events it posts
                    // back are applied to this row.
                    this.pos = pos;
                    Intent commentIntent = new Intent(getActivity(), XYXDetailActivity.class);
                    commentIntent.putExtra("xyxModel", list.get(pos));
                    open(commentIntent);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        this.pos = pos;
        Intent intent = new Intent(getActivity(), XYXDetailActivity.class);
        intent.putExtra("xyxModel", list.get(pos));
        open(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.MODIFY_NICKNAME_BACK: // nickname changed
                txtHeadName.setText((String) event.msg);
                break;
            case EventBusMsgType.MODIFY_AUTOGRAPH_BACK: // signature changed
                txtHeadAutoGraph.setText((String) event.msg);
                break;
            case EventBusMsgType.EDIT_MYINFO_HEADER_BACK: // head image changed
                x.image().bind(imageHeadIcon, JYYApplication.myself.headImgUrl, new ImageOptions.Builder().setFailureDrawableId(R.mipmap.ic_header_default).setUseMemCache(true).setCircular(true).setSquare(true).build());
                break;
            case EventBusMsgType.EDIT_AGE_BACK: // birthday changed
                // Reads the new birthday from the global user rather than from the event, and
                // shows only the constellation, without the prefix used in initHeadView.
                Date d = TimeUtils.longToDate(Long.parseLong(JYYApplication.myself.birthday) * 1000);
                txtHeadXingzuo.setText(TimeUtils.getConstellation(d));
                break;
            case EventBusMsgType.FROM_XYXDETAIL_TO_XYX_DELETE: // opened item deleted
                list.remove(pos);
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
            case EventBusMsgType.FROM_XYXDETAIL_TO_XYX_ZAN: // opened item liked
                list.get(pos).isZan = true;
                // The event's msg must be a LikedListBean, because the cast throws otherwise.
                list.get(pos).likedList.add((XYXModel.LikedListBean) event.msg);
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
            case EventBusMsgType.FROM_XYXDETAIL_TO_XYX_CANCLEZAN: // opened item like cancelled
                list.get(pos).isZan = false;
                for (int i = 0; i < list.get(pos).likedList.size(); i++) {
                    if (list.get(pos).likedList.get(i).userId == JYYApplication.myself.id) {
                        list.get(pos).likedList.remove(i);
                        // The list is redrawn only when an entry with the user's own id is found
                        // and removed.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case EventBusMsgType.FROM_XYXDETAIL_TO_XYX_COMMENT: // comment added to opened item
                // The event's msg must be a CommentListBean, because the cast throws otherwise.
                list.get(pos).commentList.add((XYXModel.CommentListBean) event.msg);
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
            case EventBusMsgType.FROM_PUBLISH_TO_XYX: // reload list
                onRefresh();
                break;
            case EventBusMsgType.FROM_MESSAGE_TO_XYX: // push message received
                XYXPushTable response = JsonUtils.fromJson((String) event.msg, XYXPushTable.class);
                // The same JSON is parsed as a push record, and a non-null addLikedUserPhone marks
                // it as an interaction push; otherwise it is parsed again as a reward toast.
                if (response.addLikedUserPhone != null) {
                    ((MainActivity) getActivity()).setXyxPointShow(true);
                    Intent intent = new Intent(getActivity(), ClickReceiver.class);
                    intent.putExtra("click", "xyxMessage");
                    showNotification(intent, "动态通知", response.msg);
                    linearMessage.setVisibility(View.VISIBLE);
                    int num = (int) SPUtils.get(getActivity(), "xyxMessageNum", 0);
                    // The stored count goes up by one for each push, so a stored 2 becomes 3 and
                    // the banner shows "3条新消息".
                    num = num + 1;
                    SPUtils.put(getActivity(), "xyxMessageNum", num);
                    txtMessage.setText(num + "条新消息");
                    if (response.addLikedUserHead != null && !"".equals(response.addLikedUserHead)) {
                        Glide.with(getActivity()).load(response.addLikedUserHead).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error).centerCrop().transform(new CornersTransform(getActivity())).into(imageMessage);
                    }
                    try {
                        // The record is saved so initData can restore the banner picture from the
                        // latest record after a restart.
                        db.save(response);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Posting to the default bus reaches this same handler, which then runs
                    // onRefresh to reload the feed.
                    EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.FROM_PUBLISH_TO_XYX));
                } else {
                    AddGoldToastModel model = JsonUtils.fromJson((String) event.msg, AddGoldToastModel.class);
                    // Shows the reward message over the main activity's container, and then logs
                    // in again so the global user holds fresh profile data.
                    Snackbar.make(MainActivity.instance.getContainer(), model.msg, Snackbar.LENGTH_LONG).show();
                    login((String) SPUtils.get(getActivity(), "phone", ""),
                            (String) SPUtils.get(getActivity(), "pwd", ""));
                }
                break;
            case EventBusMsgType.CLICK_NOTIFICATION_BACK: // notification clicked
                // Does the same as tapping the banner, so tapping the notification and tapping the
                // banner leave the same state.
                notificationManager.cancel(NOTIFICATION_XYX);
                SPUtils.put(getActivity(), "xyxMessageNum", 0);
                linearMessage.setVisibility(View.GONE);
                ((MainActivity) getActivity()).setXyxPointShow(false);
                open(new Intent(getActivity(), XyxMessageActivity.class));
                break;
        }
    }
}
