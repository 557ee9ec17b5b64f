/*
 * Serializable manager record: id, userid, name, phone and head image.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;

public class ZdfMnrModel implements Serializable {

    public int id;
    public int userid;
    public String name;
    public String telephone;
    public String headImgUrl;
}
