package com.rennevex.ezhuanjiao.utils;

/*
* 字符串操作工具包*/
public class StringUtils {

}
