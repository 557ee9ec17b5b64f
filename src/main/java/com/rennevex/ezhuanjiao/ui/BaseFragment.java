/*
 * Base for fragments: onCreateView returns the layout that xUtils inflates from the subclass's
 * content annotation, with annotated fields already injected. open and close act on the host
 * activity, so they need the fragment to be attached.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennevex.ezhuanjiao.R;

import org.xutils.x;

/**
 * Fragment基类：xUtils 注入 @ContentView/@ViewInject/@Event，子类在onViewCreated里初始化
 */
public class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * 打开界面
     */
    public void open(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
    }

    /**
     * 关闭所在的界面
     */
    public void close() {
        getActivity().finish();
    }
}
