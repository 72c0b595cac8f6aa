/*
 * Holds a flat table of named int identifiers as public static fields of one final class with no
 * methods, so callers read them directly as ResourceIds.name. Values climb by one per field in
 * declaration order, from 2131296256 for ALT to 2131297032 for zero_corner_chip, and names are
 * sorted by character code, so capitals sort before lower-case letters and before the underscore.
 * Most fields get their number in their own declaration and are compile-time constants. A smaller
 * set is declared blank and filled in by the static block at the end. Both kinds share one
 * numbering, so the static block's values fill exactly the gaps the blank declarations leave in
 * the sequence.
 */
package com.kk.planet;

/**
 * No constructor is written, so the compiler supplies a public no-argument one, and final stops
 * subclassing. An instance would carry no state, since every field is static and is read through
 * the class name.
 */
public final class ResourceIds {
  /**
   * Anchors the numbering. A field's value here is 2131296256 plus its zero-based position in
   * declaration order. ALT is position 0 and gets 2131296256, BOTTOM_END is position 1 and gets
   * 2131296257, and so on down the table.
   */
  public static final int ALT = 2131296256;

  /**
   * Because the initializer is a constant expression, javac copies 2131296257 into every class
   * that reads BOTTOM_END. Editing the number here leaves readers that were compiled earlier
   * holding the old value until they are rebuilt.
   */
  public static final int BOTTOM_END = 2131296257;

  public static final int BOTTOM_START = 2131296258;

  /**
   * Lands between BOTTOM_START and CTRL because ordering is by character code, not by case-folded
   * spelling. The second letters decide against BOTTOM_START: 'O' is 79 and 'a' is 97. The first
   * letters decide against CTRL: 'B' precedes 'C'. So BaseQuickAdapter_databinding_support takes
   * 2131296259, right after BOTTOM_START's 2131296258.
   */
  public static final int BaseQuickAdapter_databinding_support = 2131296259;

  public static final int BaseQuickAdapter_dragging_support = 2131296260;

  public static final int BaseQuickAdapter_swiping_support = 2131296261;

  public static final int BaseQuickAdapter_viewholder_support = 2131296262;

  public static final int CTRL = 2131296263;

  public static final int FUNCTION = 2131296264;

  public static final int META = 2131296265;

  public static final int SHIFT = 2131296266;

  public static final int SYM = 2131296267;

  public static final int TOP_END = 2131296268;

  public static final int TOP_START = 2131296269;

  /**
   * First name starting with a lower-case letter. Every capital-initial name above sorts ahead of
   * it because capitals have smaller character codes, so about takes 2131296270, one past
   * TOP_START's 2131296269.
   */
  public static final int about = 2131296270;

  public static final int about_me_layout = 2131296271;

  public static final int accessibility_action_clickable_span = 2131296272;

  /**
   * This numbered series sorts as text, not as integers. The order is _0, _1, then _10 through
   * _19, then _2, then _20 through _29, and so on. So _1 is 2131296274, while _2 is 2131296285,
   * eleven higher.
   */
  public static final int accessibility_custom_action_0 = 2131296273;

  public static final int accessibility_custom_action_1 = 2131296274;

  public static final int accessibility_custom_action_10 = 2131296275;

  public static final int accessibility_custom_action_11 = 2131296276;

  public static final int accessibility_custom_action_12 = 2131296277;

  public static final int accessibility_custom_action_13 = 2131296278;

  public static final int accessibility_custom_action_14 = 2131296279;

  public static final int accessibility_custom_action_15 = 2131296280;

  public static final int accessibility_custom_action_16 = 2131296281;

  public static final int accessibility_custom_action_17 = 2131296282;

  public static final int accessibility_custom_action_18 = 2131296283;

  public static final int accessibility_custom_action_19 = 2131296284;

  /**
   * Sits after accessibility_custom_action_19 (2131296284) and before _20 (2131296286). Text
   * comparison finds "_19" smaller than "_2" at the first differing character, '1' versus '2', and
   * stops there. The longer "_20" only follows because "_2" is its prefix.
   */
  public static final int accessibility_custom_action_2 = 2131296285;

  public static final int accessibility_custom_action_20 = 2131296286;

  public static final int accessibility_custom_action_21 = 2131296287;

  public static final int accessibility_custom_action_22 = 2131296288;

  public static final int accessibility_custom_action_23 = 2131296289;

  public static final int accessibility_custom_action_24 = 2131296290;

  public static final int accessibility_custom_action_25 = 2131296291;

  public static final int accessibility_custom_action_26 = 2131296292;

  public static final int accessibility_custom_action_27 = 2131296293;

  public static final int accessibility_custom_action_28 = 2131296294;

  public static final int accessibility_custom_action_29 = 2131296295;

  /**
   * By the same text ordering, _3 lands after _29 and before _30. It takes 2131296296, which is
   * eleven above _2 once the ten _2x names in between are counted.
   */
  public static final int accessibility_custom_action_3 = 2131296296;

  public static final int accessibility_custom_action_30 = 2131296297;

  public static final int accessibility_custom_action_31 = 2131296298;

  public static final int accessibility_custom_action_4 = 2131296299;

  public static final int accessibility_custom_action_5 = 2131296300;

  public static final int accessibility_custom_action_6 = 2131296301;

  public static final int accessibility_custom_action_7 = 2131296302;

  public static final int accessibility_custom_action_8 = 2131296303;

  public static final int accessibility_custom_action_9 = 2131296304;

  public static final int account_layout = 2131296305;

  /**
   * Digit '0' (48) sorts before '_' (95), so action0 comes ahead of action_bar. It takes
   * 2131296306, with action_bar one higher at 2131296307.
   */
  public static final int action0 = 2131296306;

  public static final int action_bar = 2131296307;

  public static final int action_bar_activity_content = 2131296308;

  public static final int action_bar_container = 2131296309;

  public static final int action_bar_root = 2131296310;

  public static final int action_bar_spinner = 2131296311;

  public static final int action_bar_subtitle = 2131296312;

  public static final int action_bar_title = 2131296313;

  public static final int action_container = 2131296314;

  public static final int action_context_bar = 2131296315;

  public static final int action_divider = 2131296316;

  public static final int action_image = 2131296317;

  public static final int action_menu_divider = 2131296318;

  public static final int action_menu_presenter = 2131296319;

  public static final int action_mode_bar = 2131296320;

