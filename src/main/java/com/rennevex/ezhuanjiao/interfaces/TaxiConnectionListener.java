/*
 * Keeps the XMPP session alive by reacting to Smack close callbacks. A conflict error goes to
 * OnKickLineListener. Other errors and normal closes close the connection and start a Timer that
 * logs in again after 2 seconds, unless the isXmppClose preference is true. XmppTimetask reads the
 * stored phone and pwd and keeps rescheduling itself until login succeeds. It then posts an
 * XMPP_LOGIN_SUCCESS StringEvent on EventBus.
 */
package com.rennevex.ezhuanjiao.interfaces;

import android.content.Context;
import android.util.Log;

import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionListener;

/**
 * xmpp 连接监听器
 */
public class TaxiConnectionListener implements ConnectionListener {

    /**
     * Used only to read preferences through SPUtils.
     */
    private Context context;
    /**
     * Holds the latest reconnect Timer. Retries read this field when they run, so they go onto
     * whichever Timer was assigned last.
     */
    private Timer tExit;
    private OnKickLineListener onKickLineListener;//被踢下线监听

    /**
     * Delay in milliseconds before each login attempt.
     */
    private int logintime = 2 * 1000;//2秒后重连

    public TaxiConnectionListener(Context context) {
        this.context = context;
    }


    /**
     * Left empty; reconnecting is driven by the timer started in the close callbacks.
     */
    @Override
    public void reconnectingIn(int arg0) {

    }

    @Override
    public void reconnectionFailed(Exception arg0) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    /**
     * 连接关闭异常时，被挤点的异常也是在这边显示
     */
    @Override
    public void connectionClosedOnError(Exception arg0) {
        // getMessage may be null; the literal-first equals checks below then return false, and the
        // else branch reconnects.
        Log.e("", "plcgo ---------------error = " + arg0.getMessage());
        boolean error = "stream:error (conflict)".equals(arg0.getMessage());
        Log.e("", "plcgo ---------------error = " + error);
        // stream:error (conflict)：该用户已经在别处登录，即被挤下来了
        if ("stream:error (conflict)".equals(arg0.getMessage())) {
            // Returns right after notifying, so a conflict never schedules a reconnect. The
            // listener is called without a null check, so it has to be set before this can happen.
            onKickLineListener.kickLine();
            return;
        } else if ("stream:error (system-shutdown)".equals(arg0.getMessage())) {
            // isXmppClose defaults to false, so a reconnect runs unless that flag is stored as
            // true.
            Boolean isXmppClose = (Boolean) SPUtils.get(context, "isXmppClose", false);
            if (!isXmppClose) {
                XmppConnUtils.getInstance().closeConnection();
                // Each close creates a new Timer; the system-shutdown branch and the fallback
                // branch do identical work.
                tExit = new Timer();
                tExit.schedule(new XmppTimetask(), logintime);
            }
            return;
        } else {
            Boolean isXmppClose = (Boolean) SPUtils.get(context, "isXmppClose", false);
            if (!isXmppClose) {
                XmppConnUtils.getInstance().closeConnection();
                tExit = new Timer();
                tExit.schedule(new XmppTimetask(), logintime);
            }
        }
    }

    /**
     * 连接关闭
     */
    @Override
    public void connectionClosed() {
        Log.e("TaxiConnectionListener", "plcgo  ---------------连接关闭");
        Boolean isXmppClose = (Boolean) SPUtils.get(context, "isXmppClose", false);
        if (!isXmppClose) {
            XmppConnUtils.getInstance().closeConnection();
            tExit = new Timer();
            tExit.schedule(new XmppTimetask(), logintime);//重新登录
        }
    }

    /**
     * 执行登录操作
     */
    private class XmppTimetask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread. Empty or missing credentials end the chain
            // with no further attempt.
            String username = (String) SPUtils.get(context, "phone", "");
            String password = (String) SPUtils.get(context, "pwd", "");
            if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
                Log.e("TaxiConnectionListener", "plcgo -------------嘗試登錄");
                try {
                    boolean login = XmppConnUtils.getInstance().login(username, password);
                    if (login) {
                        Log.e("TaxiConnectionListener", "plcgo ------------登錄成功");
                        // Posted from the timer thread with a null msg, so receivers go by msgType
                        // alone.
                        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.XMPP_LOGIN_SUCCESS));
                    } else {
                        Log.e("TaxiConnectionListener", "plcgo ------------重新登錄");
                        // Retries every 2000 ms until login returns true; an exception retries
                        // the same way.
                        tExit.schedule(new XmppTimetask(), logintime);
                    }

                } catch (Exception e) {
                    Log.e("TaxiConnectionListener", "plcgo ------------重新登錄", e);
                    // Any exception from login is logged and retried after the same delay.
                    tExit.schedule(new XmppTimetask(), logintime);
                }
            }
        }
    }

    /**
     * Implemented by the code that must react when the account is displaced by another login.
     */
    public interface OnKickLineListener {
        public void kickLine();
    }

    /**
     * connectionClosedOnError calls this listener directly on a conflict error.
     */
    public void setOnKickLineListener(OnKickLineListener onKickLineListener) {
        this.onKickLineListener = onKickLineListener;
    }
}
