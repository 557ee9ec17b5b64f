/*
 * Lets the host of a party change its address, start and end times and three on/off flags, or
 * cancel the party. When opened with a non-zero "partyId" extra, getMyPartyInfo fills the fields
 * and widgets from the server, and user input then overwrites the same fields: the date picker
 * callback sets the times, toggles set the flags, and a place event posted on EventBus sets the
 * address and coordinates. commitModify sends the fields as they stand and, on success, posts the
 * edited party over EventBus before closing. The registration in initView must be matched by the
 * unregister in onDestroy.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.SublimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_party)
public class EditPartyActivity extends BaseActivity {
    /**
     * Values for flag, telling the shared picker callback which of the two times a pick should
     * set.
     */
    private final int FLAG_START_TIME = 1;
    private final int FLAG_END_TIME = 2;

    @ViewInject(R.id.act_editparty_txt_start)
    private TextView txtStartTime;
    @ViewInject(R.id.act_editparty_txt_end)
    private TextView txtEndTime;
    @ViewInject(R.id.act_editparty_txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.act_editparty_toggle_comfirm)
    private ToggleButton toggleCheck;
    @ViewInject(R.id.act_editparty_toggle_baoming)
    private ToggleButton toggleBaoming;
    @ViewInject(R.id.act_editparty_toggle_gongkai)
    private ToggleButton toggleOpen;

    private SublimePickerFragment pickerFrag;
    /**
     * Set by click just before showDateDialog and read later in onDateTimeRecurrenceSet, so it
     * must be assigned before the picker opens.
     */
    private int flag;

    private double longitude;
    private double latitude;
    private String address;
    /**
     * These three hold 0 or 1 and are sent as-is by commitModify; onCheckChanged keeps them in
     * step with the toggles.
     */
    private int isCheck;
    private int isbaoming;
    private int isopen;
    private String year;
    private String month;
    private String day;
    private int mMinute;
    private int hour;
    private int partyId;

    /**
     * Both times are held in seconds: the load path multiplies them by 1000 before formatting, and
     * the picker callback divides by 1000 before storing.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registering here lets onEvent receive the place chosen in SearchAddressActivity while
        // this screen waits underneath it.
        EventBus.getDefault().register(this);
        initTitleBar();
        setTitleText(getString(R.string.edit));
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // A missing extra gives 0, in which case nothing is loaded and every field keeps its
            // default, including a partyId of 0 that commitModify would send.
            partyId = data.getIntExtra("partyId", 0);
            if (partyId != 0) {
                ProgressDialogUtil.show(this, "加载中...");
                getMyPartyInfo(partyId + "");
            }
        }

    }

    /**
     * 获取某组局具体信息
     *
     * @param partyId
     */
    private void getMyPartyInfo(String partyId) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", JYYApplication.longitude + "");
        map.put("lat", JYYApplication.latitude + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.partyhost.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "dbgtag----partyid-------> " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                // The progress dialog shown by initData is hidden on both the success and error
                // paths, before the response code is checked.
                ProgressDialogUtil.hide();
                if ("0".equals(response.code)) {
                    MyParty myParty = response.result;
                    address = myParty.addres;
                    // The raw second values are kept for commitModify, so saving without picking
                    // new times resends the times that were loaded.
                    startTime = Long.parseLong(myParty.startTime);
                    endTime = Long.parseLong(myParty.endTime);

                    txtAddress.setText(myParty.addres);
                    txtStartTime.setText(TimeUtils.getTime(Long.parseLong(myParty.startTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
                    txtEndTime.setText(TimeUtils.getTime(Long.parseLong(myParty.endTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
                    longitude = myParty.lot;
                    latitude = myParty.lat;
                    isopen = myParty.isopen;
                    isCheck = myParty.isCheck;
                    isbaoming = myParty.isbaoming;
                    // Toggles are only switched on here, never off, so an unchecked state comes
                    // from the layout. setChecked fires onCheckChanged, which writes the same
                    // value back into its field.
                    if (isbaoming == 1) {
                        toggleBaoming.setChecked(true);
                    }
                    if (isCheck == 1) {
                        toggleCheck.setChecked(true);
                    }
                    // The open toggle runs the other way: isopen 1 shows it unchecked, matching
                    // onCheckChanged, where checked gives isopen 0.
                    if (isopen == 1) {
                        toggleOpen.setChecked(false);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "dbgtag----partyid-------> " + ex.getMessage());
                ProgressDialogUtil.hide();
            }
        });
    }

    private void showDateDialog() {
        // One fragment is created on first use and reused for both the start and end pick; its
        // callback is attached once, and its options are reset before each show.
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
            pickerFrag.setCallback(mFragmentCallback);
        }
        Pair<Boolean, SublimeOptions> optionsPair = getOptions();
        if (!optionsPair.first) {
            Toast.makeText(this, "No pickers activated",
                    Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
            pickerFrag.setArguments(bundle);
            pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    }

    Pair<Boolean, SublimeOptions> getOptions() {
        SublimeOptions options = new SublimeOptions();
        int displayOptions = 0;

        displayOptions |= SublimeOptions.ACTIVATE_DATE_PICKER;  // 设置显示日期选择栏
        displayOptions |= SublimeOptions.ACTIVATE_TIME_PICKER;  // 设置显示时间选择栏
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER); // 设置默认显示的选择选项
        options.setDisplayOptions(displayOptions);// 设置日期和时间选择栏的可见性

        // first is true whenever at least one picker flag is set, and it decides in showDateDialog
        // whether the picker opens or the toast appears.
        return new Pair<>(displayOptions != 0 ? true : false, options);
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        Log.d("", "dbgtag------>  editparty   " + event.msg);
        switch (event.msgType) {
            case 3: // 选择组局地点
                PlaceResponse.PoisBean bean = (PlaceResponse.PoisBean) event.msg;
                address = bean.name;
                // location is split as "longitude,latitude". If it does not give exactly two
                // parts, the old coordinates are kept, but the name still replaces the address.
                String[] str = bean.location.split(",");
                if (str.length == 2) {
                    longitude = Double.parseDouble(str[0]);
                    latitude = Double.parseDouble(str[1]);
                }
                txtAddress.setText(address);
                break;
        }
    }

    private void commitModify() {
        // Every field is sent whether or not the user changed it, so unchanged values come from
        // getMyPartyInfo.
        Log.e("", "dbgtag  startTime = " + startTime + "   endTime = " + endTime + "isOpen = " + isopen);
        Map<String, String> map = new HashMap<>();
        map.put("address", address);
        map.put("startTime", startTime + "");
        map.put("endTime", endTime + "");
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("partyId", partyId + "");
        map.put("isCheck", isCheck + "");
        map.put("isbaoming", isbaoming + "");
        map.put("isopen", isopen + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);

        HttpUtils.Post("https://www.partyhost.example:443/jyyServer/partyController/editParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "dbgtag editparty   " + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                // A non-zero code shows the server's errorMsg and leaves the screen open, so the
                // user can try again.
                if (!"0".equals(response.code)) {
                    ToastUtils.showShortToast(EditPartyActivity.this, response.errorMsg);
                    return;
                }
                ToastUtils.showShortToast(EditPartyActivity.this, "修改成功");
                // The posted MyParty carries only the edited fields, built from the local values
                // rather than from the server reply.
                MyParty myParty = new MyParty();
                myParty.startTime = startTime + "";
                myParty.endTime = endTime + "";
                myParty.addres = address;
                myParty.lot = longitude;
                myParty.lat = latitude;
                myParty.isbaoming = isbaoming;
                myParty.isCheck = isCheck;
                myParty.isopen = isopen;
                // 24: party edited event
                EventBus.getDefault().post(new StringEvent(myParty, EventBusMsgType.FROM_EDITPARTY_TO_PARTYDETAIL_MODIFY));
                close();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "dbgtag editparty error  " + ex.getMessage());
            }
        });
    }

    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // Builds "year-month-day HH:mm" text, used both for display and to parse the time.
            // Only hour and minute are zero-padded; month and day are not.
            StringBuffer buffer = new StringBuffer();
            Log.e("", "dbgtag===========  " + selectedDate);
            year = String.valueOf(selectedDate.getStartDate().get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, hence the +1.
            month = String.valueOf((selectedDate.getStartDate().get(Calendar.MONTH) + 1));
            day = String.valueOf(selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH));
            hour = hourOfDay;
            mMinute = minute;
            String minuteStr = "";
            // Example: a minute of 5 becomes "05" and an hour of 9 becomes "09", giving
            // "...09:05".
            if (mMinute < 10) {
                minuteStr = "0" + mMinute;
            } else {
                minuteStr = mMinute + "";
            }
            String hourStr = "";
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = hour + "";
            }
            buffer.append(year).append("-").append(month).append("-").append(day).append(" ").append(hourStr)
                    .append(":").append(minuteStr);
            long time = TimeUtils.strToLong(new SimpleDateFormat("yyyy-MM-dd HH:mm"), buffer.toString());
            if (flag == FLAG_START_TIME) {
                txtStartTime.setText(buffer.toString());
                // Picking a start time also makes the end-time text visible, so the end can be
                // chosen after the start.
                startTime = time / 1000;
                txtEndTime.setVisibility(View.VISIBLE);
            } else if (flag == FLAG_END_TIME) {
                endTime = time / 1000;
                txtEndTime.setText(buffer.toString());
            }
        }
    };

    /**
     * 删除组局dialog
     */
    private void delPartyDialog() {
        // The positive button is labelled "取消" and does nothing. The negative button, "确定", is the
        // one that calls deleteParty.
        new AlertDialog.Builder(this)
                .setTitle("删除组局")
                .setMessage("您确定要取消该聚会吗？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteParty();
                    }
                })
                .show();
    }

    /**
     * 删除组局
     */
    private void deleteParty() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        map.put("partyId", partyId + "");
        HttpUtils.Post("https://www.partyhost.example:443/jyyServer/partyPeopleController/cancelParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "dbgtag ----deleteParty--->  " + result);
                if ("0".equals(JsonUtils.fromJson(result, NullMsgResponse.class).code)) {
                    ToastUtils.showShortToast(EditPartyActivity.this, "成功取消聚会");
                    // The party detail screen beneath is finished through its static instance
                    // before this screen closes.
                    PartyDetailActivity.instance.finish();
                    close();
                } else {
                    ToastUtils.showShortToast(EditPartyActivity.this, "取消聚会出现了问题，请稍候再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "dbgtag ----deleteParty--error--->  " + ex.getMessage());
                ToastUtils.showShortToast(EditPartyActivity.this, "取消聚会出现了问题，请稍候再试");
            }
        });
    }

    @Event(value = {R.id.act_editparty_toggle_comfirm, R.id.act_editparty_toggle_baoming, R.id.act_editparty_toggle_gongkai}, type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes its 0/1 field straight away; nothing is sent until commit is pressed.
        if (buttonView != null) {
            switch (buttonView.getId()) {
                case R.id.act_editparty_toggle_comfirm:
                    if (isChecked) {
                        isCheck = 1;
                    } else {
                        isCheck = 0;
                    }
                    break;
                case R.id.act_editparty_toggle_baoming:
                    if (isChecked) {
                        isbaoming = 1;
                    } else {
                        isbaoming = 0;
                    }
                    break;
                case R.id.act_editparty_toggle_gongkai:
                    if (isChecked) {
                        isopen = 0;
                    } else {
                        isopen = 1;
                    }
                    break;
            }
        }
    }

    @Event({R.id.act_editparty_linear_address, R.id.act_editparty_txt_start, R.id.act_editparty_txt_end, R.id.act_editparty_btn_deleteparty,
            R.id.act_editparty_btn_commit})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_editparty_linear_address:
                    // The chosen place comes back through onEvent, not as an activity result.
                    open(new Intent(EditPartyActivity.this, SearchAddressActivity.class));
                    break;
                case R.id.act_editparty_txt_start:
                    flag = FLAG_START_TIME;
                    showDateDialog();
                    break;
                case R.id.act_editparty_txt_end:
                    flag = FLAG_END_TIME;
                    showDateDialog();
                    break;
                case R.id.act_editparty_btn_deleteparty:
                    delPartyDialog();
                    break;
                case R.id.act_editparty_btn_commit:
                    commitModify();
                    break;
            }
        }
    }
}
