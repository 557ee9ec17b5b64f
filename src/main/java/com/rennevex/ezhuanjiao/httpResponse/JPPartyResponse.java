/*
 * Reply whose result holds a single JPModel object.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.JPModel;

public class JPPartyResponse extends Response{
    public JPModel result;
}
