/*
 * Runs an animated radar screen that fetches nearby users matching a saved gender and status
 * filter, then drops their avatars onto the radar one at a time. Each successful scan replaces the
 * current batch and starts a background thread that posts one EventBus event per user, every 500
 * ms. onEvent, delivered on the main thread, renders each user into one of nine reusable slots and
 * clears the radar whenever the slot index wraps to zero. The filter comes from shared
 * preferences, or on the first visit from the state screen, which reports back through a
 * RADAR_STATUS_BACK event that triggers a new scan. EventBus registration starts in initView and
 * ends in onDestroy.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.RadarResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.RadarModel;
import com.rennevex.ezhuanjiao.models.RadarStateModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DisplayUtil;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.views.CircleTransform;
import com.rennevex.ezhuanjiao.views.RadarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/************************************************雷达扫描界面**********************************************/
@ContentView(R.layout.activity_radar_scan)
public class RadarScanActivity extends BaseActivity {

    /**
     * Radar view that hosts the avatar slots; its scan runs from startScan in initData until
     * stopScan in onDestroy.
     */
    @ViewInject(R.id.act_radarscan_scanlayout)
    private RadarView scanLayout;
    @ViewInject(R.id.act_radarscan_image_icon)
    private ImageView imageIcon;
    /**
     * Nine reusable slots: slot i is a vertical layout holding imageViews[i] above textViews[i].
     * All three arrays are created lazily on the first radar event and never resized.
     */
    private LinearLayout[] layouts;
    private ImageView[] imageViews;
    private TextView[] textViews;
    /**
     * Users from the latest successful scan; events for users no longer in it are ignored.
     */
    private List<RadarModel> list;
    private RadarModel radarModel;
    /**
     * Filter sent with each scan; sex defaults to 2 and status to empty when nothing is saved.
     */
    private int sex = 2;
    private String status = "";

    /*********************************初始化界面************************************************/
    @Override
    protected void initView(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; onEvent receives events only while registered.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        scanLayout.stopScan();
    }