  public static final int action_mode_bar_stub = 2131296321;

  public static final int action_mode_close_button = 2131296322;

  public static final int action_text = 2131296323;

  public static final int actions = 2131296324;

  public static final int activity_chooser_view_content = 2131296325;

  public static final int add = 2131296326;

  public static final int adjust_height = 2131296327;

  public static final int adjust_width = 2131296328;

  /**
   * Declared without a value. The static block sets it to 2131296329, the slot between
   * adjust_width (2131296328) and album_recyclerview (2131296330). As a blank final it is not a
   * constant variable. It cannot serve as a switch case label or an annotation element value, and
   * readers fetch it from this class at run time instead of holding a copied number.
   */
  public static final int age_address;

  /**
   * Gets 2131296330 in the static block. Together with age_address it fills the two-number gap
   * between adjust_width at 2131296328 and alertTitle at 2131296331.
   */
  public static final int album_recyclerview;

  public static final int alertTitle = 2131296331;

  public static final int all = 2131296332;

  public static final int always = 2131296333;

  public static final int area_vip = 2131296334;

  public static final int area_wallet = 2131296335;

  public static final int async = 2131296336;

  public static final int auto = 2131296337;

  public static final int automatic = 2131296338;

  public static final int avatar = 2131296339;

  public static final int avatar_bottom_margin = 2131296340;

  public static final int avatar_vertical_guide = 2131296341;

  /**
   * Capital 'R' (82) sorts before '_' (95), so babyRadioBtn precedes baby_profile. The static
   * block gives it 2131296342: one above avatar_vertical_guide's 2131296341 and one below
   * baby_profile's 2131296343.
   */
  public static final int babyRadioBtn;

  public static final int baby_profile = 2131296343;

  /**
   * Set in the static block to 2131296344. It fills the single gap between baby_profile
   * (2131296343) and baby_title (2131296345): "baby_r" sorts after "baby_p" and before "baby_t".
   */
  public static final int baby_recycler_view;

  public static final int baby_title = 2131296345;

  public static final int baby_viewpager = 2131296346;

  public static final int back_icon = 2131296347;

  public static final int background = 2131296348;

  public static final int balance_divider = 2131296349;

  public static final int balance_group = 2131296350;

  /**
   * Filled in later as 2131296351. That sits between balance_group (2131296350) and
   * banner_view_pager (2131296352), since "banner_t" sorts before "banner_v".
   */
  public static final int banner_top;

  public static final int banner_view_pager = 2131296352;

  public static final int barrier = 2131296353;

  public static final int beginning = 2131296354;

  public static final int bevel = 2131296355;

  public static final int bg = 2131296356;

  public static final int bg_bottom_space = 2131296357;

  public static final int bg_top_margin = 2131296358;

  public static final int bg_userinfo = 2131296359;

  public static final int bg_view = 2131296360;

  public static final int blank_img = 2131296361;

  public static final int blank_layer = 2131296362;

  public static final int blocking = 2131296363;

  public static final int bottom = 2131296364;

  public static final int bottomPlanetSurface = 2131296365;

  public static final int bottomTabsGroup = 2131296366;

  public static final int bottom_constrain = 2131296367;

  /**
   * The static block assigns 2131296368. That lies between bottom_constrain (2131296367) and
   * box_count (2131296369), so no other field shares the number.
   */
  public static final int bottom_layout;

  public static final int box_count = 2131296369;

  public static final int browser_actions_header_text = 2131296370;

  public static final int browser_actions_menu_item_icon = 2131296371;

  public static final int browser_actions_menu_item_text = 2131296372;

  public static final int browser_actions_menu_items = 2131296373;

  public static final int browser_actions_menu_view = 2131296374;

  public static final int btn = 2131296375;

  /**
   * Camel-case btn names sort before btn_action because their capitals A, B, C, M and N (65 to 78)
   * all precede '_' (95). btnAccept gets 2131296376 from the static block. btnAcceptContent, which
   * has its own initializer, is 2131296377 because the shorter prefix sorts first.
   */
  public static final int btnAccept;

  public static final int btnAcceptContent = 2131296377;

  /**
   * First of a run of five blank fields: btnBackArrow, btnClose, btnContinue, btnMatch and
   * btnNext. The static block gives them 2131296378 through 2131296382, ending one below
   * btn_action's 2131296383.
   */
  public static final int btnBackArrow;

  public static final int btnClose;

  public static final int btnContinue;

  public static final int btnMatch;

  public static final int btnNext;

  public static final int btn_action = 2131296383;

  public static final int btn_agree = 2131296384;

  public static final int btn_baby_accept = 2131296385;

  /**
   * "btn_bab" sorts before "btn_bac" since 'b' (98) precedes 'c' (99). So btn_baby_accept keeps
   * 2131296385 and btn_back receives 2131296386 from the static block, just below
   * btn_bottom_margin's 2131296387.
   */
  public static final int btn_back;

  public static final int btn_bottom_margin = 2131296387;

  public static final int btn_can_receive_notify = 2131296388;

  public static final int btn_cancel = 2131296389;

  public static final int btn_fblogin = 2131296390;

  public static final int btn_goglelogin = 2131296391;

  public static final int btn_idpawd_login = 2131296392;

  public static final int btn_margin = 2131296393;

  public static final int btn_ok = 2131296394;

  public static final int btn_report_user = 2131296395;

  public static final int btn_reset_videocount = 2131296396;

  public static final int btn_test_called = 2131296397;

  public static final int btn_test_calling = 2131296398;

  public static final int btn_test_crash = 2131296399;

  public static final int btn_test_new_user_benefit_dialog = 2131296400;

  public static final int btn_test_nocoin_dialog = 2131296401;

  public static final int btn_test_s3 = 2131296402;

  public static final int btn_test_vip_dialog = 2131296403;

  public static final int btn_top_margin = 2131296404;

  public static final int btn_visitor_login = 2131296405;

  public static final int btn_wrapper = 2131296406;

  public static final int button = 2131296407;

  public static final int buttonPanel = 2131296408;

  public static final int cancel_action = 2131296409;

  public static final int cancel_button = 2131296410;

  public static final int card_ll = 2131296411;

  public static final int card_ll_1 = 2131296412;

  public static final int card_ll_2 = 2131296413;

  public static final int card_ll_3 = 2131296414;

  public static final int cards = 2131296415;

