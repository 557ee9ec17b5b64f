/*
 * Radar reply whose result holds a list of RadarModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.RadarModel;

import java.util.List;

public class RadarResponse extends Response {

    public List<RadarModel> result;


}
