/*
 * Smack packet extension named received in the plcgo:xmpp:receipts namespace. Smack matches
 * extensions by the values from getElementName and getNamespace, and jsondata carries the payload
 * text through its getter and setter.
 */
package com.rennevex.ezhuanjiao.models;

import org.jivesoftware.smack.packet.PacketExtension;

public class JsonDataModel implements PacketExtension {

    /*
    * 实现PacketExtension接口，标签的形式要和服务器端的一致
    * */
    public static final String NAME_SPACE = "plcgo:xmpp:receipts";
    public static final String NAME = "received";// 元素名称
    /**
     * Set through setJsondata and read back through getJsondata.
     */
    private String jsondata;// 标签jsondata的值


    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }

    /*
        * 元素名称
        */
    @Override
    public String getElementName() {
        return NAME;
    }

    /*
    * 命名空间
    */
    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    /*
        * 生成XML
        */
    @Override
    public String toXML() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("asdf");
        return buffer.toString();
    }
}
