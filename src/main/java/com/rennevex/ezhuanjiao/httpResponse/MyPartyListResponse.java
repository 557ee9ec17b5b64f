/*
 * Party list reply whose result holds MyParty entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.MyParty;

import java.util.List;

public class MyPartyListResponse extends Response {

    public List<MyParty> result;


}
