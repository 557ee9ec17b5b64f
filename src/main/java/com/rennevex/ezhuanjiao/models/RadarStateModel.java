/*
 * Sex and status pair. The no-argument constructor keeps sex at 2, while the two-argument one
 * overwrites it.
 */
package com.rennevex.ezhuanjiao.models;

/**
 * 设置情感状态
 **/
public class RadarStateModel {
    public int sex=2;
    public String status;

    public RadarStateModel(int sex, String status) {
        this.sex = sex;
        this.status = status;
    }

    public RadarStateModel() {
    }
}
