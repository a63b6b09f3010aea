/*
 * Twenty-nine int constants, numbered consecutively from 2130837504 to 2130837532 in the
 * alphabetical order of their names, with no value repeated. Because the numbering follows the
 * names, each pref_..._list_entries constant is exactly one below its matching _entryvalues
 * constant. As static final int literals they are inlined into any code that uses them, so that
 * code must be recompiled if one changes.
 */
package app.resources;

public final class Array {
    public static final int pref_fontsize_list_entryvalues = 2130837514;
    public static final int items_search_setting = 2130837508;
    public static final int pref_history_max_list_entryvalues = 2130837518;
    public static final int pref_battery_icon_color_list_entryvalues = 2130837512;
    public static final int pref_notification_sort_list_entryvalues = 2130837526;
    public static final int pref_history_expire_list_entries = 2130837515;
    public static final int pref_action_bar_list_entries = 2130837509;
    public static final int pref_tab_position_list_entries = 2130837529;
    public static final int pref_locale_list_entries = 2130837523;
    public static final int pref_notification_sort_list_entries = 2130837525;
    /**
     * The three extra_copy constants take the lowest numbers: date is 2130837504, datetime
     * 2130837505 and time 2130837506.
     */
    public static final int extra_copy_date = 2130837504;
    public static final int extra_copy_datetime = 2130837505;
    public static final int extra_copy_time = 2130837506;
    public static final int pref_battery_icon_color_list_entries = 2130837511;
    public static final int pref_on_notification_list_entries = 2130837527;
    public static final int pref_fontsize_list_entries = 2130837513;
    public static final int items_convert = 2130837507;
    public static final int pref_tab_position_list_entryvalues = 2130837530;
    public static final int pref_interval_list_entryvalues = 2130837522;
    public static final int pref_inittab_list_entryvalues = 2130837520;
    public static final int pref_history_expire_list_entryvalues = 2130837516;
    public static final int pref_history_max_list_entries = 2130837517;
    public static final int pref_locale_list_entryvalues = 2130837524;
    public static final int pref_interval_list_entries = 2130837521;
    public static final int pref_action_bar_list_entryvalues = 2130837510;
    public static final int pref_on_notification_list_entryvalues = 2130837528;
    public static final int pref_theme_list_entryvalues = 2130837532;
    public static final int pref_inittab_list_entries = 2130837519;
    /**
     * For example, pref_theme_list_entries is 2130837531, and pref_theme_list_entryvalues,
     * declared two lines earlier, is 2130837532, the highest value in the class.
     */
    public static final int pref_theme_list_entries = 2130837531;
}
