/*
 * Holds layout resource IDs as static int constants for inflation; ToastHelper inflates
 * custom_toast as a toast's view and Toolbar inflates toolbar into itself.
 */
package team.sls.customviews;

import androidx.annotation.LayoutRes;

/**
 * This class holds the layout resource IDs used by the custom views
 */
public final class LayoutIds {

    @LayoutRes
    public static final int bottom_navigation_bar;

    @LayoutRes
    public static final int bottom_navigation_bar_item;

    @LayoutRes
    public static final int custom_toast;

    @LayoutRes
    public static final int image_button = 2131427446;

    @LayoutRes
    public static final int menu_item = 2131427466;

    @LayoutRes
    public static final int otp_item_list;

    @LayoutRes
    public static final int otp_view;

    @LayoutRes
    public static final int phone_number_view = 2131427504;

    @LayoutRes
    public static final int progress_button;

    @LayoutRes
    public static final int text_button;

    @LayoutRes
    public static final int text_image_button;

    @LayoutRes
    public static final int toolbar;

    static {
        // As in ColorIds, the fields assigned in this block are not constant variables, while
        // image_button, menu_item and phone_number_view are, so only those three can be used as
        // switch case labels.
        bottom_navigation_bar = 2131427361;
        bottom_navigation_bar_item = 2131427362;
        custom_toast = 2131427366;
        otp_item_list = 2131427502;
        otp_view = 2131427503;
        progress_button = 2131427505;
        text_button = 2131427527;
        text_image_button = 2131427528;
        toolbar = 2131427534;
    }
}
