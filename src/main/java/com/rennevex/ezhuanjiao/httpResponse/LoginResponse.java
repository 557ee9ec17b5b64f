/*
 * Login reply holding a User; toString prints only the code field.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.User;

public class LoginResponse extends Response {
    public User result;

    @Override
    public String toString() {
        return "code = "+code;
    }
}
