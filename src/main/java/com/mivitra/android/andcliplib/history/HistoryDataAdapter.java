/*
 * Binds a list of HistoryData to rows of the given layout, each with a checkbox, the clipboard
 * text and its update date. Row views are inflated once and reused, with a ViewHolder kept as the
 * view's tag so the child lookups happen only at inflation. Text size and checkbox visibility
 * apply to the whole adapter and are read by getView.
 */
package com.mivitra.android.andcliplib.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.Id;

import com.mivitra.android.andcliplib.data.HistoryData;

import java.util.List;

/**
 * 履歴一覧アダプタ
 *
 */
public class HistoryDataAdapter extends ArrayAdapter<HistoryData> {

    private int layoutResource;
    private LayoutInflater inflater;
    /**
     * Applied only when a row is inflated, so a later change does not resize rows being reused.
     */
    private float textSize;
    /**
     * View.GONE by default; it is set on every bind, so a change shows once the rows are redrawn.
     */
    private int checkboxVisibility;

    /**
     * 表示設定を入れる
     */
    public HistoryDataAdapter(Context context, int layoutResource, List<HistoryData> entries) {
        super(context, layoutResource, entries);
        this.layoutResource = layoutResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textSize = 20f;
        checkboxVisibility = View.GONE;
    }

    /**
     * テキストサイズを設定
     */
    public void setTextSize(float value) {
        textSize = value;
    }

    /**
     * チェックボックスの表示を設定（GONE/VISIBLE）
     */
    public void setCheckboxVisibility(int value) {
        checkboxVisibility = value;
    }

    /**
     * ドロップダウンビュー取得
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * ビュー取得
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null parent is passed, so the layout's own root layout params are not applied
            // against the list.
            convertView = inflater.inflate(layoutResource, null);

            ViewHolder holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(Id.item_check);
            holder.nameView = convertView.findViewById(Id.item_name);
            holder.dateView = convertView.findViewById(Id.item_date);
            holder.nameView.setTextSize(textSize);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        HistoryData hist = getItem(position);
        if (hist != null) {
            String text = hist.getContentText();
            // Only the first 256 characters are shown; a 1000-character clip displays characters 0
            // through 255.
            if (text.length() > 256) {
                text = text.substring(0, 256);
            }
            holder.nameView.setText(text);

            String date = hist.getUpdateDate();
            if (date == null || date.length() == 0) {
                // A null or empty date shows this fixed placeholder instead.
                date = "--/--/-- --:--:--";
            }
            holder.dateView.setText(date);

            holder.checkBox.setVisibility(checkboxVisibility);
            // The check state is read from the parent, which must be a ListView, so a reused row
            // never keeps the previous item's check.
            holder.checkBox.setChecked(((ListView) parent).isItemChecked(position));
        }

        return convertView;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView dateView;
    }
}
