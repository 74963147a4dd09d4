/*
 * Loads a font file from the app's assets, named by the given string plus ".ttf", and keeps it in
 * a static map keyed by that name so repeat requests reuse the same Typeface.
 */
package com.daltevel.laagersv03.settings_utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class NH_FontUtils {
	static private Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	static public Typeface getFont(final Context context, final String typeface) { 
	    Typeface font = fontCache.get(typeface);
	
	    if (font == null) {
	        font = Typeface.createFromAsset(context.getAssets(), typeface + ".ttf" );
	        fontCache.put(typeface, font);
	    } 
	
	    return font;
	}
}
