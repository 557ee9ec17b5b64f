/*
 * Shows a user's photo wall in a three-column grid and, when the wall belongs to the signed-in
 * user, lets them upload and delete photos. The userId extra sets ownership: another user's wall
 * hides both buttons, and the user's own wall gets an edit toggle in the title bar. Edit mode
 * marks every item isEdit so each item's button toggles isChecked. Delete then sends the checked
 * ids joined by commas and reloads the wall. Uploads start from the image selector:
 * onActivityResult sends one request per chosen path, and uploadedNum counts finished requests so
 * that the dialog and grid update only after the last one. Each change is announced on EventBus as
 * PHOTO_WALL_BACK.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.PhotoWallAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.constants.RequestCode;
import com.rennevex.ezhuanjiao.httpResponse.PhotoWallResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.httpResponse.UploadResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.PhotoWallModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_photo_wall)
public class PhotoWallActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener, OnBtnClickListener {

    private PhotoWallAdapter adapter;
    private List<PhotoWallModel> list;
    /**
     * The wall owner taken from the intent. A value of 0 means the extra was absent, and then
     * nothing is loaded.
     */
    private int userId;
    @ViewInject(R.id.act_photowall_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    @ViewInject(R.id.act_photowall_btn_upload)
    private Button btnUpload;
    @ViewInject(R.id.act_photowall_btn_delete)
    private Button btnDelete;

    /**
     * The paths from the latest selection. Its size is the count that uploadedNum must reach
     * before a batch counts as finished.
     */
    private List<String> pathList;

    /**
     * Goes up once per finished upload, whether it succeeded or failed. onActivityResult sets it
     * back to 0 before each batch.
     */
    private int uploadedNum;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("照片墙");
        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new PhotoWallAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setGridLayout(3);
        recyclerView.setOnPullLoadMoreListener(this);
        recyclerView.setRefreshing(true);

        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);
        recyclerView.setPushRefreshEnable(false);
        Intent data = getIntent();
        if (data != null) {
            userId = data.getIntExtra("userId", 0);
            Log.e("", "devlog photo userId = " + userId);
            // For userId 0 the ownership check and fetch are skipped, so the grid stays empty and
            // the buttons stay as the layout defines them.
            if (userId != 0) {
                if (userId != JYYApplication.myself.id) {
                    Log.e("", "devlog photo userId = 111111111111111");
                    btnUpload.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.GONE);
                } else {
                    Log.e("", "devlog photo userId = 2222222222222222222222");
                    // Only the owner gets the edit label, and titleRightClick switches modes by
                    // reading this label back.
                    setRightTitltText("编辑");
                }
                getPhotoWall(userId);
            }
        }
    }

    private void upLoadImage(String path) {
        try {
            // The file is decoded through BitmapUtils with the bounds 720 and 1280. It is sent in
            // "img" as the string form from bitmaptoString, along with the signed-in user's id and
            // token.
            Bitmap bitmap = BitmapUtils.getBitmapFromFile(new File(path), 720, 1280);
            String photo = BitmapUtils.bitmaptoString(bitmap);
            Map<String, String> map = new HashMap<>();
            map.put("img", photo);
            map.put("userId", JYYApplication.myself.id + "");
            map.put("token", JYYApplication.myself.token);
            HttpUtils.Post("https://www.partyserver.example:443/jyyServer/photoWallController/uploadPhoto", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "devlog upload   " + result);
                    UploadResponse response = JsonUtils.fromJson(result, UploadResponse.class);
                    if ("0".equals(response.code)) {
                        // The new photo goes in at index 0, the end where getPhotoWall's reversal
                        // puts the server's last entries. The grid is not redrawn until the whole
                        // batch finishes.
                        list.add(0, response.result);
                        uploadedNum++;
                    } else {
                        ToastUtils.showShortToast(PhotoWallActivity.this, "上传失败");
                        uploadedNum++;
                    }
                    Log.e("", "devlog  uploadedNum =   " + uploadedNum + "   pathList = " + pathList.size());
                    // Only the last completion redraws the grid and hides the dialog. For example,
                    // with 3 paths the count reaches 1, 2 and then 3, and only at 3 does the title
                    // become "照片墙(n)" and the event get posted.
                    if (uploadedNum == pathList.size()) {
                        ProgressDialogUtil.hide();
                        adapter.notifyDataSetChanged();
                        setTitleText("照片墙(" + list.size() + ")");
                        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.PHOTO_WALL_BACK));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "devlog upload  error   " + ex.getMessage());
                    uploadFailed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails before the request is sent still counts once, so the batch can
            // still reach pathList.size().
            uploadFailed();
        }
    }

    /** Counts a picture that could not be uploaded; after the last one, shows the wall. */
    private void uploadFailed() {
        ToastUtils.showShortToast(PhotoWallActivity.this, "上传失败");
        uploadedNum++;
        if (uploadedNum == pathList.size()) {
            ProgressDialogUtil.hide();
            adapter.notifyDataSetChanged();
            setTitleText("照片墙(" + list.size() + ")");
            EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.PHOTO_WALL_BACK));
        }
    }

    /**
     * Joins the ids of checked items in list order with commas and no trailing comma. For example,
     * checked ids "12" and "15" give "12,15". With nothing checked it returns "", which
     * deletePhotoWall treats as nothing selected.
     */
    private String getPhotoIdList() {
        boolean flag = true;
        String checkedStr = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked) {
                if (flag) {
                    checkedStr = list.get(i).id;
                    flag = false;
                } else {
                    checkedStr = checkedStr + "," + list.get(i).id;
                }
            }
        }
        return checkedStr;
    }


    private void deletePhotoWall() {
        String photoId = getPhotoIdList();
        if (!"".equals(photoId)) {
            Map<String, String> map = new HashMap<>();
            map.put("photoId", photoId);
            HttpUtils.Get("https://www.partyserver.example:443/jyyServer/photoWallController/deletePhoto", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "devlog photowall delete  " + result);
                    Response response = JsonUtils.fromJson(result, Response.class);
                    if ("0".equals(response.code)) {
                        ToastUtils.showShortToast(PhotoWallActivity.this, "删除成功");
                        setRightTitltText("编辑");
                        btnUpload.setVisibility(View.VISIBLE);
                        btnDelete.setVisibility(View.GONE);
                        // Reloading the user's own wall also brings back the edit label and
                        // buttons and clears the isEdit and isChecked flags. That makes the setup
                        // lines above repeat what getPhotoWall does.
                        getPhotoWall(JYYApplication.myself.id);

                        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.PHOTO_WALL_BACK));
                    } else {
                        ToastUtils.showShortToast(PhotoWallActivity.this, "删除失败");
                    }
                    // Hides the progress dialog that click opened, whether the server accepted the
                    // delete or not.
                    ProgressDialogUtil.hide();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "devlog photowall list  error   " + ex.getMessage());
                    ProgressDialogUtil.hide();
                    ToastUtils.showShortToast(PhotoWallActivity.this, "删除失败");
                }
            });
        } else {
            // nothing selected: close the progress dialog opened by the click handler
            ProgressDialogUtil.hide();
        }


    }

    /**
     * For the user's own wall, the screen resets to non-edit mode. The flags on the items now
     * shown are cleared before the request, so the grid does not stay in edit mode while it waits.
     */
    private void getPhotoWall(int userId) {
        if (userId == JYYApplication.myself.id) {
            setRightTitltText("编辑");
            btnUpload.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isChecked = false;
            list.get(i).isEdit = false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        HttpUtils.Post("https://www.partyserver.example:443/jyyServer/photoWallController/getMyPhotoWall", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devlog photowall list  " + result);

                PhotoWallResponse response = JsonUtils.fromJson(result, PhotoWallResponse.class);
                if ("0".equals(response.code)) {
                    // The list is replaced and then reversed, which puts the server's last entry
                    // first. The title count appears only when there is at least one photo.
                    list.clear();
                    if (response.result.size() > 0) {
                        list.addAll(response.result);
                        Collections.reverse(list);
                        setTitleText("照片墙(" + list.size() + ")");
                    } else {
                        setTitleText("照片墙");
                    }

                } else {
                    setTitleText("照片墙");
                }
                // Runs on both success and failure codes, so a failed code leaves whatever list
                // contents were there before.
                adapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                recyclerView.setPullLoadMoreCompleted();
                Log.e("", "devlog photowall list  error   " + ex.getMessage());
                setTitleText("照片墙");
                ToastUtils.showShortToast(PhotoWallActivity.this, "获取数据失败");
            }
        });
    }

    private void imageBrower(int position, String[] urls) {
        // The viewer gets every URL plus the starting index, so it can page through the whole wall
        // from the tapped photo.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Clears the list before fetching, so on a failed request the grid shows empty after the
        // next redraw.
        list.clear();
        getPhotoWall(userId);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        // The mode is read back from the current label: "编辑" enters edit mode and "取消" leaves it.
        // Any other label only redraws the grid.
        String text = getRightTitleText();
        if ("编辑".equals(text)) {
            setRightTitltText("取消");

            for (int i = 0; i < list.size(); i++) {
                list.get(i).isEdit = true;
            }

            btnUpload.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        } else if ("取消".equals(text)) {
            setRightTitltText("编辑");
            // Leaving edit mode drops every selection, so a later delete starts from nothing
            // checked.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isChecked = false;
                list.get(i).isEdit = false;
            }

            btnUpload.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Built from bigPic in list order, so position points to the same photo in the viewer.
        String[] urls = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            urls[i] = list.get(i).bigPic;
        }
        imageBrower(position, urls);
    }

    @Override
    public void btnClick(View view, int position) {
        if (list.get(position).isChecked) {
            list.get(position).isChecked = false;
        } else {
            list.get(position).isChecked = true;
        }
        adapter.notifyItemChanged(position);

        // When the loop ends, the delete button is enabled if any item is checked and disabled if
        // none are.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked) {
                btnDelete.setEnabled(true);
                break;
            }
            btnDelete.setEnabled(false);
        }
    }

    @Event({R.id.act_photowall_btn_upload, R.id.act_photowall_btn_delete})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_photowall_btn_upload:
                    // The selector returns its result in onActivityResult under
                    // PHOTO_WALL_ADD_CODE.
                    MultiImageSelector.create(this).start(this, RequestCode.PHOTO_WALL_ADD_CODE);
                    break;
                case R.id.act_photowall_btn_delete:
                    // The dialog opens before deletePhotoWall, which hides it on every path,
                    // including when nothing is selected.
                    ProgressDialogUtil.show(this, "正在删除...");
                    deletePhotoWall();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uploads start whenever this request code returns data, whatever resultCode is.
        if (requestCode == RequestCode.PHOTO_WALL_ADD_CODE) {
            if (data != null) {
                ProgressDialogUtil.show(this, "正在上传...");
                // "select_result" holds the chosen file paths. pathList and uploadedNum are both
                // set before any upload starts, because the upload callbacks compare against them.
                pathList = data.getStringArrayListExtra("select_result");
                uploadedNum = 0;
                Log.e("", "devlog  " + resultCode + "  " + pathList);
                for (String str : pathList) {
                    upLoadImage(str);
                }
            }
        }
    }
}
