/*
 * Edits a per-unit price and reports the result over EventBus. A double extra "price" prefills the
 * field. Confirm posts the trimmed text as message type 4, cancel posts an empty string as type 5,
 * and both then close the screen.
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

@ContentView(R.layout.activity_set_price)
public class SetPriceActivity extends BaseActivity {

    @ViewInject(R.id.act_setprice_edit_price)
    private EditText editPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setLeftImageShow(false);
        setLeftTitleText(getString(R.string.cancel));
        setTitleText(getString(R.string.price_per));
        setRightTitltText(getString(R.string.confirm));
        setCustomLeftTitleClick(true);
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            double price = data.getDoubleExtra("price", 0);
            // 0 is also the extra's default, so a missing price and a price of 0 both leave the
            // field empty.
            if (price != 0) {
                editPrice.setText("" + price);
                Editable etext = editPrice.getText();
                // Moves the cursor to the end so typing continues after the prefilled value.
                Selection.setSelection(etext, etext.length());
            }
        }
    }

    @Override
    protected void titleRightClick() {
        // The raw text is posted without parsing, so empty input posts "".
        String price = editPrice.getText().toString().trim();
        EventBus.getDefault().post(new StringEvent(price, 4));
        close();
    }

    @Override
    protected void titleLeftClick() {
        EventBus.getDefault().post(new StringEvent("", 5));
        close();
    }
}
