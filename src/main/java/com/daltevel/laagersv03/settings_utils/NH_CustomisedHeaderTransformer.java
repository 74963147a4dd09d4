/*
 * Extends the pull-to-refresh library's default header transformer so the app can recolour its
 * header. onViewCreated keeps references to the header's content layout and text view, and the two
 * setters later apply a background colour and a text colour to them.
 */
package com.daltevel.laagersv03.settings_utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltevel.laagersv03.R;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;

/**
 * Customised HeaderTransformer which allows the application to easily
 * customise the header colors.
 */
public class NH_CustomisedHeaderTransformer extends DefaultHeaderTransformer {

    private ViewGroup mContentLayout;
    private TextView mHeaderTextView;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        mHeaderTextView = (TextView) headerView.findViewById(R.id.ptr_text);

        mContentLayout = (ViewGroup) headerView.findViewById(R.id.ptr_content);

        super.onViewCreated(activity, headerView);
    }

    /**
     * Both setters rely on onViewCreated having run first; before that the fields are null and the
     * call throws NullPointerException. The int is a packed ARGB colour wrapped in a
     * ColorDrawable.
     */
    public void setHeaderBackground(int background) {
        mContentLayout.setBackgroundDrawable(new ColorDrawable(background));
    }

    public void setTextColor(int textColour) {
        mHeaderTextView.setTextColor(textColour);
    }
}
