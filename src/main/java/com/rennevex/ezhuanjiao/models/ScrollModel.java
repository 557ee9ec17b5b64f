/*
 * Ranking row holding isgrtpty, ptyid, ptyname and nickname.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 美女人气榜
 **/
public class ScrollModel {

    public int isgrtpty;
    public int ptyid;
    public String ptyname;
    public String nickname;


}
