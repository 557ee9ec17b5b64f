/*
 * Discover tab whose layout xUtils injects via @ContentView; onViewCreated only calls the base
 * fragment, so no views or data are bound here.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

/**
 * 发现界面
 */
@ContentView(R.layout.fragment_discover)
public class DiscoverFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
