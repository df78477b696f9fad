/*
 * One row of a grouped list: either a year or month header carrying a title and a preformatted
 * total, or a data row wrapping an Estimation. The type tells which constructor built the row, and
 * therefore which fields are set and which are null.
 */
package com.dalrora.domain;

public class GroupListItemModel {

    public static final int TYPE_YEAR_HEADER = 0;
    public static final int TYPE_MONTH_HEADER = 1;
    public static final int TYPE_DATA_ITEM = 2;

    private int type;
    private String title; // Used for headers
    private String groupTotal; // Used for headers
    private Estimation data; // Used for data items

    /**
     * Rows start expanded.
     */
    boolean isExpanded = true;

    public GroupListItemModel(int type, String title, String groupTotal) {
        this.type = type;
        this.title = title;
        this.groupTotal = groupTotal;
    }

    public GroupListItemModel(int type, Estimation data) {
        this.type = type;
        this.data = data;
    }

    public Estimation getData() {
        return data;
    }

    public String getGroupTotal() {
        return groupTotal;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

}
