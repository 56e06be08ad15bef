/*
 * Maps each named entry to a fixed int id in public static final fields, again with no methods or
 * mutable state. Every id here begins with 0x7f08, so none can equal an id in the sibling table,
 * where every id begins with 0x7f07. The ids rise with declaration order from 0x7f080007 to
 * 0x7f0800c9, with gaps. Forty-six fields are blank finals assigned in the closing static block
 * and read at run time. The rest are compile-time constants copied into every class compiled
 * against them.
 */
package app.resources;

/**
 * A final class with only static fields, so callers reach ids through the class name and nothing
 * here needs an instance.
 */
public final class DrawableResources {
  /**
   * The lowest id, 0x7f080007, is assigned in the static block rather than here. The next field
   * holds the first inline value, 0x7f080008.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;

  public static final int abc_action_bar_item_background_material = 0x7f080008;

  /**
   * The fields from here through the radio animation entry take 0x7f080009 to 0x7f080011 from the
   * static block. The exceptions are the two checkbox frames, which are set inline to 0x7f08000c
   * and 0x7f08000d.
   */
  public static final int abc_btn_borderless_material;

  public static final int abc_btn_check_material;

  public static final int abc_btn_check_material_anim;

  /**
   * An inline constant like this is copied into compiled callers, so changing its value here also
   * needs those callers rebuilt.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

  public static final int abc_btn_colored_material;

  public static final int abc_btn_default_mtrl_shape;

  public static final int abc_btn_radio_material;

  public static final int abc_btn_radio_material_anim;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

  /**
   * Three blank finals in a row, 0x7f080016 to 0x7f080018. They sit between the switch frame at
   * 0x7f080015 and the control background at 0x7f080019.
   */
  public static final int abc_cab_background_internal_bg;

  public static final int abc_cab_background_top_material;

  public static final int abc_cab_background_top_mtrl_alpha;

  public static final int abc_control_background_material = 0x7f080019;

  public static final int abc_dialog_material_background;

  public static final int abc_edit_text_material;

  public static final int abc_ic_ab_back_material;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

  public static final int abc_ic_clear_material = 0x7f08001e;

  public static final int abc_ic_commit_search_api_mtrl_alpha;

  public static final int abc_ic_go_search_api_material = 0x7f080020;

  /**
   * The menu icon ids alternate by kind. Copy and cut get 0x7f080021 and 0x7f080022 from the
   * static block, overflow is set inline to 0x7f080023, and paste, select-all and share get
   * 0x7f080024 to 0x7f080026 from the static block.
   */
  public static final int abc_ic_menu_copy_mtrl_am_alpha;

  public static final int abc_ic_menu_cut_mtrl_alpha;

  public static final int abc_ic_menu_overflow_material = 0x7f080023;

  public static final int abc_ic_menu_paste_mtrl_am_alpha;

  public static final int abc_ic_menu_selectall_mtrl_alpha;

  public static final int abc_ic_menu_share_mtrl_alpha;

  public static final int abc_ic_search_api_material = 0x7f080027;

  public static final int abc_ic_star_black_16dp = 0x7f080028;

  public static final int abc_ic_star_black_36dp = 0x7f080029;

  public static final int abc_ic_star_black_48dp = 0x7f08002a;

  public static final int abc_ic_star_half_black_16dp = 0x7f08002b;

  public static final int abc_ic_star_half_black_36dp = 0x7f08002c;

  public static final int abc_ic_star_half_black_48dp = 0x7f08002d;

  public static final int abc_ic_voice_search_api_material = 0x7f08002e;

  public static final int abc_item_background_holo_dark = 0x7f08002f;

  public static final int abc_item_background_holo_light = 0x7f080030;

  public static final int abc_list_divider_material = 0x7f080031;

  public static final int abc_list_divider_mtrl_alpha;

  public static final int abc_list_focused_holo = 0x7f080033;

  public static final int abc_list_longpressed_holo = 0x7f080034;

  public static final int abc_list_pressed_holo_dark = 0x7f080035;

  public static final int abc_list_pressed_holo_light = 0x7f080036;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;

  public static final int abc_list_selector_holo_dark = 0x7f08003b;

  public static final int abc_list_selector_holo_light = 0x7f08003c;

  /**
   * Five consecutive blank finals, 0x7f08003d to 0x7f080041. Because they are not constants, none
   * of them can appear as a case label in a switch over an id.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult;

  public static final int abc_popup_background_mtrl_mult;

  public static final int abc_ratingbar_indicator_material;

  public static final int abc_ratingbar_material;

  public static final int abc_ratingbar_small_material;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;

  /**
   * The blank finals from here to the search text field cover 0x7f080047 to 0x7f08005b. The only
   * break is the tab indicator, set inline to 0x7f08004f.
   */
  public static final int abc_seekbar_thumb_material;

  public static final int abc_seekbar_tick_mark_material;

  public static final int abc_seekbar_track_material;

  public static final int abc_spinner_mtrl_am_alpha;

  public static final int abc_spinner_textfield_background_material;

  public static final int abc_switch_thumb_material;

  public static final int abc_switch_track_mtrl_alpha;

  public static final int abc_tab_indicator_material;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;

  public static final int abc_text_cursor_material;

