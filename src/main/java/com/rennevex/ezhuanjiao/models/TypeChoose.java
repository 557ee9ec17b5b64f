/*
 * Party type choice.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 我要参见
 **/
public class TypeChoose {

    public int partyType; // 1 群聊活动 2 招聘限令
    public String content;
    public String price;

    public TypeChoose() {
    }

    /**
     * Takes price before content, so the argument order differs from the field order.
     */
    public TypeChoose(int partyType, String price, String content) {
        this.partyType = partyType;
        this.price = price;
        this.content = content;
    }
}
