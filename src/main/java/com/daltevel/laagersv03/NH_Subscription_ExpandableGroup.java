/*
 * Node in a tree of subscribable items, each with a title, link type, id and a subscription flag
 * that can change after creation. Children are added straight into the public list, which
 * getChildren also returns, so callers build the tree by changing that list.
 */
package com.daltevel.laagersv03;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.ArrayList;
import java.util.List;

public class NH_Subscription_ExpandableGroup {

    /**
     * final fixes only the list reference; its contents can still change.
     */
    public final List<NH_Subscription_ExpandableGroup> children = new ArrayList<NH_Subscription_ExpandableGroup>();
    private String title;
    private NH_InternalLinkEnum type;
    private String id;
    private boolean subscripted;

    public NH_Subscription_ExpandableGroup(String title, NH_InternalLinkEnum type, String id, boolean subscripted) {
        this.title = title;
        this.type = type;
        this.id = id;
        this.subscripted = subscripted;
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


    public List<NH_Subscription_ExpandableGroup> getChildren() {
        return this.children;
    }

    public boolean getSubscripted() {
        return this.subscripted;
    }

    public void setSubscripted(boolean subscripted) {
        this.subscripted = subscripted;
    }

}
