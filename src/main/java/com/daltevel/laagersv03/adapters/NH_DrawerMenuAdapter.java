/*
 * Supplies the navigation drawer's rows from an ArrayAdapter of NH_DrawerMenuItem. Each item's
 * title is drawn in the menu colour on the navbar colour, both taken from MainActivity.
 */
package com.daltevel.laagersv03.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_DrawerMenuItem;
import com.daltevel.laagersv03.R;

public class NH_DrawerMenuAdapter extends ArrayAdapter<NH_DrawerMenuItem> {

    private LayoutInflater mInflater;
    private MainActivity mainAct;

    public NH_DrawerMenuAdapter(final Context context, final int resource,
                                final MainActivity mainAct) {
        super(context, resource);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mainAct = mainAct;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        NH_DrawerMenuItem drawerMenuItem;

        // Only a newly inflated row gets its holder and colours. A recycled row already carries
        // both, so the tag lookup below works in either case.
        if (rowView == null) {

            // Passing the parent with false applies the layout root's parameters without attaching
            // the row yet.
            rowView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) rowView.findViewById(R.id.title);
            // store the holder with the view.
            rowView.setTag(holder);
            /* set the ListItem Background colour and text colour to our specs*/
            rowView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
            holder.txtTitle.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
        }

        // Each call rebinds the title from the item at this position.
        drawerMenuItem = getItem(position);
        holder = (ViewHolder) rowView.getTag();
        holder.txtTitle.setText(drawerMenuItem.getTitle());


        return rowView;
    }

    private static class ViewHolder {
        public TextView txtTitle;
    }
}
