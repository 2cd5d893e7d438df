/*
 * Holds view ID constants that the custom views pass to findViewById to locate children of their
 * inflated layouts; ToastHelper looks up textToast, and Toolbar looks up the six IDs that begin
 * with toolbar. Each field gets its value in its declaration, so all of them are constant
 * variables under Java rules and can serve as switch case labels.
 */
package team.sls.customviews;

import androidx.annotation.IdRes;

/**
 * This class holds the view resource IDs used by the custom views
 */
public final class ViewIds {

    @IdRes
    public static final int buttonNext = 2131230836;

    @IdRes
    public static final int editTextDigit = 2131230918;

    @IdRes
    public static final int editTextPhoneNumber = 2131230922;

    @IdRes
    public static final int image = 2131230975;

    @IdRes
    public static final int imageView = 2131230993;

    @IdRes
    public static final int progressBar = 2131231103;

    @IdRes
    public static final int recyclerView = 2131231113;

    @IdRes
    public static final int separator = 2131231145;

    @IdRes
    public static final int textPlus7 = 2131231246;

    @IdRes
    public static final int textTitle = 2131231270;

    /**
     * This ID has to exist in the custom_toast layout, or ToastHelper's lookup returns null.
     */
    @IdRes
    public static final int textToast = 2131231271;

    @IdRes
    public static final int textView = 2131231283;

    /**
     * This ID and the five toolbar IDs below have to be present in the toolbar layout, because
     * Toolbar uses each view it finds without a null check.
     */
    @IdRes
    public static final int toolbarBackground = 2131231303;

    @IdRes
    public static final int toolbarButtonAdditional = 2131231304;

    @IdRes
    public static final int toolbarButtonNavigation = 2131231305;

    @IdRes
    public static final int toolbarSeparator = 2131231306;

    @IdRes
    public static final int toolbarSubTitle = 2131231307;

    @IdRes
    public static final int toolbarTitle = 2131231308;

    @IdRes
    public static final int topLine = 2131231310;

    @IdRes
    public static final int underlineDigit = 2131231322;

    @IdRes
    public static final int underlinePhone = 2131231325;

    @IdRes
    public static final int viewBackground = 2131231336;

    @IdRes
    public static final int viewButton = 2131231337;
}
