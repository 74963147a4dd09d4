/*
 * Maps link-type strings from JSON to constants, and each constant to the fragment that shows it.
 * Jackson reads and writes the constants through their value strings via create and getValue.
 * Callers then call findFragment with the link's argument bundle, and must handle a null result
 * for types that have no fragment.
 */
package com.daltevel.laagersv03.settings_utils;

import android.app.Fragment;
import android.os.Bundle;

import com.daltevel.laagersv03.NH_Fragment_BrowseList;
import com.daltevel.laagersv03.NH_Fragment_EventList;
import com.daltevel.laagersv03.NH_Fragment_GridView;
import com.daltevel.laagersv03.NH_Fragment_Map;
import com.daltevel.laagersv03.NH_Fragment_PushCenterList;
import com.daltevel.laagersv03.NH_Fragment_SubscriptionList;
import com.daltevel.laagersv03.NH_SubFragment_Detail;
import com.daltevel.laagersv03.NH_SubFragment_EventDetail;
import com.daltevel.laagersv03.NH_SubFragment_Facebook;
import com.daltevel.laagersv03.NH_SubFragment_Grid;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

import roboguice.util.temp.Ln;

public enum NH_InternalLinkEnum {
    /**
     * Each constant's string is its wire form; create matches it exactly, case included, so
     * "pushcenter" does not match PUSHCENTER.
     */
    EMPTYCELL("emptycell"), NOLINK("0"), HOME("home"), MORE("more"), PUSH("push"), CHANGEURL("changeurl"), EVENT_DETAIL("event-detail"), APP("app"), CAT("cat"), POST("post"), PAGE("page"), FACEBOOK("fb"), ARTICLE("article"), MAP("map"),EVENTS("events"),MAIL("mail"),WEBVIEW("webview"), PUSHCENTER("pushCenter");

    private String value;

    private NH_InternalLinkEnum(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static NH_InternalLinkEnum create(String val) {
        for (NH_InternalLinkEnum type : values()) {
            if (type.value.equals(val)) {
                return type;
            }
        }
        return NH_InternalLinkEnum.NOLINK;
    }

    /**
     * Creates a new fragment instance on each call without attaching args, so the caller must set
     * them; args is read only for APP, where it must be non-null. EMPTYCELL, CHANGEURL, MAIL and
     * WEBVIEW have no case and return null after a warning.
     */
    public Fragment findFragment(Bundle args) {
        Fragment fragment;
        switch (this) {
            case HOME:
                fragment = new NH_Fragment_GridView();
                break;
            case APP:
                // An ARGS_ID of "-99" opens the subscription list; any other id, or a missing one
                // (default ""), opens the browse list.
                fragment = (args.getString(NH_FragmentUtil.ARGS_ID, "").equals("-99")) ?
                        new NH_Fragment_SubscriptionList() : new NH_Fragment_BrowseList();
                break;
            case CAT:
                fragment = new NH_SubFragment_Grid();
                break;
            case FACEBOOK:
                fragment = new NH_SubFragment_Facebook();
                break;
            case POST:
                fragment = new NH_SubFragment_Detail();
                break;
            case PAGE:
                fragment = new NH_SubFragment_Detail();
                break;
            case ARTICLE:
                fragment = new NH_SubFragment_Detail();
                break;
            case MORE:
                fragment = new NH_Fragment_SubscriptionList();
                break;
            case MAP:
                fragment = new NH_Fragment_Map();
                break;
            case EVENTS:
                fragment = new NH_Fragment_EventList();
                break;
            case EVENT_DETAIL:
                fragment = new NH_SubFragment_EventDetail();
                break;
            case PUSH:
                fragment = new NH_Fragment_PushCenterList();
                break;
            case PUSHCENTER:
                fragment = new NH_Fragment_PushCenterList();
                break;
            // NOLINK, which is also the fallback from create, opens the same detail fragment as
            // POST, PAGE and ARTICLE.
            case NOLINK:
                fragment = new NH_SubFragment_Detail();
                break;
            default:
                Ln.w("Don't know how to create fragment for: %s/%s", this.toString(), value);
                fragment = null;
                break;
        }
        return fragment;
    }
}
