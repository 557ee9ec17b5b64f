/*
 * Serializable holder of three integer amounts: gold, account and donationGold.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;

public class GoldModel implements Serializable{

    public int gold;
    public int account;
    public int donationGold;
}
