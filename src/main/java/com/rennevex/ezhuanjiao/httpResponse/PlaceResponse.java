/*
 * Place reply with the same shape as KeywordResponse, plus an isSelect flag on each PoisBean; it
 * does not extend Response.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import java.io.Serializable;
import java.util.List;

public class PlaceResponse {

    public String count;
    public String info;
    public String infocode;
    public List<PoisBean> pois;
    public String status;

    public static class PoisBean implements Serializable {

        public String address;
        public String adname;
        public String cityname;
        public String id;
        public String location;
        public String name;
        public String pname;
        public String type;
        public String typecode;
        /**
         * isSelect starts as false on each new PoisBean unless it is set later.
         */
        public boolean isSelect;
    }
}
