package com.github.valnetro.modle;

/**
 * 翻页效果；Empty 为普通平移
 */
public enum LoopStyle {
    Empty
}
