/*
 * EventBus payload: msgType selects the handling and msg carries any object, which may be null, as
 * in the XMPP login-success post.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * eventbus消息传递实体类
 **/
public class StringEvent {

    public int msgType;
    public Object msg;


    public StringEvent(Object msg, int msgType) {
        this.msg = msg;
        this.msgType = msgType;
    }

    public StringEvent() {
    }


}
