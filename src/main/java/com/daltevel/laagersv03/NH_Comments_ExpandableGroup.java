/*
 * Holds one comment as plain strings, plus the list of its direct answers, so a thread forms a
 * tree of these groups. Its values are fixed at construction. Only subitems changes afterwards,
 * and every caller of getChildren shares that list.
 */
package com.daltevel.laagersv03;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment with its answers. Answers are added directly to subitems, and getChildren returns
 * the same list, not a copy.
 */
public class NH_Comments_ExpandableGroup {

    public final List<NH_Comments_ExpandableGroup> subitems = new ArrayList<NH_Comments_ExpandableGroup>();
    private String id;
    private String parentId;
    private String text;
    private String timestamp;
    private String datum;
    private String authorName;
    private String authorId;
    private String authorEmail;
    private String authorImg;

    /**
     * All nine arguments are Strings taken by position, so the compiler cannot catch two that are
     * swapped; callers must keep this order.
     */
    public NH_Comments_ExpandableGroup(String id, String parentId, String text, String timestamp, String datum,
                                       String authorName, String authorId, String authorEmail, String authorImg) {
        this.id = id;
        this.parentId = parentId;
        this.text = text;
        this.timestamp = timestamp;
        this.datum = datum;
        this.authorName = authorName;
        this.authorId = authorId;
        this.authorEmail = authorEmail;
        this.authorImg = authorImg;
    }

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Returns datum as it was given, which is kept apart from timestamp.
     */
    public String getDatum() {
        return this.datum;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getAuthorImg() {
        return this.authorImg;
    }

    public List<NH_Comments_ExpandableGroup> getChildren() {
        return this.subitems;
    }

}
