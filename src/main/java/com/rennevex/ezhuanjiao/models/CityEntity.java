/*
 * Data holder for one city entry that adds two raw string fields to IndexEntity.
 */
package com.rennevex.ezhuanjiao.models;

import me.yokeyword.indexablelistview.IndexEntity;

/**
 * 城市（assets/cities.json）：name（IndexEntity）、latlng "纬度,经度"、no 行政区编码
 */
public class CityEntity extends IndexEntity {
    public String latlng;
    public String no;
}
