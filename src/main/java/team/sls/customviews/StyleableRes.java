package team.sls.customviews;

import team.sls.digrass.R;

/**
 * The styleables of the custom views (res/values/attrs.xml), under the names the views read.
 * Each value is the array or index aapt generated in R.styleable.
 */
public final class StyleableRes {
    public static final int[] Toolbar = R.styleable.SlsToolbar;
    public static final int Toolbar_toolbarTitleText = R.styleable.SlsToolbar_toolbarTitleText;
    public static final int Toolbar_toolbarSubTitleText = R.styleable.SlsToolbar_toolbarSubTitleText;
    public static final int Toolbar_toolbarNavigationIconImage = R.styleable.SlsToolbar_toolbarNavigationIconImage;
    public static final int Toolbar_toolbarAdditionalIconImage = R.styleable.SlsToolbar_toolbarAdditionalIconImage;
    public static final int Toolbar_toolbarNavigationIconColor = R.styleable.SlsToolbar_toolbarNavigationIconColor;
    public static final int Toolbar_toolbarAdditionalIconColor = R.styleable.SlsToolbar_toolbarAdditionalIconColor;
    public static final int Toolbar_toolbarNavigationIconVisible = R.styleable.SlsToolbar_toolbarNavigationIconVisible;
    public static final int Toolbar_toolbarAdditionalIconVisible = R.styleable.SlsToolbar_toolbarAdditionalIconVisible;
    public static final int Toolbar_toolbarSubTitleVisible = R.styleable.SlsToolbar_toolbarSubTitleVisible;
    public static final int Toolbar_toolbarSeparatorVisible = R.styleable.SlsToolbar_toolbarSeparatorVisible;
    public static final int Toolbar_toolbarColor = R.styleable.SlsToolbar_toolbarColor;
    public static final int Toolbar_toolbarTextColor = R.styleable.SlsToolbar_toolbarTextColor;

    public static final int[] BottomNavigationBar = R.styleable.BottomNavigationBar;
    public static final int BottomNavigationBar_bottomNavigationBarMenuResource = R.styleable.BottomNavigationBar_bottomNavigationBarMenuResource;
    public static final int BottomNavigationBar_bottomNavigationBarFitWidth = R.styleable.BottomNavigationBar_bottomNavigationBarFitWidth;

    public static final int[] BottomNavigationBarItem = R.styleable.BottomNavigationBarItem;
    public static final int BottomNavigationBarItem_android_id = R.styleable.BottomNavigationBarItem_android_id;
    public static final int BottomNavigationBarItem_android_title = R.styleable.BottomNavigationBarItem_android_title;
    public static final int BottomNavigationBarItem_android_icon = R.styleable.BottomNavigationBarItem_android_icon;
    public static final int BottomNavigationBarItem_bottomNavigationBarItemIconColor = R.styleable.BottomNavigationBarItem_bottomNavigationBarItemIconColor;
    public static final int BottomNavigationBarItem_bottomNavigationBarItemTextColor = R.styleable.BottomNavigationBarItem_bottomNavigationBarItemTextColor;

    public static final int[] OtpView = R.styleable.OtpView;
    public static final int OtpView_otpViewNumbersCount = R.styleable.OtpView_otpViewNumbersCount;

    public static final int[] ProgressButton = R.styleable.ProgressButton;
    public static final int ProgressButton_progressButtonText = R.styleable.ProgressButton_progressButtonText;
    public static final int ProgressButton_progressButtonIsOutLined = R.styleable.ProgressButton_progressButtonIsOutLined;
    public static final int ProgressButton_progressButtonBackgroundColor = R.styleable.ProgressButton_progressButtonBackgroundColor;
    public static final int ProgressButton_progressButtonTextColor = R.styleable.ProgressButton_progressButtonTextColor;
    public static final int ProgressButton_progressButtonRippleColor = R.styleable.ProgressButton_progressButtonRippleColor;

    public static final int[] TextButton = R.styleable.TextButton;
    public static final int TextButton_textButtonText = R.styleable.TextButton_textButtonText;
    public static final int TextButton_textButtonIsOutLined = R.styleable.TextButton_textButtonIsOutLined;
    public static final int TextButton_textButtonBackgroundColor = R.styleable.TextButton_textButtonBackgroundColor;
    public static final int TextButton_textButtonTextColor = R.styleable.TextButton_textButtonTextColor;
    public static final int TextButton_textButtonRippleColor = R.styleable.TextButton_textButtonRippleColor;

    public static final int[] TextImageButton = R.styleable.TextImageButton;
    public static final int TextImageButton_textImageButtonText = R.styleable.TextImageButton_textImageButtonText;
    public static final int TextImageButton_textImageButtonIsOutLined = R.styleable.TextImageButton_textImageButtonIsOutLined;
    public static final int TextImageButton_textImageButtonBackgroundColor = R.styleable.TextImageButton_textImageButtonBackgroundColor;
    public static final int TextImageButton_textImageButtonRippleColor = R.styleable.TextImageButton_textImageButtonRippleColor;
    public static final int TextImageButton_textImageButtonTextColor = R.styleable.TextImageButton_textImageButtonTextColor;
    public static final int TextImageButton_textImageButtonIcon = R.styleable.TextImageButton_textImageButtonIcon;
    public static final int TextImageButton_textImageButtonIconColor = R.styleable.TextImageButton_textImageButtonIconColor;
}
