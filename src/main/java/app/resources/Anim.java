/*
 * Ten distinct int constants, numbered consecutively from 2130771980 to 2130771989 in the
 * alphabetical order of their names.
 */
package app.resources;

/**
 * The fields are compile-time constants, so code that uses them holds the numbers inlined and must
 * be recompiled whenever a value changes.
 */
public final class Anim {
    public static final int shake = 2130771989;
    public static final int activity_open_exit = 2130771983;
    public static final int activity_open_enter = 2130771982;
    public static final int activity_close_exit = 2130771981;
    public static final int dialog_exit = 2130771987;
    public static final int dialog_enter = 2130771986;
    public static final int cycle_5 = 2130771985;
    public static final int anticipate = 2130771984;
    public static final int overshoot = 2130771988;
    public static final int activity_close_enter = 2130771980;
}
