/*
 * Holds color resource IDs as static int constants, which callers turn into actual colors with
 * ContextCompat.getColor; ThemedButton reads the disabled-state colors from here, and Toolbar
 * reads its default icon, ripple, background and text colors.
 */
package team.sls.customviews;

import androidx.annotation.ColorRes;

/**
 * This class holds the color resource IDs used by the custom views
 */
public final class ColorIds {

    @ColorRes
    public static final int colorBlack;

    @ColorRes
    public static final int colorButtonDisabled;

    @ColorRes
    public static final int colorSlsBlue = 2131034193;

    @ColorRes
    public static final int colorSeparator = 2131034192;

    @ColorRes
    public static final int colorRipple;

    @ColorRes
    public static final int colorTextLight = 2131034196;

    @ColorRes
    public static final int colorTextDark;

    @ColorRes
    public static final int colorTextDisabled;

    @ColorRes
    public static final int colorWhite;

    @ColorRes
    public static final int colorBottomBarItemNotSelected;

    @ColorRes
    public static final int colorBottomBarItemDisabled;

    static {
        // Fields given their value in this block are not constant variables under Java rules,
        // unlike those set in their declaration, so they cannot serve as switch case labels or
        // annotation values.
        colorBlack = 2131034177;
        colorButtonDisabled = 2131034180;
        colorRipple = 2131034191;
        colorTextDark = 2131034194;
        colorTextDisabled = 2131034195;
        colorWhite = 2131034197;
        colorBottomBarItemNotSelected = 2131034179;
        colorBottomBarItemDisabled = 2131034178;
    }
}