  public static final int center = 2131296416;

  public static final int centerCrop = 2131296417;

  public static final int centerInside = 2131296418;

  public static final int center_colon = 2131296419;

  public static final int center_horizontal = 2131296420;

  public static final int center_text = 2131296421;

  public static final int center_vertical = 2131296422;

  public static final int chains = 2131296423;

  public static final int change_profile_icon = 2131296424;

  public static final int chat_empty_view = 2131296425;

  public static final int chat_item_audio_img = 2131296426;

  public static final int chat_item_audio_layout_content = 2131296427;

  public static final int chat_item_content = 2131296428;

  public static final int chat_item_content_audio = 2131296429;

  public static final int chat_item_content_image = 2131296430;

  public static final int chat_item_content_text = 2131296431;

  public static final int chat_item_content_video = 2131296432;

  public static final int chat_item_count = 2131296433;

  public static final int chat_item_fail = 2131296434;

  public static final int chat_item_gift = 2131296435;

  public static final int chat_item_header = 2131296436;

  public static final int chat_item_header_click = 2131296437;

  public static final int chat_item_layout_content = 2131296438;

  public static final int chat_item_progress = 2131296439;

  public static final int chat_item_status = 2131296440;

  public static final int chat_item_time = 2131296441;

  public static final int chat_item_title = 2131296442;

  public static final int chat_item_view = 2131296443;

  public static final int chat_log = 2131296444;

  public static final int chat_viewpager = 2131296445;

  public static final int checkbox = 2131296446;

  public static final int checked = 2131296447;

  public static final int chip = 2131296448;

  public static final int chip1 = 2131296449;

  public static final int chip2 = 2131296450;

  public static final int chip3 = 2131296451;

  public static final int chip_group = 2131296452;

  public static final int choose_album = 2131296453;

  public static final int chronometer = 2131296454;

  public static final int clear_text = 2131296455;

  public static final int clear_user_name = 2131296456;

  public static final int clip_horizontal = 2131296457;

  public static final int clip_vertical = 2131296458;

  public static final int close = 2131296459;

  public static final int close_btn = 2131296460;

  public static final int close_btn_top_margin = 2131296461;

  public static final int close_icon = 2131296462;

  public static final int close_right_margin = 2131296463;

  public static final int close_show_icon = 2131296464;

  public static final int close_top_margin = 2131296465;

  public static final int coin1 = 2131296466;

  public static final int coin1_coin_number = 2131296467;

  public static final int coin1_price = 2131296468;

  public static final int coin2 = 2131296469;

  public static final int coin_bg = 2131296470;

  public static final int coin_discount = 2131296471;

  public static final int coin_layout = 2131296472;

  public static final int coin_number = 2131296473;

  public static final int coin_price = 2131296474;

  public static final int collapseActionView = 2131296475;

  public static final int com_facebook_body_frame = 2131296476;

  public static final int com_facebook_button_xout = 2131296477;

  public static final int com_facebook_device_auth_instructions = 2131296478;

  public static final int com_facebook_fragment_container = 2131296479;

  public static final int com_facebook_login_fragment_progress_bar = 2131296480;

  public static final int com_facebook_smart_instructions_0 = 2131296481;

  public static final int com_facebook_smart_instructions_or = 2131296482;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296483;

  public static final int com_facebook_tooltip_bubble_view_text_body = 2131296484;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296485;

  public static final int common_toolbar_back = 2131296486;

  public static final int common_toolbar_content_view = 2131296487;

  public static final int common_toolbar_title = 2131296488;

  public static final int common_toolbar_title_called = 2131296489;

  public static final int confirm_button = 2131296490;

  public static final int confirmation_code = 2131296491;

  /**
   * Assigned 2131296492 in the static block. It fills the gap between confirmation_code
   * (2131296491) and content (2131296493), since "conta" sorts before "conte".
   */
  public static final int container;

  public static final int content = 2131296493;

  public static final int contentPanel = 2131296494;

  public static final int conversation_edt = 2131296495;

  public static final int conversation_emoji = 2131296496;

  public static final int conversation_gift = 2131296497;

  public static final int conversation_list_rc = 2131296498;

  public static final int conversation_send = 2131296499;

  public static final int conversation_video = 2131296500;

  public static final int coordinator = 2131296501;

  public static final int corner = 2131296502;

  public static final int count = 2131296503;

  public static final int cover = 2131296504;

  public static final int custom = 2131296505;

  public static final int customPanel = 2131296506;

  public static final int cut = 2131296507;

  public static final int dark = 2131296508;

  public static final int date_picker_actions = 2131296509;

  public static final int day_num = 2131296510;

  public static final int decor_content_parent = 2131296511;

  public static final int default_activity_button = 2131296512;

  public static final int des = 2131296513;

  public static final int desc = 2131296514;

  public static final int desc_tip = 2131296515;

  public static final int desc_top_margin = 2131296516;

  public static final int design_bottom_sheet = 2131296517;

  public static final int design_menu_item_action_area = 2131296518;

  public static final int design_menu_item_action_area_stub = 2131296519;

  public static final int design_menu_item_text = 2131296520;

  public static final int design_navigation_view = 2131296521;

  public static final int dialog_button = 2131296522;

  public static final int dialog_delete = 2131296523;

  public static final int dialog_gift_box_combo_view = 2131296524;

  public static final int dialog_top = 2131296525;

  public static final int dimensions = 2131296526;

  public static final int direct = 2131296527;

  public static final int disableHome = 2131296528;

  public static final int discount = 2131296529;

  public static final int discount_off = 2131296530;

  public static final int discount_tv = 2131296531;

  public static final int discount_value_bottom_margin = 2131296532;

  public static final int display_always = 2131296533;

  public static final int dn_notify_ll = 2131296534;

  public static final int dropdown_menu = 2131296535;

  public static final int edit_query = 2131296536;

  public static final int end = 2131296537;

  public static final int end_colon = 2131296538;

  public static final int end_hour = 2131296539;

  public static final int end_minute = 2131296540;

  public static final int end_padder = 2131296541;

  public static final int enterAlways = 2131296542;

  public static final int enterAlwaysCollapsed = 2131296543;

  public static final int entry_test = 2131296544;

  public static final int et_emoji = 2131296545;

  public static final int etv_called_userid = 2131296546;

  public static final int etv_calling_userid = 2131296547;

