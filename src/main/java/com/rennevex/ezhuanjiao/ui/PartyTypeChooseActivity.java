/*
 * Lets the user pick a party type from labels loaded from the server and reports the choice
 * through EventBus as a TypeChoose with message type 1. initView inflates the price-entry view
 * once. initData binds the adapter to the shared list and starts getPartyTypeData, which
 * pull-to-refresh also calls. A tap records the 1-based type and the label text. Labels containing
 * "免费" post at once with price "0". Other labels open a dialog whose confirm button runs getPrice,
 * which posts with the entered price. The screen closes after either post.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.PartyTypeChooseAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.Lab;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.TypeChoose;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_party_type_choose)
public class PartyTypeChooseActivity extends BaseActivity implements OnItemClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {


    @ViewInject(R.id.act_partytypechoose_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private PartyTypeChooseAdapter adapter;
    private List<Lab.RadioListBean> list;
    /**
     * Set in onItemClick before the dialog opens, so getPrice can still read it after the user
     * confirms.
     */
    private int partyType;

    /**
     * Built on the first non-free tap and kept, so later taps reuse the same dialog and listeners.
     */
    private Dialog dialog;
    /**
     * The inflated price view given to the dialog. Because that view is reused, text typed in
     * editPrice stays there between openings.
     */
    private View ret;
    private EditText editPrice;
    private double price;

    /**
     * The label of the last tapped row, sent with partyType inside TypeChoose.
     */
    private String content;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("请选择聚会类型");
        initView();
        initData();
        setListener();
    }

    private void initView() {
        // Inflated once with no parent. This must happen before showDialog, since the dialog is
        // built only once with setView(ret).
        ret = LayoutInflater.from(this).inflate(R.layout.act_partytypechoose_dialog_price, null);
        editPrice = (EditText) ret.findViewById(R.id.act_partytypechoose_dialog_edit_price);
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new PartyTypeChooseAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);
        // The list and adapter must exist before getPartyTypeData, whose callback fills this list
        // in place.
        adapter.setOnItemClickListener(this);

        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);

        getPartyTypeData();
    }

    private void setListener() {
        adapter.setOnItemClickListener(this);
    }

    /**
     * Sends the shared parameter map. On success the labels in radioList replace the list
     * contents. On error the list stays as it was, and both paths stop the refresh spinner.
     */
    private void getPartyTypeData() {
        HttpUtils.Get("https://www.partyserver.example:443/jyyServer/partyController/getLab", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devlog----partytype------> " + result);
                Lab response = JsonUtils.fromJson(result, Lab.class);
                list.clear();
                list.addAll(response.radioList);
                adapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                recyclerView.setPullLoadMoreCompleted();
            }
        });

    }


    @Override
    public void onItemClick(View view, int position) {
        // Positions are shifted by one. For example, tapping the third row (position 2) gives
        // partyType 3.
        partyType = position+1;
        content = list.get(position).labelNmae;
        // This is a substring test on the label, so any label that contains the word counts as
        // free and skips the price dialog.
        if (list.get(position).labelNmae.contains("免费")) {
            EventBus.getDefault().post(new StringEvent(new TypeChoose(partyType, "0",content), 1));
            close();
        } else {
            showDialog();
        }
    }


    /**
     * The first call builds and shows the dialog. Later calls show the same instance again rather
     * than adding the view to a second dialog.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("人均消费")
                    .setView(ret)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPrice();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            dialog.show();
        }
    }


    private void getPrice() {
        // The local price holds the trimmed text, for example " 50 " becomes "50". Only emptiness
        // is checked, and the string is sent as typed without parsing.
        String price = editPrice.getText().toString().trim();
        if (!"".equals(price)) {
            EventBus.getDefault().post(new StringEvent(new TypeChoose(partyType, price,content), 1));
            close();
        } else {
            // AlertDialog buttons close the dialog on click, so after this message the user must
            // tap the type again.
            ToastUtils.showShortToast(this, "请输入正确的价格");
        }
    }


    @Override
    public void onRefresh() {
        getPartyTypeData();
    }

    @Override
    public void onLoadMore() {

    }
}
