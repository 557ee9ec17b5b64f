/*
 * Minimal id and name pair.
 */
package com.rennevex.ezhuanjiao.models;

public class ScrollBean {
    public int id;
    public String name;
}
