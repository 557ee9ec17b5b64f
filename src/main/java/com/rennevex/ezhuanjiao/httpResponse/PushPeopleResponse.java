/*
 * Reply whose result holds a list of CardModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.CardModel;

import java.util.List;

public class PushPeopleResponse extends Response {

    public List<CardModel> result;
}
