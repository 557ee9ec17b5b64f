package me.yokeyword.indexablelistview;

/**
 * 可索引的条目：按 name 的拼音首字母分组（子类如 CityEntity 加自己的字段）
 */
public class IndexEntity {
    private String name;
    // 名称的拼音（大写，无空格），bindDatas 时算出
    transient String spell;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
