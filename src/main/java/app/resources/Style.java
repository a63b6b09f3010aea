/*
 * Twenty distinct int constants whose values rise in the alphabetical order of their names, so
 * each base theme precedes its variants: CustomThemeDark at 2131689641 is followed by Dark_Black
 * and Dark_HoneyComb, and CustomThemeLight at 2131689644 by its five variants up to 2131689649.
 */
package app.resources;

public final class Style {
    public static final int CustomThemeLight_Standard = 2131689648;
    public static final int CustomThemeDark_Black = 2131689642;
    public static final int CustomActionBarTitleTextStyle = 2131689637;
    public static final int CustomListView = 2131689640;
    public static final int CustomThemeLight_Elegant = 2131689646;
    public static final int CustomThemeDark = 2131689641;
    public static final int Animation_CustomDialog = 2131689479;
    /**
     * Differs from Attr.windowTitleBackground in letter case and in value, 2131689843 against
     * 2130903387, so the two are not interchangeable.
     */
    public static final int WindowTitleBackground = 2131689843;
    public static final int CustomThemeLight = 2131689644;
    public static final int Animation_Activity = 2131689475;
    public static final int CustomThemeLight_Sweet = 2131689649;
    public static final int CustomDialog = 2131689639;
    public static final int ListSeparator = 2131689650;
    public static final int CustomThemeDark_HoneyComb = 2131689643;
    public static final int CustomActionBarStyleLight = 2131689636;
    public static final int CustomThemeLight_Chrome = 2131689645;
    public static final int CustomButton = 2131689638;
    public static final int Animation = 2131689474;
    public static final int CustomThemeLight_Light = 2131689647;
    public static final int CustomActionBarStyle = 2131689635;
}
