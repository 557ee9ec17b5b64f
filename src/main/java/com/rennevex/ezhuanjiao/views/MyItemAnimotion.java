/*
 * Chat list item animator that turns off change animations, so an updated item is redrawn in place
 * without a cross-fade, and gives added items a 250 ms animation.
 */
package com.rennevex.ezhuanjiao.views;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 聊天列表的动画：新消息淡入，已有消息刷新（如语音标为已读）时不闪烁
 */
public class MyItemAnimotion extends DefaultItemAnimator {

    public MyItemAnimotion() {
        setSupportsChangeAnimations(false);
        setAddDuration(250);
    }
}
