/*
 * Immutable holder for one teaser entry: title, id, category id, image URL, timestamp string and
 * link type, all fixed at construction and exposed through getters.
 */
package com.daltevel.laagersv03;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

public class NH_TeaserData_Item {

    private final String title;
    private final String id;
    private final String cat_id;
    private final String imageUrl;
    private final String timestamp;
    private final NH_InternalLinkEnum type;

    public NH_TeaserData_Item(String title, String id ,String cat_id, String url, String timestamp, NH_InternalLinkEnum type) {
        this.title = title;
        this.id = id;
        this.cat_id = cat_id;
        // The constructor's url argument is stored as the image URL.
        this.imageUrl = url;
        this.timestamp = timestamp;
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getCatId() {
        return this.cat_id;
    }
    
    public String getImageUrl() {
        return this.imageUrl;
    }
    
    public String getTimestamp() {
        return this.timestamp;
    }
    
    public NH_InternalLinkEnum getType() {
        return this.type;
    }

}
