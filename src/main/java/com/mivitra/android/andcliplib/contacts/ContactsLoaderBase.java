/*
 * Holds the context and hidden-group setting shared by contact loaders and the steps that do not
 * depend on how rows are queried. It declares the loading, group and search methods a subclass
 * must provide. It gives them a content resolver and maps built-in group titles to localized
 * names. sortWithHeaders sorts a loaded list and groups it under kana-row, letter, digit and other
 * headers. Subclasses call it after filling sort keys, because it replaces each key with a
 * prefixed form that the header matching depends on.
 */
package com.mivitra.android.andcliplib.contacts;

import android.content.ContentResolver;
import android.content.Context;

import app.resources.StringIds;
import app.util.HiraganaConverter;
import app.util.WidthConverter;

import com.mivitra.android.andcliplib.data.DefaultListEntry;
import com.mivitra.android.andcliplib.data.SortableItem;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ContactsLoaderBase {
	/**
	 * Raw comma-separated group id string given at construction; only subclasses parse it.
	 */
	private String hiddenGroupIds;
	private Context context;
	/**
	 * Provider titles of built-in groups; localizeGroupName must match them exactly, case
	 * included.
	 */
	private final String myContactsGroupName = "System Group: My Contacts";
	private final String friendsGroupName = "System Group: Friends";
	private final String familyGroupName = "System Group: Family";
	private final String coworkersGroupName = "System Group: Coworkers";
	private final String starredGroupName = "Starred in Android";

	/**
	 * 指定したモードを元に、メールアドレス、電話番号リストをArrayListで取得する。
	 * 
	 * @param mode
	 *            0ならメールアドレス、それ以外は電話番号。
	 * @return 指定したモードで取り出したリストをArrayListで返す。
	 */
	abstract ArrayList<SortableItem> loadEntries(int mode, long groupId);

	abstract ArrayList<DefaultListEntry> loadGroups(boolean isShowAll);

	abstract ArrayList<SortableItem> searchEntries(String query);

	public ContactsLoaderBase(Context context, String hiddenGroupIds) {
		super();
		this.context = context;
		this.hiddenGroupIds = hiddenGroupIds;
	}

	/**
	 * Header rows carry id -1 to tell them apart from real entries.
	 */
	private SortableItem newNamedEntry(String sortKey, String name) {
		SortableItem ret = new SortableItem();
		ret.setId(-1);
		ret.setContent(sortKey);
		ret.setTitle(name);
		return ret;

	}

	protected ContentResolver getResolver() {
		return getContext().getContentResolver();
	}

	/**
	 * Titles that match none of the constants, null included, are returned unchanged.
	 */
	protected String localizeGroupName(String name) {
		String ret = name;
		if (myContactsGroupName.equals(name)) {
			ret = getContext().getString(StringIds.contacts_group_my_contacts);
		}
		else if (friendsGroupName.equals(name)) {
			ret = getContext().getString(StringIds.contacts_group_friends);
		}
		else if (familyGroupName.equals(name)) {
			ret = getContext().getString(StringIds.contacts_group_family);
		}
		else if (coworkersGroupName.equals(name)) {
			ret = getContext().getString(StringIds.contacts_group_coworkers);
		}
		else if (starredGroupName.equals(name)) {
			ret = getContext().getString(StringIds.contacts_group_favorite);
		}
		return ret;
	}

	protected void sortWithHeaders(ArrayList<SortableItem> allEntries) {
		// Codes give the category order hiragana/katakana, letters, digits, other chars, unknown;
		// both kana share "0" so katakana, converted to hiragana, sorts together with hiragana.
		final String sortCodeUnknownString = "4";
		final String sortCodeHiraganaString = "0";
		final String sortCodeKatakanaString = "0";
		final String sortCodeAlphabetString = "1";
		final String sortCodeNumberString = "2";
		final String sortCodeOtherCharString = "3";
		// Each key gets a one-character category prefix; the range tests compare the first char by
		// UTF-16 value, lowercase keys are uppercased and half-width katakana are widened before
		// conversion, so "yamada" becomes "1YAMADA" and "ヤマダ" becomes "0やまだ".
		for (int i = 0; i < allEntries.size(); i++) {
			SortableItem anEntry = allEntries.get(i);
			// Empty or null keys become "40" so every key has at least two characters for the
			// substring below.
			if (anEntry.getSortKey() == null || anEntry.getSortKey().length() <= 0) {
				anEntry.setSortKey(sortCodeUnknownString + "0");
			}
			else if ((anEntry.getSortKey().substring(0, 1).compareTo("あ") >= 0)
					&& (anEntry.getSortKey().substring(0, 1).compareTo("ん") <= 0)) {
				// ひらがな
				anEntry.setSortKey(sortCodeHiraganaString + anEntry.getSortKey());
			}
			else if ((anEntry.getSortKey().substring(0, 1).compareTo("ア") >= 0)
					&& (anEntry.getSortKey().substring(0, 1).compareTo("ン") <= 0)) {
				// カタカナ(全角)
				anEntry.setSortKey(sortCodeKatakanaString + HiraganaConverter.toHiragana(anEntry.getSortKey()));
			}
			else if ((anEntry.getSortKey().substring(0, 1).compareTo("ｱ") >= 0)
					&& (anEntry.getSortKey().substring(0, 1).compareTo("ﾝ") <= 0)) {
				// カタカナ(半角だけど戻しちゃう)
				anEntry.setSortKey(sortCodeKatakanaString
						+ HiraganaConverter.toHiragana(WidthConverter.normalizeWidth(anEntry.getSortKey())));
			}
			else if ((anEntry.getSortKey().substring(0, 1).compareTo("A") >= 0)
					&& (anEntry.getSortKey().substring(0, 1).compareTo("Z") <= 0)) {
				// アルファベット大文字
				anEntry.setSortKey(sortCodeAlphabetString + anEntry.getSortKey());
			}
			else if ((anEntry.getSortKey().substring(0, 1).compareTo("a") >= 0)
					&& (anEntry.getSortKey().substring(0, 1).compareTo("z") <= 0)) {
				// アルファベット小文字
				anEntry.setSortKey(sortCodeAlphabetString + anEntry.getSortKey().toUpperCase());
			}
			else if ((anEntry.getSortKey().substring(0, 1).compareTo("0") >= 0)
					&& (anEntry.getSortKey().substring(0, 1).compareTo("9") <= 0)) {
				// 数字
				anEntry.setSortKey(sortCodeNumberString + anEntry.getSortKey());
			}
			else {
				// Anything outside the kana, letter and digit ranges, such as kanji or symbols, is
				// filed under code "3".
				anEntry.setSortKey(sortCodeOtherCharString + anEntry.getSortKey());
			}
		}

		// Arrays.sort uses SortableItem's own Comparable ordering.
		SortableItem[] entryArray = allEntries.toArray(new SortableItem[allEntries.size()]);
		Arrays.sort(entryArray);
		// The list is emptied and refilled below with headers put in front of the sorted entries.
		allEntries.clear();

		ArrayList<SortableItem> headers = new ArrayList<>();
		// Headers are added in ascending code order; the bracket search below relies on that
		// order.
		String[] kanaRows = new String[] { "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", };
		for (int i = 0; i < kanaRows.length; i++) {
			headers.add(newNamedEntry(sortCodeHiraganaString + kanaRows[i], kanaRows[i]));
		}
		for (char c = 'A'; c < 'Z' + 1; c++) {
			headers.add(newNamedEntry(sortCodeAlphabetString + String.valueOf(c), String.valueOf(c)));
		}
		headers.add(newNamedEntry(sortCodeNumberString + "0", "0-9"));
		headers.add(newNamedEntry(sortCodeOtherCharString + " ", getContext().getString(StringIds.contacts_header_other)));
		headers.add(newNamedEntry(sortCodeUnknownString, ""));
		// "5" is an upper bound only: with it, the "4" unknown header has a next header to compare
		// against, and the search loop stops before index size-1, so this entry is never emitted.
		headers.add(newNamedEntry("5", ""));

		// Because entries are sorted, each header is added once, before the first entry of its
		// run.
		int lastHeaderRow = -1;
		for (int i = 0; i < entryArray.length; i++) {
			SortableItem anEntry = entryArray[i];
			// The prefix code plus the first char of the key, e.g. "0や", is what gets bracketed
			// between two headers.
			String characterCode = anEntry.getSortKey().substring(0, 2);
			int j = 0;
			while (j < headers.size() - 1) {
				String previousCode = headers.get(j).getText();
				String nextCode = headers.get(j + 1).getText();
				// Picks header j when its getText value is at most the entry's code and the next
				// header's value is greater; when no pair matches, the entry is added without a
				// new header.
				if (previousCode.compareTo(characterCode) <= 0 && nextCode.compareTo(characterCode) > 0) {
					if (lastHeaderRow != j) {
						allEntries.add(headers.get(j));
						lastHeaderRow = j;
					}
					break;
				}
				j++;
			}
			allEntries.add(anEntry);
		}

	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Returned unparsed; ContactsLoader.loadGroups does the splitting.
	 */
	public String getHiddenGroupIds() {
		return hiddenGroupIds;
	}

}
