/*
 * Thirty-five distinct int constants whose values rise in the alphabetical order of their names,
 * from about at 2131361820 to toast at 2131361876. The range has holes, for example 2131361822,
 * 2131361823 and 2131361845, so the values cannot serve as a dense index. As static final int
 * literals they are inlined wherever they are used.
 */
package app.resources;

public final class Layout {
    public static final int dialog_regist_folder_create = 2131361830;
    public static final int dialog_history_view = 2131361825;
    /**
     * multiline_spinner_item is 2131361847, one above multiline_spinner_dropdown_item at
     * 2131361846, which comes first by name.
     */
    public static final int multiline_spinner_item = 2131361847;
    public static final int tab_button = 2131361870;
    public static final int dialog_regist_view = 2131361834;
    public static final int battery_notify = 2131361821;
    public static final int tab_regist = 2131361875;
    public static final int dialog_history_edit = 2131361824;
    public static final int item_regist = 2131361842;
    public static final int item_history = 2131361841;
    public static final int multiline_spinner_dropdown_item = 2131361846;
    public static final int dialog_regist_move = 2131361833;
    public static final int about = 2131361820;
    public static final int item_bookmark = 2131361838;
    public static final int dialog_replace = 2131361835;
    public static final int tab_contacts = 2131361871;
    public static final int tab_applications = 2131361868;
    public static final int dialog_regist_create = 2131361828;
    public static final int tab_extra = 2131361872;
    public static final int item_contacts = 2131361840;
    public static final int tab_indicator = 2131361874;
    public static final int dialog_set_password = 2131361836;
    public static final int tab_history = 2131361873;
    public static final int item_search = 2131361843;
    public static final int item_check = 2131361839;
    public static final int dialog_regist_edit = 2131361829;
    public static final int toast = 2131361876;
    public static final int dialog_password = 2131361826;
    public static final int dialog_regist = 2131361827;
    public static final int item_application = 2131361837;
    public static final int tab_bookmarks = 2131361869;
    public static final int dialog_regist_folder_view = 2131361832;
    public static final int dialog_regist_folder_edit = 2131361831;
    /**
     * Shares its name with MenuIds.search_result, which holds 2131427331, so a reference must name
     * this class to get 2131361863.
     */
    public static final int search_result = 2131361863;
    public static final int item_sort = 2131361844;
}
