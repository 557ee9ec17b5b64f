/*
 * Shows recommended users as a swipeable card stack so they can be invited to a party whose id
 * arrives in the intent. Cards are fetched from the server page by page into one list that the
 * card adapter shares. Swiping or tapping the buttons removes the top card, and a right swipe
 * sends an invitation for that user. When the stack runs empty after a non-empty page, the next
 * page is requested; changing the title's gender filter restarts the stack from page one. Leaving
 * through the title's left button loads the party and opens its detail screen before this one
 * closes.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.CardAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.PushPeopleResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.CardModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.rennevex.ezhuanjiao.views.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/****************************************推荐人***********************************************/
@ContentView(R.layout.activity_push_people)
public class PushPeopleActivity extends BaseActivity implements SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {

    /**
     * Card stack view; in initData this activity becomes both its fling listener and its item
     * click listener.
     */
    @ViewInject(R.id.act_pushpeople_frame)
    private SwipeFlingAdapterView flingContainer;

    /**
     * The adapter and the list it renders are created once, and afterwards the list is only
     * changed in place, so the adapter keeps seeing the same data after notifyDataSetChanged.
     */
    private CardAdapter adapter;
    private List<CardModel> list;
    /**
     * Page last requested by automatic paging; it goes back to 1 when the gender filter changes.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Gender filter sent to the server: 0 means male only, 1 female only and 2 any, matching the
     * labels set after a successful load.
     */
    private int sex = 2;
    /**
     * True only after a load returned at least one user. onAdapterAboutToEmpty needs it before
     * asking for the next page and clears it when it asks, so one emptying stack triggers one
     * request.
     */
    private boolean isLoadData = false;
    /**
     * Party that the invitations and the back navigation refer to; read from the intent in
     * initData.
     */
    private String partyId;
    @ViewInject(R.id.title_bar)
    private View title;
    private TextView txtRightTitle;
    /**
     * The filter popup and its content view are both rebuilt on every right-title click.
     */
    private CustomPopwindow popupWindow;
    private View ret;

