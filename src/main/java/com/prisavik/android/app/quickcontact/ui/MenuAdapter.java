/*
 * Feeds the option menu grid. Each position reads the same index in three parallel lists: the
 * label string resource, the icon resource and the tag set on the item view. Every item shares one
 * click listener.
 */
package com.prisavik.android.app.quickcontact.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yang.android.ansta.R;

import java.util.ArrayList;

/**
 * @see OptionMenu
 *
 */
final class MenuAdapter extends BaseAdapter {

    private OptionMenu menu;

    private ArrayList icons;
    private ArrayList labels;
    private ArrayList tags;
    private View.OnClickListener clickListener;


    public MenuAdapter( OptionMenu menu, ArrayList icons, ArrayList labels, ArrayList tags, View.OnClickListener clickListener) {
        super();
        this.menu = menu;

        this.icons = icons;
        this.labels = labels;
        this.tags = tags;
        this.clickListener = clickListener;

    }

    @Override
    public final int getCount() {
        // The count comes from labels alone, so icons and tags must hold at least as many entries;
        // OptionMenu.addItem keeps all three the same length.
        return labels.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself; the data is read by index in getView.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        // Inflates a new row only when no recycled view is given; a recycled one is overwritten in
        // full below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(menu.activity);
            layout = (LinearLayout) inflater.inflate(R.layout.option_menu_item, parent, false);
        } else {
            layout = (LinearLayout) convertView;
        }

        TextView textView = (TextView) layout.findViewById(R.id.menu_textview);
        ImageView imageView = (ImageView) layout.findViewById(R.id.menu_imageview);

        // Set the value
        String text = menu.activity.getResources().getString((Integer) labels.get(position));
        textView.setText(text);
        imageView.setImageResource((Integer) icons.get(position));

        // OptionMenu.onClick reads this tag back as an Integer to decide the action.
        layout.setTag(tags.get(position));

        layout.setOnClickListener(clickListener);
        return layout;
    }
}
