/*
 * Holds just two strings, the user phone and the message text.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * xmpp推送，赠送雀币
 **/
public class AddGoldToastModel {

    public String userPhone;
    public String msg;
}
