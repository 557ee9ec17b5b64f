/*
 * Shows the current user's friends as candidates for a party invitation, leaves out anyone already
 * in the party, and sends an invitation when a row's button is pressed. onViewCreated runs
 * initData, which reads the party from the hosting InviteFriendActivity, binds the adapter to the
 * shared list and then fetches friends. The fetch callback refills that list and prunes it against
 * the party's people. A successful invite marks the friend as invited in the same list, redraws
 * it, and posts a PartyPeople event on the EventBus default bus.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.InviteFriendsAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.MyFriendsResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 邀请获得碎片
 */
@ContentView(R.layout.fragment_my_friends)
public class MyFriendsFragment extends BaseFragment implements OnBtnClickListener, OnItemClickListener {

    /**
     * Injected from the fragment_my_friends layout; initData uses it, so initData runs from
     * onViewCreated, once the view exists.
     */
    @ViewInject(R.id.frag_invitefriend_recycler)
    private RecyclerView recyclerView;
    /**
     * Party taken from the host activity; its id goes into invite requests and its partyPeople
     * list is used to filter out friends.
     */
    private MyParty myParty;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Backing list shared with the adapter; it is changed in place (clear, addAll, remove) and
     * never replaced, so the adapter always sees the same instance.
     */
    List<FriendInfo> list;
    InviteFriendsAdapter adapter;

    private void initData() {
        // The cast requires the host to be InviteFriendActivity; any other host throws
        // ClassCastException here.
        myParty = ((InviteFriendActivity) getActivity()).getMyParty();
        list = new ArrayList<>();
        adapter = new InviteFriendsAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);
        // The fetch starts last, so its callback finds list, adapter and myParty already set.
        getMyFriends();
    }

    /**
     * 获取我的好友列表
     */
    private void getMyFriends() {
        HttpUtils.Get("https://www.server.example:443/jyyServer/userFriendsController/getMyFriends",
                JYYApplication.getMap(), new HttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  myfriend   " + result);
                MyFriendsResponse response = JsonUtils.fromJson(result, MyFriendsResponse.class);
                // Only code "0" counts as success; any other code leaves the list as it was and
                // shows nothing.
                if ("0".equals(response.code)) {
                    list.clear();
                    // The loop walks response.result, not list, so removals from list don't shift
                    // the indices being walked. Example: result [A id 5, B id 7], party userIds
                    // [7]: list becomes [A, B], then B is removed, leaving [A].
                    list.addAll(response.result);
                    //移除已经在party里的人
                    for (int i = 0; i < response.result.size(); i++) {
                        for (int j = 0; j < myParty.partyPeople.size(); j++) {
                            if (response.result.get(i).id == myParty.partyPeople.get(j).userId) {
                                list.remove(response.result.get(i));
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Sends a POST inviting the friend at the given list position to this party; position is read
     * again inside the callback to update that same entry.
     */
    private void invitePeopleToParty(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        map.put("partyId", "" + myParty.id);
        map.put("invitationUserId", "" + list.get(position).id);
        HttpUtils.Post("https://www.server.example:443/jyyServer/partyController/invitationPeoPle", map,
                new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo ----invite--->  " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                // On success the row is marked invited, and a PartyPeople built from the friend's
                // head image, id and nickname is posted with type INVITE_PEOPLE_BACK.
                if ("0".equals(response.code)) {
                    list.get(position).isInvite = true;
                    adapter.notifyDataSetChanged();
                    PartyPeople partyPeopleBean = new PartyPeople();
                    partyPeopleBean.userHeadImgUrl = list.get(position).headImgUrl;
                    partyPeopleBean.userId = list.get(position).id;
                    partyPeopleBean.userName = list.get(position).nickname;
                    EventBus.getDefault().post(new StringEvent(partyPeopleBean, EventBusMsgType.INVITE_PEOPLE_BACK));
                } else {
                    // An "already invited" server message still marks the row as invited, so its
                    // state matches the server; the return skips the generic error toast below.
                    if (response.errorMsg.contains("您已经邀请过")) {
                        ToastUtils.showShortToast(getActivity(), "您已经邀请过该用户");
                        list.get(position).isInvite = true;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // Any other failure code shows the server's errorMsg and leaves the row
                    // unchanged.
                    ToastUtils.showShortToast(getActivity(), response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo ----invite--error--->  " + ex.getMessage());
                // Request failures show a generic retry toast; the row's invite state is not
                // touched.
                ToastUtils.showShortToast(getActivity(), "邀请好友出现异常，请稍候重试");
            }
        });
    }

    @Override
    public void btnClick(View view, int position) {
        // Row buttons start an invite, while plain item clicks below do nothing.
        invitePeopleToParty(position);
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
