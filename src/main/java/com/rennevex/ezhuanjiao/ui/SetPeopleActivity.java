/*
 * Lets the user enter a people count, prefilled from the launching intent's "peopleNum" extra, and
 * reports the result through EventBus as a StringEvent before closing: code 1 carries the trimmed
 * text on confirm, code 2 an empty string on cancel.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.models.StringEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_people)
public class SetPeopleActivity extends BaseActivity{

    @ViewInject(R.id.act_setpeople_edit_people)
    private EditText editPeopleNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setLeftImageShow(false);
        setLeftTitleText(getString(R.string.cancel));
        setTitleText(getString(R.string.setting_people_number));
        setRightTitltText(getString(R.string.confirm));

        setCustomLeftTitleClick(true);
        Intent data = getIntent();
        if (data!=null){
            int peopleNum = data.getIntExtra("peopleNum",0);
            // A missing extra reads as 0 and counts as unset, so the field stays empty; a value of
            // 5 shows "5".
            if (peopleNum!=0){
                editPeopleNum.setText(peopleNum+"");
                Editable etext = editPeopleNum.getText();
                // Places the cursor after the prefilled digits so typing continues from the end.
                Selection.setSelection(etext, etext.length());
            }
        }
    }

    @Override
    protected void titleRightClick() {
        String num = editPeopleNum.getText().toString().trim();
        // Posts whatever was typed, empty text included, tagged 1 so subscribers can tell it from
        // a cancel.
        EventBus.getDefault().post(new StringEvent(num,1));

        finish();
    }

    @Override
    protected void titleLeftClick() {
        EventBus.getDefault().post(new StringEvent("",2));

        finish();
    }
}
