/*
 * Holds named int constants that other code reads by name; it has no methods or state. Every field
 * is public static final with a literal initialiser, so each is a compile-time constant that the
 * Java compiler inlines into readers and that can serve as a switch case label. All values are
 * distinct and lie between 2131755011 and 2131755761. A first run of ten entries comes before a
 * second, ascending and alphabetical run that starts again at a lower value.
 */
package app.resources;

/**
 * Final and made only of static members, so nothing extends it and readers never need an instance.
 */
public final class StringIds {
	/**
	 * The ten fields through offline_control rise in value and in name order on their own. Each
	 * also fits numerically between two entries of the later run; for example, complete
	 * (2131755122) falls between click_again_go_desktop (2131755117) and confirm (2131755124).
	 */
	public static final int complete = 2131755122;
	public static final int content_can_not_null = 2131755147;
	public static final int content_illegality = 2131755148;
	public static final int gps_notice_msg = 2131755216;
	public static final int gps_notice_title = 2131755217;
	public static final int language = 2131755247;
	public static final int loading = 2131755262;
	/**
	 * network_error (2131755585) and nomore_loading (2131755589) sit four apart with no named
	 * field between them, so stepping by one from a known id does not reliably land on another
	 * named entry.
	 */
	public static final int network_error = 2131755585;
	/**
	 * offline and offline_control (2131755596, 2131755597) take the slots right after
	 * notify_notice_title (2131755595) and before password_toggle_content_description
	 * (2131755602).
	 */
	public static final int offline = 2131755596;
	public static final int offline_control = 2131755597;
	/**
	 * From here to the end, values are strictly ascending and names alphabetical. The abc_ entries
	 * are contiguous from 2131755011 to 2131755037, so adding a name inside them while keeping
	 * both orders leaves no free value.
	 */
	public static final int abc_action_bar_home_description = 2131755011;
	public static final int abc_action_bar_up_description = 2131755012;
	public static final int abc_action_menu_overflow_description = 2131755013;
	public static final int abc_action_mode_done = 2131755014;
	public static final int abc_activity_chooser_view_see_all = 2131755015;
	public static final int abc_activitychooserview_choose_application = 2131755016;
	public static final int abc_capital_off = 2131755017;
	public static final int abc_capital_on = 2131755018;
	public static final int abc_menu_alt_shortcut_label = 2131755019;
	public static final int abc_menu_ctrl_shortcut_label = 2131755020;
	public static final int abc_menu_delete_shortcut_label = 2131755021;
	public static final int abc_menu_enter_shortcut_label = 2131755022;
	public static final int abc_menu_function_shortcut_label = 2131755023;
	public static final int abc_menu_meta_shortcut_label = 2131755024;
	public static final int abc_menu_shift_shortcut_label = 2131755025;
	public static final int abc_menu_space_shortcut_label = 2131755026;
	public static final int abc_menu_sym_shortcut_label = 2131755027;
	public static final int abc_prepend_shortcut_label = 2131755028;
	public static final int abc_search_hint = 2131755029;
	public static final int abc_searchview_description_clear = 2131755030;
	public static final int abc_searchview_description_query = 2131755031;
	public static final int abc_searchview_description_search = 2131755032;
	public static final int abc_searchview_description_submit = 2131755033;
	public static final int abc_searchview_description_voice = 2131755034;
	public static final int abc_shareactionprovider_share_with = 2131755035;
	public static final int abc_shareactionprovider_share_with_application = 2131755036;
	public static final int abc_toolbar_collapse_description = 2131755037;
	/**
	 * app_name (2131755060) follows the abc_ block after a gap: 2131755038 through 2131755059 have
	 * no name in this class.
	 */
	public static final int app_name = 2131755060;
	public static final int appbar_scrolling_view_behavior = 2131755062;
	public static final int bottom_sheet_behavior = 2131755095;
	public static final int cancel = 2131755097;
	public static final int character_counter_content_description = 2131755104;
	public static final int character_counter_overflowed_content_description = 2131755105;
	public static final int character_counter_pattern = 2131755106;
	public static final int chip_text = 2131755112;
	public static final int clear_text_end_icon_content_description = 2131755115;
	public static final int click_again_go_desktop = 2131755117;
	public static final int confirm = 2131755124;
	public static final int error_icon_content_description = 2131755190;
	public static final int exposed_dropdown_menu_content_description = 2131755197;
	public static final int fab_transformation_scrim_behavior = 2131755198;
	public static final int fab_transformation_sheet_behavior = 2131755199;
	public static final int hide_bottom_view_on_scroll_behavior = 2131755230;
	public static final int i_know = 2131755232;
	public static final int icon_content_description = 2131755233;
	public static final int item_view_role_description = 2131755246;
	/**
	 * The four listview_ fields take consecutive values, 2131755256 to 2131755259. After a
	 * two-value gap, loading (2131755262) from the first run and loading_done (2131755263) follow.
	 */
	public static final int listview_header_hint_normal = 2131755256;
	public static final int listview_header_hint_release = 2131755257;
	public static final int listview_header_last_time = 2131755258;
	public static final int listview_loading = 2131755259;
	public static final int loading_done = 2131755263;
	public static final int material_slider_range_end = 2131755279;
	public static final int material_slider_range_start = 2131755280;
	public static final int mtrl_badge_numberless_content_description = 2131755293;
	public static final int mtrl_chip_close_icon_content_description = 2131755294;
	public static final int mtrl_exceed_max_badge_number_content_description = 2131755295;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131755296;
	/**
	 * The mtrl_ fields form one unbroken run from 2131755293 to 2131755327, one value each in name
	 * order, so the 35 entries from mtrl_badge_numberless_content_description onward leave no room
	 * for insertions by value.
	 */
	public static final int mtrl_picker_a11y_next_month = 2131755297;
	public static final int mtrl_picker_a11y_prev_month = 2131755298;
	public static final int mtrl_picker_announce_current_selection = 2131755299;
	public static final int mtrl_picker_cancel = 2131755300;
	public static final int mtrl_picker_confirm = 2131755301;
	public static final int mtrl_picker_date_header_selected = 2131755302;
	public static final int mtrl_picker_date_header_title = 2131755303;
	public static final int mtrl_picker_date_header_unselected = 2131755304;
	public static final int mtrl_picker_day_of_week_column_header = 2131755305;
	public static final int mtrl_picker_invalid_format = 2131755306;
	public static final int mtrl_picker_invalid_format_example = 2131755307;
	public static final int mtrl_picker_invalid_format_use = 2131755308;
	public static final int mtrl_picker_invalid_range = 2131755309;
	public static final int mtrl_picker_navigate_to_year_description = 2131755310;
	public static final int mtrl_picker_out_of_range = 2131755311;
	public static final int mtrl_picker_range_header_only_end_selected = 2131755312;
	public static final int mtrl_picker_range_header_only_start_selected = 2131755313;
	public static final int mtrl_picker_range_header_selected = 2131755314;
	public static final int mtrl_picker_range_header_title = 2131755315;
	public static final int mtrl_picker_range_header_unselected = 2131755316;
	public static final int mtrl_picker_save = 2131755317;
	public static final int mtrl_picker_text_input_date_hint = 2131755318;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131755319;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131755320;
	public static final int mtrl_picker_text_input_day_abbr = 2131755321;
	public static final int mtrl_picker_text_input_month_abbr = 2131755322;
	public static final int mtrl_picker_text_input_year_abbr = 2131755323;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755324;
	public static final int mtrl_picker_toggle_to_day_selection = 2131755325;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131755326;
	public static final int mtrl_picker_toggle_to_year_selection = 2131755327;
	/**
	 * nomore_loading jumps from 2131755327 to 2131755589. Part of that range is occupied by
	 * first-run fields such as gps_notice_msg (2131755216), language (2131755247) and
	 * network_error (2131755585).
	 */
	public static final int nomore_loading = 2131755589;
	public static final int notify_notice_msg = 2131755594;
	public static final int notify_notice_title = 2131755595;
	public static final int password_toggle_content_description = 2131755602;
	public static final int path_password_eye = 2131755603;
	public static final int path_password_eye_mask_strike_through = 2131755604;
	public static final int path_password_eye_mask_visible = 2131755605;
	public static final int path_password_strike_through = 2131755606;
	public static final int refresh_done = 2131755656;
	public static final int refreshing = 2131755657;
	public static final int save = 2131755685;
	public static final int search_menu_title = 2131755738;
	/**
	 * status_bar_notification_info_overflow holds the largest value in this class. As with every
	 * field, editing it reaches only code that is recompiled, because each reader carries an
	 * inlined copy of the number.
	 */
	public static final int status_bar_notification_info_overflow = 2131755761;

}
