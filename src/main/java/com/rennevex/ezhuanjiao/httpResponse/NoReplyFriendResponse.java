/*
 * Reply listing AddFriendTable rows, so the JSON maps straight onto the table entity.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.db.AddFriendTable;

import java.util.List;

public class NoReplyFriendResponse extends Response {

    public List<AddFriendTable> result;
}
