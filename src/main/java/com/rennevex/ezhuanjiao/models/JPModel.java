/*
 * Serializable group party record. Names, address, times, state and even coordinates are strings,
 * and participants are a PartyPeople list.
 */
package com.rennevex.ezhuanjiao.models;

import java.io.Serializable;
import java.util.List;

/**
 * 群聊
 **/
public class JPModel implements Serializable {

    public int id;
    public String partyName;
    public String partyAddress;
    public String partyStartTime;
    public String partEndTime;
    public String partyState;
    public String headurl;
    public String indexurl;
    public String detail;
    public int partyId;
    public String latitude;
    public String longitude;
    public List<PartyPeople> partyPeople;
    /**
     * Stored apart from partyPeople; nothing here keeps it equal to that list's size.
     */
    public int partyCount;


}
