/*
 * Holds 110 public static int identifiers that other code reads by field name. Every value has the
 * same upper half, 0x7f01, so none can equal a value from the sibling classes, whose upper halves
 * all differ. Fields are sorted by name, not by value, and span 0x7f01004f to 0x7f0100bc. Nothing
 * here computes or checks anything; the class is a lookup table held in static fields.
 */
package me.nortavel.kit;

/**
 * Declared final so it cannot be subclassed; the fields are static, so no instance is needed to
 * read them.
 */
public final class AttrRes {
	/**
	 * None of these fields is final, so any code can reassign them at run time, and none is a
	 * compile-time constant, so a field such as abbreviated cannot serve as a switch case label or
	 * annotation value.
	 */
	public static int abbreviated=0x7f0100b2;
	/**
	 * Name order hides value order: actionBarDivider (0x7f01005d) is listed before actionBarSize
	 * (0x7f01005c), so compare values, not positions, when looking for a given number.
	 */
	public static int actionBarDivider=0x7f01005d;
	public static int actionBarItemBackground=0x7f01005e;
	public static int actionBarSize=0x7f01005c;
	public static int actionBarSplitStyle=0x7f01005a;
	public static int actionBarStyle=0x7f010059;
	public static int actionBarTabBarStyle=0x7f010056;
	public static int actionBarTabStyle=0x7f010055;
	public static int actionBarTabTextStyle=0x7f010057;
	public static int actionBarWidgetTheme=0x7f01005b;
	public static int actionButtonStyle=0x7f010089;
	public static int actionDropDownStyle=0x7f010088;
	public static int actionMenuTextAppearance=0x7f01005f;
	public static int actionMenuTextColor=0x7f010060;
	public static int actionModeBackground=0x7f010063;
	public static int actionModeCloseButtonStyle=0x7f010062;
	public static int actionModeCloseDrawable=0x7f010065;
	public static int actionModePopupWindowStyle=0x7f010067;
	public static int actionModeShareDrawable=0x7f010066;
	public static int actionModeSplitBackground=0x7f010064;
	public static int actionModeStyle=0x7f010061;
	public static int actionOverflowButtonStyle=0x7f010058;
	public static int actionSpinnerItemStyle=0x7f01008e;
	public static int activatedBackgroundIndicator=0x7f010096;
	public static int activityChooserViewStyle=0x7f010095;
	/**
	 * background and backgroundSplit are adjacent at 0x7f010051 and 0x7f010052, while
	 * backgroundStacked, listed next, jumps to 0x7f01009d.
	 */
	public static int background=0x7f010051;
	public static int backgroundSplit=0x7f010052;
	public static int backgroundStacked=0x7f01009d;
	public static int buttonStyleSmall=0x7f010068;
	public static int customFont=0x7f0100b1;
	public static int customNavigationLayout=0x7f01009e;
	/**
	 * daysInFuture is 0x7f0100b4 and daysInPast 0x7f0100b3, one apart but listed with the higher
	 * value first.
	 */
	public static int daysInFuture=0x7f0100b4;
	public static int daysInPast=0x7f0100b3;
	public static int displayOptions=0x7f010098;
	public static int divider=0x7f010054;
	public static int dividerVertical=0x7f010087;
	public static int dropDownListViewStyle=0x7f01008b;
	public static int dropdownListPreferredItemHeight=0x7f01008d;
	public static int expandActivityOverflowButtonDrawable=0x7f0100ad;
	public static int flingable=0x7f0100ba;
	public static int headerBackground=0x7f0100a7;
	public static int height=0x7f010053;
	public static int homeAsUpIndicator=0x7f01008a;
	public static int homeLayout=0x7f01009f;
	public static int horizontalDivider=0x7f0100a5;
	public static int icon=0x7f01009b;
	public static int iconifiedByDefault=0x7f0100ae;
	public static int indeterminateProgressStyle=0x7f0100a1;
	public static int initialActivityCount=0x7f0100ac;
	public static int itemBackground=0x7f0100a8;
	public static int itemIconDisabledAlpha=0x7f0100aa;
	public static int itemPadding=0x7f0100a3;
	public static int itemTextAppearance=0x7f0100a4;
	public static int listPopupWindowStyle=0x7f010094;
	public static int listPreferredItemHeightSmall=0x7f010081;
	public static int listPreferredItemPaddingLeft=0x7f010082;
	public static int listPreferredItemPaddingRight=0x7f010083;
	public static int logo=0x7f01009c;
	public static int mixedStyle=0x7f0100b0;
	public static int navigationMode=0x7f010097;
	/**
	 * The four numberPicker fields occupy 0x7f0100b5 to 0x7f0100b8, with numberPickerStyle lowest,
	 * then the up button, down button and input text styles.
	 */
	public static int numberPickerDownButtonStyle=0x7f0100b7;
	public static int numberPickerInputTextStyle=0x7f0100b8;
	public static int numberPickerStyle=0x7f0100b5;
	public static int numberPickerUpButtonStyle=0x7f0100b6;
	public static int popupMenuStyle=0x7f01008c;
	public static int preserveIconSpacing=0x7f0100ab;
	public static int progressBarPadding=0x7f0100a2;
	public static int progressBarStyle=0x7f0100a0;
	public static int queryHint=0x7f0100af;
	/**
	 * searchAutoCompleteTextView through searchViewTextFieldRight hold the ten consecutive values
	 * 0x7f010073 to 0x7f01007c; searchResultListItemHeight, listed among them, sits apart at
	 * 0x7f01007e.
	 */
	public static int searchAutoCompleteTextView=0x7f010073;
	public static int searchDropdownBackground=0x7f010074;
	public static int searchResultListItemHeight=0x7f01007e;
	public static int searchViewCloseIcon=0x7f010075;
	public static int searchViewEditQuery=0x7f010079;
	public static int searchViewEditQueryBackground=0x7f01007a;
	public static int searchViewGoIcon=0x7f010076;
	public static int searchViewSearchIcon=0x7f010077;
	public static int searchViewTextField=0x7f01007b;
	public static int searchViewTextFieldRight=0x7f01007c;
	public static int searchViewVoiceIcon=0x7f010078;
	public static int selectableItemBackground=0x7f010069;
	/**
	 * selectionDividerHeight, 0x7f0100bc, is the highest value in the class, with selectionDivider
	 * just below it at 0x7f0100bb.
	 */
	public static int selectionDivider=0x7f0100bb;
	public static int selectionDividerHeight=0x7f0100bc;
	public static int solidColor=0x7f0100b9;
	public static int spinnerDropDownItemStyle=0x7f010072;
	public static int spinnerItemStyle=0x7f010071;
	public static int subtitle=0x7f01009a;
	public static int subtitleTextStyle=0x7f010050;
	public static int textAppearanceLargePopupMenu=0x7f01006b;
	public static int textAppearanceListItemSmall=0x7f010084;
	public static int textAppearanceSearchResultSubtitle=0x7f010080;
	public static int textAppearanceSearchResultTitle=0x7f01007f;
	public static int textAppearanceSmall=0x7f01006d;
	public static int textAppearanceSmallPopupMenu=0x7f01006c;
	public static int textColorPrimary=0x7f01006e;
	public static int textColorPrimaryDisableOnly=0x7f01006f;
	public static int textColorPrimaryInverse=0x7f010070;
	public static int textColorSearchUrl=0x7f01007d;
	/**
	 * titleTextStyle holds the lowest value in the class, 0x7f01004f, yet sorts near the end;
	 * title itself sits far higher at 0x7f010099.
	 */
	public static int title=0x7f010099;
	public static int titleTextStyle=0x7f01004f;
	public static int verticalDivider=0x7f0100a6;
	/**
	 * windowNoTitle (0x7f01008f) and windowActionBar through windowSplitActionBar (0x7f010090 to
	 * 0x7f010093) sit together by value, but windowContentOverlay and windowAnimationStyle fall
	 * well away at 0x7f01006a and 0x7f0100a9.
	 */
	public static int windowActionBar=0x7f010090;
	public static int windowActionBarOverlay=0x7f010091;
	public static int windowActionModeOverlay=0x7f010092;
	public static int windowAnimationStyle=0x7f0100a9;
	public static int windowContentOverlay=0x7f01006a;
	public static int windowMinWidthMajor=0x7f010085;
	public static int windowMinWidthMinor=0x7f010086;
	public static int windowNoTitle=0x7f01008f;
	public static int windowSplitActionBar=0x7f010093;
}