  public static final int exitUntilCollapsed = 2131296548;

  public static final int expand_activities_button = 2131296549;

  public static final int expanded_menu = 2131296550;

  public static final int fade = 2131296551;

  public static final int faq = 2131296552;

  public static final int feedback = 2131296553;

  public static final int fgmt_interact = 2131296554;

  public static final int fgmt_video = 2131296555;

  public static final int fill = 2131296556;

  public static final int fill_horizontal = 2131296557;

  public static final int fill_vertical = 2131296558;

  public static final int filled = 2131296559;

  public static final int filter_btn = 2131296560;

  public static final int fitBottomStart = 2131296561;

  public static final int fitCenter = 2131296562;

  public static final int fitEnd = 2131296563;

  public static final int fitStart = 2131296564;

  public static final int fitToContents = 2131296565;

  public static final int fitXY = 2131296566;

  public static final int fixed = 2131296567;

  public static final int flayout_large_container = 2131296568;

  public static final int flayout_small_container = 2131296569;

  public static final int floating = 2131296570;

  public static final int focusCrop = 2131296571;

  public static final int forever = 2131296572;

  public static final int fragmentRoot = 2131296573;

  /**
   * fragmentRoot (2131296573) comes first because 'R' (82) precedes '_' (95). This field then
   * takes 2131296574 from the static block, and fragment_container_view_tag follows at 2131296575
   * because 'b' sorts before 'c'.
   */
  public static final int fragment_bottom_margin;

  public static final int fragment_container_view_tag = 2131296575;

  public static final int fragment_gift_box_balance = 2131296576;

  public static final int fragment_gift_box_indicator = 2131296577;

  public static final int fragment_gift_box_send = 2131296578;

  public static final int fragment_gift_box_view_pager = 2131296579;

  public static final int free_coin_wrapper = 2131296580;

  public static final int ghost_view = 2131296581;

  public static final int ghost_view_holder = 2131296582;

  public static final int gift_box_combo_des = 2131296583;

  public static final int gift_box_combo_num = 2131296584;

  public static final int gift_btn = 2131296585;

  public static final int gift_count = 2131296586;

  public static final int gift_icon = 2131296587;

  public static final int gift_img = 2131296588;

  /**
   * Set to 2131296589 in the static block. It sits after gift_img (2131296588) and before gift_msg
   * (2131296590), because "gift_l" falls between "gift_i" and "gift_m".
   */
  public static final int gift_layout;

  public static final int gift_msg = 2131296590;

  public static final int gift_txt = 2131296591;

  public static final int gift_view = 2131296592;

  public static final int glide_custom_view_target_tag = 2131296593;

  public static final int gline_top = 2131296594;

  public static final int gone = 2131296595;

  public static final int google_ll = 2131296596;

  public static final int google_pay_desc = 2131296597;

  public static final int google_pay_radio_btn = 2131296598;

  public static final int grid = 2131296599;

  public static final int grid_top_margin = 2131296600;

  public static final int group_balance = 2131296601;

  public static final int group_divider = 2131296602;

  public static final int groups = 2131296603;

  /**
   * guideAvatar1 and guideAvatar2 take 2131296604 and 2131296605 from the static block. groups
   * keeps 2131296603 ahead of them because 'r' (114) precedes 'u' (117), and guide_anim follows at
   * 2131296606 because 'A' precedes '_'.
   */
  public static final int guideAvatar1;

  public static final int guideAvatar2;

  public static final int guide_anim = 2131296606;

  public static final int hideable = 2131296607;

  public static final int home = 2131296608;

  public static final int homeAsUp = 2131296609;

  public static final int home_emoji = 2131296610;

  public static final int hot = 2131296611;

  public static final int hot_icon = 2131296612;

  public static final int ic_coin = 2131296613;

  public static final int icon = 2131296614;

  public static final int icon_group = 2131296615;

  public static final int icon_only = 2131296616;

  public static final int ifRoom = 2131296617;

  public static final int im_notify_content = 2131296618;

  public static final int im_notify_icon = 2131296619;

  public static final int im_notify_title = 2131296620;

  public static final int image = 2131296621;

  public static final int image_item = 2131296622;

  public static final int imv_action_call = 2131296623;

  public static final int imv_back = 2131296624;

  public static final int imv_bad_emoji = 2131296625;

  public static final int imv_call_accept = 2131296626;

  public static final int imv_call_reject = 2131296627;

  public static final int imv_coin = 2131296628;

  public static final int imv_entry_coin = 2131296629;

  public static final int imv_entry_vip = 2131296630;

  public static final int imv_good_emoji = 2131296631;

  public static final int imv_slogan = 2131296632;

  public static final int include = 2131296633;

  public static final int ind_emoji = 2131296634;

  public static final int ind_gift = 2131296635;

  public static final int indicator_layout = 2131296636;

  public static final int info = 2131296637;

  public static final int inline = 2131296638;

  public static final int input_content = 2131296639;

  public static final int input_edit = 2131296640;

  public static final int input_email = 2131296641;

  public static final int input_layout = 2131296642;

  public static final int input_password = 2131296643;

  public static final int input_password_bottom_line = 2131296644;

  public static final int input_user_id = 2131296645;

  public static final int input_user_name = 2131296646;

  public static final int input_view = 2131296647;

  public static final int invisible = 2131296648;

  public static final int italic = 2131296649;

  public static final int item_content = 2131296650;

  public static final int item_gift_box_combo = 2131296651;

  public static final int item_gift_box_icon = 2131296652;

  public static final int item_gift_box_name = 2131296653;

  public static final int item_gift_box_price = 2131296654;

  public static final int item_gift_box_recycler_view = 2131296655;

  public static final int item_giftbox_timeview = 2131296656;

  public static final int item_gitbox_timeviewlayout = 2131296657;

  public static final int item_layout = 2131296658;

  public static final int item_touch_helper_previous_elevation = 2131296659;

  public static final int item_tv_time = 2131296660;

  public static final int iv_back = 2131296661;

  /**
   * Filled in as 2131296662, between iv_back (2131296661) and iv_coin (2131296663). "iv_ch" sorts
   * after "iv_b" and before "iv_co".
   */
  public static final int iv_chat;

  public static final int iv_coin = 2131296663;

  public static final int iv_icon = 2131296664;

  public static final int iv_logo = 2131296665;

  public static final int iv_online_status = 2131296666;

