/*
 * Lets the user write a post of text and photos, optionally linked to a party and an address, and
 * sends it to the server. Photos picked in the multi-image selector come back through
 * onActivityResult. Each one is compressed, uploaded as base64, and its returned file name is
 * inserted into imageUrlList, which backs the photo grid. Address and party choices arrive as
 * EventBus StringEvents from the screens that click opens, so the activity stays registered on the
 * bus from initView to onDestroy. The title bar's right button runs publish, which posts the
 * joined image names; on success it broadcasts an event and closes.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.PublishPhotoAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.constants.RequestCode;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.UploadPicResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish)
public class PublishActivity extends BaseActivity implements OnItemClickListener {

    @ViewInject(R.id.act_publish_recycler_photo)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_publish_txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.act_publish_txt_partyname)
    private TextView txtPartyName;
    @ViewInject(R.id.act_publish_edit_content)
    private EditText editContent;
    /**
     * Backing list of the photo grid: uploaded server file names followed by exactly one trailing
     * "" entry, which the adapter shows as the add-photo cell, so the real images are always the
     * indexes 0 to size()-2.
     */
    private List<String> imageUrlList;
    private PublishPhotoAdapter adapter;
    private String address;
    private String content;
    /**
     * Stays 0 until a party arrives from the intent extra or a FROM_MYPARTY_TO_PUBLISH event;
     * publish treats 0 as "no party".
     */
    private int partyId;
    /**
     * Counts finished upload attempts in the current batch, whatever the outcome; the progress
     * dialog is hidden once it equals pathList.size().
     */
    private int uploadNum;
    private List<String> pathList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("发表秀一秀");
        setRightTitltText("发表");
        // Registering here, before any picker screen is opened, lets address and party events
        // reach onEvent; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {
        address = "";
        MyParty myParty = (MyParty) getIntent().getSerializableExtra("myParty");
        if (myParty != null) {
            partyId = myParty.id;
            txtPartyName.setText(myParty.title);
        }
        imageUrlList = new ArrayList<>();
        // Seeds the trailing placeholder so the grid starts with a single add-photo cell.
        imageUrlList.add("");
        adapter = new PublishPhotoAdapter(this, imageUrlList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        publish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void publish() {
        content = editContent.getText().toString().trim();
        String picPath = getImagesParams();
        // Rejects the post only when the text and the image list are both empty; either one alone
        // is enough to publish.
        if (content.length() <= 0 && "".equals(picPath)) {
            ToastUtils.showShortToast(this, "秀一秀内容或图片不能同时为空");
        } else {
            Log.e("", "plcgo content = " + content);
            ProgressDialogUtil.show(this, "正在发布");
            Map<String, String> map = new HashMap<>();
            // Without a chosen party the server gets an empty partyId rather than "0".
            if (partyId == 0) {
                map.put("partyId", "");
            } else {
                map.put("partyId", "" + partyId);
            }
            map.put("longitude", "" + JYYApplication.longitude);
            map.put("latitude", "" + JYYApplication.latitude);
            map.put("address", address);
            // The same comma-joined name string is sent as both bigPic and smallPic.
            map.put("bigPic", picPath);
            map.put("smallPic", picPath);
            // Milliseconds divided by 1000 give whole seconds, e.g. 1700000000123 becomes
            // 1700000000.
            map.put("showTime", "" + TimeUtils.getCurrentTimeInLong() / 1000);
            map.put("showContent", content);
            map.put("userId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);
            HttpUtils.Post("https://www.publish-host.example:443/jyyServer/showController/addShow", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo republish　　" + result);
                    NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                    // A code of "0" means success: the event tells other subscribers a post was
                    // added, then the screen closes. The dialog is hidden on every path, including
                    // onError.
                    if ("0".equals(response.code)) {
                        ProgressDialogUtil.hide();
                        EventBus.getDefault().post(new StringEvent("", EventBusMsgType.FROM_PUBLISH_TO_XYX));
                        close();
                    } else {
                        ToastUtils.showShortToast(PublishActivity.this, response.errorMsg);
                        ProgressDialogUtil.hide();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo republish　error　" + ex.getMessage());
                    ToastUtils.showShortToast(PublishActivity.this, "发表失败");
                    ProgressDialogUtil.hide();
                }
            });
        }

    }

    /**
     * Joins every entry except the trailing placeholder with commas, cutting a fixed http
     * host-and-port prefix from each. For ["<prefix>/a.jpg", "b.jpg", ""] the loop runs for i = 0
     * and 1 and returns "/a.jpg,b.jpg". With only the placeholder it returns "", which publish
     * reads as "no images".
     */
    private String getImagesParams() {
        String imageStr = "";
        boolean flag = true;
        for (int i = 0; i < imageUrlList.size() - 1; i++) {
            if (flag) {
                imageStr = imageUrlList.get(i).replace("http://www.publish-host.example:80", "");
                flag = false;
            } else
                imageStr = imageStr + "," + imageUrlList.get(i).replace("http://www.publish-host.example:80", "");
        }
        return imageStr;
    }

    /**
     * Decodes the file through BitmapUtils with the bounds 600 and 800, encodes it to a base64
     * string, and posts it. All three outcomes (success reply, network error, local exception)
     * increment uploadNum so the batch dialog always closes.
     */
    private void upLoadImage(String path) {
        try {
            Bitmap bitmap = BitmapUtils.getBitmapFromFile(new File(path), 600, 800);
            final String photo = BitmapUtils.bitmaptoString(bitmap);
            // Only the encoded string is needed after this point, so the bitmap's pixel memory is
            // released before the upload starts.
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
            Map<String, String> map = new HashMap<>();
            map.put("base64", photo);
            map.put("userId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);
            Log.e("", "plcgo upload   zzzzzzzzzzzzzzzzzzzzzz");
            HttpUtils.Post("https://www.publish-host.example:443/jyyServer/uploadController/upload", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo upload   " + result);
                    UploadPicResponse response = JsonUtils.fromJson(result, UploadPicResponse.class);
                    if ("0".equals(response.code)) {
                        // Inserting at size()-1 puts the new name just before the placeholder,
                        // keeping the add-photo cell last.
                        imageUrlList.add(imageUrlList.size() - 1, response.fileName);
                        adapter.notifyDataSetChanged();
                    } else
                        ToastUtils.showShortToast(PublishActivity.this, response.errorMsg);
                    // A server-side failure still counts toward the batch so the dialog is not
                    // left open.
                    uploadNum++;
                    if (uploadNum == pathList.size()) {
                        ProgressDialogUtil.hide();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo upload  error   " + ex.getMessage());
                    ToastUtils.showShortToast(PublishActivity.this, "上传失败");
                    uploadNum++;
                    if (uploadNum == pathList.size()) {
                        ProgressDialogUtil.hide();
                    }
                }
            });
        } catch (Exception e) {
            // A decode or encode failure also counts as a finished attempt; otherwise uploadNum
            // could never reach pathList.size().
            e.printStackTrace();
            uploadNum++;
            if (uploadNum == pathList.size()) {
                ProgressDialogUtil.hide();
            }
        }
    }

    @Event({R.id.act_publish_relative_chooseparty, R.id.act_publish_relative_chooseplace})
    private void click(View v) {
        // Each row opens its picker screen; the chosen value comes back later as an EventBus
        // event, not as an activity result.
        if (v != null)
            switch (v.getId()) {
                case R.id.act_publish_relative_chooseplace:
                    open(new Intent(this, ChooseAddrActivity.class));
                    break;
                case R.id.act_publish_relative_chooseparty:
                    open(new Intent(this, PartyRecordActivity.class));
                    break;
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo-picker request with returned data is handled; "select_result" holds the
        // chosen file paths.
        if (requestCode == RequestCode.PUBLISH_CHOOSE_PHOTO_CODE && data != null) {
            Log.e("", "plcgo  " + requestCode);
            pathList = data.getStringArrayListExtra("select_result");
            // The counter is reset before the batch starts, because each callback compares it
            // against this batch's pathList size.
            uploadNum = 0;
            ProgressDialogUtil.show(this, "正在上传图片...");
            for (String path : pathList) {
                upLoadImage(path);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        // Runs on the main thread, so the text views can be updated directly. Any other message
        // type is ignored.
        switch (event.msgType) {
            case EventBusMsgType.FROM_CHOOSEADDR_TO_PUBLISH:
                address = (String) event.msg;
                txtAddress.setText(address);
                break;
            case EventBusMsgType.FROM_MYPARTY_TO_PUBLISH:
                MyParty myParty = (MyParty) event.msg;
                partyId = myParty.id;
                txtPartyName.setText(myParty.title);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The last position is always the placeholder, which opens the photo selector; any other
        // cell opens the image viewer at that index.
        if (position == imageUrlList.size() - 1) {
            MultiImageSelector.create(this).start(this, RequestCode.PUBLISH_CHOOSE_PHOTO_CODE);
        } else {
            // The copy keeps the list's indexes, so position points at the same image in the
            // viewer.
            String[] image_urls = new String[imageUrlList.size()];
            for (int i = 0; i < imageUrlList.size(); i++)
                image_urls[i] = imageUrlList.get(i);
            imageBrower(position, image_urls);
        }
    }

    // 打开图片查看器
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
