/*
 * Shop list screen that pages results either by category type or by search keyword into one list
 * shared with ZDFListAdapter. It starts from the intent's "type" extra (default -1) and/or
 * "keyword" extra. Pull-to-refresh reloads page 1 by type and load-more asks for the next page,
 * both using the current byprice and ordertype fields, which the sort and filter popup sets. Type
 * requests append to the list, so every caller that restarts at page 1 clears it first. Search
 * responses replace its contents instead.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.SortNearPartyAdapter;
import com.rennevex.ezhuanjiao.adapter.ZDFListAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.ZDFResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.Lab;
import com.rennevex.ezhuanjiao.models.ZDFModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：找店面列表
 */
@ContentView(R.layout.activity_zdflist)
public class ZDFListActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener,OnItemClickListener
        ,TextView.OnEditorActionListener,OnBtnClickListener{
    @ViewInject(R.id.act_zdflist_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private ZDFListAdapter adapter;
    private List<ZDFModel> list;
    @ViewInject(R.id.act_zdflist_linear_tab)
    private LinearLayout linearTab;
    /**
     * The popup and its content view are shared by both the sort menu and the filter menu. ret is
     * inflated once, and getPopData wraps it in a new popup each time one is opened.
     */
    private CustomPopwindow popupWindow;
    private View ret;
    private RecyclerView recyclerSort;
    private SortNearPartyAdapter sortAdapter;
    private List<Lab.RadioListBean> sortList;
    @ViewInject(R.id.act_zdflist_edit_search)
    private EditText editSearch;
    /**
     * pageIndex is the 1-based page sent to the server, with pageSize rows per page. type -1 means
     * no category. byprice is "", "asc" or "desc". ordertype is "", "ptr" or "rcmt".
     */
    private int pageIndex=1;
    private int pageSize=20;
    private String keyword;
    private int type=-1;
    private String byprice="";
    private String ordertype="";

    @Override
    protected void initView(Bundle savedInstanceState) {
        initData();
    }

    private void initData(){
        type = getIntent().getIntExtra("type",-1);

        //展开查询数据
        keyword = getIntent().getStringExtra("keyword");

        editSearch.setOnEditorActionListener(this);

        list = new ArrayList<>();
        adapter = new ZDFListAdapter(this,list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewText("正在加载中...");
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // This shows the refresh indicator at start. getAllShopByType's callbacks clear it through
        // setPullLoadMoreCompleted on both success and error.
        recyclerView.setRefreshing(true);
        recyclerView.setOnPullLoadMoreListener(this);

        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);

        // If both extras are present, both requests run. The search response clears the list
        // before adding its results, while the type response appends to whatever is there.
        if (type!=-1){
            getAllShopByType(type, 1,"","");
        }

        // Page 1 is set before searchShop reads pageIndex. Because a non-empty argument is passed,
        // searchShop sends the keyword field, and the text is echoed into the search box.
        if(keyword!=null && !"".equals(keyword)){
            pageIndex = 1;
            searchShop(keyword);
            editSearch.setText(keyword);
        }

        initPopView();
    }

    /**
     * sortList starts empty and is filled by getPopData each time a menu opens. The same
     * sortAdapter and recycler then show either menu.
     */
    private void initPopView(){
        sortList = new ArrayList<>();
        ret = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_nearparty_sort, null);

        //初始化控件
        recyclerSort = (RecyclerView)ret.findViewById(R.id.pop_nearpaty_sort_recycler);
        //设置Adapter
        sortAdapter = new SortNearPartyAdapter(this,sortList);
        recyclerSort.setAdapter(sortAdapter);
        //设置布局管理器
        recyclerSort.setLayoutManager(new LinearLayoutManager(this));

        // Each choice closes the popup, clears the list, resets to page 1 and reloads. Sort
        // choices set byprice and keep ordertype, and filter choices set ordertype and keep
        // byprice. So picking the lowest-average sort and then the partner filter requests byprice
        // "asc" with ordertype "ptr".
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popupWindow.dismiss();
                switch (sortList.get(position).labelNmae){
                    case "距离优先":
                        list.clear();
                        adapter.notifyDataSetChanged();
                        byprice = "";
                        pageIndex = 1;
                        getAllShopByType(type, pageIndex,"",ordertype);
                        break;
                    case "人均最高":
                        list.clear();
                        adapter.notifyDataSetChanged();
                        byprice = "desc";
                        pageIndex = 1;
                        getAllShopByType(type, pageIndex,"desc",ordertype);
                        break;
                    case "人均最低":
                        list.clear();
                        adapter.notifyDataSetChanged();
                        byprice = "asc";
                        pageIndex = 1;
                        getAllShopByType(type, pageIndex,"asc",ordertype);
                        break;

                    case "综合排序":
                        list.clear();
                        adapter.notifyDataSetChanged();
                        byprice = "";
                        pageIndex = 1;
                        getAllShopByType(type, pageIndex,"",ordertype);
                        break;
                    case "合作商家":
                        list.clear();
                        adapter.notifyDataSetChanged();
                        ordertype = "ptr";
                        pageIndex = 1;
                        getAllShopByType(type, pageIndex,byprice,ordertype);
                        break;
                    case "推荐商家":
                        list.clear();
                        adapter.notifyDataSetChanged();
                        ordertype = "rcmt";
                        pageIndex = 1;
                        getAllShopByType(type, pageIndex,byprice,ordertype);
                        break;
                }
            }

        });

    }

    /**
     * Unchecks every entry currently in sortList.
     */
    private void clearSelect(){
        for (int i = 0; i < sortList.size(); i++) {
            sortList.get(i).isCheck = false;
        }
    }

    /**
     * Type 1 fills three sort options and type 2 fills two filter options; any other value leaves
     * the menu empty. The popup is full width, fully opaque, and drops down under the tab row,
     * offset 2 px.
     */
    private void getPopData(int type){
        sortList.clear();
        if(type==1){
            Lab.RadioListBean bean1 = new Lab.RadioListBean();
            bean1.id = 1;
            bean1.labelNmae = "距离优先";
            sortList.add(bean1);

            Lab.RadioListBean bean2 = new Lab.RadioListBean();
            bean2.id = 2;
            bean2.labelNmae = "人均最高";
            sortList.add(bean2);

            Lab.RadioListBean bean3 = new Lab.RadioListBean();
            bean3.id = 3;
            bean3.labelNmae = "人均最低";
            sortList.add(bean3);
        }else if(type==2){
            Lab.RadioListBean bean1 = new Lab.RadioListBean();
            bean1.id = 1;
            bean1.labelNmae = "合作商家";
            sortList.add(bean1);

            Lab.RadioListBean bean2 = new Lab.RadioListBean();
            bean2.id = 2;
            bean2.labelNmae = "推荐商家";
            sortList.add(bean2);
        }
        sortAdapter.notifyDataSetChanged();
        popupWindow = new CustomPopwindow(this, ret);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.backgroundAlpha(this, 1.0f);//0.0-1.0
        popupWindow.showAsDropDown(linearTab, 0, 2);
    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the values they want
     * explicitly. The request needs JYYApplication.myself to be set, for its id and token, and
     * also sends the stored longitude and latitude.
     */
    private void getAllShopByType(int type,int pageIndex,String byprice,String ordertype){
        Map<String, String> map = new HashMap<>();
        map.put("userId",""+JYYApplication.myself.id);
        map.put("token",JYYApplication.myself.token);
        map.put("type",""+type);
        map.put("lng",""+JYYApplication.longitude);
        map.put("lat",""+JYYApplication.latitude);
        map.put("byprice",byprice);
        map.put("pageIndex",""+pageIndex);
        map.put("pageSize",""+pageSize);
        map.put("ordertype",ordertype);
        HttpUtils.Get("https://www.shop-api.example:443/jyyServer/shopController/getAllShop", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","applog  shop -- >  "+result);
                ZDFResponse response = JSON.parseObject(result, ZDFResponse.class);
                // On a "0" code the page's shops are appended. The list is redrawn and the
                // pull/load indicator is stopped whatever the code was.
                if("0".equals(response.code)){
                    Log.e("","applog  shop -- >  "+response.errorMsg);
                    list.addAll(response.result);
                }
                adapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","applog  shop error--- >  "+ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * An empty argument means "read the search box", and a box that trims to empty shows a toast
     * and sends nothing. A non-empty argument causes the keyword field to be sent rather than the
     * argument itself. initData passes that field and onEditorAction passes "".
     */
    private void searchShop(String keyword){
        String s = "";
        if("".equals(keyword)){
            s = editSearch.getText().toString().trim();
            if("".equals(s)){
                ToastUtils.showShortToast(this,"请输入搜索关键字");
                return;
            }
        }else{
            s = this.keyword;
        }


        Map<String, String> map = new HashMap<>();
        map.put("userId",""+JYYApplication.myself.id);
        map.put("token",JYYApplication.myself.token);
        map.put("keyword",""+s);
        map.put("lng",""+JYYApplication.longitude);
        map.put("lat",""+JYYApplication.latitude);
        map.put("pageIndex",""+pageIndex);
        map.put("pageSize",""+pageSize);
        HttpUtils.Post("https://www.shop-api.example:443/jyyServer/shopController/searchShop", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","applog search shop -- >  "+result);
                ZDFResponse response = JSON.parseObject(result, ZDFResponse.class);
                // A "0" code replaces the list with the results; zero results leave it empty and
                // show a not-found toast.
                if("0".equals(response.code)){
                    list.clear();
                    if(response.result.size()>0){
                        list.addAll(response.result);
                    }else{
                        ToastUtils.showShortToast(ZDFListActivity.this,"查询不到相关商家");
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","applog  shop error--- >  "+ex.getMessage());
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is cleared first because getAllShopByType appends, and page 1 would otherwise
        // follow the old rows.
        list.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        getAllShopByType(type, pageIndex,byprice,ordertype);
    }

    @Override
    public void onLoadMore() {
        // After page 1 (rows 1–20), this asks for page 2 (rows 21–40) with the same type, byprice
        // and ordertype, and appends it.
        pageIndex++;
        getAllShopByType(type, pageIndex,byprice,ordertype);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this,ZDFListDetailActivity.class);
        // position indexes the same list the adapter draws, so it maps directly to the tapped
        // shop's id.
        intent.putExtra("shopId",list.get(position).id);
        open(intent);
    }

    @Event({R.id.act_zdflist_image_back,R.id.act_zdflist_relative_sort,
            R.id.act_zdflist_relative_shuaixuan})
    private void click(View view){
        if(view==null)return;
        // Back closes the screen, the sort tab opens menu 1 (sort) and the filter tab opens menu 2
        // (filter).
        switch (view.getId()){
            case R.id.act_zdflist_image_back:
                close();
                break;
            case R.id.act_zdflist_relative_sort:
                getPopData(1);
                break;
            case R.id.act_zdflist_relative_shuaixuan:
                getPopData(2);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The page is reset to 1 and searchShop("") reads the current text from the box. The null
        // check covers IME actions delivered without a KeyEvent.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//按回车导航
            pageIndex=1;
            searchShop("");
            handled = true;
        }
        return handled;
    }

    @Override
    public void btnClick(View view, int position) {
        if(view==null)return;
        switch (view.getId()){

        }
    }
}
