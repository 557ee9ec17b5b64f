/*
 * Party reply holding a single MyParty object as its result.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.MyParty;

public class PartyResponse extends Response {

    public MyParty result;
}
