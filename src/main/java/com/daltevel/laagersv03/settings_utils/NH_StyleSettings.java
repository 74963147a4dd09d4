/*
 * Defines two double ratios, each 0.75, named for grid items and teasers.
 */
package com.daltevel.laagersv03.settings_utils;

	// settings regarding styling (ratios)
public class NH_StyleSettings {
    public static final double GRIDITEM_RATIO = 0.75;
    public static final double TEASER_RATIO = 0.75;
}