  /**
   * Receives 2131296667 in the static block. That places it after iv_online_status (2131296666)
   * and right before labeled (2131296668), which starts the l names.
   */
  public static final int iv_status;

  public static final int labeled = 2131296668;

  public static final int large = 2131296669;

  public static final int largeLabel = 2131296670;

  public static final int layer_calling = 2131296671;

  public static final int layout_country = 2131296672;

  public static final int layout_edit = 2131296673;

  public static final int left = 2131296674;

  public static final int left_line = 2131296675;

  public static final int light = 2131296676;

  public static final int line0 = 2131296677;

  public static final int line1 = 2131296678;

  public static final int line3 = 2131296679;

  public static final int line_center_horizontal = 2131296680;

  public static final int line_gp = 2131296681;

  public static final int listMode = 2131296682;

  public static final int list_item = 2131296683;

  public static final int live_gift_log1 = 2131296684;

  public static final int live_gift_log2 = 2131296685;

  public static final int ll_text_receive = 2131296686;

  public static final int ll_text_send = 2131296687;

  public static final int llayout_action = 2131296688;

  public static final int load_more_load_end_view = 2131296689;

  public static final int load_more_load_fail_view = 2131296690;

  public static final int load_more_loading_view = 2131296691;

  public static final int loading_progress = 2131296692;

  public static final int loading_text = 2131296693;

  public static final int masked = 2131296694;

  /**
   * matchGuideGifView (2131296695), matchRadioBtn (2131296696) and matchingIcon (2131296698) are
   * blank and set later. matchStateContainer keeps 2131296697 between them because 'S' (83) sorts
   * before 'i' (105). So the interleaved initialized field leaves a one-number hole in the static
   * block's run.
   */
  public static final int matchGuideGifView;

  public static final int matchRadioBtn;

  public static final int matchStateContainer = 2131296697;

  public static final int matchingIcon;

  public static final int medal = 2131296699;

  public static final int media_actions = 2131296700;

  public static final int meet_baby_info_banner_image = 2131296701;

  public static final int meet_baby_info_banner_play_btn = 2131296702;

  public static final int meet_baby_info_play_btn = 2131296703;

  public static final int message = 2131296704;

  /**
   * message, the shorter prefix, takes 2131296704 first. messageRadioBtn gets 2131296705 from the
   * static block, and message_btn follows at 2131296706 because 'R' precedes '_'.
   */
  public static final int messageRadioBtn;

  public static final int message_btn = 2131296706;

  public static final int middle = 2131296707;

  public static final int middle_guideline = 2131296708;

  /**
   * Assigned 2131296709, between middle_guideline (2131296708) and mini (2131296710). "mine" sorts
   * before "mini" because 'e' (101) precedes 'i' (105).
   */
  public static final int mineRadioBtn;

  public static final int mini = 2131296710;

  public static final int miter = 2131296711;

  public static final int money = 2131296712;

  public static final int month_grid = 2131296713;

  public static final int month_navigation_bar = 2131296714;

  public static final int month_navigation_fragment_toggle = 2131296715;

  public static final int month_navigation_next = 2131296716;

  public static final int month_navigation_previous = 2131296717;

  public static final int month_title = 2131296718;

  public static final int mtrl_calendar_day_selector_frame = 2131296719;

  public static final int mtrl_calendar_days_of_week = 2131296720;

  public static final int mtrl_calendar_frame = 2131296721;

  public static final int mtrl_calendar_main_pane = 2131296722;

  public static final int mtrl_calendar_months = 2131296723;

  public static final int mtrl_calendar_selection_frame = 2131296724;

  public static final int mtrl_calendar_text_input_frame = 2131296725;

  public static final int mtrl_calendar_year_selector_frame = 2131296726;

  public static final int mtrl_card_checked_layer_id = 2131296727;

  public static final int mtrl_child_content_container = 2131296728;

  public static final int mtrl_internal_children_alpha_tag = 2131296729;

  public static final int mtrl_motion_snapshot_view = 2131296730;

  public static final int mtrl_picker_fullscreen = 2131296731;

  public static final int mtrl_picker_header = 2131296732;

  public static final int mtrl_picker_header_selection_text = 2131296733;

  public static final int mtrl_picker_header_title_and_selection = 2131296734;

  public static final int mtrl_picker_header_toggle = 2131296735;

  public static final int mtrl_picker_text_input_date = 2131296736;

  public static final int mtrl_picker_text_input_range_end = 2131296737;

  public static final int mtrl_picker_text_input_range_start = 2131296738;

  public static final int mtrl_picker_title_text = 2131296739;

  public static final int multiply = 2131296740;

  public static final int name = 2131296741;

  public static final int nav_host_root = 2131296742;

  public static final int navigation_header_container = 2131296743;

  public static final int never = 2131296744;

  public static final int never_display = 2131296745;

  public static final int new_price = 2131296746;

  public static final int nickname = 2131296747;

  public static final int noScroll = 2131296748;

  public static final int no_play_time = 2131296749;

  public static final int none = 2131296750;

  public static final int normal = 2131296751;

  public static final int normal_pay_layout = 2131296752;

  public static final int notification_background = 2131296753;

  public static final int notification_main_column = 2131296754;

  public static final int notification_main_column_container = 2131296755;

  public static final int off = 2131296756;

  public static final int on = 2131296757;

  public static final int open_graph = 2131296758;

  public static final int original_price = 2131296759;

  public static final int outline = 2131296760;

  public static final int packed = 2131296761;

  public static final int page = 2131296762;

  public static final int panel_root = 2131296763;

  public static final int parallax = 2131296764;

  public static final int parent = 2131296765;

  public static final int parentPanel = 2131296766;

  public static final int parent_matrix = 2131296767;

  public static final int password_toggle = 2131296768;

  public static final int pay = 2131296769;

  public static final int pay_btn_coin_bonus_num = 2131296770;

  public static final int pay_btn_coin_icon = 2131296771;

  public static final int pay_btn_coin_num = 2131296772;

  public static final int pay_btn_coin_num_left_margin = 2131296773;

  public static final int pay_btn_coin_num_right_margin = 2131296774;

  public static final int pay_btn_content_left_margin = 2131296775;

  public static final int pay_btn_content_right_margin = 2131296776;

  public static final int pay_btn_price = 2131296777;

  public static final int pay_btn_top_margin = 2131296778;

  public static final int pay_ic = 2131296779;

