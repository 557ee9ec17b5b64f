/*
 * Screen for creating a party: the user fills in a topic, start and optional end time, place, type
 * and tags, and the form is posted to the server. The start/end picker callback, EventBus events
 * from the place and type screens, and the verification toggle write into shared fields that
 * getPartyParams reads at submit time. A successful create stores partyId and shows a full-screen
 * popup. That popup's buttons call getMyPartyInfo, which fetches the party, saves a local
 * group-chat row and opens either the detail or the invite screen. initView must open the database
 * and register for events before data loading starts.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.CreatePartyTagAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.httpResponse.CreatePartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.CheckModel;
import com.rennevex.ezhuanjiao.models.Lab;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.ShopDetail;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.TypeChoose;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.rennevex.ezhuanjiao.views.SublimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 创建聚会的Activity
 */
@ContentView(R.layout.activity_create_party)
public class CreatePartyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.act_createparty_toggle_comfirm)
    private ToggleButton toggleConfirm;

    @ViewInject(R.id.act_createparty_edit_topic)
    private EditText editTopic;

    @ViewInject(R.id.act_createparty_edit_people)
    private EditText editPeopleNum;

    @ViewInject(R.id.act_createparty_txt_place)
    private TextView txtPlace;

    @ViewInject(R.id.act_createparty_txt_typechoose_content)
    private TextView txtTypeChoose;

    @ViewInject(R.id.act_createparty_txt_starttime)
    private TextView txtStartTime;

    @ViewInject(R.id.act_createparty_linear_endtime)
    private RelativeLayout linearEndTime;

    @ViewInject(R.id.act_createparty_txt_endtime)
    private TextView txtEndTime;

    @ViewInject(R.id.act_createparty_recycler_check)
    private RecyclerView recyclerCheck;

    @ViewInject(R.id.act_createparty_image_downarrow)
    private ImageView imageDownArrow;

    @ViewInject(R.id.act_createparty_btn_create)
    private Button btnCreate;

    /**
     * Tells the shared date picker callback which field to fill; click sets it to FLAG_START_TIME
     * or FLAG_END_TIME just before showDateDialog.
     */
    private int flag;
    private final int FLAG_START_TIME = 1;
    private final int FLAG_END_TIME = 2;
    /**
     * Created lazily on the first showDateDialog and reused afterwards; only its arguments are
     * replaced on each show.
     */
    private SublimePickerFragment pickerFrag;
    private int hour;
    private String day;
    private String month;
    private String year;
    private int mMinute;
    private CreatePartyTagAdapter checkAdapter;
    /**
     * The list the adapter renders, shared by reference with checkAdapter, so every add, clear or
     * isChoose change must be followed by notifyDataSetChanged.
     */
    private List<CheckModel> checkList;
    /**
     * True while the tag grid shows every tag, false while it shows only the first 12.
     */
    private boolean isFold;
    /**
     * A new popup is built on each successful create and reuses the view inflated once into ret.
     */
    private CustomPopwindow popupWindow;
    /**
     * Content view of the invite popup, inflated once in initPushPop, whose buttons and radio
     * group report back to this activity.
     */
    private View ret;

    /**
     * 0 means no type chosen yet, and createParty refuses to submit in that case; set from the
     * type-choice event.
     */
    private int partyType = 0; // 类型
    /**
     * Sent to the server as "1" when the verification toggle is on and "0" otherwise.
     */
    private int isVerify = 0;// 是否需要验证
    private String remark = "";
    /**
     * Epoch seconds from the picker; 0 means not chosen, which blocks submission.
     */
    private long startTime = 0;
    /**
     * Epoch seconds; 0 means no end time, in which case an empty string is sent.
     */
    private long endTime = 0;
    private String topic = "";
    private String place = "";
    /**
     * Kept as strings because they come either from the shop extra or from splitting the place
     * event's "lng,lat" text.
     */
    private String longitude = "";
    private String latitude = "";
    /**
     * Set together with partyType from the type-choice event and sent as the per-person price.
     */
    private String price = "";
    /**
     * Returned by the create call; the popup click handlers need it, so they only work after a
     * successful create.
     */
    private String partyId;
    /**
     * Every tag returned by the server; checkList holds either the first 12 of these or all of
     * them.
     */
    private List<Lab.CheckBoxBean> checkBoxBeanList = new ArrayList<>();
    /**
     * Index of the checked radio button in the popup group; defaults to 2, matching the button
     * checked in initPushPop. It becomes -1 when the invite-friend button is used.
     */
    private int peopleType = 2;
    /**
     * Filled only when the screen was opened with a shop, otherwise sent as an empty string.
     */
    private String shopId = "";

    //部落数据库相关
    private DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the layout when the keyboard opens so the lower form rows and the create button
        // stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so events stop reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registering before initData makes sure type and place events posted later by the child
        // screens are delivered to onEvent.
        EventBus.getDefault().register(this);
        initTitleBar();
        setTitleText(getString(R.string.parting));

        //部落相关的数据库初始化
        DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(CreatePartyActivity.this);
        // Must be ready before any getMyPartyInfo call, because insertChatBean1 writes through it.
        db = x.getDb(daoConfig);

        initData();
        initPushPop();
    }

    private void initData() {
        // The shop is an optional extra; when present it prefills the place and its coordinates,
        // so the place check in createParty already passes.
        ShopDetail shopDetail = (ShopDetail) getIntent().getSerializableExtra("shopDetail");
        if (shopDetail != null) {
            shopId = "" + shopDetail.id;
            place = shopDetail.name;
            latitude = shopDetail.latitude + "";
            longitude = shopDetail.longitude + "";
            txtPlace.setText(place);
        }

        checkList = new ArrayList<>();

        checkAdapter = new CreatePartyTagAdapter(this, checkList);

        recyclerCheck.setAdapter(checkAdapter);

        // Four tag cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerCheck.setLayoutManager(layoutManager);

        // Asynchronous; the grid starts empty and fills when the tag response arrives.
        getRadioListData();

        checkAdapter.setOnItemClickListener(new CreatePartyTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a tag flips its selection; getChecked later reads these flags.
                if (checkList.get(position).isChoose) {
                    checkList.get(position).isChoose = false;
                } else {
                    checkList.get(position).isChoose = true;
                }
                checkAdapter.notifyDataSetChanged();
            }
        });

        // All three callbacks are empty, so typing in the people field changes nothing until
        // getPeopleNum reads it at submit time.
        editPeopleNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    //获得选中的
    private String getChecked() {
        // Builds a comma-separated list of the selected tags' strIndex values; the flag marks the
        // first match so no leading comma is added. For example, selected items with strIndex 5
        // and 9 give "5,9", and no selection gives "". Only tags currently in checkList can be
        // counted.
        boolean flag = true;
        String checkedStr = "";
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i).isChoose) {
                if (flag) {
                    checkedStr = checkList.get(i).strIndex + "";
                    flag = false;
                } else {
                    checkedStr = checkedStr + "," + checkList.get(i).strIndex;
                }
            }

        }
        return checkedStr;
    }


    /**
     * Loads the tag list. With more than 12 tags only the first 12 are shown and the expand arrow
     * appears; for example, 15 tags show 12 plus the arrow. With 12 or fewer, all are shown and
     * the arrow is hidden. Every tag starts unselected.
     */
    private void getRadioListData() {
        HttpUtils.Post("https://api.example:443/jyyServer/partyController/getLab", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo-----lab------> " + result);

                // Copies the parsed tags into checkBoxBeanList so the expand arrow can rebuild the
                // grid later without another request.
                Lab response = JsonUtils.fromJson(result, Lab.class);
                checkBoxBeanList.clear();
                checkBoxBeanList.addAll(response.checkBox);

                if (checkBoxBeanList.size() > 12) {
                    imageDownArrow.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 12; i++) {
                        Lab.CheckBoxBean bean = checkBoxBeanList.get(i);
                        checkList.add(new CheckModel(bean.id, bean.labelName, 2, false));
                    }
                } else {
                    imageDownArrow.setVisibility(View.GONE);
                    for (int i = 0; i < checkBoxBeanList.size(); i++) {
                        Lab.CheckBoxBean bean = checkBoxBeanList.get(i);
                        checkList.add(new CheckModel(bean.id, bean.labelName, 2, false));
                    }
                }

                checkAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo---lab--error------> " + ex.getMessage());
            }
        });
    }


    private void initPushPop() {
        // Inflated once with no parent because it becomes the content of the CustomPopwindow
        // created after each successful create.
        ret = LayoutInflater.from(this).inflate(R.layout.dialog_pushpeople, null);
        ((RadioGroup) ret.findViewById(R.id.dialog_pushpeople_rg)).setOnCheckedChangeListener(this);
        ((RadioButton) ((RadioGroup) ret.findViewById(R.id.dialog_pushpeople_rg)).getChildAt(2)).setChecked(true);
        // The activity handles these clicks in onClick; checking child 2 just above also fires
        // onCheckedChanged, which sets peopleType to 2.
        ret.findViewById(R.id.dialog_pushpeople_txt_need).setOnClickListener(this);
        ret.findViewById(R.id.dialog_pushpeople_txt_unneed).setOnClickListener(this);
        ret.findViewById(R.id.dialog_pushpeople_image_close).setOnClickListener(this);
        ret.findViewById(R.id.dialog_pushpeople_txt_inviteFriend).setOnClickListener(this);
    }

    /**
     * Fetches the newly created party, saves it as a local group chat, then leaves this screen. A
     * type of 1 opens the party detail; any other value opens the invite screen with the current
     * peopleType. Both paths call finish only after the response arrives. On error nothing is
     * opened.
     */
    private void getMyPartyInfo(String partyId, final int type) {

        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", JYYApplication.longitude + "");
        map.put("lat", JYYApplication.latitude + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://api.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo----partyid-------> " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                // The chat row is written before navigation, so the group already exists locally
                // when the next screen opens.
                insertChatBean1(response.result);
                if (type == 1) {
                    Intent intent = new Intent(CreatePartyActivity.this, PartyDetailActivity.class);
                    intent.putExtra("myParty", response.result);
                    open(intent);
                    finish();
                } else {
                    Intent intentInvite = new Intent(CreatePartyActivity.this, InviteFriendActivity.class);
                    intentInvite.putExtra("myParty", response.result);
                    intentInvite.putExtra("peopleType", peopleType);
                    open(intentInvite);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----partyid-------> " + ex.getMessage());
            }
        });
    }


    private void createParty() {

        // Validation stops at the first failing rule, in this order: topic, start time, end time,
        // place, type. The end time is optional and is rejected only if set and earlier than now,
        // compared in seconds.
        topic = editTopic.getText().toString().trim();
        if ("".equals(topic)) {
            ToastUtils.showShortToast(this, "主题不能为空");
        } else if (startTime == 0) {
            ToastUtils.showShortToast(this, "请选择开始时间");
        } else if (endTime != 0 && endTime < (TimeUtils.getCurrentTimeInLong() / 1000)) {
            ToastUtils.showShortToast(this, "结束时间不能小于当前时间");
        } else if ("".equals(place)) {
            ToastUtils.showShortToast(this, "请选择地点");
        } else if (partyType == 0) {
            ToastUtils.showShortToast(this, "请选择类型");
        } else {
            // The progress dialog is hidden in both the success and error callbacks.
            ProgressDialogUtil.show(this, "加载中...");
            HttpUtils.Post("https://api.example:443/jyyServer/partyController/addGroup", getPartyParams(), new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo-----------> " + result);
                    CreatePartyResponse response = JsonUtils.fromJson(result, CreatePartyResponse.class);
                    // Code "0" means success; any other code shows the server's errorMsg, and no
                    // popup appears.
                    if ("0".equals(response.code)) {
                        partyId = response.result.partyId;
                        // The popup fills the screen over the decor view, and its buttons decide
                        // where getMyPartyInfo goes next.
                        popupWindow = new CustomPopwindow(CreatePartyActivity.this, ret);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.showAtLocation(getWindow().getDecorView(),
                                Gravity.CENTER, 0, 0);

                    } else {
                        ToastUtils.showShortToast(CreatePartyActivity.this, response.errorMsg);
                    }
                    ProgressDialogUtil.hide();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo-----------> " + ex.getMessage());
                    ProgressDialogUtil.hide();
                }
            });
        }

    }

    /**
     * 创建聚会生成部落
     */
    private void insertChatBean1(MyParty myParty) {
        // Builds a group-chat row from the fetched party. The creator is taken from the first
        // entry of partyPeople and the time is stored in epoch seconds. After a successful save a
        // SEND_SUCCESS_BACK event carries the row to subscribers. A DbException is only printed,
        // so the caller still navigates.
        ChatBeanTable chatBean = new ChatBeanTable();
        try {
            chatBean.name = "010010001";
            chatBean.id = myParty.id;
            chatBean.partyname = myParty.title;
            chatBean.isGroupChat = true;
            chatBean.newMsgNum = 0;
            chatBean.url = myParty.headImgUrl;
            chatBean.headImgUrl = JYYApplication.myself.headImgUrl;
            chatBean.creator = myParty.partyPeople.get(0).userId;
            chatBean.time = TimeUtils.getCurrentTimeInLong() / 1000;
            db.save(chatBean);
            EventBus.getDefault().post(new StringEvent(chatBean, EventBusMsgType.SEND_SUCCESS_BACK));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    private Map<String, String> getPartyParams() {
        // Every value is sent as a string under the keys written here. A missing end time is sent
        // as "", tags come from getChecked and the people count from getPeopleNum.
        Map<String, String> map = new HashMap<>();
        map.put("title", topic);
        map.put("address", place);
        map.put("startTime", startTime + "");
        if (endTime == 0)
            map.put("endTime", "");
        else
            map.put("endTime", endTime + "");
        map.put("type", partyType + "");
        map.put("lable", getChecked());
        map.put("isVerify", isVerify + "");
        map.put("userNum", getPeopleNum() + "");
        map.put("remark", remark);
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("pirces", price);
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        map.put("shopId", shopId + "");
        map.put("img", "");
        return map;
    }

    //获得聚会人数
    private int getPeopleNum() {
        // Empty text gives 0; any other text goes through Integer.parseInt, which throws
        // NumberFormatException if it is not a plain integer.
        String numStr = editPeopleNum.getText().toString();
        int peopleNum = 0;
        if (!"".equals(numStr)) {
            peopleNum = Integer.parseInt(numStr);
        } else {
            peopleNum = 0;
        }
        return peopleNum;
    }

    /**
     * Receives results from the type-choice and place-search screens on the main thread; message
     * types other than 1 and 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        Log.d("", "plcgo------>  craeteparty   " + event.msg);
        switch (event.msgType) {
            case 1:
                //渲染类型选择的界面
                TypeChoose choose = (TypeChoose) event.msg;
                partyType = choose.partyType;
                price = choose.price;
                StringBuffer sb = new StringBuffer();
                // Shows the type as its content followed by the price per person, for example a
                // price of "50" reads "… ¥50元/人".
                sb.append(choose.content).append(" ¥").append(price).append("元/人");
                txtTypeChoose.setText(sb.toString());
                break;
            case 3:
                //地址
                PlaceResponse.PoisBean bean = (PlaceResponse.PoisBean) event.msg;
                place = bean.name;
                // The location text is split on commas, and the coordinates are updated only when
                // it yields exactly two parts. For example, "116.4,39.9" gives longitude "116.4"
                // and latitude "39.9". Any other shape keeps the previous coordinates while the
                // place name still changes.
                String[] locStr = bean.location.split(",");
                if (locStr.length == 2) {
                    longitude = locStr[0];
                    latitude = locStr[1];
                }
                txtPlace.setText(place);

                break;
        }

    }


    @Event(value = R.id.act_createparty_edit_topic, type = View.OnFocusChangeListener.class)
    private void onFocusChange(View v, boolean hasFocus) {
        Log.e("", "plcgo ---edit  " + hasFocus);
        // topic here is the value last read by createParty or the end-time callback, not the
        // current text, so leaving the field may not enable the button right away.
        if (!hasFocus && endTime != 0 && topic.length() > 0 && partyType != -1) {
            btnCreate.setEnabled(true);
        }
    }

    /**
     * xUtils binds this one handler to every listed view id.
     */
    @Event(value = {R.id.act_createparty_linear_starttime, R.id.act_createparty_linear_endtime, R.id.act_createparty_txt_place
            , R.id.act_createparty_linear_typechoose, R.id.act_createparty_image_downarrow, R.id.act_createparty_btn_create,
            2131689758})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_createparty_linear_starttime:
                    flag = FLAG_START_TIME;
                    showDateDialog();
                    break;
                case R.id.act_createparty_linear_endtime:
                    flag = FLAG_END_TIME;
                    showDateDialog();
                    break;

                case R.id.act_createparty_txt_place:
                    open(new Intent(this, SearchAddressActivity.class));
                    break;
                case R.id.act_createparty_linear_typechoose:
                    open(new Intent(this, PartyTypeChooseActivity.class));
                    break;
                case R.id.act_createparty_image_downarrow:
                    // The arrow rebuilds the grid from checkBoxBeanList: collapsed shows the first
                    // 12 tags, expanded shows all. Because new CheckModels are created unselected,
                    // any earlier tag selection is cleared on every toggle.
                    checkList.clear();
                    if (isFold) {
                        isFold = false;
                        imageDownArrow.setImageResource(R.mipmap.ic_party_more_down);
                        for (int i = 0; i < 12; i++) {
                            Lab.CheckBoxBean bean = checkBoxBeanList.get(i);
                            checkList.add(new CheckModel(bean.id, bean.labelName, 2, false));
                        }
                    } else {
                        isFold = true;
                        imageDownArrow.setImageResource(R.mipmap.ic_party_more_up);
                        for (int i = 0; i < checkBoxBeanList.size(); i++) {
                            Lab.CheckBoxBean bean = checkBoxBeanList.get(i);
                            checkList.add(new CheckModel(bean.id, bean.labelName, 2, false));
                        }
                    }
                    checkAdapter.notifyDataSetChanged();
                    break;
                case R.id.act_createparty_btn_create:
                    createParty();
                    break;

            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != null) {
            Intent intent;
            switch (v.getId()) {
                case R.id.dialog_pushpeople_txt_need:
                    intent = new Intent(this, InviteFriendActivity.class);
                    getMyPartyInfo(partyId, 3);
                    break;
                case R.id.dialog_pushpeople_txt_unneed:
                case R.id.dialog_pushpeople_image_close:
                    getMyPartyInfo(partyId, 1);
                    popupWindow.dismiss();
                    break;
                case R.id.dialog_pushpeople_txt_inviteFriend:
                    peopleType = -1;
                    getMyPartyInfo(partyId, 2);
                    popupWindow.dismiss();


                    break;
            }
        }
    }


    private void showDateDialog() {
        // Initialize
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
            pickerFrag.setCallback(mFragmentCallback);
        }

        // Options
        Pair<Boolean, SublimeOptions> optionsPair = getOptions();

        if (!optionsPair.first) { // If options are not valid
            Toast.makeText(this, "No pickers activated", Toast.LENGTH_SHORT).show();
            return;
        }

        // Valid options
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Configuration that opens on the date picker, with the time picker also active
     */
    Pair<Boolean, SublimeOptions> getOptions() {
        // Date and time pickers are both activated, so displayOptions is never 0 and the returned
        // pair is always valid; the picker opens on the date page.
        SublimeOptions options = new SublimeOptions();
        int displayOptions = 0;

        // Date and time pickers
        displayOptions |= SublimeOptions.ACTIVATE_DATE_PICKER;
        displayOptions |= SublimeOptions.ACTIVATE_TIME_PICKER;
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setDisplayOptions(displayOptions);

        boolean isValid = displayOptions != 0;
        return new Pair<>(isValid ? Boolean.TRUE : Boolean.FALSE, options);
    }

    /**
     * Shared by the start and end selections; flag decides which one receives the value.
     */
    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            StringBuffer sb = new StringBuffer();
            Log.e("", "plcgo===========  " + selectedDate);
            // Month comes from Calendar as 0-based, so 1 is added. Month and day are not
            // zero-padded, while hour and minute are padded below, for example hour 9 and minute 5
            // give "09:05".
            year = String.valueOf(selectedDate.getStartDate().get(Calendar.YEAR));
            month = String.valueOf(selectedDate.getStartDate().get(Calendar.MONTH) + 1);
            day = String.valueOf(selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH));
            hour = hourOfDay;
            Log.e("", "plcgo hour of dat = " + hourOfDay);
            mMinute = minute;
            String m = "";
            if (mMinute < 10) {
                m = "0" + mMinute;
            } else {
                m = mMinute + "";
            }
            String h = "";
            if (hour < 10) {
                h = "0" + hour;
            } else {
                h = hour + "";
            }

            sb.append(year).append("-").append(month).append("-").append(day).append(" ").append(h).append(":").append(m);
            // The built text is parsed with the yyyy-MM-dd HH:mm pattern into milliseconds, and
            // both stored times are then divided by 1000 to get seconds.
            long time = TimeUtils.strToLong(new SimpleDateFormat("yyyy-MM-dd HH:mm"), sb.toString());
            Log.e("", "time = " + time);
            if (flag == FLAG_START_TIME) {
                txtStartTime.setText(sb.toString());
                startTime = time / 1000;
                // The end-time row appears only after a start time has been chosen.
                linearEndTime.setVisibility(View.VISIBLE);
            } else {
                if (flag == FLAG_END_TIME) {
                    endTime = time / 1000;
                    Log.e("", "startTime = " + startTime + "  endTime = " + endTime);
                    txtEndTime.setText(sb.toString());
                    // Re-reads the topic so the enable check below sees the current text rather
                    // than a stale value.
                    topic = editTopic.getText().toString().trim();
                    if (endTime != 0 && topic.length() > 0 && partyType != -1) {
                        btnCreate.setEnabled(true);
                    }
                }
            }

        }
    };


    @Event(value = R.id.act_createparty_toggle_comfirm, type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView != null) {
            switch (buttonView.getId()) {
                case R.id.act_createparty_toggle_comfirm:
                    // Only isVerify changes here; getPartyParams sends it at submit time.
                    if (isChecked) {
                        isVerify = 1;
                    } else {
                        isVerify = 0;
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("", "plcgo  radiogroup   " + checkedId);
        // Stores the position of the checked button within the group, for example the third button
        // gives 2; getMyPartyInfo passes it to the invite screen.
        peopleType = group.indexOfChild(group.findViewById(checkedId));
    }
}
