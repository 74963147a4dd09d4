/*
 * Models the settings response as a Jackson 1.x (org.codehaus) bean tree: a root object holds one
 * SettingsWrapper, which carries theme colors, menu entries, display options and an NH_language
 * block of UI strings. Every class ignores unknown JSON keys, and the fields start with defaults,
 * so a missing key leaves its default in place. Color values reach their fields through setters
 * that accept only hex colors; when the check fails the field keeps its previous value, which
 * starts as "gray". Callers read the menu through menuItems(), which hides a null wrapper or a
 * null menu behind an empty list.
 */
package com.daltevel.laagersv03.Results;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.daltevel.laagersv03.settings_utils.NH_ThemeEnum;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_SettingsResult {

/**
 * Starts as a fresh wrapper so a response without a "settings" key still yields defaults; an
 * explicit JSON null can still clear it, which menuItems() guards against.
 */
public SettingsWrapper settings = new SettingsWrapper();

public List<ContentItem> menuItems () {
    // The menu list has no initializer, so it is null whenever its key is absent; the empty list
    // returned instead is immutable, so callers must not add to it.
    return (this.settings != null && this.settings.menu != null) ? this.settings.menu : Collections.<ContentItem>emptyList();
}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class SettingsWrapper {

    @JsonProperty("error")
    public errorItem error = new errorItem ();

    @JsonProperty("color-01")
    public String color01 = "gray";

    @JsonProperty("color-02")
    public String color02 = "gray";

    @JsonProperty("color-navbar")
    public String colornavbar = "gray";

    @JsonProperty("color-menu")
    public String colormenu = "gray";

    @JsonProperty("color-text")
    public String colortext = "gray";

    @JsonProperty("color-headline")
    public String colorheadline = "gray";

    @JsonProperty("color-subheadline")
    public String colorsubheadline = "gray";

    @JsonProperty("logoUrl")
    public String logoUrl = "";

    public String plugin_version = "";
    public String url = "";
    public String changes = "";

    /**
     * Left null by default, unlike the other fields here; menuItems() turns that null into an
     * empty list.
     */
    public List<NH_SettingsResult.ContentItem> menu;
    public String menuIsSectioned = "";
    public String allowreorder = "";

    public String comments = "";
    public String style = "";
    /**
     * The timestamp is kept as text, with "0" when the server sends none.
     */
    public String timestamp = "0";

    public String homescreentype = "0";

    public String sort = "";
    public String order = "";

    public String lang = "";
    public String showFeatureImageInPost = "";

    @JsonProperty("lang_array")
    public NH_language lang_array = new NH_language();

    public String gaTrackID = "";

    /**
     * Kept when the response carries no theme value.
     */
    public NH_ThemeEnum theme = NH_ThemeEnum.OLD_TILE_LAYOUT;

    public String sorttype = "";

    /**
     * Shares the field's JSON name so incoming values pass through the hex check; for example
     * "#1A2B3C" is stored, while "red" or "#ABC" is dropped and color01 keeps its current value.
     * The six setters below work the same way.
     */
    @JsonProperty("color-01")
    public void setColor01(String color01) {
        if (NH_SettingsResult.correctColorPattern(color01)) {
            this.color01 = color01;
        }
    }

    @JsonProperty("color-02")
    public void setColor02(String color02) {
        if (NH_SettingsResult.correctColorPattern(color02)) {
            this.color02 = color02;
        }
    }

    @JsonProperty("color-navbar")
    public void setColornavbar(String colornavbar) {
        if (NH_SettingsResult.correctColorPattern(colornavbar)) {
            this.colornavbar = colornavbar;
        }
    }

    @JsonProperty("color-menu")
    public void setColormenu(String colormenu) {
        if (NH_SettingsResult.correctColorPattern(colormenu)) {
            this.colormenu = colormenu;
        }
    }

    @JsonProperty("color-text")
    public void setColortext(String colortext) {
        if (NH_SettingsResult.correctColorPattern(colortext)) {
            this.colortext = colortext;
        }
    }

    @JsonProperty("color-headline")
    public void setColorheadline(String colorheadline) {
        if (NH_SettingsResult.correctColorPattern(colorheadline)) {
            this.colorheadline = colorheadline;
        }
    }

    @JsonProperty("color-subheadline")
    public void setColorsubheadline(String colorsubheadline) {
        if (NH_SettingsResult.correctColorPattern(colorsubheadline)) {
            this.colorsubheadline = colorsubheadline;
        }
    }

}

/**
 * contains the error information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public static class errorItem {
    /**
     * Zero and empty text remain when the response has no error block.
     */
    public int error_code = 0;
    public String error_message = "";
}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class ContentItem implements Comparable<ContentItem> {

    @JsonProperty("pos")
    public int position = 0;

    public String title = "";

    @JsonProperty("id")
    public String id = "";

    public String item_id = "";

    public String receiver = "";

    public String subject = "";

    public String url = "";

    @JsonProperty("article_type")
    public String article_type = "";

    @JsonProperty("type")
    public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;

    @Override
    public int compareTo(ContentItem another) {
        // Orders items by ascending position: positions 2 and 5 give -3, so the item at 2 sorts
        // first; equal positions compare as 0.
        return this.position - another.position;
    }
}



private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$";
/**
 * Shared static slots that every correctColorPattern call overwrites; only the call's own boolean
 * result is returned.
 */
private static Pattern pattern;
private static Matcher matcher;

/**
 * Returns false for null; otherwise compiles HEX_PATTERN anew and requires the whole string to be
 * "#" plus exactly 6 or 8 hex digits in either case, so "#ff00aa" and "#80FF00AA" pass while
 * "#F00" and "ff00aa" fail.
 */
static private boolean correctColorPattern(String color) {

    boolean result = false;

    if (color != null) {

        pattern = Pattern.compile(HEX_PATTERN);
        matcher = pattern.matcher(color);
        result = matcher.matches();
    }

    return result;
}


}