  public static final int paytm_desc = 2131296780;

  public static final int paytm_ll = 2131296781;

  public static final int paytm_radio_btn = 2131296782;

  public static final int peekHeight = 2131296783;

  /**
   * Starts five blank peer fields: peerAgeAndLocation, peerName, peerPicture, peerProfile and
   * peerVideoCard. The static block numbers them 2131296784 to 2131296788 in that order. They sit
   * after peekHeight (2131296783), since 'k' precedes 'r', and before peer_video_view_stub
   * (2131296789), since every capital precedes '_'.
   */
  public static final int peerAgeAndLocation;

  public static final int peerName;

  public static final int peerPicture;

  public static final int peerProfile;

  public static final int peerVideoCard;

  public static final int peer_video_view_stub = 2131296789;

  public static final int percent = 2131296790;

  public static final int phone_btn = 2131296791;

  public static final int pin = 2131296792;

  public static final int price = 2131296793;

  public static final int price_desc = 2131296794;

  public static final int price_layout = 2131296795;

  public static final int profile_image = 2131296796;

  public static final int profile_image_framelayout = 2131296797;

  /**
   * progressBar is the shorter prefix and takes 2131296798, ahead of progressBar3 at 2131296799.
   */
  public static final int progressBar = 2131296798;

  public static final int progressBar3 = 2131296799;

  /**
   * The underscore form follows both camel-case progress names because '_' outranks 'B'. It gets
   * 2131296800 from the static block. progressBar and progress_bar are different numbers, so
   * mixing up the two spellings still compiles but hands back a different identifier.
   */
  public static final int progress_bar;

  public static final int progress_circular = 2131296801;

  public static final int progress_horizontal = 2131296802;

  public static final int radio = 2131296803;

  public static final int recycler_view = 2131296804;

  /**
   * Set to 2131296805, between recycler_view (2131296804) and reply_and_ask_btn (2131296806).
   * "ref" sorts before "rep" because 'f' precedes 'p'.
   */
  public static final int refresh_layout;

  public static final int reply_and_ask_btn = 2131296806;

  public static final int reply_and_ask_tv = 2131296807;

  public static final int right = 2131296808;

  public static final int right_icon = 2131296809;

  public static final int right_line = 2131296810;

  public static final int right_side = 2131296811;

  public static final int rl_emotion = 2131296812;

  public static final int rl_gift = 2131296813;

  public static final int root = 2131296814;

  /**
   * rootContainer (2131296815) precedes root_view (2131296816) because 'C' (67) sorts before '_'
   * (95). root alone, as the shorter prefix, comes before both at 2131296814.
   */
  public static final int rootContainer = 2131296815;

  public static final int root_view = 2131296816;

  public static final int round = 2131296817;

  public static final int rounded = 2131296818;

  public static final int row_index_key = 2131296819;

  public static final int rsflayout_container = 2131296820;

  public static final int rv_chat_list = 2131296821;

  public static final int save_money = 2131296822;

  public static final int save_non_transition_alpha = 2131296823;

  public static final int save_overlay_view = 2131296824;

  public static final int saved_layout = 2131296825;

  public static final int scale = 2131296826;

  public static final int screen = 2131296827;

  public static final int scroll = 2131296828;

  public static final int scrollIndicatorDown = 2131296829;

  public static final int scrollIndicatorUp = 2131296830;

  /**
   * scrollView and scroll_view differ only in case and underscore, yet they hold adjacent,
   * distinct values: 2131296831 here and 2131296832 for the blank field below. A reference to the
   * wrong spelling still compiles.
   */
  public static final int scrollView = 2131296831;

  /**
   * The static block supplies 2131296832. That places it after scrollView, since 'V' precedes '_',
   * and before scrollable (2131296833), since '_' (95) precedes 'a' (97).
   */
  public static final int scroll_view;

  public static final int scrollable = 2131296833;

  /**
   * Same split as the scroll pair. sdvAvatar gets 2131296834 from the static block and sdv_avatar
   * keeps 2131296835 from its own initializer, because 'A' sorts before '_'.
   */
  public static final int sdvAvatar;

  public static final int sdv_avatar = 2131296835;

  public static final int sdv_bg = 2131296836;

  public static final int sdv_bg_calling = 2131296837;

  public static final int sdv_good_icon = 2131296838;

  public static final int sdv_peer_icon = 2131296839;

  public static final int sdview_country = 2131296840;

  public static final int search_badge = 2131296841;

  public static final int search_bar = 2131296842;

  public static final int search_button = 2131296843;

  public static final int search_close_btn = 2131296844;

  public static final int search_edit_frame = 2131296845;

  public static final int search_go_btn = 2131296846;

  public static final int search_mag_icon = 2131296847;

  public static final int search_plate = 2131296848;

  public static final int search_src_text = 2131296849;

  public static final int search_voice_btn = 2131296850;

  public static final int select_dialog_listview = 2131296851;

  public static final int selected = 2131296852;

  public static final int send_btn = 2131296853;

  public static final int send_btn_tv = 2131296854;

  public static final int send_pay = 2131296855;

  public static final int setting = 2131296856;

  public static final int shortcut = 2131296857;

  public static final int showCustom = 2131296858;

  public static final int showHome = 2131296859;

  public static final int showTitle = 2131296860;

  public static final int sign_in_entrance = 2131296861;

  public static final int skipCollapsed = 2131296862;

  public static final int slide = 2131296863;

  public static final int small = 2131296864;

  public static final int smallLabel = 2131296865;

  public static final int snackbar_action = 2131296866;

  public static final int snackbar_text = 2131296867;

  public static final int snap = 2131296868;

  public static final int snapMargins = 2131296869;

  public static final int space = 2131296870;

  public static final int spacer = 2131296871;

  public static final int split_action_bar = 2131296872;

  public static final int spread = 2131296873;

  public static final int spread_inside = 2131296874;

  public static final int src_atop = 2131296875;

  public static final int src_in = 2131296876;

  public static final int src_over = 2131296877;

  public static final int standard = 2131296878;

  public static final int start = 2131296879;

  public static final int start_colon = 2131296880;

  public static final int start_hour = 2131296881;

  public static final int start_minute = 2131296882;

  public static final int status_bar_latest_event_content = 2131296883;

  public static final int stretch = 2131296884;

  public static final int submenuarrow = 2131296885;

