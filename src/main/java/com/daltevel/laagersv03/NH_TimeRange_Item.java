/*
 * Immutable time range label for the grid's date headers: a title plus the unit and count that
 * getCompareStartDate turns into a start date.
 */
package com.daltevel.laagersv03;

public class NH_TimeRange_Item {

    private final String title;
    /**
     * An empty type marks the open-ended range.
     */
    private final String valueType;
    private final int value;

    public NH_TimeRange_Item(String title, String valueType, int value) {
        this.title = title;
        this.valueType = valueType;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }
    
    public String getValueType() {
        return valueType;
    }
    
    public int getValue() {
        return value;
    }

}
