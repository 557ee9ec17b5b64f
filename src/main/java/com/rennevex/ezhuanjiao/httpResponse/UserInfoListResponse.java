/*
 * Reply whose result holds a list of AddressBookModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.AddressBookModel;

import java.util.List;

public class UserInfoListResponse extends Response{

    public List<AddressBookModel> result;


}
