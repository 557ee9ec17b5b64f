/*
 * Splits parties into two MyParty lists, joined and not joined.
 */
package com.rennevex.ezhuanjiao.models;

import java.util.List;

public class MyJoinParty {

    public List<MyParty> myJoinList;
    public List<MyParty> myNotJoinList;
}
