/*
 * Thirteen int constants, consecutive from pref_header at 2131820544 to searchable at 2131820556
 * in the alphabetical order of their names, with the eleven pref_inner constants in between.
 */
package app.resources;

public final class Xml {
    public static final int pref_inner_regist = 2131820555;
    public static final int pref_inner_notify = 2131820554;
    public static final int pref_inner_convert = 2131820550;
    public static final int pref_inner_bookmarks = 2131820547;
    public static final int pref_inner_applications = 2131820546;
    public static final int pref_inner_general = 2131820553;
    public static final int searchable = 2131820556;
    public static final int pref_inner_clipboard = 2131820548;
    public static final int pref_inner_extra = 2131820552;
    public static final int pref_inner_about = 2131820545;
    public static final int pref_inner_contacts = 2131820549;
    /**
     * pref_header holds the lowest value, one below pref_inner_about at 2131820545.
     */
    public static final int pref_header = 2131820544;
    public static final int pref_inner_display = 2131820551;
}