    /*******************************初始化数据*************************************************/
    private void initData() {
        list = new ArrayList<>();
        // Loads the user's own avatar when it is known and the default image otherwise, both
        // cropped to a circle at 100 by 100.
        if (JYYApplication.myself != null && JYYApplication.myself.headImgUrl != null) {
            Glide.with(this).load(JYYApplication.myself.headImgUrl)
                    .override(100, 100)
                    .centerCrop()
                    .transform(new CircleTransform(this))
                    .into(imageIcon);
        } else {
            Glide.with(this).load(R.mipmap.ic_header_default)
                    .override(100, 100)
                    .centerCrop()
                    .transform(new CircleTransform(this))
                    .into(imageIcon);
        }

        scanLayout.setOnItemClickListener(new RadarView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int userId) {
                Intent intent = new Intent(RadarScanActivity.this, HomePageActivity.class);
                intent.putExtra("userId", userId);
                open(intent);
            }
        });

        scanLayout.startScan();

        // The first-run flag defaults to true and is not changed here. While it reads true, the
        // state screen opens after 500 ms and no scan runs until that screen reports back through
        // RADAR_STATUS_BACK.
        if ((boolean) SPUtils.get(this, "isRadarFirst", true)) { //第一次进来跳转到修改个人信息界面
            new Handler().postDelayed(r, 500);
        } else {
            // Otherwise the saved filter is used directly.
            sex = (int) SPUtils.get(this, "sex", 2);
            status = (String) SPUtils.get(this, "status", "");
            radarScanPeople();
        }

    }

    /*********************************雷达扫描*********************************************/
    private void radarScanPeople() {
        Map<String, String> map = new HashMap<>();
        map.put("token", JYYApplication.myself.token);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("status", status);
        map.put("sex", "" + sex);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("userId", "" + JYYApplication.myself.id);
        HttpUtils.Post("https://www.server.example:443/jyyServer/userController/radarScan", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo radarscan  " + result);
                final RadarResponse response = JsonUtils.fromJson(result, RadarResponse.class);
                // Only a code of "0" changes anything; any other code leaves the radar and the
                // list as they were.
                if ("0".equals(response.code)) {
                    // The radar is emptied and count is reset to -1, so the next event lands in
                    // slot 0.
                    scanLayout.removeAllViews();
                    list.clear();
                    list.addAll(response.result);
                    count = -1;
                    // Users are posted from a background thread, one every 500 ms, so the avatars
                    // appear one by one; the rendering happens in onEvent on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < response.result.size(); i++) {
                                try {
                                    Thread.sleep(500);
                                    EventBus.getDefault().post(new StringEvent(response.result.get(i), EventBusMsgType.RADAR_SCAN));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo radarscan  error   " + ex.getMessage());
            }
        });
    }

    /**
     * Opens the state screen with a slide-up animation; it is posted with a delay on the first run
     * and matches tapping the avatar.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(RadarScanActivity.this, RadarStateActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_open_up, 0);
        }
    };
    /**
     * Index of the slot filled most recently, or -1 before the first user of a batch; onEvent
     * keeps it between 0 and 8.
     */
    private int count = -1;

    /************************************点击事件******************************************/
    @Event({R.id.act_radarscan_txt_exit, R.id.act_radarscan_image_icon, R.id.act_radarscan_btn_change})
    private void click(View view) {

        if (view != null) {
            switch (view.getId()) {
                case R.id.act_radarscan_txt_exit:
                    finish();
                    break;
                //跳转到修改个人信息
                case R.id.act_radarscan_image_icon:
                    Intent intent = new Intent(RadarScanActivity.this, RadarStateActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_open_up, 0);
                    break;
                //换一批
                case R.id.act_radarscan_btn_change:
                    // Repeats the scan with the current filter; users from an earlier batch that
                    // are still being posted are then dropped in onEvent.
                    radarScanPeople();
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.RADAR_SCAN: //雷达信息
                // The membership check uses list.contains, so it relies on RadarModel's equals.
                if (!list.contains(event.msg)) { //换一批后上一批剩下的不再显示
                    break;
                }
                // count advances through 0 to 8 and wraps. In a batch of 12 users, users 1 to 9
                // fill slots 0 to 8, the 10th wraps to slot 0 and clears the radar, and users 10
                // to 12 take slots 0 to 2, so at most nine are shown at once.
                count++;
                if (count >= 9) {
                    count = 0;
                }
                // Clearing the radar and every slot layout detaches the reused views from their
                // parents; Android throws if a view that already has a parent is added again.
                if (count == 0 && layouts != null) {
                    scanLayout.removeAllViews();
                    for (int i = 0; i < layouts.length; i++) {
                        layouts[i].removeAllViews();
                    }
                }
                radarModel = (RadarModel) event.msg;
                // Labels are centered, at least 56 dp wide, with 13 sp white text.
                if (textViews == null) {
                    textViews = new TextView[9];
                    for (int i = 0; i < textViews.length; i++) {
                        TextView textView = new TextView(RadarScanActivity.this);
                        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tvParams.gravity = Gravity.CENTER;
                        textView.setLayoutParams(tvParams);
                        textView.setMinWidth(DisplayUtil.dip2px(RadarScanActivity.this, 56));
                        textView.setTextSize(13);
                        textView.setTextColor(getResources().getColor(R.color.colorWhite));
                        textViews[i] = textView;
                    }
                }

                if (layouts == null) {
                    layouts = new LinearLayout[9];
                    for (int i = 0; i < layouts.length; i++) {
                        LinearLayout linearLayout = new LinearLayout(RadarScanActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        layouts[i] = linearLayout;
                    }
                }

                if (imageViews == null) {
                    imageViews = new ImageView[9];
                    for (int i = 0; i < imageViews.length; i++) {
                        ImageView imageView = new ImageView(RadarScanActivity.this);
                        // Avatar views are 56 dp squares.
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(RadarScanActivity.this, 56), DisplayUtil.dip2px(RadarScanActivity.this, 56));
                        imageView.setLayoutParams(imageParams);
                        imageViews[i] = imageView;
                    }
                }

                // An empty headImgUrl gets the default avatar; any other value is loaded as the
                // image source.
                if ("".equals(radarModel.headImgUrl)) {
                    Glide.with(RadarScanActivity.this).load(R.mipmap.ic_header_default)
                            .override(100, 100)
                            .centerCrop()
                            .transform(new CircleTransform(RadarScanActivity.this))
                            .into(imageViews[count]);
                } else {
                    Glide.with(RadarScanActivity.this).load(radarModel.headImgUrl)
                            .override(100, 100)
                            .centerCrop()
                            .transform(new CircleTransform(RadarScanActivity.this))
                            .into(imageViews[count]);
                }

                layouts[count].addView(imageViews[count]);

                // The label shows the user's status, or the nickname when the status is empty.
                if (!"".equals(radarModel.status)) {
                    textViews[count].setText(radarModel.status);
                } else {
                    textViews[count].setText(radarModel.nickname);
                }
                // The user's id is stored as the label's view id.
                textViews[count].setId(radarModel.id);

                layouts[count].addView(textViews[count]);

                // The slot gets its entry animation before it is added to the radar.
                layouts[count].setAnimation(AnimationUtils.loadAnimation(RadarScanActivity.this, R.anim.anim_radar_header));
                scanLayout.addView(layouts[count]);
                break;
            case EventBusMsgType.RADAR_STATUS_BACK:
                // Sent back by the state screen: its sex and status replace the filter, and a new
                // scan starts.
                RadarStateModel model = (RadarStateModel) event.msg;
                sex = model.sex;
                status = model.status;
                radarScanPeople();
                break;
            default:
                break;
        }
    }
}
