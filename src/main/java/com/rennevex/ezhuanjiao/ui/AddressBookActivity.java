/*
 * Shows which phone contacts are registered users. initView asks for READ_CONTACTS if it is
 * missing. Once it is granted, either at once or through onRequestPermissionsResult, readContacts
 * normalizes each stored number, joins them with commas and hands them to getUserByPhone.
 * getUserByPhone posts them with the current user's id and token, and returned users other than
 * the current user fill the list shared with the adapter. Tapping a row opens that user's home
 * page.
 */
package com.rennevex.ezhuanjiao.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.AddressBookAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.UserInfoListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.AddressBookModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 通讯录好友：读取手机联系人，按手机号查找已注册的用户，点击打开其主页加好友
 */
@ContentView(R.layout.activity_address_book)
public class AddressBookActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Request code that ties the permission result back to this screen's contacts request.
     */
    private static final int READ_CONTACTS_CODE = 1;

    @ViewInject(R.id.act_addressbook_recycler)
    private RecyclerView recyclerView;

    private List<AddressBookModel> list;
    private AddressBookAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("通讯录好友");
        list = new ArrayList<>();
        adapter = new AddressBookAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Contacts are read here only with permission; otherwise readContacts runs later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            readContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACTS_CODE) {
            // An empty grantResults array means the request was interrupted, so it is treated like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readContacts();
            } else {
                ToastUtils.showShortToast(this, "没有读取通讯录的权限");
            }
        }
    }

    /**
     * 读取联系人手机号（去掉空格、横线和+86）
     */
    private void readContacts() {
        // LinkedHashSet drops numbers stored on several contacts while keeping the cursor order
        // for the joined string.
        Set<String> phones = new LinkedHashSet<>();
        // Only the NUMBER column is requested, so getString(0) reads it.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Concatenating with an empty string turns a null number into the text null, which
                // the digit filter empties; a real number such as +86 139 1234 5678 becomes
                // 8613912345678.
                String phone = ("" + cursor.getString(0)).replaceAll("[^0-9]", "");
                // Only a 13-digit number starting with 86 loses its prefix, so 8613912345678
                // becomes 13912345678, while an 11-digit number is left as it is.
                if (phone.startsWith("86") && phone.length() == 13) {
                    phone = phone.substring(2);
                }
                // Numbers with no digits at all end up empty and are skipped.
                if (!"".equals(phone)) {
                    phones.add(phone);
                }
            }
            cursor.close();
        }
        // Nothing is sent to the server when no usable number was found.
        if (phones.size() <= 0) {
            ToastUtils.showShortToast(this, "通讯录中没有联系人");
        } else {
            getUserByPhone(TextUtils.join(",", phones));
        }
    }

    /**
     * @param phones 逗号分隔的手机号
     */
    private void getUserByPhone(String phones) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phones);
        // The current user's id and token from the application object authenticate the lookup.
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/userController/getUserByPhone", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo userbyphone   " + result);
                UserInfoListResponse response = JsonUtils.fromJson(result, UserInfoListResponse.class);
                // Only code "0" with a non-null result adds rows; any other response leaves the
                // list unchanged and shows no message.
                if ("0".equals(response.code) && response.result != null) {
                    for (AddressBookModel model : response.result) {
                        // The current user is filtered out in case their own number is among the
                        // contacts.
                        if (model.id != JYYApplication.myself.id) {
                            list.add(model);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Checked after adding, so the toast appears only when no other registered
                    // user matched.
                    if (list.size() <= 0) {
                        ToastUtils.showShortToast(AddressBookActivity.this, "通讯录中暂无已注册的好友");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo userbyphone  error   " + ex.getMessage());
            }
        });
    }

    @Override
    public void onItemClick(View view, int pos) {
        Intent intent = new Intent(this, HomePageActivity.class);
        // The row's user id is passed as the userId extra for the home page to load.
        intent.putExtra("userId", list.get(pos).id);
        open(intent);
    }
}
