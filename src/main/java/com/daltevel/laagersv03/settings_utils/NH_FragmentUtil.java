/*
 * Configures the support action bar's custom view for fragments and builds their argument bundles
 * under the shared key constants below. The Bundle overload of updateActionBar reduces to the
 * String overload, which shows either a tinted title with a menu icon or a centered logo.
 * getActionBar later reads that title back from the custom view. Colors come from the
 * MainActivity's color settings, so they must be strings Color.parseColor accepts.
 */
package com.daltevel.laagersv03.settings_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.R;

public class NH_FragmentUtil {
    /**
     * Bundle keys shared by fragments and their callers; writer and reader must use the same
     * constant, or getString finds nothing and the argument is lost.
     */
    public static final String ARGS_TITLE = "com.nebelhorn.daltevel.args.title";
    public static final String ARGS_DETEAILVIEW_TITLE = "com.nebelhorn.daltevel.args.posttitle";
    public static final String ARGS_DETEAILVIEW_DATE = "com.nebelhorn.daltevel.args.postdate";
    public static final String ARGS_ID = "com.nebelhorn.daltevel.args.id";
    public static final String ARGS_ENTITY_ID = "com.nebelhorn.daltevel.args.extra_id";
    public static final String ARGS_IMAGE_URL = "com.nebelhorn.daltevel.args.imageurl";
    public static final String ARGS_MAIL_SUBJECT = "com.nebelhorn.daltevel.args.mail_subject";
    public static final String ARGS_FACEBOOK_CONTENT = "com.nebelhorn.daltevel.args.facebook_content";
    public static final String ARGS_FACEBOOK_POS = "com.nebelhorn.daltevel.args.facebook_pos";

    public static final String ARGS_REQUEST_TYPE = "com.nebelhorn.daltevel.args.requesttype";
    public static final String ARGS_URL = "com.nebelhorn.daltevel.args.url";
    public static final String ARGS_MAIL_RECEIVER = "com.nebelhorn.daltevel.args.mail_receiver";

    public static final String ARGS_COMMENTS_ID = "com.nebelhorn.daltevel.args.comments_id";
    public static final String ARGS_COMMENTS_REQUEST_TOKEN = "com.nebelhorn.daltevel.args.comments_request_token";
    public static final String ARGS_COMMENTS_ARTICLE_ID = "com.nebelhorn.daltevel.args.comments_article_id";

    /**
     * Non-null args take the title from ARGS_TITLE and drop the logo; null args pass an empty
     * title with the logo. If args exist but hold no title, getString yields null, so the logo
     * branch runs with a null logo.
     */
    public static void updateActionBar(MainActivity mainAct, Context context, ActionBar ab, Bundle args, Bitmap logo) {
        if (args != null) {
            updateActionBar(mainAct, context, ab, args.getString(ARGS_TITLE), null);
        } else {
            updateActionBar(mainAct, context, ab, "", logo);
        }
    }

    public static void updateActionBar(MainActivity mainAct, Context context, ActionBar ab, String title, Bitmap logo) {
        Log.e("NH_FragmentUtil", "----------------------------------------------------NH_FragmentUtil updateActionBar");
        // A non-empty title selects the text layout; null or "" falls through to the logo layout.
        if (title != null && !title.isEmpty()) {
            Log.e("NH_FragmentUtil", "----------------------------------------------------NH_FragmentUtil updateActionBar title != null && !title.isEmpty()");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(R.layout.ab_custom_home_text);
            TextView mTitle = (TextView) ab.getCustomView().findViewById(R.id.title);
            mTitle.setText(title);
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
            // getColorMenu must hold a value like "gray" or "#808080".
            mTitle.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));

            ImageView mImageView = (ImageView) ab.getCustomView().findViewById(R.id.imageView);
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.icon_menu_oeffnen);
            // MULTIPLY scales the icon's pixels by the menu color, tinting it to match the title
            // text.
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColorMenu()), PorterDuff.Mode.MULTIPLY));
            mImageView.setImageDrawable(mDrawable);
        } else {
            Log.e("NH_FragmentUtil", "----------------------------------------------------NH_FragmentUtil updateActionBar else");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the explicit ActionBar.LayoutParams below supply the
            // wrap-content size and centering.
            LinearLayout homeLay = (LinearLayout) inflater.inflate(R.layout.ab_custom_home_logo, null);

            homeLay.setGravity(Gravity.CENTER);

            ImageView logoView = (ImageView) homeLay.findViewById(R.id.logo);
            if (logo != null) {
                logoView.setImageBitmap(logo);
            }

            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(homeLay, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            ab.setTitle("");
        }
    }

    /**
     * Returns the text of the custom view's R.id.title, or "" when the current custom view has no
     * such view, as with the logo layout; a custom view must already be set.
     */
    public static String getActionBar(ActionBar ab) {
        TextView mTitle = (TextView) ab.getCustomView().findViewById(R.id.title);
        if (mTitle != null) {
            return mTitle.getText().toString();
        } else
            return "";
    }

    /**
     * The title goes in first, so an ARGS_TITLE inside args overwrites it: title "News" with args
     * holding ARGS_TITLE="Old" yields "Old". Null args give a bundle with only the title.
     */
    public static Bundle createFragmentArguments(String title, Bundle args) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TITLE, title);
        if (args != null) {
            bundle.putAll(args);
        }
        return bundle;
    }
}
