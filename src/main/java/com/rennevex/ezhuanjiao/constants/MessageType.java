package com.rennevex.ezhuanjiao.constants;

/**
 * 包名：com.rennevex.ezhuanjiao.constants
 * - 聊天消息类型
 */
public class MessageType {
    /**
     * 聊天文字类型
     */
    public static final int CHAT_TEXT = 1;
    /**
     * 聊天语音类型
     */
    public static final int CHAT_YUYIN = 2;
    /**
     * 聊天图片类型
     */
    public static final int CHAT_PIC = 3;
    /**
     * 聊天礼物类型
     */
    public static final int CHAT_GIFT = 4;
    /**
     * 聊天位置类型
     */
    public static final int CHAT_LOCATION = 5;
}
