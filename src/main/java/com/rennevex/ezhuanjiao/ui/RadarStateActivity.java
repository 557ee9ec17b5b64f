/*
 * Radar filter settings. The user picks the sex and the status of people the radar should show.
 * Sex is stored as an index into SEX_IDS, and status as the chosen radio button's text, with empty
 * meaning any. On commit the choice is saved to shared preferences, posted over EventBus and the
 * screen closes.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.models.RadarStateModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 雷达设置：想看到的人的状态（在家里、在聚会、在工作或不限）和性别
 */
@ContentView(R.layout.activity_radar_state)
public class RadarStateActivity extends BaseActivity {
    //性别 0:男 1:女 2:不限
    private static final int[] SEX_IDS = {R.id.act_radarstate_radio_male, R.id.act_radarstate_radio_female, R.id.act_radarstate_radio_all};

    @ViewInject(R.id.act_radarstate_radiogroup_status)
    private RadioGroup groupStatus;
    @ViewInject(R.id.act_radarstate_radiogroup_sex)
    private RadioGroup groupSex;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("雷达设置");
        // Defaults to 2, the "不限" button, when nothing is saved. A stored value must be 0 to 2 to
        // index SEX_IDS.
        int sex = (int) SPUtils.get(this, "sex", 2);
        String status = (String) SPUtils.get(this, "status", "");
        groupSex.check(SEX_IDS[sex]);
        // "Any" is checked first and then overridden only by a button whose text equals the saved
        // status. An empty status, or text no button has, falls back to any.
        groupStatus.check(R.id.act_radarstate_radio_anystate);
        for (int i = 0; i < groupStatus.getChildCount(); i++) {
            RadioButton radio = (RadioButton) groupStatus.getChildAt(i);
            if (radio.getText().toString().equals(status)) {
                groupStatus.check(radio.getId());
            }
        }
    }

    @Event(R.id.act_radarstate_btn_commit)
    private void click(View view) {
        // Starts at 2 and becomes the index of the checked button's id, so checking female stores
        // 1.
        int sex = 2;
        for (int i = 0; i < SEX_IDS.length; i++) {
            if (SEX_IDS[i] == groupSex.getCheckedRadioButtonId()) {
                sex = i;
            }
        }
        //不限时为空
        String status = "";
        if (groupStatus.getCheckedRadioButtonId() != R.id.act_radarstate_radio_anystate) {
            // The button's visible label is stored, which is why initView restores the choice by
            // comparing text.
            status = ((RadioButton) findViewById(groupStatus.getCheckedRadioButtonId())).getText().toString();
        }
        SPUtils.put(this, "sex", sex);
        SPUtils.put(this, "status", status);
        // isRadarFirst is written as false on every commit.
        SPUtils.put(this, "isRadarFirst", false);
        // The event carries the same sex and status values just saved.
        EventBus.getDefault().post(new StringEvent(new RadarStateModel(sex, status), EventBusMsgType.RADAR_STATUS_BACK));
        close();
    }
}
