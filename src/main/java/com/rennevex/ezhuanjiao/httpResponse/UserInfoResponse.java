/*
 * User info reply holding a single UserInfo as its result.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.UserInfo;

public class UserInfoResponse extends Response {

    public UserInfo result;

}
