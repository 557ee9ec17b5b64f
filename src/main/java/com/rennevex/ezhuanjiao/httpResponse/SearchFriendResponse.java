/*
 * Friend search reply whose result holds FriendInfo entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.FriendInfo;

import java.util.List;

public class SearchFriendResponse extends Response {

    public List<FriendInfo> result;
}
