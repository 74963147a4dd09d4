/*
 * Shows one teaser page: a picture with a title over it, filled from an NH_TeaserData_Item. The
 * item and MainActivity come in through a constructor, onCreateView looks up the text, image and
 * gradient views, and onViewCreated fills them, but only on a fresh creation. With the new tile
 * theme the title gets a half-transparent colored background and the gradient is hidden.
 */
package com.daltevel.laagersv03;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.laagersv03.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Suppresses the lint warning about the constructor that takes arguments; a fragment rebuilt by
 * the system goes through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class NH_PageFragment extends Fragment {

    private ImageView imageView;
    private NH_TeaserData_Item data;
    private MainActivity mainAct;
    private ImageView gradientView;
    private TextView textView;

    /**
     * Leaves data and mainAct null, so onViewCreated fills nothing only when savedInstanceState is
     * non-null; on a fresh creation through this constructor, mainAct is dereferenced while still
     * null.
     */
    public NH_PageFragment() {
    }

    public NH_PageFragment(MainActivity mainAct, NH_TeaserData_Item data) {
        this.data = data;
        this.mainAct = mainAct;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.teaser_pic, container, false);

        textView = (TextView) v.findViewById(R.id.textView);

        imageView = (ImageView) v.findViewById(R.id.imageView1);

        gradientView = (ImageView) v.findViewById(R.id.image_gradient);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null) {
            if (mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {
                textView.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
                // An alpha of 127 out of 255 makes the color1 background about half transparent.
                textView.getBackground().setAlpha(127);
                textView.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
                gradientView.setVisibility(View.INVISIBLE);
            }

            if (data != null) {
                if (data.getTitle() != null)
                    textView.setText(data.getTitle());

                // A null URL leaves the image view untouched; an empty URL shows the placeholder
                // drawable instead.
                if (data.getImageUrl() != null) {
                    if (!data.getImageUrl().equals("")) {
                        // The image is fetched and shown asynchronously through the shared loader
                        // instance.
                        ImageLoader.getInstance().displayImage(
                                data.getImageUrl(), imageView);
                    } else {
                        Drawable mDrawable = mainAct.getResources().getDrawable(
                                R.drawable.beitrag);
                        // MULTIPLY multiplies each color channel of the drawable by color1, so
                        // white areas take on color1 and black areas stay black.
                        mDrawable.setColorFilter(new PorterDuffColorFilter(
                                Color.parseColor(mainAct.getColors().getColor1()),
                                PorterDuff.Mode.MULTIPLY));
                        imageView.setImageDrawable(mDrawable);
                    }
                }
            }
        }
    }
}
