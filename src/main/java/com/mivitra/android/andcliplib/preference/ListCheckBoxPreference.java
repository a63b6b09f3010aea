/*
 * Base dialog preference that shows the entries from loadItems as checkbox rows and gives the
 * entries to saveSelection when the dialog closes with OK. Each time the dialog view is created,
 * the entries are loaded and a new CheckBoxAdapter is built around them. Each row's checkbox gets
 * a VisibilityListener bound to that row's entry. saveSelection receives the adapter's own list,
 * the same object loadItems returned. Subclasses supply only loading and saving; row layout, text
 * colours and view reuse are handled here.
 */
package com.mivitra.android.andcliplib.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.Id;
import app.resources.Layout;

import com.mivitra.android.andcliplib.data.ListEntry;

import java.util.List;

/**
 * リスト(チェックボックス付)タイプのプレファレンスクラス.
 *
 */
abstract class ListCheckBoxPreference extends DialogPreference {

    /** チェックボックスアダプタ. */
    private CheckBoxAdapter adapter;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public ListCheckBoxPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * サブクラスで設定内容の保存を実装する.
     * @param items 表示アイテム
     */
    protected abstract void saveSelection(List<ListEntry> items);

    /**
     * サブクラスでアイテムの読み込み処理を実装する.
     * @return アイテムリスト
     */
    protected abstract List<ListEntry> loadItems();

    /**
     * コンテンツ部分の定義.
     * @return ビュー
     */
    @Override
    protected View onCreateDialogView() {
        // コンテンツ部分
        ListView list = new ListView(getContext());
        // A white background with a transparent cache colour hint keeps the list from filling with
        // another colour while scrolling, so the black and dark grey row text stays readable.
        list.setBackgroundColor(Color.WHITE);
        list.setCacheColorHint(Color.TRANSPARENT);
        // Entries are reloaded from storage whenever the dialog view is built, so checks changed
        // in a cancelled dialog are not carried into the next opening.
        List<ListEntry> items = loadItems();
        // The text view ID -1 goes unused because getView is overridden and binds its own child
        // views.
        adapter = new CheckBoxAdapter(getContext(), Layout.item_check, -1,
                items);

        // UI表示
        list.setAdapter(adapter);
        // The list is wrapped in a LinearLayout, and that layout becomes the dialog content.
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(list);
        return layout;
    }

    /**
     * 設定情報の保存.
     * @param positiveResult true OKボタンを押下
     */
    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // Only the OK path saves. The adapter is set in onCreateDialogView, so that method must
        // have run before the dialog closes.
        if (positiveResult) {
            saveSelection(adapter.getItems());
        }
    }

    /**
     * チェックボックスアダプタクラス.
     *
     */
    static class CheckBoxAdapter extends ArrayAdapter<ListEntry> {

        /** レイアウトID. */
        private int layoutResId;

        /** レイアウトインフレータ. */
        private LayoutInflater inflater;

        /** アイテムリスト. */
        private List<ListEntry> items;

        /**
         * コンストラクタ.
         * @param context コンテキスト
         * @param layoutId レイアウトID
         * @param textViewResourceId リソースID
         * @param objects リスト
         */
        public CheckBoxAdapter(final Context context, final int layoutId,
                final int textViewResourceId,
                final List<ListEntry> objects) {
            // A separate reference to objects is kept so that getItems can return the exact list
            // the rows are bound to.
            super(context, layoutId, textViewResourceId, objects);
            layoutResId = layoutId;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = objects;
        }

        /**
         * アイテム取得処理.
         * @return アイテムリスト
         */
        public List<ListEntry> getItems() {
            // Returns the stored list itself, not a copy, so the caller sees and can change the
            // live entries.
            return items;
        }

        /**
         * ビュー取得.
         * @param position ポジション
         * @param convertView ビュー
         * @param parent 親ビュー
         * @return ビュー
         */
        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // A null convertView means there is no recycled row. The layout is inflated, its three
            // child views are looked up once, and a ViewHolder holding them is stored as the tag;
            // otherwise the row's tag is reused.
            if (convertView == null) {
                itemView = inflater.inflate(layoutResId, null);

                holder = new ViewHolder();
                // チェックボックスの設定
                holder.checkBox = (CheckBox) itemView
                        .findViewById(Id.chk_enable);
                // テキスト設定
                holder.name = (TextView) itemView.findViewById(Id.item_name);
                // Name and summary colours are set only when a row is first inflated, and recycled
                // rows keep them.
                holder.name.setTextColor(Color.BLACK);

                holder.summary = (TextView) itemView
                        .findViewById(Id.item_summary);
                holder.summary.setTextColor(Color.DKGRAY);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            ListEntry item = getItem(position);
            if (item != null) {
                // チェックボックスの設定
                holder.checkBox
                .setOnCheckedChangeListener(new VisibilityListener(this,
                        item));
                // The new listener is attached before setChecked. A recycled row therefore never
                // reports this row's state to the entry it showed before, and the listener bound
                // to this entry may fire here.
                holder.checkBox.setChecked(item.isVisible());
                holder.name.setText(item.getName());
                holder.summary.setText(item.getLabel());
            }
            return itemView;
        }
    }

    /**
     * ViewHolderクラス.
     *
     */
    private static class ViewHolder {
        /** チェックボックス. */
        CheckBox checkBox;
        /** 表示名. */
        TextView name;
        /** サマリ. */
        TextView summary;
    }
}