  public static final int submit_area = 2131296886;

  /**
   * The only blank field among the s-through-sw names. It receives 2131296887, between submit_area
   * (2131296886) and swipe_chat (2131296888).
   */
  public static final int success;

  public static final int swipe_chat = 2131296888;

  public static final int tabMode = 2131296889;

  public static final int tag_accessibility_actions = 2131296890;

  public static final int tag_accessibility_clickable_spans = 2131296891;

  public static final int tag_accessibility_heading = 2131296892;

  public static final int tag_accessibility_pane_title = 2131296893;

  public static final int tag_screen_reader_focusable = 2131296894;

  public static final int tag_transition_group = 2131296895;

  public static final int tag_unhandled_key_event_manager = 2131296896;

  public static final int tag_unhandled_key_listeners = 2131296897;

  public static final int take_photo = 2131296898;

  public static final int test_checkbox_android_button_tint = 2131296899;

  public static final int test_checkbox_app_button_tint = 2131296900;

  public static final int test_radiobutton_android_button_tint = 2131296901;

  public static final int test_radiobutton_app_button_tint = 2131296902;

  public static final int text = 2131296903;

  public static final int text2 = 2131296904;

  /**
   * textEnd (2131296905), textSpacerNoButtons, textSpacerNoTitle and textStart (2131296908) all
   * come before text_input_end_icon (2131296909). Their capitals E and S precede '_'.
   */
  public static final int textEnd = 2131296905;

  public static final int textSpacerNoButtons = 2131296906;

  public static final int textSpacerNoTitle = 2131296907;

  public static final int textStart = 2131296908;

  public static final int text_input_end_icon = 2131296909;

  public static final int text_input_start_icon = 2131296910;

  public static final int textinput_counter = 2131296911;

  public static final int textinput_error = 2131296912;

  public static final int textinput_helper_text = 2131296913;

  public static final int textinput_placeholder = 2131296914;

  public static final int textinput_prefix_text = 2131296915;

  public static final int textinput_suffix_text = 2131296916;

  public static final int time = 2131296917;

  public static final int time_duration = 2131296918;

  public static final int time_layout = 2131296919;

  public static final int time_switch = 2131296920;

  public static final int timer = 2131296921;

  public static final int timer_label = 2131296922;

  public static final int timer_title_top_margin = 2131296923;

  public static final int tip_icon = 2131296924;

  public static final int title = 2131296925;

  public static final int titleDividerNoCustom = 2131296926;

  public static final int title_coin_number = 2131296927;

  public static final int title_layout = 2131296928;

  public static final int title_min_number = 2131296929;

  public static final int title_template = 2131296930;

  public static final int title_top_margin = 2131296931;

  public static final int title_v = 2131296932;

  public static final int titlebar = 2131296933;

  public static final int top = 2131296934;

  public static final int topPanel = 2131296935;

  public static final int top_baseline = 2131296936;

  public static final int top_tip = 2131296937;

  public static final int touch_outside = 2131296938;

  public static final int transition_current_scene = 2131296939;

  public static final int transition_layout_save = 2131296940;

  public static final int transition_position = 2131296941;

  public static final int transition_scene_layoutid_cache = 2131296942;

  public static final int transition_transform = 2131296943;

  public static final int try_close = 2131296944;

  public static final int try_layout = 2131296945;

  public static final int try_pay_ic = 2131296946;

  public static final int try_pay_layout = 2131296947;

  public static final int try_title = 2131296948;

  public static final int tv = 2131296949;

  /**
   * tvMatchLooking and tvUnreadMsgCount take 2131296950 and 2131296951 from the static block. They
   * lead every tv_ name because 'M' and 'U' precede '_', and tv, the bare prefix, stays just ahead
   * at 2131296949.
   */
  public static final int tvMatchLooking;

  public static final int tvUnreadMsgCount;

  public static final int tv_about = 2131296952;

  public static final int tv_accept_countdown = 2131296953;

  public static final int tv_age = 2131296954;

  public static final int tv_app_name = 2131296955;

  public static final int tv_balance = 2131296956;

  public static final int tv_balance_tip = 2131296957;

  public static final int tv_blank_card = 2131296958;

  public static final int tv_call_accept = 2131296959;

  public static final int tv_call_reject = 2131296960;

  public static final int tv_call_tip = 2131296961;

  public static final int tv_close = 2131296962;

  public static final int tv_coin_count = 2131296963;

  public static final int tv_coin_price = 2131296964;

  public static final int tv_coin_remain = 2131296965;

  /**
   * Filled in as 2131296966. It comes after tv_coin_remain (2131296965), since "tv_co_s" beats
   * nothing; 's' follows 'i' at the fourth differing letter. It comes before tv_countdown
   * (2131296967), since 's' precedes 'u'.
   */
  public static final int tv_cost;

  public static final int tv_countdown = 2131296967;

  public static final int tv_country = 2131296968;

  public static final int tv_country_age = 2131296969;

  public static final int tv_desc = 2131296970;

  /**
   * tv_description and tv_empty take 2131296971 and 2131296972 from the static block. They sit
   * between tv_desc (2131296970), the shorter prefix of tv_description, and tv_entry_wallet
   * (2131296973), since "tv_em" precedes "tv_en".
   */
  public static final int tv_description;

  public static final int tv_empty;

  public static final int tv_entry_wallet = 2131296973;

  public static final int tv_exchcall_tip = 2131296974;

  public static final int tv_free = 2131296975;

  public static final int tv_freecall_tip = 2131296976;

  public static final int tv_give_count = 2131296977;

  public static final int tv_hint = 2131296978;

  public static final int tv_more_prodt = 2131296979;

  /**
   * Receives 2131296980, after tv_more_prodt (2131296979) and before tv_name (2131296981). "tv_my"
   * sorts between "tv_mo" and "tv_n".
   */
  public static final int tv_my_album;

  public static final int tv_name = 2131296981;

  public static final int tv_name_layout = 2131296982;

  public static final int tv_policy = 2131296983;

  public static final int tv_price = 2131296984;

  public static final int tv_prompt = 2131296985;

  /**
   * Set to 2131296986, after tv_prompt (2131296985) and before tv_subscrip_term (2131296987),
   * because 't' precedes 'u' at the fifth letter.
   */
  public static final int tv_status;

  public static final int tv_subscrip_term = 2131296987;

  public static final int tv_terms_service = 2131296988;

