/*
 * Renders sortable contact items as list rows. Items whose id is -1 are drawn as disabled header
 * rows, and all others as selectable entries with a name and a summary line. The constructor
 * resolves the header background color from the current theme. getView inflates each row layout
 * once and caches its child views in a holder stored as the view tag. isEnabled decides both
 * whether a row is clickable and which of the two row styles getView applies.
 */
package com.mivitra.android.andcliplib.contacts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.Attr;
import app.resources.Id;

import com.mivitra.android.andcliplib.data.SortableItem;

import java.util.List;

/**
 * 連絡先をリストに表示するためのアダプタ。
 * 
 */
public class ContactsDataAdapter extends ArrayAdapter<SortableItem> {

    private int layoutResId;
    private LayoutInflater inflater;
    private float textSize;
    private int disabledColor;

    public ContactsDataAdapter(Context context, int layoutResource,
            List<SortableItem> contacts) {
        super(context, layoutResource, contacts);

        this.layoutResId = layoutResource;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Default name size; the summary line is drawn 5 units smaller, so 20 gives 15.
        this.textSize = 20f;

        // TypedArrayを取得する
        int[] attrs = {
                Attr.contactsHeaderColor
        };
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        // Falls back to the platform darker gray when the theme does not define
        // contactsHeaderColor.
        this.disabledColor = typedArray.getColor(0,
                context.getResources().getColor(android.R.color.darker_gray));

        // TypedArrayを再利用する
        typedArray.recycle();
    }

    /**
     * Only rows inflated after this call get the new size, because getView applies text sizes only
     * when creating a view, not when reusing one.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available; the holder built here is kept as
        // the tag so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, null);

            holder = new ViewHolder();
            holder.container = (RelativeLayout)
                    convertView.findViewById(Id.item_container);
            holder.nameView = (TextView)
                    convertView.findViewById(Id.item_name);
            holder.summaryView = (TextView)
                    convertView.findViewById(Id.item_summary);
            holder.nameView.setTextSize(this.textSize);
            holder.summaryView.setTextSize(this.textSize - 5);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SortableItem item = getItem(position);
        if (item != null) {
            // Both branches must set visibility and background, because a recycled view may last
            // have shown the other row style; GONE makes the header take no space for the summary.
            if (isEnabled(position)) {
                holder.nameView.setText(item.getDisplayTitle());
                holder.summaryView.setText(item.getText());
                holder.summaryView.setVisibility(View.VISIBLE);
                holder.container.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.nameView.setText(item.getDisplayTitle());
                holder.summaryView.setVisibility(View.GONE);
                holder.container.setBackgroundColor(this.disabledColor);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // An id of -1 marks a header row, which the list then treats as not clickable.
        return getItem(position).getId() != -1;
    }

    private static class ViewHolder {
        RelativeLayout container;
        TextView nameView;
        TextView summaryView;
    }
}
