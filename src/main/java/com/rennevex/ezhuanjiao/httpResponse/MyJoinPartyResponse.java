/*
 * Reply holding one MyJoinParty object as its result.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.MyJoinParty;

public class MyJoinPartyResponse extends Response {

    public MyJoinParty result;
}
