/*
 * Three-level region tree: a list of provinces, each holding named cities, each city holding area
 * names as plain strings, following the nested samples in the comments.
 */
package com.rennevex.ezhuanjiao.models;

import java.util.List;

/**
 * 城市
 **/
public class CityModel {

    public List<CitylistBean> citylist;

    public static class CitylistBean {
        /**
         * name : 广东
         * city : [{"name":"广州","area":["海珠"]}]
         */

        public String name;
        public List<CityBean> city;

        public static class CityBean {
            /**
             * name : 广州
             * area : ["海珠"]
             */

            public String name;
            public List<String> area;
        }
    }
}
