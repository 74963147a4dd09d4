/*
 * Holds a grid section header: a title, an item count, and a time category with its numeric value.
 */
package com.daltevel.laagersv03;

public class NH_GridData_HeaderItem {
    private String title;
    private int itemCount;
    private String timeCategory;
    private int timeCategoryValue;

    public NH_GridData_HeaderItem(String title, int itemCount, String timeCategory, int timeCategoryValue) {
        this.title = title;
        this.itemCount = itemCount;
        this.timeCategory = timeCategory;
        this.timeCategoryValue = timeCategoryValue;
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getTimeCategory() {
        return timeCategory;
    }

    public int getTimeCategoryValue() {
        return timeCategoryValue;
    }

    /**
     * The count is the only value that can change after construction.
     */
    public void setItemCount(int count) {
        itemCount = count;
    }
}
