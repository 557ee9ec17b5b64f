/*
 * Place search reply with status fields kept as strings and a pois list; it does not extend
 * Response. Each PoisBean is Serializable, so it can be written out with Java serialization.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import java.io.Serializable;
import java.util.List;

public class KeywordResponse {

    public String count;
    public String info;
    public String infocode;
    public List<PoisBean> pois;
    public String status;

    public static class PoisBean implements Serializable{

        public String address;
        public String adname;
        public String cityname;
        public String id;
        public String location;
        public String name;
        public String pname;
        public String type;
        public String typecode;

    }
}
