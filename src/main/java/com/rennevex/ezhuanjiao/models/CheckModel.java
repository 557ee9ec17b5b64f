/*
 * Selectable option with an index, text, a type and a chosen flag. The no-argument constructor
 * leaves the defaults 0, null, 0 and false.
 */
package com.rennevex.ezhuanjiao.models;

public class CheckModel {

    /**
     * strIndex : 0
     * content :
     * type : 0
     * isChoose : true
     */

    public int strIndex;
    public String content;
    public int type;
    public boolean isChoose;


    public CheckModel() {
    }

    public CheckModel(int strIndex, String content, int type, boolean isChoose) {
        this.strIndex = strIndex;
        this.content = content;
        this.type = type;
        this.isChoose = isChoose;
    }
}
