/*
 * Wealth snapshot: user id, name, gold and a gift list.
 */
package com.rennevex.ezhuanjiao.models;

import java.util.List;

public class MyWealth {

    public int userId;
    public String userName;
    public int gold;
    public List<GiftListBean> giftList;

    /**
     * Gift entry with price, count, an enable flag and a nested type holding an id and name.
     */
    public static class GiftListBean {

        public int id;
        public String giftname;
        public String pic;
        public int price;
        public int count;
        public int enable;
        public GiftTypeBean giftType;

        public static class GiftTypeBean {
            /**
             * id : 1
             * giftType : 花尽杯
             */

            public int id;
            public String giftType;
        }
    }
}
