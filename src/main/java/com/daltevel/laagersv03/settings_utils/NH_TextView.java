/*
 * Applies one of four RobotoCondensed faces, fetched by name from NH_FontUtils, after the base
 * TextView has built itself from the layout attributes.
 */
package com.daltevel.laagersv03.settings_utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/*
 TextView that picks a RobotoCondensed font matching the android:textStyle attribute.
 */
public class NH_TextView extends TextView {

    public NH_TextView(Context context) {
        // Views created in code get null attrs and so the Regular face.
        this(context, null);
    }

    public NH_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped when isInEditMode is true, so the editor preview keeps the default face.
        if (!this.isInEditMode()) {
            // The style is read as an int flag from the android namespace; a missing attribute
            // counts as NORMAL, and bold|italic arrives as 3, which is BOLD_ITALIC.
            int style = attrs != null
                    ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
                    : Typeface.NORMAL;

            switch (style) {
                case Typeface.NORMAL:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Regular"));
                    break;
                case Typeface.BOLD:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Bold"));
                    break;
                case Typeface.ITALIC:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Italic"));
                    break;
                case Typeface.BOLD_ITALIC:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-BoldItalic"));
                    break;
                // Any value outside the four styles falls back to Regular.
                default:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Regular"));
                    break;
            }
        }
    }

}
