/*
 * Holds int identifiers for strings as public static final fields, in name order with rising
 * values. Inline constants and blank finals set by the static block share one number sequence.
 */
package app.resources;

public final class Strings {

	public static final int abc_action_bar_home_description = 2131820548;
	/**
	 * This blank final takes 2131820549, between the inline 2131820548 above and 2131820550 below.
	 * The first 27 fields cover 2131820548 through 2131820574 without gaps.
	 */
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131820550;
	public static final int abc_action_mode_done = 2131820551;
	public static final int abc_activity_chooser_view_see_all = 2131820552;
	public static final int abc_activitychooserview_choose_application = 2131820553;
	public static final int abc_capital_off = 2131820554;
	public static final int abc_capital_on = 2131820555;
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131820566;
	public static final int abc_searchview_description_clear = 2131820567;
	public static final int abc_searchview_description_query = 2131820568;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131820570;
	public static final int abc_searchview_description_voice = 2131820571;
	public static final int abc_shareactionprovider_share_with = 2131820572;
	public static final int abc_shareactionprovider_share_with_application = 2131820573;
	public static final int abc_toolbar_collapse_description = 2131820574;
	/**
	 * Numbering jumps from 2131820574 to 2131820657, and 2131820658 is skipped before the last
	 * field's 2131820659.
	 */
	public static final int search_menu_title = 2131820657;
	public static final int status_bar_notification_info_overflow = 2131820659;

	static {
		// Because these are blank finals, code that reads them loads this class and gets the value
		// at run time, whereas the inline values are fixed into the reader at compile time.
		abc_action_bar_up_description = 2131820549;
		abc_menu_alt_shortcut_label = 2131820556;
		abc_menu_ctrl_shortcut_label = 2131820557;
		abc_menu_delete_shortcut_label = 2131820558;
		abc_menu_enter_shortcut_label = 2131820559;
		abc_menu_function_shortcut_label = 2131820560;
		abc_menu_meta_shortcut_label = 2131820561;
		abc_menu_shift_shortcut_label = 2131820562;
		abc_menu_space_shortcut_label = 2131820563;
		abc_menu_sym_shortcut_label = 2131820564;
		abc_prepend_shortcut_label = 2131820565;
		abc_searchview_description_search = 2131820569;
	}
}
