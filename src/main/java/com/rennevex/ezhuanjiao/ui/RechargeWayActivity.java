/*
 * Lets the user pay for a gold package chosen on an earlier screen, through either Alipay or
 * WeChat Pay, and then credits the new gold balance. The pay button picks a path from the radio
 * button. Each path posts getOrderMap to a server order endpoint, hands the returned order to the
 * payment SDK, and ends in payFinished, which sends an order number so the server can confirm the
 * payment. Alipay returns its result on a worker thread, which is then posted to the UI thread.
 * WeChat returns by bringing the activity back to the foreground, so the sent order is kept in
 * wechatOrder and checked in onResume. On a confirmed payment the global user's gold is updated,
 * an EventBus event carries the new balance, and the screen closes.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.alipay.OrderResult;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.GetOrderResponse;
import com.rennevex.ezhuanjiao.httpResponse.ThirdPayResponse;
import com.rennevex.ezhuanjiao.httpResponse.WechatPayResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.GoldModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.WechatPayModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 充值金币：选择支付宝或微信支付，向服务器下单，支付成功后到服务器确认并更新金币
 */
@ContentView(R.layout.activity_recharge_way)
public class RechargeWayActivity extends BaseActivity {

    @ViewInject(R.id.act_rechargeway_txt_gold)
    private TextView txtGold;
    @ViewInject(R.id.act_rechargeway_txt_account)
    private TextView txtAccount;
    /**
     * Only this radio is read; when it is not checked, the WeChat path is taken.
     */
    @ViewInject(R.id.act_rechargeway_radio_alipay)
    private RadioButton radioAlipay;

