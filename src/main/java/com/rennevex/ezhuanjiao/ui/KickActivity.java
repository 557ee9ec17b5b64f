/*
 * Shows a party's members, except the first, as a list and lets the user kick one of them through
 * a server request. initView calls initData, which reads the MyParty from the launching intent,
 * fills the list and binds the adapter. A row's button reaches btnClick, which disables the button
 * and calls kick. On a "0" response code the member is marked kicked, the list redraws and an
 * EventBus event reports the member's index in the party. On any other code or a network error,
 * the button is enabled again and a failure toast is shown.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.KickRecylerAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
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

@ContentView(R.layout.activity_kick)
public class KickActivity extends BaseActivity implements OnBtnClickListener{

    @ViewInject(R.id.act_kick_recycler)
    private RecyclerView recyclerView;
    private KickRecylerAdapter adapter;
    /**
     * Members shown in the rows, taken from partyPeople starting at index 1, so row p here matches
     * partyPeople index p+1.
     */
    private List<PartyPeople> list;
    /**
     * Id of the party from the intent's MyParty; it is sent with every kick request.
     */
    private int partyId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("踢人");
        initData();
    }

    private void initData() {
        list=new ArrayList<>();
        Intent data=getIntent();
        if (data!=null){
            // The party must come in the extra named "myParty"; its id and member list drive
            // everything below.
            MyParty myParty= (MyParty)data.getSerializableExtra("myParty");
            partyId=myParty.id;
            // 跳过第一位成员，从第二位开始加入列表
            if (myParty.partyPeople.size()>1){
                for(int i=1;i<myParty.partyPeople.size();i++){
                    list.add(myParty.partyPeople.get(i));
                }
            }
            Log.e("","plcgo  kick  "+list.size());
        }
        adapter=new KickRecylerAdapter(this,list);
        recyclerView.setAdapter(adapter);
        adapter.setOnBtnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void btnClick(final View view, final int position) {
        // Disabled before the request so repeated taps don't send duplicate kicks; the callbacks
        // enable it again only on failure.
        view.setEnabled(false);
        kick(view,partyId,position);
    }

    private void kick(final View view, int partyId, final int position) {
        Map<String ,String> map=new HashMap<>();
        map.put("userId",""+ JYYApplication.myself.id);
        map.put("token",JYYApplication.myself.token);
        map.put("partyId",""+partyId);
        // Position indexes this trimmed list, so this is the member shown in that row, not
        // partyPeople.get(position).
        map.put("kickUserId",""+list.get(position).userId);
        HttpUtils.Post("https://www.api.example:443/jyyServer/partyPeopleController/kickParty", map, new HttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo kick  "+result);
                NullMsgResponse response= JsonUtils.fromJson(result,NullMsgResponse.class);
                if ("0".equals(response.code)){
                    view.setEnabled(false);
                    // The member is flagged rather than removed, so the positions of other rows,
                    // and of requests still in flight, keep pointing at the same members.
                    list.get(position).isKicked = true;
                    adapter.notifyDataSetChanged();
                    // position+1 converts back to the index in the original partyPeople list; for
                    // example, row 0 is member 1.
                    EventBus.getDefault().post(new StringEvent(position+1,EventBusMsgType.KICK_PEOPLE_BACK));
                }else{
                    view.setEnabled(true);
                    ToastUtils.showShortToast(KickActivity.this,"踢人失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo kick   error   "+ex.getMessage());
                view.setEnabled(true);
                ToastUtils.showShortToast(KickActivity.this,"踢人失败");
            }
        });
    }
}
