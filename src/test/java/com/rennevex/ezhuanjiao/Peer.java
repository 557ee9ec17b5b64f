/*
 * Logs a second user into the XMPP server through Smack, so a test can send messages to the app's
 * user and collect what reaches the second user. The constructor connects with security disabled,
 * registers a chat listener that queues each incoming message in inbox, then logs in; receive
 * drains that queue while AppHost keeps the app running, and close disconnects, so callers hold a
 * Peer in try-with-resources.
 */
package com.rennevex.ezhuanjiao;

import com.rennevex.ezhuanjiao.constants.Url;
import com.rennevex.ezhuanjiao.models.User;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Another user's XMPP client, for the jobs that cross from one user to another. */
public class Peer implements AutoCloseable {
    public final User user;
    final XMPPConnection connection;
    final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    public Peer(User user) throws Exception {
        this.user = user;
        ConnectionConfiguration config = new ConnectionConfiguration(Url.SERVER_HOST_XMPP, Url.SERVER_PORT, Url.SERVER_HOST_XMPP);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connection = new XMPPConnection(config);
        connection.connect();
        // The listener is in place before login, so a message sent right after login is queued;
        // Smack's thread fills the inbox and receive drains it.
        connection.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> inbox.add(m)));
        connection.login(user.phone, user.password, "peer");
    }

    /** The next message that reaches this user, while the app runs. */
    public Message receive() throws Exception {
        // poll gives null while the inbox is empty, so waitFor keeps stepping the app until a
        // message arrives or 30 s pass.
        return AppHost.waitFor("a message to " + user.phone, inbox::poll);
    }

    public void send(String toPhone, Message message) throws Exception {
        // The address is the phone at the XMPP host, the same form the app's user logs in with.
        connection.getChatManager().createChat(toPhone + "@" + Url.SERVER_HOST_XMPP, null).sendMessage(message);
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