  /**
   * Takes 2131296989 from the static block. tv_terms_service (2131296988) sorts ahead because 'e'
   * precedes 'i', and tv_title_free (2131296990) follows because tv_title is its prefix.
   */
  public static final int tv_title;

  public static final int tv_title_free = 2131296990;

  public static final int tv_title_givecount = 2131296991;

  public static final int tv_total = 2131296992;

  public static final int tv_total_tip = 2131296993;

  public static final int tv_unit = 2131296994;

  public static final int tv_version = 2131296995;

  public static final int unchecked = 2131296996;

  public static final int uniform = 2131296997;

  public static final int unknown = 2131296998;

  public static final int unlabeled = 2131296999;

  public static final int up = 2131297000;

  public static final int useLogo = 2131297001;

  public static final int user_icon = 2131297002;

  public static final int user_id = 2131297003;

  public static final int user_id_bottom_line = 2131297004;

  public static final int user_id_copy = 2131297005;

  public static final int user_id_value = 2131297006;

  public static final int user_layout = 2131297007;

  public static final int user_name = 2131297008;

  public static final int user_pass_copy = 2131297009;

  public static final int user_pass_value = 2131297010;

  public static final int user_password = 2131297011;

  public static final int userid_login_button = 2131297012;

  public static final int video = 2131297013;

  public static final int video_bg_calling = 2131297014;

  /**
   * The last blank field in the table, assigned 2131297015. That sits between video_bg_calling
   * (2131297014) and video_overlay (2131297016).
   */
  public static final int video_chat;

  public static final int video_overlay = 2131297016;

  /**
   * viewPager (2131297017) comes before view_bg_op (2131297018) because capital 'P' sorts ahead of
   * '_'. That is the same case-before-underscore rule seen with scrollView.
   */
  public static final int viewPager = 2131297017;

  public static final int view_bg_op = 2131297018;

  public static final int view_offset_helper = 2131297019;

  public static final int vip_banner = 2131297020;

  public static final int vip_tip_icon = 2131297021;

  public static final int visible = 2131297022;

  public static final int visible_removing_fragment_view_tag = 2131297023;

  public static final int vp_emoji = 2131297024;

  public static final int vp_gift = 2131297025;

  public static final int wave_view = 2131297026;

  public static final int wide = 2131297027;

  /**
   * withText (2131297028) precedes withinBounds (2131297029) because 'T' (84) is compared against
   * 'i' (105) at the fifth character, and capitals come first.
   */
  public static final int withText = 2131297028;

  public static final int withinBounds = 2131297029;

  public static final int wrap = 2131297030;

  public static final int wrap_content = 2131297031;

  /**
   * Ends the table at 2131297032, which is 776 above ALT's 2131296256. Adding a field in the
   * middle of the sorted order would shift every later number by one under this numbering, while
   * the constant-valued fields already inlined into other classes would keep their old numbers
   * until those classes are recompiled.
   */
  public static final int zero_corner_chip = 2131297032;

  static {
    // The block runs once, during class initialization, before any read of a blank field returns
    // its value. A read of a constant field such as ALT is inlined at compile time and does not by
    // itself start initialization. Each blank final here must be assigned exactly once, or
    // compilation fails under the definite-assignment rules. Assignments follow the same ascending
    // order as the declarations, starting with age_address at 2131296329.
    age_address = 2131296329;
    album_recyclerview = 2131296330;
    // Only the blank fields from the declarations appear here. Fields declared with a value cannot
    // be assigned again, because a second assignment to a final field is a compile error.
    babyRadioBtn = 2131296342;
    baby_recycler_view = 2131296344;
    banner_top = 2131296351;
    bottom_layout = 2131296368;
    // The jump from 2131296368 (bottom_layout) to 2131296376 (btnAccept) is covered by the
    // initialized fields in between, box_count through btn. So no number is skipped or reused
    // across the two kinds of declaration.
    btnAccept = 2131296376;
    btnBackArrow = 2131296378;
    btnClose = 2131296379;
    btnContinue = 2131296380;
    btnMatch = 2131296381;
    btnNext = 2131296382;
    btn_back = 2131296386;
    // Jumps from 2131296386 to 2131296492 because the intervening hundred-odd numbers,
    // btn_bottom_margin through confirmation_code, are all set in their declarations.
    container = 2131296492;
    fragment_bottom_margin = 2131296574;
    gift_layout = 2131296589;
    guideAvatar1 = 2131296604;
    guideAvatar2 = 2131296605;
    iv_chat = 2131296662;
    iv_status = 2131296667;
    // These three are not contiguous: 2131296695, 2131296696, then 2131296698. The missing
    // 2131296697 belongs to matchStateContainer, whose declaration sets it directly.
    matchGuideGifView = 2131296695;
    matchRadioBtn = 2131296696;
    matchingIcon = 2131296698;
    messageRadioBtn = 2131296705;
    mineRadioBtn = 2131296709;
    // The five peer values run without a break, 2131296784 through 2131296788, because no
    // initialized name sorts between peerAgeAndLocation and peerVideoCard.
    peerAgeAndLocation = 2131296784;
    peerName = 2131296785;
    peerPicture = 2131296786;
    peerProfile = 2131296787;
    peerVideoCard = 2131296788;
    progress_bar = 2131296800;
    refresh_layout = 2131296805;
    // Keeps scroll_view one above scrollView's 2131296831, so the two spellings stay distinct
    // numbers.
    scroll_view = 2131296832;
    sdvAvatar = 2131296834;
    // Comes right after sdvAvatar's 2131296834 in this block, even though fifty-two initialized
    // fields, sdv_avatar through submit_area, lie between them in the number sequence.
    success = 2131296887;
    tvMatchLooking = 2131296950;
    tvUnreadMsgCount = 2131296951;
    // tv_cost (2131296966) and tv_description (2131296971) are four apart. tv_countdown,
    // tv_country, tv_country_age and tv_desc take 2131296967 through 2131296970 in their
    // declarations.
    tv_cost = 2131296966;
    tv_description = 2131296971;
    tv_empty = 2131296972;
    tv_my_album = 2131296980;
    tv_status = 2131296986;
    tv_title = 2131296989;
    // Last assignment in the block. After it returns, every blank field declared above holds its
    // value, and video_chat reads 2131297015 wherever it is referenced.
    video_chat = 2131297015;
  }
}
