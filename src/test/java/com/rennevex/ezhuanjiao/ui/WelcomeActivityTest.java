package com.rennevex.ezhuanjiao.ui;

import com.rennevex.ezhuanjiao.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void firstRunLeadsToLoginSelect() throws Exception {
        assertTrue(AppHost.launch() instanceof WelcomeActivity);
        AppHost.waitFor("the login choice", () -> AppHost.top() instanceof LoginSelectActivity);
    }
}
