/*
 * A single int constant, title_action_multiselect, inlined at compile time wherever it is used.
 */
package app.resources;

public final class Plurals {
    public static final int title_action_multiselect = 2131558400;
}
