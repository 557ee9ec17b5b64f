/*
 * Lets the user wipe three kinds of locally stored chat data: all ChatBeanTable rows, all
 * ChatRecordTable rows plus ".dat" files in the record folder, or ".png" files in that same
 * folder. Each of three tappable views goes through click to showDialog with a type code from 1 to
 * 3. Only the dialog's confirm button runs the matching clear method and then shows a toast. The
 * clear methods use the database handle opened in initView, so initView must have run before any
 * of them.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.db.ChatRecordTable;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_clear_cache)
public class ClearCacheActivity extends BaseActivity {

    /**
     * Null until initView assigns it; the clear methods call it without a check.
     */
    private DbManager db;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("清空缓存");
        // Builds the xUtils DAO config for this context and gets the matching DbManager.
        DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
        db = x.getDb(daoConfig);

    }

    /**
     * 清空消息记录
     */
    private void clearMessage() {
        // Deleting by entity class with no condition removes every row of that table. A
        // DbException is only printed, and the method returns normally, so the caller's toast
        // still appears.
        try {
            db.delete(ChatBeanTable.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有聊天记录
     */
    private void clearChat() {
        try {
            db.delete(ChatRecordTable.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // clearChat and clearPic scan the same directory and tell their files apart only by
        // suffix.
        File file = new File(DBConstant.getRecordPath());
        // Creating a missing directory makes listFiles usually return an empty array instead of
        // null; the null check still covers I/O failures.
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File tmp = files[i];
                // The suffix test is case-sensitive and looks only at direct children, so "a.DAT"
                // or files in subfolders are kept. The result of delete is ignored.
                if (tmp.toString().endsWith(".dat")) {
                    tmp.delete();
                }
            }
        }
    }

    /**
     * 清空图片
     */
    private void clearPic() {
        File file = new File(DBConstant.getRecordPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File tmp = files[i];
                if (tmp.toString().endsWith(".png")) {
                    tmp.delete();
                }
            }
        }
    }

    /**
     * type selects the action: 1 clears the message list, 2 the chat records and .dat files, 3 the
     * .png files; any other value does nothing.
     */
    private void showDialog(String title, String content, final int type) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case 1:
                        clearMessage();
                        ToastUtils.showShortToast(ClearCacheActivity.this, "已清空");
                        break;
                    case 2:
                        clearChat();
                        ToastUtils.showShortToast(ClearCacheActivity.this, "已清空");
                        break;
                    case 3:
                        clearPic();
                        ToastUtils.showShortToast(ClearCacheActivity.this, "已清空");
                        break;
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // No action on cancel; the button press still dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * xUtils binds clicks on these three view ids to this private method, which maps each id to a
     * dialog title, prompt and type code.
     */
    @Event({R.id.act_clearcache_txt_message, R.id.act_clearcache_txt_chat, R.id.act_clearcache_txt_xyx})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_clearcache_txt_message:
                    showDialog("清空消息列表", "您确定要清空消息列表吗？", 1);
                    break;
                case R.id.act_clearcache_txt_chat:
                    showDialog("清空所有聊天记录", "您确定要清空所有聊天记录吗？", 2);
                    break;
                case R.id.act_clearcache_txt_xyx:
                    showDialog("清空图片", "您确定要清空图片吗？", 3);
                    break;
            }
        }
    }

}
