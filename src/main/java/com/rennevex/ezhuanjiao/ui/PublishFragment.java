/*
 * Fragment version of the post composer. It shares the photo grid with its trailing add-photo
 * placeholder, base64 uploads, and EventBus address and party updates. The address is prefilled
 * from a stored value. A chosen party is shown as a block with its title and time range. Uploaded
 * images are kept both as server names in imageUrlList and as bitmaps in imageList. publish posts
 * the joined names under showImgUrl and closes on success.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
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

@ContentView(R.layout.fragment_publish)
public class PublishFragment extends BaseFragment implements OnItemClickListener {
    @ViewInject(R.id.act_publish_recycler_photo)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_publish_txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.act_publish_edit_content)
    private EditText editContent;
    @ViewInject(R.id.act_publish_relative_party)
    private RelativeLayout relativeParty;
    @ViewInject(R.id.act_publish_image_partyheader)
    private ImageView imagePartyHeader;

    @ViewInject(R.id.act_publish_txt_partyname)
    private TextView txtPartyName;
    @ViewInject(R.id.act_publish_txt_partytime)
    private TextView txtPartyTime;
    @ViewInject(R.id.act_publish_txt_chooseparty)
    private TextView txtChooseParty;

    /**
     * Bitmaps of successfully uploaded images, added in the same order as their names in
     * imageUrlList.
     */
    private List<Bitmap> imageList;
    private List<String> imageUrlList;
    private PublishPhotoAdapter adapter;
    /**
     * Replaced in initData by the stored value, and later by FROM_CHOOSEADDR_TO_PUBLISH events.
     */
    private String address = "";
    private String content;
    private int partyId;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Registration comes before any picker can be opened, so address and party events are
        // received; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Prefills the address from the value SPUtils holds under "address", or "" if none is
        // stored.
        address = (String) SPUtils.get(getActivity(), "address", "");
        txtAddress.setText(address);
        imageList = new ArrayList<>();
        imageUrlList = new ArrayList<>();
        // Trailing placeholder that the adapter shows as the add-photo cell; uploads are inserted
        // before it.
        imageUrlList.add("");
        adapter = new PublishPhotoAdapter(getActivity(), imageUrlList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
    }

    /**
     * Unlike the activity, this sends partyId as-is, so "0" when no party was chosen, and it does
     * not check for empty content.
     */
    private void publish() {
        Log.e("", "plcgo   publish  " + getImagesParams());
        content = editContent.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("partyId", "" + partyId);
        map.put("longitude", "" + JYYApplication.longitude);
        map.put("latitude", "" + JYYApplication.latitude);
        map.put("address", address);
        // Full names are sent without any prefix stripping, under the key showImgUrl.
        map.put("showImgUrl", getImagesParams());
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
                // A code of "0" means success, which is toasted before closing; the dialog is
                // hidden on every path.
                if ("0".equals(response.code)) {
                    ToastUtils.showShortToast(getActivity(), "发表成功");
                    ProgressDialogUtil.hide();
                    close();
                } else {
                    ToastUtils.showShortToast(getActivity(), response.errorMsg);
                    ProgressDialogUtil.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo republish　error　" + ex.getMessage());
                ToastUtils.showShortToast(getActivity(), "发表失败");
                ProgressDialogUtil.hide();
            }
        });
    }

    /**
     * Joins all entries except the trailing placeholder with commas, unchanged: ["a.jpg", "b.jpg",
     * ""] gives "a.jpg,b.jpg", and the placeholder alone gives "".
     */
    private String getImagesParams() {
        String imageStr = "";
        boolean flag = true;
        for (int i = 0; i < imageUrlList.size() - 1; i++) {
            if (flag) {
                imageStr = imageUrlList.get(i);
                flag = false;
            } else
                imageStr = imageStr + "," + imageUrlList.get(i);
        }
        return imageStr;
    }

    private void upLoadImage(String path) {
        try {
            // The bounds are passed as 800 then 600. The bitmap is kept rather than recycled
            // because a successful upload stores it in imageList.
            final Bitmap bitmap = BitmapUtils.getBitmapFromFile(new File(path), 800, 600);
            String photo = BitmapUtils.bitmaptoString(bitmap);
            Map<String, String> map = new HashMap<>();
            map.put("base64", photo);
            map.put("userId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);
            HttpUtils.Post("https://www.publish-host.example:443/jyyServer/uploadController/upload", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo upload   " + result);
                    UploadPicResponse response = JsonUtils.fromJson(result, UploadPicResponse.class);
                    if ("0".equals(response.code)) {
                        // Inserting at size()-1 keeps the placeholder last, and imageList receives
                        // the matching bitmap.
                        imageUrlList.add(imageUrlList.size() - 1, response.fileName);
                        imageList.add(bitmap);
                        adapter.notifyDataSetChanged();
                    } else
                        ToastUtils.showShortToast(getActivity(), response.errorMsg);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors are only logged here; the user sees no message.
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo upload  error   " + ex.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The party text and the party block both open the same party picker; the result comes back as
     * an EventBus event.
     */
    @Event({R.id.act_publish_relative_party, R.id.act_publish_linear_chooseplace,R.id.act_publish_txt_chooseparty})
    private void click(View v) {
        if (v != null)
            switch (v.getId()) {
                case R.id.act_publish_linear_chooseplace:
                    open(new Intent(getActivity(), ChooseAddrActivity.class));
                    break;
                case R.id.act_publish_txt_chooseparty:
                case R.id.act_publish_relative_party:
                    open(new Intent(getActivity(), PartyRecordActivity.class));
                    break;
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each path returned under "select_result" is uploaded independently, and results are
        // inserted in the order the callbacks arrive.
        if (requestCode == RequestCode.PUBLISH_CHOOSE_PHOTO_CODE && data != null) {
            Log.e("", "plcgo  " + resultCode);
            List<String> path = data.getStringArrayListExtra("select_result");
            for (String s : path) {
                upLoadImage(s);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        Log.d("", "plcgo------>  craeteparty   " + event.msg);
        // Runs on the main thread; message types other than these two are ignored.
        switch (event.msgType) {
            case EventBusMsgType.FROM_CHOOSEADDR_TO_PUBLISH:
                address = (String) event.msg;
                txtAddress.setText(address);
                break;
            case EventBusMsgType.FROM_MYPARTY_TO_PUBLISH:
                // Choosing a party swaps the "choose" text for the party block.
                txtChooseParty.setVisibility(View.GONE);
                if (relativeParty.getVisibility() == View.GONE) {
                    relativeParty.setVisibility(View.VISIBLE);
                }
                MyParty myParty = (MyParty) event.msg;
                partyId = myParty.id;
                txtPartyName.setText(myParty.title);
                // party times are given in seconds
                StringBuffer bufferTime = new StringBuffer();
                // Multiplying by 1000 turns seconds into the milliseconds TimeUtils expects, e.g.
                // "1700000000" becomes 1700000000000. A non-numeric startTime makes parseLong
                // throw.
                String start = TimeUtils.getTime(Long.parseLong(myParty.startTime) * 1000, new SimpleDateFormat("yyyy/MM/dd HH:mm"));
                String end = "";
                // With no end time the label ends with the separator and nothing after it.
                if (myParty.endTime != null)
                    end = TimeUtils.getTime(Long.parseLong(myParty.endTime) * 1000, new SimpleDateFormat("yyyy/MM/dd HH:mm"));
                Log.e("", "plcgo time   " + start + "  " + end);
                bufferTime.append(start).append(" 至 ").append(end);
                txtPartyTime.setText(bufferTime.toString());
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the placeholder cell reacts; taps on uploaded images do nothing here.
        if (position == imageUrlList.size() - 1) {
            MultiImageSelector.create(getActivity()).start(getActivity(), RequestCode.PUBLISH_CHOOSE_PHOTO_CODE);
        }
    }
}