  public static final int abc_text_select_handle_left_mtrl_dark;

  public static final int abc_text_select_handle_left_mtrl_light;

  public static final int abc_text_select_handle_middle_mtrl_dark;

  public static final int abc_text_select_handle_middle_mtrl_light;

  public static final int abc_text_select_handle_right_mtrl_dark;

  public static final int abc_text_select_handle_right_mtrl_light;

  public static final int abc_textfield_activated_mtrl_alpha;

  public static final int abc_textfield_default_mtrl_alpha;

  public static final int abc_textfield_search_activated_mtrl_alpha;

  public static final int abc_textfield_search_default_mtrl_alpha;

  public static final int abc_textfield_search_material;

  /**
   * The last id of the low run. The next field jumps from 0x7f08005c to 0x7f08006d, so ids cannot
   * be derived by counting fields.
   */
  public static final int abc_vector_test = 0x7f08005c;

  public static final int btn_checkbox_checked_mtrl = 0x7f08006d;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08006e;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f08006f;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080070;

  public static final int btn_radio_off_mtrl = 0x7f080071;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080072;

  public static final int btn_radio_on_mtrl = 0x7f080073;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080074;

  /**
   * Another gap, with ids resuming at 0x7f0800ac after 0x7f080074.
   */
  public static final int notification_action_background = 0x7f0800ac;

  public static final int notification_bg = 0x7f0800ad;

  public static final int notification_bg_low = 0x7f0800ae;

  public static final int notification_bg_low_normal = 0x7f0800af;

  public static final int notification_bg_low_pressed = 0x7f0800b0;

  public static final int notification_bg_normal = 0x7f0800b1;

  public static final int notification_bg_normal_pressed = 0x7f0800b2;

  public static final int notification_icon_background = 0x7f0800b3;

  public static final int notification_template_icon_bg = 0x7f0800b4;

  public static final int notification_template_icon_low_bg = 0x7f0800b5;

  public static final int notification_tile_bg = 0x7f0800b6;

  public static final int notify_panel_notification_icon_bg = 0x7f0800b7;

  /**
   * The two tooltip frames end the table at 0x7f0800c8 and 0x7f0800c9, the highest ids declared
   * here.
   */
  public static final int tooltip_frame_dark = 0x7f0800c8;

  public static final int tooltip_frame_light = 0x7f0800c9;

  // Assigned here, so these ids are not compile-time constants.
  static {
    // Runs once, at class initialization. Each of the 46 blank finals above must be assigned
    // exactly once here, so dropping a line or assigning the same field twice stops compilation.
    // The first read of any of these fields triggers this block.
    abc_ab_share_pack_mtrl_alpha = 0x7f080007;
    abc_btn_borderless_material = 0x7f080009;
    abc_btn_check_material = 0x7f08000a;
    abc_btn_check_material_anim = 0x7f08000b;
    abc_btn_colored_material = 0x7f08000e;
    abc_btn_default_mtrl_shape = 0x7f08000f;
    abc_btn_radio_material = 0x7f080010;
    abc_btn_radio_material_anim = 0x7f080011;
    abc_cab_background_internal_bg = 0x7f080016;
    abc_cab_background_top_material = 0x7f080017;
    abc_cab_background_top_mtrl_alpha = 0x7f080018;
    abc_dialog_material_background = 0x7f08001a;
    abc_edit_text_material = 0x7f08001b;
    abc_ic_ab_back_material = 0x7f08001c;
    abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
    abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
    abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
    abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
    abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
    abc_ic_menu_share_mtrl_alpha = 0x7f080026;
    abc_list_divider_mtrl_alpha = 0x7f080032;
    abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
    abc_popup_background_mtrl_mult = 0x7f08003e;
    abc_ratingbar_indicator_material = 0x7f08003f;
    abc_ratingbar_material = 0x7f080040;
    abc_ratingbar_small_material = 0x7f080041;
    abc_seekbar_thumb_material = 0x7f080047;
    abc_seekbar_tick_mark_material = 0x7f080048;
    abc_seekbar_track_material = 0x7f080049;
    abc_spinner_mtrl_am_alpha = 0x7f08004a;
    abc_spinner_textfield_background_material = 0x7f08004b;
    abc_switch_thumb_material = 0x7f08004c;
    abc_switch_track_mtrl_alpha = 0x7f08004d;
    abc_tab_indicator_material = 0x7f08004e;
    abc_text_cursor_material = 0x7f080050;
    abc_text_select_handle_left_mtrl_dark = 0x7f080051;
    abc_text_select_handle_left_mtrl_light = 0x7f080052;
    abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
    abc_text_select_handle_middle_mtrl_light = 0x7f080054;
    abc_text_select_handle_right_mtrl_dark = 0x7f080055;
    abc_text_select_handle_right_mtrl_light = 0x7f080056;
    abc_textfield_activated_mtrl_alpha = 0x7f080057;
    abc_textfield_default_mtrl_alpha = 0x7f080058;
    abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
    abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
    // The last assignment, 0x7f08005b, is one below the inline constant 0x7f08005c declared after
    // its field. The block and the inline declarations together keep one unbroken rising run from
    // 0x7f080007 up to that point.
    abc_textfield_search_material = 0x7f08005b;
  }
}
