/*
 * Maps the JSON tile-layout code "0" or "1" to a layout constant and back.
 */
package com.daltevel.laagersv03.settings_utils;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum NH_ThemeEnum {
    OLD_TILE_LAYOUT("0"), NEW_TILE_LAYOUT("1");

    private String value;

    private NH_ThemeEnum(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static NH_ThemeEnum create(String val) {
        for (NH_ThemeEnum type : values()) {
            if (type.value.equals(val)) {
                return type;
            }
        }
        return NH_ThemeEnum.OLD_TILE_LAYOUT;
    }
}
