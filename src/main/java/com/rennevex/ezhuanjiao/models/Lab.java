/*
 * Preference choices in two lists: checkbox labels with an id and name, and radio options that
 * also carry an isCheck flag.
 */
package com.rennevex.ezhuanjiao.models;

import java.util.List;

/**
 * 偏好设置
 **/
public class Lab {

    public List<CheckBoxBean> checkBox;
    public List<RadioListBean> radioList;
    public static class CheckBoxBean {
        /**
         * id : 22
         * labelName : 电影
         */

        public int id;
        public String labelName;
    }
    public static class RadioListBean {
        /**
         * id : 1
         * labelNmae : 健壮
         * isCheck : true
         */

        public int id;
        /**
         * The spelling labelNmae matches the key in the sample above, so renaming the field would
         * break that match.
         */
        public String labelNmae;
        public boolean isCheck;
    }
}
