/*
 * Presents suggested people as swipeable cards for inviting to a party, inside an
 * InviteFriendActivity that supplies the party and the sex filter. getNearPeopleData fetches a
 * page and replaces the cards with it. A right swipe, or the yes button, sends an invitation for
 * that card's user. A left swipe, or the no button, just discards the card. New data is requested
 * when the page becomes visible, when the cards run out after a load that returned people, and
 * when the "more" button is pressed.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.CardAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.PushPeopleResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.CardModel;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.views.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_near_people)
public class NearPeopleFragment extends BaseFragment implements SwipeFlingAdapterView.onFlingListener
        , SwipeFlingAdapterView.OnItemClickListener {
    private CardAdapter adapter;
    private List<CardModel> list;
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Sent as the sex filter; initData replaces it with the host activity's getPeopleType value.
     */
    private int sex = 2;
    /**
     * True when the last response held people; onAdapterAboutToEmpty checks it before asking for
     * the next page.
     */
    private boolean isLoadData = false;
    /**
     * The host party's id as a string, sent with every invitation.
     */
    private String partyId;

    @ViewInject(R.id.frag_nearpeople_frame)
    private SwipeFlingAdapterView flingContainer;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // list is null until initData runs, so a visibility hint that arrives before the view
        // exists is skipped here; initData then loads the data itself if the page is visible.
        if(isVisibleToUser && list != null){
            if (flingContainer != null) {
                // Flings the current top card away to the left before page 1 is reloaded.
                flingContainer.getTopCardListener().selectLeft();
            }
            pageIndex = 1;
            getNearPeopleData(pageIndex);
        }

    }

    private void initData() {
        // The host must be an InviteFriendActivity, or this cast throws a ClassCastException.
        MyParty myParty = ((InviteFriendActivity) getActivity()).getMyParty();
        partyId = "" + myParty.id;
        sex = ((InviteFriendActivity) getActivity()).getPeopleType();
        list = new ArrayList<>();
        adapter = new CardAdapter(getActivity(), list);
        flingContainer.setAdapter(adapter);
        flingContainer.setFlingListener(this);
        flingContainer.setOnItemClickListener(this);
        // Loads only when the page is already visible; otherwise the load waits for
        // setUserVisibleHint.
        if (getUserVisibleHint()) getNearPeopleData(pageIndex);
    }

    private void invitePeopleToParty(int id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        map.put("partyId", partyId);
        // invitationUserId is the id of the swiped card's user.
        map.put("invitationUserId", "" + id);
        HttpUtils.Post("https://api.party-server.example:443/jyyServer/partyController/invitationPeoPle", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo ----invite--->  " + result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo ----invite--error--->  " + ex.getMessage());
            }
        });
    }

    private void getNearPeopleData(int page) {

        Map<String, String> map = new HashMap<>();
        map.put("pageIndex", "" + page);
        map.put("pageSize", "" + pageSize);
        map.put("sex", "" + sex);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://api.party-server.example:443/jyyServer/userController/getPeoplebyParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo push   " + result);
                PushPeopleResponse response = JsonUtils.fromJson(result, PushPeopleResponse.class);
                // A response that fails to parse, or has no result, is ignored and the cards and
                // isLoadData are left as they were.
                if (response == null || response.result == null) {
                    return;
                }
                Log.e("" , "plcgo push   " + response.result.size() );
                // A non-empty page replaces all cards rather than adding to them; an empty page
                // keeps the current cards and clears isLoadData.
                if (response.result.size() > 0) {
                    isLoadData = true;
                    list.clear();
                    list.addAll(response.result);
                } else {
                    isLoadData = false;
                }
                // Invalidating, rather than just notifying a change, makes the fling view rebuild
                // its cards from the new list.
                adapter.notifyDataSetInvalidated();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("" , "plcgo push  error  " + ex.getMessage());
            }
        });
    }


    @Override
    public void removeFirstObjectInAdapter() {
        // The check stops the removal of a first card when the list is already empty.
        if (list.size() > 0) {
            list.remove(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeftCardExit(Object dataObject) {

    }

    @Override
    public void onRightCardExit(Object dataObject) {
        final CardModel model = (CardModel) dataObject;
        // Only right swipes send an invitation; left swipes do nothing.
        invitePeopleToParty(model.id);
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        // Asks for the next page only when the last load returned people and no cards are left.
        // Clearing isLoadData first stops repeated callbacks from sending another request before
        // the response arrives. When the last load was empty, paging restarts at 1.
        if (isLoadData && list.size() <= 0) {
            pageIndex++;
            isLoadData = false;
            getNearPeopleData(pageIndex);
        } else if (!isLoadData) {
            pageIndex = 1;
        }
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        try {
            View view = flingContainer.getSelectedView();
            // Negative progress fades in the right indicator; for example, -0.4 gives it alpha 0.4
            // and the left one 0, and 0.6 gives the left one 0.6. The catch covers a missing
            // selected view or indicator.
            view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
            view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
        Intent intent = new Intent(getActivity(), HomePageActivity.class);
        intent.putExtra("userId", ((CardModel) dataObject).id);
        open(intent);
    }

    @Event({R.id.frag_nearpeople_image_no, R.id.frag_nearpeople_image_yes, R.id.frag_nearpeople_image_more})
    private void click(View view) {
        if (null != view) {
            switch (view.getId()) {
                case R.id.frag_nearpeople_image_more:
                    // Discards the top card, then requests the next page, whose people replace the
                    // current cards.
                    flingContainer.getTopCardListener().selectLeft();
                    pageIndex++;
                    getNearPeopleData(pageIndex);
                    break;
                case R.id.frag_nearpeople_image_no:
                    flingContainer.getTopCardListener().selectLeft();
                    break;
                case R.id.frag_nearpeople_image_yes:
                    flingContainer.getTopCardListener().selectRight();
                    break;
            }
        }
    }
}
