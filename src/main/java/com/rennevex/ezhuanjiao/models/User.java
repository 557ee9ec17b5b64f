/*
 * Public-field user record: profile strings, a token, and isBindPhone and isvip as ints.
 */
package com.rennevex.ezhuanjiao.models;

public class User {

    public String nickname;
    public String headImgUrl;
    public String name;
    public String password;
    public String phone;
    public String birthday;
    public String code;
    public int id;
    /**
     * The numeric types differ: gold is an int, money a float, and starcount a double.
     */
    public int gold;
    public float money;
    public double starcount;
    public int sex;
    public String usertype;
    public String autograph;
    public String mnrtelephone;
    public String userstate;
    public String token;
    public int isBindPhone;
    public int isvip;

}
