/*
 * Applies a named font, loaded through NH_FontUtils, to text. The span sets the typeface and the
 * subpixel flag in both measure and draw state, so text is measured with the same font it is drawn
 * in. makeText wraps a whole CharSequence in one such span.
 */
package com.daltevel.laagersv03.settings_utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class NH_FontSpan extends MetricAffectingSpan {
    	private Typeface mTypeface;
    	
    	public NH_FontSpan(Context context, String typeface) {
    	    mTypeface = NH_FontUtils.getFont(context, typeface);
    	}
    
    	public void updateMeasureState(TextPaint p) {
    	    p.setTypeface(mTypeface);
    	    p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    	}
    
    	public void updateDrawState(TextPaint tp) {
    	    tp.setTypeface(mTypeface);
    	    tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    	}
    	
    	public static Spannable makeText(final Context context, final String typeface, final CharSequence content) {
    	    final Spannable font = new SpannableString(content);
    	    final NH_FontSpan fontSpan = new NH_FontSpan(context, typeface);
    	    // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end of the span outside the
    	    // font.
    	    font.setSpan(fontSpan, 0, font.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	    return font;
    	}
}
