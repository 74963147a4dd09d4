/*
 * Holds one grid entry: titles, ids, image URL, timestamps, link type, URL and request type are
 * stored as given, and all fields are final. The remove permission arrives as a string and is
 * turned into a boolean once, in the constructor.
 */
package com.daltevel.laagersv03;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

public class NH_GridData_Item {
    private final String title;
    private final String id;
    private final String post_id;
    private final String imageUrl;
    private final String timestamp;
    private final NH_InternalLinkEnum type;
    private final String publish_timestamp;
    /**
     * Derived from the constructor's allowRemove string, not stored as given.
     */
    private final boolean allowRemove;
    private final String requestType;
    private final String url;

    public NH_GridData_Item(String title, String id, String post_id, String imageUrl, String timestamp, NH_InternalLinkEnum type, String publish_timestamp, String allowRemove, String url, String requestType) {
        this.title = title;
        this.id = id;
        this.post_id = post_id;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        this.type = type;
        this.publish_timestamp = publish_timestamp;
        // Only the exact string "1" gives true; "0", "true" or any other value gives false, and a
        // null string throws NullPointerException.
        if (allowRemove.equals("1"))
            this.allowRemove = true;
        else
            this.allowRemove = false;
        this.url = url;
        this.requestType = requestType;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getPostId() {
        return post_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPublishTimestamp() {
        return publish_timestamp;
    }

    public NH_InternalLinkEnum getType() {
        return type;
    }

    public boolean getAllowRemove() {
        return allowRemove;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestType() {
        return requestType;
    }
}
