/*
 * Holds one fixed group for IndexableStickyListView.bindDatas. Its index text becomes the group's
 * entry in the side bar, headerTitle becomes its title row, and headerList supplies its rows in
 * the given order, unsorted.
 */
package me.yokeyword.indexablelistview;

import java.util.ArrayList;

/**
 * 列表最上面的一组固定条目（如定位城市、热门城市）：index 显示在右侧索引栏，headerTitle 为组标题
 */
public class IndexHeaderEntity<T extends IndexEntity> {
    private String index;
    private String headerTitle;
    private ArrayList<T> headerList;

    public IndexHeaderEntity() {
    }

    /**
     * No copy is made; the list is read when bindDatas runs.
     */
    public IndexHeaderEntity(String index, String headerTitle, ArrayList<T> headerList) {
        this.index = index;
        this.headerTitle = headerTitle;
        this.headerList = headerList;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ArrayList<T> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(ArrayList<T> headerList) {
        this.headerList = headerList;
    }
}