    /*********************************初始化界面****************************************/
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("推荐");
        setRightTitltImage(R.mipmap.ic_location);
        setRightTitltText("男女不限");
        // This right-title TextView is the popup's anchor in titleRightClick.
        txtRightTitle = (TextView) title.findViewById(R.id.act_base_txt_right);
        setCustomLeftTitleClick(true);
        initData();
    }

    /********************************初始化数据********************************************/
    private void initData() {
        partyId = getIntent().getStringExtra("partyId");
        // The starting filter comes from the caller; without a peopleType extra it stays 2,
        // meaning any gender.
        sex = getIntent().getIntExtra("peopleType", 2);
        list = new ArrayList<>();
        adapter = new CardAdapter(PushPeopleActivity.this, list);
        flingContainer.setAdapter(adapter);
        flingContainer.setFlingListener(this);
        flingContainer.setOnItemClickListener(this);
        getPushPeopleData(pageIndex);
    }

    /**************************邀请推荐人发起聚会*******************************************/
    private void invitePeopleToParty(int id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        map.put("partyId", partyId);
        map.put("invitationUserId", "" + id);
        HttpUtils.Post("https://www.server.example:443/jyyServer/partyController/invitationPeoPle", map, new HttpCallBack<String>() {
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

    /**************************获取推荐数据*******************************************/
    private void getPushPeopleData(int pageIndex) {
        // The parameter shadows the pageIndex field, so a caller can request any page without
        // changing the field.
        Map<String, String> map = new HashMap<>();
        map.put("pageIndex", "" + pageIndex);
        map.put("pageSize", "" + pageSize);
        map.put("sex", "" + sex);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.server.example:443/jyyServer/userController/getPeoplebyParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo push   " + result);
                PushPeopleResponse response = JsonUtils.fromJson(result, PushPeopleResponse.class);
                // A response that fails to parse or has no result list leaves the current cards
                // and isLoadData untouched.
                if (response == null || response.result == null) {
                    return;
                }
                Log.e("", "plcgo push   " + response.result.size());
                // A non-empty page replaces the list contents instead of appending to them, and
                // the title label follows the filter; for a sex outside 0 to 2, str stays null.
                if (response.result.size() > 0) {
                    isLoadData = true;
                    list.clear();
                    list.addAll(response.result);
                    String str = null;
                    switch (sex) {
                        case 0:
                            str = "只限男";
                            break;
                        case 1:
                            str = "只限女";
                            break;
                        case 2:
                            str = "男女不限";
                            break;
                        default:
                            break;
                    }
                    setRightTitltText(str);
                } else {
                    // An empty page clears the stack and stops automatic paging until a later load
                    // returns users.
                    isLoadData = false;
                    list.clear();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo push  error  " + ex.getMessage());
            }
        });
    }

    /**********************************推荐其它用户******************************************/
    @Override
    public void removeFirstObjectInAdapter() {
        // On an empty list this does nothing.
        if (list.size() > 0) {
            list.remove(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        ToastUtils.showShortToast(PushPeopleActivity.this, "不邀请");
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        ToastUtils.showShortToast(PushPeopleActivity.this, "邀请");
        // dataObject is the card's item, cast to CardModel to get the id of the user to invite.
        CardModel model = (CardModel) dataObject;

        invitePeopleToParty(model.id);
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        // Example: page 1 returns 20 users and all 20 are swiped away, so the list is empty while
        // isLoadData is true, and page 2 is requested. isLoadData stays false until that response
        // arrives, so repeated callbacks in the meantime do nothing. If page 2 comes back empty,
        // paging stops.
        if (isLoadData && list.size() <= 0) {
            Log.e("", "plcgo nearpeople  22222222222222222222222222222");
            pageIndex++;
            isLoadData = false;
            getPushPeopleData(pageIndex);
        } else {
            Log.e("", "plcgo nearpeople  33333333333333333333333333333");
        }
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        try {
            View view = flingContainer.getSelectedView();
            // Negative progress fades in the right indicator and positive progress the left one,
            // by magnitude: at -0.4 the right indicator gets alpha 0.4 and the left gets 0. Any
            // exception while reaching the top card's views is caught, so scrolling cannot crash
            // the screen.
            view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
            view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
        CardModel model = (CardModel) dataObject;
        Intent intent = new Intent(PushPeopleActivity.this, HomePageActivity.class);
        // Opens the profile screen for the card's user id.
        intent.putExtra("userId", model.id);
        open(intent);
    }


    @Override
    protected void titleLeftClick() {
        super.titleLeftClick();
        // After the base handling, the party is fetched again by id. Only on success is its detail
        // screen opened, with response.result as the myParty extra, and this activity finished; an
        // error is just logged.
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.server.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo----partyid-------> " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                Intent intent = new Intent(PushPeopleActivity.this, PartyDetailActivity.class);
                intent.putExtra("myParty", response.result);
                open(intent);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----partyid-------> " + ex.getMessage());
            }
        });
    }


    /**********************************PopupWindow中的View初始化*************************************/
    private void initPopView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ret = inflater.inflate(R.layout.pop_modify_people_type, null);

        // The popup layout is inflated with no parent, and all three of its options send their
        // clicks to this activity's onClick.
        ret.findViewById(R.id.pop_act_pushpeople_txt_buxian).setOnClickListener(this);
        ret.findViewById(R.id.pop_act_pushpeople_txt_female).setOnClickListener(this);
        ret.findViewById(R.id.pop_act_pushpeople_txt_male).setOnClickListener(this);
    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        // Each click creates a new popup and content view, replacing the earlier references.
        initPopView();
        popupWindow = new CustomPopwindow(PushPeopleActivity.this, ret);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shown below the right title, shifted 20 pixels down.
        popupWindow.showAsDropDown(txtRightTitle, 0, 20);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != null) {
            switch (v.getId()) {
                // Each option first swipes the current top card away to the left, which also fires
                // onLeftCardExit. It then sets the filter, restarts from page 1, closes the popup
                // and restores full background opacity.
                case R.id.pop_act_pushpeople_txt_buxian:
                    flingContainer.getTopCardListener().selectLeft();
                    sex = 2;
                    pageIndex = 1;
                    getPushPeopleData(pageIndex);
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(PushPeopleActivity.this, 1F);
                    break;
                case R.id.pop_act_pushpeople_txt_female:
                    flingContainer.getTopCardListener().selectLeft();
                    sex = 1;
                    pageIndex = 1;
                    getPushPeopleData(pageIndex);
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(PushPeopleActivity.this, 1F);
                    break;
                case R.id.pop_act_pushpeople_txt_male:
                    flingContainer.getTopCardListener().selectLeft();
                    sex = 0;
                    pageIndex = 1;
                    getPushPeopleData(pageIndex);
                    popupWindow.dismiss();
                    popupWindow.backgroundAlpha(PushPeopleActivity.this, 1F);
                    break;
                default:
                    break;
            }
        }
    }

    /************************************邀请推荐人发起聚会********************************************/
    @Event({R.id.act_pushpeople_image_no, R.id.act_pushpeople_image_more, R.id.act_pushpeople_image_yes})
    private void click(View view) {
        if (view != null) {

            switch (view.getId()) {

                // "No" swipes the top card left without inviting; "yes" swipes it right, which
                // invites through onRightCardExit.
                case R.id.act_pushpeople_image_no:
                    flingContainer.getTopCardListener().selectLeft();
                    break;
                case R.id.act_pushpeople_image_more:
                    // Reloads page 1 with the current filter but leaves the pageIndex field
                    // unchanged, so a later automatic load continues from the field's page.
                    getPushPeopleData(1);
                    break;
                case R.id.act_pushpeople_image_yes:
                    flingContainer.getTopCardListener().selectRight();
                    break;
                default:
                    break;
            }
        }
    }
}
