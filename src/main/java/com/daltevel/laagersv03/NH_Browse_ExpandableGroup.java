/*
 * Holds a browse-tree node's title, link type and id, fixed at construction, plus a child list
 * filled in place; the adapter shows the title and passes the whole node to the fragment on a tap.
 */
package com.daltevel.laagersv03;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the browse tree: a category and its subcategories.
 */
public class NH_Browse_ExpandableGroup {

    /**
     * getChildren returns this same list, not a copy, so additions made through either are what
     * the adapter counts and shows.
     */
    public final List<NH_Browse_ExpandableGroup> children = new ArrayList<NH_Browse_ExpandableGroup>();
    private String title;
    private NH_InternalLinkEnum type;
    private String id;

    public NH_Browse_ExpandableGroup(String title, NH_InternalLinkEnum type, String id) {
        this.title = title;
        this.type = type;
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public NH_InternalLinkEnum getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public List<NH_Browse_ExpandableGroup> getChildren() {
        return this.children;
    }

}
