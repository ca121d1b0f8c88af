/*
 * Declares a class that maps resource names to int ids through public static fields, and nothing
 * else. Other classes read a field by name, such as ResourceIds.Theme_Travelkit, to get its id.
 * The names sort in ASCII order, so every capitalised name comes before the lowercase ones that
 * start at mv_form_label. The values span 0x7f0a0001, held by Widget, to 0x7f0a00aa, held by
 * navigation_drawer_item. No field uses 0x7f0a0002 through 0x7f0a0008. No method reads or writes
 * the fields, so each keeps its initial value unless outside code assigns a new one.
 */
package nl.selvoto.travelkit;

/**
 * Lookup table of resource ids, one public static int per resource name. Fields are listed by
 * name, not by value, so ids do not rise down the file. For example, Widget is 0x7f0a0001, while
 * AppBaseTheme, listed first, is 0x7f0a0012. The class declares no constructor, so
 * the default public one still allows instances. An instance carries nothing, since every member
 * is static.
 */
public class ResourceIds {

    /**
     * Each field is static but not final, so it is not a compile-time constant. Code that reads it
     * gets its current value at run time and does not get a copy inlined when compiled. A field
     * cannot serve as a switch case label, and any class in any package may reassign it.
     */
    public static int AppBaseTheme = 0x7f0a0012;
    public static int AppTheme = 0x7f0a0013;
    public static int CustomFont = 0x7f0a00a7;
    public static int CustomSegmentedControl = 0x7f0a00a5;
    public static int DatePickerTheme = 0x7f0a00a2;
    /**
     * These two adjacent names hold adjacent values, 0x7f0a0049 and 0x7f0a004a. That is not the
     * rule across the table: the next entry, Sherlock___TextAppearance_Small, jumps to 0x7f0a005d.
     */
    public static int DialogWindowTitle_Sherlock = 0x7f0a0049;
    public static int DialogWindowTitle_Sherlock_Light = 0x7f0a004a;
    public static int HoloEditText = 0x7f0a00a8;
    public static int HoloTextView = 0x7f0a00a9;
    public static int NPSampleTheme = 0x7f0a006c;
    public static int NPSampleTheme_Light = 0x7f0a006d;
    public static int NPWidget = 0x7f0a006e;
    /**
     * Within the NPWidget group, name order and value order run in opposite directions here.
     * NPWidget_EditText is 0x7f0a0077, NPWidget_Holo_EditText is 0x7f0a0076 and
     * NPWidget_Holo_EditText_NumberPickerInputText is 0x7f0a0075. A lookup therefore cannot assume
     * that a longer name has a higher id.
     */
    public static int NPWidget_EditText = 0x7f0a0077;
    public static int NPWidget_Holo_EditText = 0x7f0a0076;
    public static int NPWidget_Holo_EditText_NumberPickerInputText = 0x7f0a0075;
    public static int NPWidget_Holo_ImageButton = 0x7f0a007a;
    public static int NPWidget_Holo_ImageButton_NumberPickerDownButton = 0x7f0a0079;
    public static int NPWidget_Holo_ImageButton_NumberPickerUpButton = 0x7f0a0078;
    public static int NPWidget_Holo_Light_EditText_NumberPickerInputText = 0x7f0a0072;
    public static int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 0x7f0a0074;
    public static int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 0x7f0a0073;
    public static int NPWidget_Holo_Light_NumberPicker = 0x7f0a0071;
    public static int NPWidget_Holo_NumberPicker = 0x7f0a0070;
    public static int NPWidget_ImageButton = 0x7f0a007b;
    public static int NPWidget_NumberPicker = 0x7f0a006f;
    /**
     * The names with three underscores are kept exactly as written. Their values are scattered:
     * from 0x7f0a0014 for the ActionBar entry up to 0x7f0a0064 for the Dialog theme.
     */
    public static int Sherlock___TextAppearance_Small = 0x7f0a005d;
    public static int Sherlock___Theme = 0x7f0a0061;
    public static int Sherlock___Theme_DarkActionBar = 0x7f0a0063;
    public static int Sherlock___Theme_Dialog = 0x7f0a0064;
    public static int Sherlock___Theme_Light = 0x7f0a0062;
    public static int Sherlock___Widget_ActionBar = 0x7f0a0014;
    public static int Sherlock___Widget_ActionMode = 0x7f0a0029;
    public static int Sherlock___Widget_ActivityChooserView = 0x7f0a0031;
    public static int Sherlock___Widget_Holo_DropDownItem = 0x7f0a003c;
    public static int Sherlock___Widget_Holo_ListView = 0x7f0a0039;
    public static int Sherlock___Widget_Holo_Spinner = 0x7f0a0036;
    public static int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f0a0046;
    public static int ShowcaseButton = 0x7f0a0088;
    public static int ShowcaseText = 0x7f0a008a;
    public static int ShowcaseTitleText = 0x7f0a0089;
    public static int SubtitleTextStyle = 0x7f0a008d;
    public static int TabSegmentedControl = 0x7f0a00a6;
    /**
     * Every TextAppearance_Sherlock field holds a value from 0x7f0a004b to 0x7f0a0060, though not
     * in name order. For example, the ActionBar_Menu entry below is 0x7f0a004b, the lowest of the
     * block.
     */
    public static int TextAppearance_Sherlock_DialogWindowTitle = 0x7f0a005b;
    public static int TextAppearance_Sherlock_Light_DialogWindowTitle = 0x7f0a005c;
    public static int TextAppearance_Sherlock_Light_Small = 0x7f0a005f;
    public static int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f0a0056;
    public static int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f0a0058;
    public static int TextAppearance_Sherlock_Small = 0x7f0a005e;
    public static int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f0a004b;
    public static int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f0a004e;
    public static int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f0a004f;
    public static int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f0a004c;
    public static int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f0a004d;
    public static int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f0a0052;
    public static int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f0a0053;
    public static int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f0a0050;
    public static int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f0a0051;
    public static int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f0a0060;
    public static int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f0a005a;
    public static int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f0a0054;
    public static int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f0a0055;
    public static int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f0a0057;
    public static int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f0a0059;
    /**
     * The Theme_ names hold values far apart: Theme_IAPTheme is 0x7f0a0009, Theme_Sherlock runs
     * from 0x7f0a0065 to 0x7f0a006b, and Theme_Travelkit is 0x7f0a008b.
     */
    public static int Theme_IAPTheme = 0x7f0a0009;
    public static int Theme_Moop = 0x7f0a007c;
    public static int Theme_Moop_NoActionBar = 0x7f0a007d;
    public static int Theme_Sherlock = 0x7f0a0065;
    public static int Theme_Sherlock_Dialog = 0x7f0a006a;
    public static int Theme_Sherlock_Light = 0x7f0a0066;
    public static int Theme_Sherlock_Light_DarkActionBar = 0x7f0a0067;
    public static int Theme_Sherlock_Light_Dialog = 0x7f0a006b;
    public static int Theme_Sherlock_Light_NoActionBar = 0x7f0a0069;
    public static int Theme_Sherlock_NoActionBar = 0x7f0a0068;
    public static int Theme_Travelkit = 0x7f0a008b;
    public static int TitleTextStyle = 0x7f0a008c;
    /**
     * The four WalletFragment fields sit low in the range, at 0x7f0a000a to 0x7f0a000d. Sorted by
     * name, their values run 0x0c, 0x0b, 0x0a, 0x0d.
     */
    public static int WalletFragmentDefaultButtonTextAppearance = 0x7f0a000c;
    public static int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0a000b;
    public static int WalletFragmentDefaultDetailsTextAppearance = 0x7f0a000a;
    public static int WalletFragmentDefaultStyle = 0x7f0a000d;
    /**
     * Widget holds the smallest value in the class, 0x7f0a0001, yet it sits near the end of the
     * capitalised names because of where it sorts.
     */
    public static int Widget = 0x7f0a0001;
    public static int Widget_EditText_Moop = 0x7f0a0086;
    public static int Widget_Holo = 0x7f0a000e;
    public static int Widget_Holo_SegmentedControl = 0x7f0a000f;
    public static int Widget_Holo_TabControl = 0x7f0a0011;
    public static int Widget_Holo_TabWidget = 0x7f0a0010;
    public static int Widget_ListView_Moop = 0x7f0a0085;
    /**
     * Every Widget_Sherlock field holds a value from 0x7f0a0015 to 0x7f0a0048. A Light variant is
     * not always one above its plain twin. For example, ActionBar is 0x15 but Light_ActionBar is
     * 0x17.
     */
    public static int Widget_Sherlock_ActionBar = 0x7f0a0015;
    public static int Widget_Sherlock_ActionBar_Solid = 0x7f0a0016;
    public static int Widget_Sherlock_ActionBar_TabBar = 0x7f0a001d;
    public static int Widget_Sherlock_ActionBar_TabText = 0x7f0a0020;
    public static int Widget_Sherlock_ActionBar_TabView = 0x7f0a001a;
    public static int Widget_Sherlock_ActionButton = 0x7f0a0023;
    public static int Widget_Sherlock_ActionButton_CloseMode = 0x7f0a0025;
    public static int Widget_Sherlock_ActionButton_Overflow = 0x7f0a0027;
    public static int Widget_Sherlock_ActionMode = 0x7f0a002a;
    public static int Widget_Sherlock_ActivityChooserView = 0x7f0a0032;
    public static int Widget_Sherlock_Button_Small = 0x7f0a0034;
    public static int Widget_Sherlock_DropDownItem_Spinner = 0x7f0a003d;
    public static int Widget_Sherlock_Light_ActionBar = 0x7f0a0017;
    public static int Widget_Sherlock_Light_ActionBar_Solid = 0x7f0a0018;
    public static int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f0a0019;
    public static int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f0a001e;
    public static int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f0a001f;
    public static int Widget_Sherlock_Light_ActionBar_TabText = 0x7f0a0021;
    public static int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f0a0022;
    public static int Widget_Sherlock_Light_ActionBar_TabView = 0x7f0a001b;
    public static int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f0a001c;
    public static int Widget_Sherlock_Light_ActionButton = 0x7f0a0024;
    public static int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f0a0026;
    public static int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f0a0028;
    public static int Widget_Sherlock_Light_ActionMode = 0x7f0a002b;
    public static int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f0a002c;
    public static int Widget_Sherlock_Light_ActivityChooserView = 0x7f0a0033;
    public static int Widget_Sherlock_Light_Button_Small = 0x7f0a0035;
    public static int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f0a003e;
    public static int Widget_Sherlock_Light_ListPopupWindow = 0x7f0a002e;
    public static int Widget_Sherlock_Light_ListView_DropDown = 0x7f0a003b;
    public static int Widget_Sherlock_Light_PopupMenu = 0x7f0a0030;
    public static int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f0a0040;
    public static int Widget_Sherlock_Light_ProgressBar = 0x7f0a0042;
    public static int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f0a0044;
    public static int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f0a0048;
    public static int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f0a0038;
    public static int Widget_Sherlock_ListPopupWindow = 0x7f0a002d;
    public static int Widget_Sherlock_ListView_DropDown = 0x7f0a003a;
    public static int Widget_Sherlock_PopupMenu = 0x7f0a002f;
    public static int Widget_Sherlock_PopupWindow_ActionMode = 0x7f0a003f;
    public static int Widget_Sherlock_ProgressBar = 0x7f0a0041;
    public static int Widget_Sherlock_ProgressBar_Horizontal = 0x7f0a0043;
    public static int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f0a0047;
    public static int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f0a0037;
    public static int Widget_Sherlock_TextView_SpinnerItem = 0x7f0a0045;
    public static int Widget_Styled_ActionBar = 0x7f0a007e;
    public static int Widget_Styled_ActionBar_Subtitle = 0x7f0a0080;
    public static int Widget_Styled_ActionBar_Title = 0x7f0a007f;
    public static int Widget_Styled_ImageView = 0x7f0a0081;
    public static int Widget_Styled_ImageView_Big = 0x7f0a0082;
    public static int Widget_Styled_ImageView_Big_Bordered = 0x7f0a0084;
    public static int Widget_Styled_ImageView_Bordered = 0x7f0a0083;
    public static int Widget_TextView_Moop = 0x7f0a0087;
    /**
     * The lowercase names follow all the capitalised ones because lowercase letters sort after
     * uppercase letters in ASCII order.
     */
    public static int mv_form_label = 0x7f0a00a3;
    public static int mv_form_textview = 0x7f0a00a4;
    /**
     * navigation_drawer_item holds 0x7f0a00aa, the largest value in the class.
     */
    public static int navigation_drawer_item = 0x7f0a00aa;
    /**
     * The text_ fields hold values from 0x7f0a008e to 0x7f0a00a1. Inside each heading level the
     * suffixes sort by name, not by value. For example, text_h2 is 0x90, text_h2_light is 0x92 and
     * text_h2_medium is 0x91.
     */
    public static int text_h1 = 0x7f0a008e;
    public static int text_h1_popup = 0x7f0a008f;
    public static int text_h2 = 0x7f0a0090;
    public static int text_h2_light = 0x7f0a0092;
    public static int text_h2_medium = 0x7f0a0091;
    public static int text_h2_red = 0x7f0a0093;
    public static int text_h2_white = 0x7f0a0094;
    public static int text_h3 = 0x7f0a0095;
    public static int text_h3_light = 0x7f0a0097;
    public static int text_h3_medium = 0x7f0a0096;
    public static int text_h3_red = 0x7f0a0098;
    public static int text_h3_white = 0x7f0a0099;
    public static int text_h4 = 0x7f0a009a;
    public static int text_h4_light = 0x7f0a009c;
    public static int text_h4_medium = 0x7f0a009b;
    public static int text_h4_red = 0x7f0a009d;
    public static int text_h4_white = 0x7f0a009e;
    public static int text_menu = 0x7f0a009f;
    public static int text_menu_selected = 0x7f0a00a0;
    public static int text_menu_unselected = 0x7f0a00a1;
}
