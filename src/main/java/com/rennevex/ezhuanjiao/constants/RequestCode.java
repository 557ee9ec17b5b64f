/*
 * Distinct int codes, 100 to 103, that tell apart the image-picking requests of four screens.
 */
package com.rennevex.ezhuanjiao.constants;

/**
 * 包名：com.rennevex.ezhuanjiao.constants
 */
public class RequestCode {
    public static final int PUBLISH_CHOOSE_PHOTO_CODE=100;//发布堂会选择图片
    public static final int PHOTO_WALL_ADD_CODE=101;//相册列表添加照片
    public static final int CHAT_SEND_PIC_CODE=102;//两人聊天页面选择照片
    public static final int GROUP_SEND_PIC_CODE=103;//群聊页面选择照片
}
