/*
 * Shows a dialog of items from the subclass's loadItems, where each row can be checked on or off
 * and moved up or down. The dialog hands the reordered list to saveOrder only when it closes with
 * a positive result. The list is loaded fresh each time the dialog view is built. The adapter
 * reorders the same List it was given, so the row listeners edit the very list that is later
 * saved.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.Id;
import app.resources.Layout;

import com.mivitra.android.andcliplib.data.Selectable;

import java.util.List;

/**
 * base dialog preference for sorting order. Developers simply need to implements the two abstract methods.
 */
abstract class SortPreference extends DialogPreference {

	/**
	 * Set by onCreateDialogView and read by onDialogClosed, so a dialog view must have been
	 * created before the dialog closes.
	 */
	private SortAdapter adapter;

	/**
	 * constructor.
	 * @param context context
	 * @param attrs attribute set
	 */
	public SortPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * save the ordered list.
	 * @param entries list
	 */
	protected abstract void saveOrder(List<Selectable> entries);

	/**
	 * load the list before sorting.
	 * @return list of checkable elements.
	 */
	protected abstract List<Selectable> loadItems();

	@Override
	protected View onCreateDialogView() {
		ListView lv = new ListView(getContext());
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.TRANSPARENT);

		List<Selectable> list = this.loadItems();
		// The text view id of -1 is never looked up because getView is overridden and binds the
		// row layout itself.
		adapter = new SortAdapter(getContext(), Layout.item_sort, -1, list);
		lv.setAdapter(adapter);
		lv.setCacheColorHint(Color.TRANSPARENT);

		LinearLayout ll = new LinearLayout(getContext());
		ll.addView(lv);
		return ll;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// The adapter's list is the one loadItems returned, swapped and checked in place, so
			// it holds the user's final order and selection.
			this.saveOrder(adapter.getItems());
		}
	}

	static class SortAdapter extends ArrayAdapter<Selectable> {

		private int layoutRes;
		private LayoutInflater inflater;
		private List<Selectable> items;

		public SortAdapter(Context context, int layoutResource, int textViewResourceId, List<Selectable> objects) {
			super(context, layoutResource, textViewResourceId, objects);
			this.layoutRes = layoutResource;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = objects;
		}

		/**
		 * Swaps the item with its lower neighbour, and the last row is left unchanged. For
		 * example, with five items, position 2 trades places with position 3.
		 */
		final void moveDown(int position) {
			if (position != items.size() - 1) {
				Selectable item = items.get(position + 1);
				items.set(position + 1, items.get(position));
				items.set(position, item);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * Mirror of moveDown: position 0 is left alone, and position 3 trades places with position
		 * 2.
		 */
		final void moveUp(int position) {
			if (position != 0) {
				Selectable item = items.get(position - 1);
				items.set(position - 1, items.get(position));
				items.set(position, item);
				this.notifyDataSetChanged();
			}
		}

		public List<Selectable> getItems() {
			return this.items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(layoutRes, null);

				holder = new ItemViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(Id.chk_enable);
				holder.nameView = (TextView) convertView.findViewById(Id.item_name);
				holder.nameView.setTextColor(Color.BLACK);
				holder.upButton = (ImageButton) convertView.findViewById(Id.btn_up);
				holder.downButton = (ImageButton) convertView.findViewById(Id.btn_down);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			Selectable item = getItem(position);
			if (item != null) {
				// for checkbox etc
				holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, item));
				holder.checkBox.setChecked(item.isSelected());

				// name
				holder.nameView.setText(item.getTitle());

				// buttons
				holder.upButton.setOnClickListener(new MoveUpListener(this, position));
				// Listeners are recreated on every bind, so the captured position stays correct
				// after a swap redraws the list.
				holder.downButton.setOnClickListener(new MoveDownListener(this, position));
			}
			return convertView;
		}
	}

	private static class ItemViewHolder {
		CheckBox checkBox;
		TextView nameView;
		ImageButton upButton;
		ImageButton downButton;
	}

}
