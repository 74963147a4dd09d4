/*
 * Holds the app's color strings, each defaulting to "white" or "gray" so that a no-argument
 * instance still parses with Color.parseColor.
 */
package com.daltevel.laagersv03.settings_utils;

public class NH_Settings_Colors {
    private String color01 = "white";
    private String color02 = "gray";

    private String colorHeadline = "white";
    private String colorMenu = "gray";
    private String colorNavbar = "gray";
    private String colorSubheadline = "white";
    private String colorText = "white";

    public NH_Settings_Colors() {
    }

    /**
     * Parameter order differs from field order: navbar, menu and text come before headline and
     * subheadline, so positional callers must follow this signature.
     */
    public NH_Settings_Colors(String color1, String color2, String colorNavbar, String colorMenu, String colorText, String colorHeadline, String colorSubheadline) {

        this.color01 = color1;
        this.color02 = color2;
        this.colorHeadline = colorHeadline;
        this.colorMenu = colorMenu;
        this.colorNavbar = colorNavbar;
        this.colorSubheadline = colorSubheadline;
        this.colorText = colorText;
    }

    /**
     * The getter names drop the zero padding of color01 and color02.
     */
    public String getColor1() {
        return color01;
    }

    public String getColor2() {
        return color02;
    }

    public String getColorHeadline() {
        return colorHeadline;
    }

    public String getColorMenu() {
        return colorMenu;
    }

    public String getColorNavbar() {
        return colorNavbar;
    }

    public String getColorSubheadline() {
        return colorSubheadline;
    }

    public String getColorText() {
        return colorText;
    }
}
