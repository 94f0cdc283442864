/*
 * Holds a flat table of named int constants that other code reads by name; it has no methods,
 * state or behaviour of its own. Every field is public static final with a literal initialiser, so
 * each is a compile-time constant. The Java compiler copies that value into any class that reads
 * it, and each field can serve as a switch case label. All values are distinct and fall between
 * 2131492875 and 2131493052, but they are not contiguous and are not listed in numeric order.
 */
package app.resources;

/**
 * Declared final and made only of static members, so callers read fields on the class itself and
 * nothing can extend it.
 */
public final class LayoutIds {
	/**
	 * The first eleven fields, down to wheel_text_item, form their own run, ascending in both
	 * value and name. The listing then restarts at a lower value, so a field's position in the
	 * text says nothing about its relative size. For example, activity_set_content (2131492924)
	 * lies numerically between abc_tooltip (2131492902) and base_toolbar (2131492941).
	 */
	public static final int activity_set_content = 2131492924;
	public static final int dialog_birthday = 2131492962;
	public static final int dialog_common = 2131492964;
	public static final int dialog_gif = 2131492971;
	public static final int dialog_input_common = 2131492972;
	public static final int dialog_local_address = 2131492973;
	public static final int dialog_one_button = 2131492975;
	public static final int dialog_one_confirm = 2131492976;
	public static final int dialog_transparent = 2131492984;
	public static final int view_toast = 2131493051;
	public static final int wheel_text_item = 2131493052;
	/**
	 * From here to the end, the fields rise strictly in value and their names run in alphabetical
	 * order. Inserting a new name while keeping both orders therefore needs a free value between
	 * its two neighbours.
	 */
	public static final int abc_action_bar_title_item = 2131492875;
	public static final int abc_action_bar_up_container = 2131492876;
	public static final int abc_action_menu_item_layout = 2131492877;
	public static final int abc_action_menu_layout = 2131492878;
	public static final int abc_action_mode_bar = 2131492879;
	public static final int abc_action_mode_close_item_material = 2131492880;
	public static final int abc_activity_chooser_view = 2131492881;
	public static final int abc_activity_chooser_view_list_item = 2131492882;
	public static final int abc_alert_dialog_button_bar_material = 2131492883;
	public static final int abc_alert_dialog_material = 2131492884;
	public static final int abc_alert_dialog_title_material = 2131492885;
	public static final int abc_cascading_menu_item_layout = 2131492886;
	public static final int abc_dialog_title_material = 2131492887;
	public static final int abc_expanded_menu_layout = 2131492888;
	public static final int abc_list_menu_item_checkbox = 2131492889;
	public static final int abc_list_menu_item_icon = 2131492890;
	public static final int abc_list_menu_item_layout = 2131492891;
	public static final int abc_list_menu_item_radio = 2131492892;
	public static final int abc_popup_menu_header_item_layout = 2131492893;
	public static final int abc_popup_menu_item_layout = 2131492894;
	public static final int abc_screen_content_include = 2131492895;
	public static final int abc_screen_simple = 2131492896;
	public static final int abc_screen_simple_overlay_action_mode = 2131492897;
	public static final int abc_screen_toolbar = 2131492898;
	public static final int abc_search_dropdown_item_icons_2line = 2131492899;
	public static final int abc_search_view = 2131492900;
	public static final int abc_select_dialog_material = 2131492901;
	public static final int abc_tooltip = 2131492902;
	public static final int base_toolbar = 2131492941;
	/**
	 * Gaps break the sequence: custom_dialog (2131492943) follows base_toolbar (2131492941), and
	 * 2131492942 has no name here. An id therefore cannot be found by adding an offset to a
	 * neighbouring one.
	 */
	public static final int custom_dialog = 2131492943;
	public static final int design_bottom_navigation_item = 2131492944;
	public static final int design_bottom_sheet_dialog = 2131492945;
	public static final int design_layout_snackbar = 2131492946;
	public static final int design_layout_snackbar_include = 2131492947;
	public static final int design_layout_tab_icon = 2131492948;
	public static final int design_layout_tab_text = 2131492949;
	public static final int design_menu_item_action_area = 2131492950;
	public static final int design_navigation_item = 2131492951;
	public static final int design_navigation_item_header = 2131492952;
	public static final int design_navigation_item_separator = 2131492953;
	public static final int design_navigation_item_subheader = 2131492954;
	public static final int design_navigation_menu = 2131492955;
	public static final int design_navigation_menu_item = 2131492956;
	public static final int design_text_input_end_icon = 2131492957;
	public static final int design_text_input_start_icon = 2131492958;
	/**
	 * dialog_3_select and dialog_alert (2131492959, 2131492960) close the run that began at
	 * design_bottom_navigation_item (2131492944). dialog_birthday (2131492962), from the first
	 * block, comes right after them by value.
	 */
	public static final int dialog_3_select = 2131492959;
	public static final int dialog_alert = 2131492960;
	/**
	 * The jump from 2131492960 to listview_header (2131492996) is partly filled by the first
	 * block's dialog values, 2131492962 through 2131492984. The rest of that range has no name in
	 * this class.
	 */
	public static final int listview_header = 2131492996;
	/**
	 * The mtrl_ fields are unbroken, one value each in name order, from mtrl_alert_dialog
	 * (2131492997) through mtrl_picker_text_input_date_range (2131493024). notification_action
	 * then continues the run at 2131493025.
	 */
	public static final int mtrl_alert_dialog = 2131492997;
	public static final int mtrl_alert_dialog_actions = 2131492998;
	public static final int mtrl_alert_dialog_title = 2131492999;
	public static final int mtrl_alert_select_dialog_item = 2131493000;
	public static final int mtrl_alert_select_dialog_multichoice = 2131493001;
	public static final int mtrl_alert_select_dialog_singlechoice = 2131493002;
	public static final int mtrl_calendar_day = 2131493003;
	public static final int mtrl_calendar_day_of_week = 2131493004;
	public static final int mtrl_calendar_days_of_week = 2131493005;
	public static final int mtrl_calendar_horizontal = 2131493006;
	public static final int mtrl_calendar_month = 2131493007;
	public static final int mtrl_calendar_month_labeled = 2131493008;
	public static final int mtrl_calendar_month_navigation = 2131493009;
	public static final int mtrl_calendar_months = 2131493010;
	public static final int mtrl_calendar_vertical = 2131493011;
	public static final int mtrl_calendar_year = 2131493012;
	public static final int mtrl_layout_snackbar = 2131493013;
	public static final int mtrl_layout_snackbar_include = 2131493014;
	public static final int mtrl_picker_actions = 2131493015;
	public static final int mtrl_picker_dialog = 2131493016;
	public static final int mtrl_picker_fullscreen = 2131493017;
	public static final int mtrl_picker_header_dialog = 2131493018;
	public static final int mtrl_picker_header_fullscreen = 2131493019;
	public static final int mtrl_picker_header_selection_text = 2131493020;
	public static final int mtrl_picker_header_title_text = 2131493021;
	public static final int mtrl_picker_header_toggle = 2131493022;
	public static final int mtrl_picker_text_input_date = 2131493023;
	public static final int mtrl_picker_text_input_date_range = 2131493024;
	public static final int notification_action = 2131493025;
	public static final int notification_action_tombstone = 2131493026;
	public static final int notification_template_custom_big = 2131493027;
	public static final int notification_template_icon_group = 2131493028;
	public static final int notification_template_part_chronometer = 2131493029;
	public static final int notification_template_part_time = 2131493030;
	/**
	 * After notification_template_part_time (2131493030), the values skip 2131493031 and
	 * 2131493032 before select_dialog_item_material (2131493033).
	 */
	public static final int select_dialog_item_material = 2131493033;
	public static final int select_dialog_multichoice_material = 2131493034;
	public static final int select_dialog_singlechoice_material = 2131493035;
	public static final int support_simple_spinner_dropdown_item = 2131493036;
	/**
	 * Each constant, test_ names included, is public and can be referenced from any class. Because
	 * the compiler inlines it, changing a value here reaches only classes that are recompiled; any
	 * other reader keeps the old number.
	 */
	public static final int test_action_chip = 2131493037;
	public static final int test_chip_zero_corner_radius = 2131493038;
	public static final int test_design_checkbox = 2131493039;
	public static final int test_design_radiobutton = 2131493040;
	public static final int test_reflow_chipgroup = 2131493041;
	public static final int test_toolbar = 2131493042;
	public static final int test_toolbar_custom_background = 2131493043;
	public static final int test_toolbar_elevation = 2131493044;
	public static final int test_toolbar_surface = 2131493045;
	public static final int text_view_with_line_height_from_appearance = 2131493046;
	public static final int text_view_with_line_height_from_layout = 2131493047;
	public static final int text_view_with_line_height_from_style = 2131493048;
	public static final int text_view_with_theme_line_height = 2131493049;
	/**
	 * This is the last and largest value of the ascending run, 2131493050. By value it is followed
	 * directly by view_toast (2131493051) and wheel_text_item (2131493052) from the first block.
	 */
	public static final int text_view_without_line_height = 2131493050;

}
