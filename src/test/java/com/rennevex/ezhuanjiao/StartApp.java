package com.rennevex.ezhuanjiao;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): with the backend and XMPP replacements running, Robolectric creates
 * JYYApplication and the launcher activity as Android would; prints the screen reached and its texts.
 * Not a test: `mvn test` leaves it out (pom.xml), `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // the device's position, as its location service would give it
        System.setProperty("amap.latitude", System.getProperty("amap.latitude", "22.665245"));
        System.setProperty("amap.longitude", System.getProperty("amap.longitude", "114.04094"));
        System.setProperty("amap.city", System.getProperty("amap.city", "深圳市"));
        System.setProperty("amap.address", System.getProperty("amap.address", "广东省深圳市龙华区"));
        AppHost.servers();
        AppHost.launch();
        AppHost.run(3000);
        Activity screen = AppHost.top();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) System.out.println("  " + text);
    }
}
