/*
 * Reply to party creation, whose nested result carries the new party's id.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class CreatePartyResponse extends Response{

    public ResultBean result;

    public static class ResultBean {

        public String partyId;
    }
}
