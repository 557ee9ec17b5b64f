/*
 * Lets the user edit a remark that arrives in the "remark" extra. When the right title button is
 * tapped, the trimmed text is posted as a StringEvent of type 3 on the default EventBus and the
 * screen closes.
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

@ContentView(R.layout.activity_remark)
public class RemarkActivity extends BaseActivity {

    @ViewInject(R.id.act_remark_edit_remark)
    private EditText editRemark;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("添加备注");
        setRightTitltText("确定");
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        if(data!=null){
            String remark = data.getStringExtra("remark");
            editRemark.setText(remark);
            Editable etext = editRemark.getText();
            // Puts the cursor after the prefilled text so typing continues at the end.
            Selection.setSelection(etext, etext.length());
        }
    }

    @Override
    protected void titleRightClick() {
        // The trimmed text is posted even when it is empty.
        String remark = editRemark.getText().toString().trim();
        EventBus.getDefault().post(new StringEvent(remark, 3));
        finish();
    }

}
