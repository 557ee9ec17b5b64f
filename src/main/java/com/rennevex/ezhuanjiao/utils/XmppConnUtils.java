/*
 * Keeps one process-wide XMPP connection in an eagerly created singleton and wraps connecting,
 * logging in, opening one-to-one chats and disconnecting. login calls openConnection itself, so a
 * caller can go straight to login. openConnection, login and closeConnection are synchronized on
 * the instance so they don't interleave, while getConnection, isConnected and getFriendChat read
 * the field without locking. The field is written only after a connect succeeds and is cleared
 * before the background disconnect starts, so a connection whose connect failed is never stored.
 */
package com.rennevex.ezhuanjiao.utils;

import android.util.Log;

import com.rennevex.ezhuanjiao.constants.Url;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * xmpp连接（单例）：服务器 Url.SERVER_HOST_XMPP:Url.SERVER_PORT，用户名为手机号
 */
public class XmppConnUtils {
    private static XmppConnUtils xmppConnUtils = new XmppConnUtils();
    private XMPPConnection connection;

    private XmppConnUtils() {
    }

    public static XmppConnUtils getInstance() {
        return xmppConnUtils;
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    /**
     * 打开连接，已连接时直接返回true
     */
    public synchronized boolean openConnection() {
        if (connection != null && connection.isConnected()) {
            return true;
        }
        // The server host is passed both as the address and as the XMPP service name; TLS is
        // turned off.
        ConnectionConfiguration config = new ConnectionConfiguration(Url.SERVER_HOST_XMPP, Url.SERVER_PORT, Url.SERVER_HOST_XMPP);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        //断线重连由TaxiConnectionListener负责
        config.setReconnectionAllowed(false);
        XMPPConnection conn = new XMPPConnection(config);
        try {
            conn.connect();
            // The field is assigned only after connect succeeds, so a failed attempt leaves the
            // old value and the next call tries again with a fresh connection.
            connection = conn;
            return true;
        } catch (XMPPException e) {
            Log.e("XmppConnUtils", "connect failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 登录，未连接时先连接
     */
    public synchronized boolean login(String account, String password) {
        // Returns false without trying to log in when no connection can be opened.
        if (!openConnection()) {
            return false;
        }
        try {
            // An already authenticated connection skips login, so repeated calls return true
            // without sending the credentials again.
            if (!connection.isAuthenticated()) {
                connection.login(account, password);
            }
            return true;
        } catch (XMPPException e) {
            Log.e("XmppConnUtils", "login failed: " + e.getMessage());
            return false;
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * 与好友（手机号）的单聊
     */
    public Chat getFriendChat(String friend, MessageListener listener) {
        // Null before any successful openConnection and right after closeConnection, so callers
        // must handle a null chat.
        if (connection == null) {
            return null;
        }
        // The JID is the friend id plus "@" and the server host, e.g. friend "12345" becomes
        // 12345@ followed by SERVER_HOST_XMPP.
        return connection.getChatManager().createChat(friend + "@" + Url.SERVER_HOST_XMPP, listener);
    }

    /**
     * 关闭连接
     */
    public synchronized void closeConnection() {
        if (connection != null) {
            // The field is cleared at once so isConnected and getConnection report no connection
            // immediately and the next openConnection builds a new one; the old connection is
            // captured for the worker thread.
            final XMPPConnection conn = connection;
            connection = null;
            //断开时要发送下线状态，不在主线程做网络操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (conn.isConnected()) {
                        conn.disconnect();
                    }
                }
            }).start();
        }
    }
}
