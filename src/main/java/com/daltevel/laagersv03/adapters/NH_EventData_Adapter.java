/*
 * Lists events from an ArrayAdapter of NH_EventsResult.ContentItem, showing a title, a readable
 * date span, the location and a thumbnail in each row. getView reuses rows through a ViewHolder
 * tag and colours the texts once per inflated row. On every bind it resets a tinted placeholder
 * image, alternates the text background and starts a thumbnail load. makeDateHuman is static and
 * builds the date string from the event's raw fields and the language object.
 */
package com.daltevel.laagersv03.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.R;
import com.daltevel.laagersv03.Results.NH_EventsResult;
import com.daltevel.laagersv03.Results.NH_language;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NH_EventData_Adapter extends ArrayAdapter<NH_EventsResult.ContentItem> {

    private static class ViewHolder {
        public TextView txtTitle;
        public TextView txtDate;
        public TextView txtLocation;
        public ImageView imgEvent;
        public LinearLayout linearlayout_textpart;
    }

    private LayoutInflater inflater;
    private MainActivity mainAct;

    public NH_EventData_Adapter(final Context context, final int resourceId) {
        super(context, resourceId);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be the MainActivity itself, since it is cast to reach the colours and
        // language. Any other Context throws ClassCastException here.
        mainAct = (MainActivity) context;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        Log.e(getClass().getName(), "NH_EventData_Adapter -> getView " + position);
        final ViewHolder holder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.event_item, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
            holder.txtLocation = (TextView) view.findViewById(R.id.txtLocation);
            holder.imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
            holder.linearlayout_textpart = (LinearLayout) view.findViewById(R.id.linearlayout_textpart);
            /* Einfärben der Texte */
            final int color01 = Color.parseColor(mainAct.getColors().getColor1());
            holder.txtTitle.setTextColor(color01);
            holder.txtDate.setTextColor(color01);
            holder.txtLocation.setTextColor(color01);
            holder.imgEvent.setBackgroundColor(color01);
            // store the holder with the view.
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        final NH_EventsResult.ContentItem evs = getItem(position);
        holder.txtTitle.setText(evs.title);
        holder.txtDate.setText(makeDateHuman(mainAct.getLang(), evs.day, evs.start_date, evs.start_time, evs.end_date, evs.end_time));
        holder.txtLocation.setText(evs.location);

        // The placeholder is reset on every bind so that a recycled row does not keep showing the
        // previous event's thumbnail while the new one loads or when there is none.
        Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.kein_bild);
        mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
        holder.imgEvent.setImageDrawable(mDrawable);
        holder.imgEvent.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));

        // Even positions get colour2. Odd positions get colour1 with alpha 0x16 prepended, so
        // "#1A2B3C" becomes "#161A2B3C", about 9% opacity. This needs colour1 in #RRGGBB form,
        // because an 8-digit colour would give 10 digits and parseColor throws.
        if ((position % 2) == 0) holder.linearlayout_textpart.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
        else {
            String color = mainAct.getColors().getColor1();
            color = color.replaceFirst("#", "");
            holder.linearlayout_textpart.setBackgroundColor(Color.parseColor("#16" + color));
        }

        /** Load Image **/
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Null or empty thumb leaves the placeholder in place, and a load still pending for the
        // recycled row is cancelled.
        if ((evs.thumb != null) && !evs.thumb.equals(""))
            imageLoader.displayImage(evs.thumb, holder.imgEvent);
        else
            imageLoader.cancelDisplayTask(holder.imgEvent);

        return view;
    }

    /**
     * Returns "start_date, allDay" when day is the string "1". Otherwise, if the start and end
     * dates are equal strings, it returns "start_date, start_time to end_time" using lang.to, or
     * else just "start_date to end_date" without times. For example, day "0", both dates D and
     * times 10:00 and 12:00 give "D, 10:00 <to> 12:00". A null day or start_date throws
     * NullPointerException, and the dates are compared as text, not parsed.
     */
    public static String makeDateHuman(final NH_language lang, final String day, final String start_date, final String start_time, final String end_date, final String end_time) {

        String str = "";

        if (day.equals("1"))
            str = String.format("%s, %s",  start_date, lang.allDay);
        else {

            if (start_date.equals(end_date))
                str = String.format("%s, %s %s %s",  start_date, start_time, lang.to, end_time);
            else
                str = String.format("%s %s %s",  start_date, lang.to, end_date);

        }

        return str;
    }
}
