/*
 * Four int constants, consecutive from main at 2131427328 to search_result at 2131427331, in the
 * alphabetical order of their names.
 */
package app.resources;

public final class MenuIds {
    public static final int multiselect_history = 2131427329;
    public static final int multiselect_regist = 2131427330;
    public static final int main = 2131427328;
    public static final int search_result = 2131427331;
}