    /**
     * Set in initView from the caller's "goldModel" extra; its account is the amount sent to the
     * order endpoints.
     */
    private GoldModel goldModel;
    //已调起微信支付、等待结果的订单
    private WechatPayModel wechatOrder;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("选择支付方式");
        // The caller must supply this extra, because the lines below read its fields straight
        // away.
        goldModel = (GoldModel) getIntent().getSerializableExtra("goldModel");
        // The bonus text appears only for a positive donationGold, e.g. gold 100 and donationGold
        // 10 show "100金币（赠送10金币）".
        if (goldModel.donationGold > 0) {
            txtGold.setText(goldModel.gold + "金币（赠送" + goldModel.donationGold + "金币）");
        } else {
            txtGold.setText(goldModel.gold + "金币");
        }
        txtAccount.setText("支付金额：" + goldModel.account + "元");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从微信返回后到服务器查询支付结果
        if (wechatOrder != null) {
            wechatCheckResult(wechatOrder);
            // Clearing the field makes the check run once per sent request; later resumes with no
            // new payment query nothing. On the first resume after creation the field is still
            // null, so nothing is checked.
            wechatOrder = null;
        }
    }

    @Event(R.id.act_rechargeway_btn_pay)
    private void click(View view) {
        if (radioAlipay.isChecked()) {
            getAliOrder();
        } else {
            getWechatOrder();
        }
    }

    /**
     * Builds the ordering parameters shared by both payment paths: the user id and token from
     * JYYApplication.myself and the amount from goldModel.account, all as strings.
     */
    private Map<String, String> getOrderMap() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        map.put("account", "" + goldModel.account);
        return map;
    }

    /*********************************支付宝*********************************************/
    private void getAliOrder() {
        ProgressDialogUtil.show(this, "正在下单...");
        // The progress dialog shown above is hidden in both callbacks. On code "0", the result
        // string is the Alipay order info passed to aliPay; otherwise the server's errorMsg is
        // shown.
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/payController/getOrder", getOrderMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo getorder  " + result);
                ProgressDialogUtil.hide();
                GetOrderResponse response = JsonUtils.fromJson(result, GetOrderResponse.class);
                if ("0".equals(response.code)) {
                    aliPay(response.result);
                } else {
                    ToastUtils.showShortToast(RechargeWayActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo getorder  error   " + ex.getMessage());
                ProgressDialogUtil.hide();
                ToastUtils.showShortToast(RechargeWayActivity.this, "下单失败");
            }
        });
    }

    /**
     * 支付宝支付需在子线程调用
     */
    private void aliPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on a new thread;
                // true asks the SDK to show its own loading indicator.
                final Map<String, String> result = new PayTask(RechargeWayActivity.this).payV2(orderInfo, true);
                // The result is moved back to the UI thread because aliPayBack shows toasts and
                // starts a request with a progress dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aliPayBack(result);
                    }
                });
            }
        }).start();
    }

    private void aliPayBack(Map<String, String> payResult) {
        // "6001" is treated as a user cancel and any other status other than "9000" as a failure;
        // only success goes on to server confirmation.
        String resultStatus = payResult.get("resultStatus");
        Log.e("", "plcgo alipay  " + resultStatus);
        if ("9000".equals(resultStatus)) {//支付成功
            aliPayFinished(resultStatus, payResult.get("result"));
        } else if ("6001".equals(resultStatus)) {
            ToastUtils.showShortToast(this, "支付已取消");
        } else {
            ToastUtils.showShortToast(this, "支付失败");
        }
    }

    private void aliPayFinished(String resultStatus, String result) {
        // The "result" entry is JSON; its alipay_trade_app_pay_response.out_trade_no becomes the
        // orderNo the server confirms. resultStatus is always "9000" when this runs.
        OrderResult orderResult = JsonUtils.fromJson(result, OrderResult.class);
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        map.put("orderNo", orderResult.alipay_trade_app_pay_response.out_trade_no);
        map.put("resultStatus", resultStatus);
        payFinished("https://www.app-server.example:443/jyyServer/payController/payFinished", map);
    }

    /*********************************微信*********************************************/
    private void getWechatOrder() {
        ProgressDialogUtil.show(this, "正在下单...");
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/payController/wechatGetOrder", getOrderMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo wechat getorder  " + result);
                ProgressDialogUtil.hide();
                WechatPayResponse response = JsonUtils.fromJson(result, WechatPayResponse.class);
                // Same handling as the Alipay order: code "0" passes the WechatPayModel on to
                // wechatPay, and any other code shows errorMsg.
                if ("0".equals(response.code)) {
                    wechatPay(response.result);
                } else {
                    ToastUtils.showShortToast(RechargeWayActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo wechat getorder  error   " + ex.getMessage());
                ProgressDialogUtil.hide();
                ToastUtils.showShortToast(RechargeWayActivity.this, "下单失败");
            }
        });
    }

    private void wechatPay(WechatPayModel model) {
        // The appid comes from the server response and is registered before sendReq; every PayReq
        // field is copied from the same model.
        IWXAPI api = WXAPIFactory.createWXAPI(this, model.appid);
        api.registerApp(model.appid);
        PayReq req = new PayReq();
        req.appId = model.appid;
        req.partnerId = model.partnerid;
        req.prepayId = model.prepayid;
        req.packageValue = model.packageValue;
        req.nonceStr = model.noncestr;
        req.timeStamp = model.timestamp;
        req.sign = model.sign;
        // When sendReq succeeds, the model is stored so that onResume queries the result after
        // WeChat returns. When it fails, a toast asks the user to check that WeChat is installed.
        if (api.sendReq(req)) {
            wechatOrder = model;
        } else {
            ToastUtils.showShortToast(this, "支付失败，请确认已安装微信");
        }
    }

    private void wechatCheckResult(WechatPayModel model) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        // The WeChat path uses prepayid as orderNo, while the Alipay path sends out_trade_no.
        map.put("orderNo", model.prepayid);
        payFinished("https://www.app-server.example:443/jyyServer/payController/wechatCheckResult", map);
    }

    /**
     * 到服务器确认支付，返回充值后的金币数
     */
    private void payFinished(String url, Map<String, String> map) {
        // Shared by both payment paths; the url picks the confirmation endpoint.
        ProgressDialogUtil.show(this, "正在确认支付结果...");
        HttpUtils.Post(url, map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo payfinished  " + result);
                ProgressDialogUtil.hide();
                ThirdPayResponse response = JsonUtils.fromJson(result, ThirdPayResponse.class);
                // Unlike the order responses, ThirdPayResponse.code is compared as a number.
                if (response.code == 0) {
                    // Updates the in-memory user gold and posts it as a string with type
                    // PAY_COIN_BACK so that subscribers can refresh. close() runs only on success,
                    // so failures leave the user on this screen to retry.
                    JYYApplication.myself.gold = response.gold;
                    EventBus.getDefault().post(new StringEvent("" + response.gold, EventBusMsgType.PAY_COIN_BACK));
                    ToastUtils.showShortToast(RechargeWayActivity.this, "充值成功");
                    close();
                } else {
                    ToastUtils.showShortToast(RechargeWayActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo payfinished  error   " + ex.getMessage());
                ProgressDialogUtil.hide();
                ToastUtils.showShortToast(RechargeWayActivity.this, "支付结果确认失败");
            }
        });
    }
}
