/*
 * Holds one Facebook grid entry's title, image URL, timestamp and id; all of them are set once in
 * the constructor.
 */
package com.daltevel.laagersv03;

public class NH_GridData_FacebookItem {
    private final String title;
    private final String imageUrl;
    private final String timestamp;
    private final String id;

    public NH_GridData_FacebookItem(String title, String imageUrl, String timestamp, String id) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        // A null URL comes back as an empty string, so callers can compare it with "" without a
        // null check.
        return imageUrl == null ? "" : imageUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }
}
