package com.jalmedor.camera;

public final class R {
  private R() {}

  public static final class color {
    public static int accent_blue = 0x7f050020;

    public static int background_light = 0x7f050029;

    public static int background_primary = 0x7f05002c;

    public static int bg_color = 0x7f05002f;

    public static int black = 0x7f050030;

    public static int border_light = 0x7f050032;

    public static int call_color = 0x7f05003b;

    public static int card_background = 0x7f05003e;

    public static int colorAccent = 0x7f050043;

    public static int colorPrimary = 0x7f050044;

    public static int color_danger = 0x7f050047;

    public static int color_offline = 0x7f050048;

    public static int color_online = 0x7f050049;

    public static int divider = 0x7f050075;

    public static int divider_color = 0x7f050076;

    public static int error_red = 0x7f050091;

    public static int flat_gray = 0x7f050092;

    public static int flat_silver = 0x7f050093;

    public static int primary = 0x7f050335;

    public static int primaryColor = 0x7f050336;

    public static int primary_cyan = 0x7f050337;

    public static int primary_dark = 0x7f050338;

    public static int purple_200 = 0x7f050341;

    public static int purple_500 = 0x7f050342;

    public static int purple_700 = 0x7f050343;

    public static int success_green = 0x7f05034b;

    public static int surface_light = 0x7f05034c;

    public static int teal_200 = 0x7f05036b;

    public static int teal_700 = 0x7f05036c;

    public static int text_color_primary = 0x7f05036d;

    public static int text_color_secondary = 0x7f05036e;

    public static int text_hint = 0x7f05036f;

    public static int text_primary = 0x7f050370;

    public static int text_secondary = 0x7f050371;

    public static int transparent = 0x7f05039c;

    public static int warning_orange = 0x7f0503b7;

    public static int white = 0x7f0503b8;

    private color() {}
  }

  public static final class dimen {
    public static int avatar_size_large = 0x7f060053;

    public static int avatar_size_medium = 0x7f060054;

    public static int avatar_size_small = 0x7f060055;

    public static int border_width = 0x7f060056;

    public static int bottom_nav_height = 0x7f060057;

    public static int button_height = 0x7f060058;

    public static int button_height_small = 0x7f060059;

    public static int card_corner_radius = 0x7f06005a;

    public static int dimen_10 = 0x7f06009a;

    public static int dimen_110 = 0x7f0600b1;

    public static int dimen_120 = 0x7f0600c7;

    public static int dimen_16 = 0x7f06011e;

    public static int dimen_17 = 0x7f060134;

    public static int dimen_20 = 0x7f060178;

    public static int dimen_40 = 0x7f060334;

    public static int dimen_44 = 0x7f06033d;

    public static int dimen_60 = 0x7f060362;

    public static int edittext_corner_radius = 0x7f0603bc;

    public static int edittext_height = 0x7f0603bd;

    public static int flat_corner_radius = 0x7f0603c1;

    public static int icon_size_large = 0x7f0603ca;

    public static int icon_size_medium = 0x7f0603cb;

    public static int icon_size_small = 0x7f0603cc;

    public static int icon_size_xl = 0x7f0603cd;

    public static int local_video_height_landscape = 0x7f0603d1;

    public static int local_video_height_portrait = 0x7f0603d2;

    public static int local_video_width_landscape = 0x7f0603d3;

    public static int local_video_width_portrait = 0x7f0603d4;

    public static int spacing_large = 0x7f06065d;

    public static int spacing_medium = 0x7f06065e;

    public static int spacing_small = 0x7f06065f;

    public static int spacing_xl = 0x7f060660;

    public static int spacing_xs = 0x7f060661;

    public static int text_size_body = 0x7f060663;

    public static int text_size_caption = 0x7f060664;

    public static int text_size_small = 0x7f060665;

    public static int text_size_subtitle = 0x7f060666;

    public static int text_size_title = 0x7f060667;

    public static int toolbar_height = 0x7f060668;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_background_tag = 0x7f07007b;

    public static int bg_button_outline = 0x7f07007c;

    public static int bg_button_primary = 0x7f07007d;

    public static int bg_device_preview = 0x7f07007e;

    public static int bg_preview_placeholder = 0x7f07007f;

    public static int bg_status_offline = 0x7f070080;

    public static int bg_status_online = 0x7f070081;

    public static int btn_ablum = 0x7f07008e;

    public static int btn_circle_gray = 0x7f070093;

    public static int btn_circle_green = 0x7f070094;

    public static int btn_circle_light = 0x7f070095;

    public static int btn_circle_primary = 0x7f070096;

    public static int btn_circle_red = 0x7f070097;

    public static int btn_circle_warning = 0x7f070098;

    public static int btn_circle_white = 0x7f070099;

    public static int btn_round_green = 0x7f07009e;

    public static int btn_round_red = 0x7f07009f;

    public static int btn_round_white = 0x7f0700a0;

    public static int flat_button_primary = 0x7f0700b5;

    public static int flat_button_secondary = 0x7f0700b6;

    public static int flat_card_background = 0x7f0700b7;

    public static int flat_chip_background = 0x7f0700b8;

    public static int flat_edittext_background = 0x7f0700b9;

    public static int flat_input_background = 0x7f0700ba;

    public static int flat_tag_background = 0x7f0700bb;

    public static int gradient_bottom = 0x7f0700bc;

    public static int gradient_top = 0x7f0700bd;

    public static int ic_account_circle = 0x7f0700bf;

    public static int ic_add = 0x7f0700c0;

    public static int ic_add_circle = 0x7f0700c1;

    public static int ic_ai = 0x7f0700c2;

    public static int ic_arrow_back = 0x7f0700c3;

    public static int ic_bluetooth = 0x7f0700c6;

    public static int ic_bluetooth_disabled = 0x7f0700c7;

    public static int ic_bookmark = 0x7f0700c8;

    public static int ic_call = 0x7f0700c9;

    public static int ic_call_end = 0x7f0700d0;

    public static int ic_camera = 0x7f0700d1;

    public static int ic_camera_large = 0x7f0700d2;

    public static int ic_camera_placeholder = 0x7f0700d3;

    public static int ic_check_circle = 0x7f0700d4;

    public static int ic_chevron_right = 0x7f0700d6;

    public static int ic_cloud = 0x7f0700d9;

    public static int ic_cloud_upload = 0x7f0700da;

    public static int ic_delete = 0x7f0700db;

    public static int ic_device_placeholder = 0x7f0700dc;

    public static int ic_devices = 0x7f0700dd;

    public static int ic_edit_bak = 0x7f0700de;

    public static int ic_empty_device = 0x7f0700df;

    public static int ic_eye_logo = 0x7f0700e2;

    public static int ic_fullscreen = 0x7f0700e3;

    public static int ic_gamepad = 0x7f0700e4;

    public static int ic_grid_view = 0x7f0700e6;

    public static int ic_info = 0x7f0700e7;

    public static int ic_launcher_background = 0x7f0700e9;

    public static int ic_launcher_foreground = 0x7f0700ea;

    public static int ic_light = 0x7f0700eb;

    public static int ic_light_alarm = 0x7f0700ec;

    public static int ic_loading = 0x7f0700ed;

    public static int ic_location = 0x7f0700ee;

    public static int ic_lock = 0x7f0700ef;

    public static int ic_message = 0x7f0700f3;

    public static int ic_mic = 0x7f0700f4;

    public static int ic_more_vert = 0x7f0700f5;

    public static int ic_notifications = 0x7f0700fa;

    public static int ic_offline = 0x7f0700fb;

    public static int ic_phone = 0x7f0700fc;

    public static int ic_photo_library = 0x7f0700fe;

    public static int ic_placeholder = 0x7f0700ff;

    public static int ic_play_circle = 0x7f070100;

    public static int ic_router = 0x7f070104;

    public static int ic_screen_rotation = 0x7f070105;

    public static int ic_security = 0x7f070107;

    public static int ic_settings = 0x7f070108;

    public static int ic_share = 0x7f070109;

    public static int ic_share_bak = 0x7f07010a;

    public static int ic_storage = 0x7f07010b;

    public static int ic_support = 0x7f07010c;

    public static int ic_switch_camera = 0x7f07010d;

    public static int ic_system_update = 0x7f07010e;

    public static int ic_tracking = 0x7f07010f;

    public static int ic_user_avatar = 0x7f070110;

    public static int ic_videocam = 0x7f070111;

    public static int ic_visibility_off = 0x7f070112;

    public static int ic_volume_off = 0x7f070113;

    public static int ic_volume_up = 0x7f070114;

    public static int ic_warning = 0x7f070115;

    public static int ic_wechat = 0x7f070116;

    public static int ic_wifi = 0x7f070117;

    public static int img = 0x7f070118;

    public static int launch_background = 0x7f07011a;

    public static int ripple_effect_large = 0x7f070177;

    public static int ripple_effect_medium = 0x7f070178;

    public static int ripple_scan_animation = 0x7f070179;

    public static int scan_animation = 0x7f07017b;

    public static int top_back = 0x7f0701a5;

    private drawable() {}
  }

  public static final class id {
    public static int addIv = 0x7f080049;

    public static int addLl = 0x7f08004a;

    public static int app_bar_layout = 0x7f080057;

    public static int btn_accept = 0x7f080076;

    public static int btn_add_device = 0x7f080077;

    public static int btn_album_action = 0x7f080078;

    public static int btn_authorize = 0x7f080079;

    public static int btn_back = 0x7f08007a;

    public static int btn_back_home = 0x7f08007b;

    public static int btn_call_action = 0x7f08007c;

    public static int btn_cancel = 0x7f08007d;

    public static int btn_cloud = 0x7f08007e;

    public static int btn_confirm = 0x7f08007f;

    public static int btn_deny = 0x7f080080;

    public static int btn_device_menu = 0x7f080081;

    public static int btn_enable = 0x7f080082;

    public static int btn_generate_share_code = 0x7f080083;

    public static int btn_hangup = 0x7f080084;

    public static int btn_hide_share_action = 0x7f080085;

    public static int btn_later = 0x7f080086;

    public static int btn_local_audio = 0x7f080087;

    public static int btn_login = 0x7f080088;

    public static int btn_logout = 0x7f080089;

    public static int btn_more = 0x7f08008a;

    public static int btn_multiple_view = 0x7f08008b;

    public static int btn_play = 0x7f08008d;

    public static int btn_record = 0x7f08008e;

    public static int btn_reject = 0x7f08008f;

    public static int btn_remote_audio = 0x7f080090;

    public static int btn_remove = 0x7f080091;

    public static int btn_rename_device = 0x7f080092;

    public static int btn_retry = 0x7f080093;

    public static int btn_screenshot = 0x7f080094;

    public static int btn_send_code = 0x7f080095;

    public static int btn_share_action = 0x7f080096;

    public static int btn_single = 0x7f080097;

    public static int btn_start_monitor = 0x7f080098;

    public static int btn_switch_camera = 0x7f080099;

    public static int btn_talk = 0x7f08009a;

    public static int btn_toggle_password = 0x7f08009b;

    public static int btn_video = 0x7f08009c;

    public static int btn_video_call = 0x7f08009d;

    public static int card_avatar = 0x7f0800aa;

    public static int card_user_info = 0x7f0800ab;

    public static int cb_agreement = 0x7f0800ad;

    public static int cv_image_container = 0x7f0800d8;

    public static int cv_preview_container = 0x7f0800d9;

    public static int del_ll = 0x7f0800e2;

    public static int device_card = 0x7f0800ea;

    public static int et_feedback_content = 0x7f08011b;

    public static int et_phone = 0x7f08011d;

    public static int et_verification_code = 0x7f08011e;

    public static int et_wifi_password = 0x7f08011f;

    public static int fab_delete = 0x7f080123;

    public static int fab_sync = 0x7f080124;

    public static int fab_upload = 0x7f080125;

    public static int fl_local_video = 0x7f080132;

    public static int fl_preview_container = 0x7f080133;

    public static int fl_remote_video = 0x7f080134;

    public static int fl_remote_video_calling = 0x7f080135;

    public static int fl_remote_video_monitoring = 0x7f080136;

    public static int frame_video_container = 0x7f08013c;

    public static int item_about = 0x7f080172;

    public static int item_check_update = 0x7f080173;

    public static int item_clear_cache = 0x7f080174;

    public static int item_device_management = 0x7f080175;

    public static int item_notifications = 0x7f080176;

    public static int item_privacy_policy = 0x7f080177;

    public static int iv_album_image = 0x7f080179;

    public static int iv_avatar = 0x7f08017a;

    public static int iv_back = 0x7f08017b;

    public static int iv_center_icon = 0x7f08017c;

    public static int iv_check_mark = 0x7f08017d;

    public static int iv_device_preview = 0x7f08017e;

    public static int iv_device_thumbnail = 0x7f08017f;

    public static int iv_edit_profile = 0x7f080180;

    public static int iv_error_icon = 0x7f080181;

    public static int iv_lock = 0x7f080183;

    public static int iv_logo = 0x7f080184;

    public static int iv_preview = 0x7f080186;

    public static int iv_scan_icon = 0x7f080187;

    public static int iv_user_avatar = 0x7f080188;

    public static int iv_wifi_signal = 0x7f080189;

    public static int layout_buttons = 0x7f080191;

    public static int layout_calling = 0x7f080192;

    public static int layout_empty = 0x7f080193;

    public static int layout_fab_group = 0x7f080194;

    public static int layout_in_call = 0x7f080195;

    public static int layout_incoming_call = 0x7f080196;

    public static int layout_monitoring = 0x7f080197;

    public static int layout_no_device = 0x7f080198;

    public static int layout_quick_actions = 0x7f080199;

    public static int layout_searching = 0x7f08019c;

    public static int ll_about_us = 0x7f0801a9;

    public static int ll_action_buttons = 0x7f0801aa;

    public static int ll_check_update = 0x7f0801ab;

    public static int ll_clear_cache = 0x7f0801ac;

    public static int ll_delete_account = 0x7f0801ad;

    public static int ll_feedback = 0x7f0801ae;

    public static int ll_help_center = 0x7f0801af;

    public static int ll_loading = 0x7f0801b0;

    public static int ll_privacy_policy = 0x7f0801b1;

    public static int ll_user_agreement = 0x7f0801b2;

    public static int mainEmpty = 0x7f0801bc;

    public static int menu_delete = 0x7f0801d8;

    public static int menu_rename = 0x7f0801da;

    public static int mine_iv = 0x7f0801de;

    public static int nav_album = 0x7f080203;

    public static int nav_devices = 0x7f080204;

    public static int nav_profile = 0x7f080205;

    public static int nav_service = 0x7f080206;

    public static int progress_loading = 0x7f080251;

    public static int rv_album = 0x7f08026d;

    public static int rv_devices = 0x7f08026e;

    public static int rv_share_users = 0x7f08026f;

    public static int svr_local = 0x7f0802bb;

    public static int svr_remote = 0x7f0802bc;

    public static int swipe_refresh = 0x7f0802bd;

    public static int toolbar = 0x7f0802ef;

    public static int tv_app_slogan = 0x7f080309;

    public static int tv_background_tag = 0x7f08030a;

    public static int tv_cache_size = 0x7f08030b;

    public static int tv_call_duration = 0x7f08030c;

    public static int tv_caller_name = 0x7f08030d;

    public static int tv_connected = 0x7f080310;

    public static int tv_connection_issue = 0x7f080311;

    public static int tv_connection_status = 0x7f080312;

    public static int tv_connection_status_calling = 0x7f080313;

    public static int tv_current_wifi = 0x7f080315;

    public static int tv_device_label = 0x7f080316;

    public static int tv_device_name = 0x7f080317;

    public static int tv_device_status = 0x7f080318;

    public static int tv_empty_hint = 0x7f080319;

    public static int tv_error_message = 0x7f08031a;

    public static int tv_error_title = 0x7f08031b;

    public static int tv_last_activity = 0x7f08031c;

    public static int tv_nickname = 0x7f08031d;

    public static int tv_offline_hint = 0x7f08031e;

    public static int tv_online_status = 0x7f08031f;

    public static int tv_permission = 0x7f080321;

    public static int tv_phone = 0x7f080322;

    public static int tv_privacy_policy = 0x7f080323;

    public static int tv_remark = 0x7f080325;

    public static int tv_search_status = 0x7f080327;

    public static int tv_security = 0x7f080328;

    public static int tv_service_agreement = 0x7f080329;

    public static int tv_share_time = 0x7f08032a;

    public static int tv_signal_strength = 0x7f08032b;

    public static int tv_ssid = 0x7f08032c;

    public static int tv_submit = 0x7f08032d;

    public static int tv_update_status = 0x7f080330;

    public static int tv_user_name = 0x7f080331;

    public static int tv_version = 0x7f080332;

    public static int tv_version_info = 0x7f080333;

    public static int tv_video_status = 0x7f080334;

    public static int versionTV = 0x7f080342;

    public static int view_mask = 0x7f08034c;

    public static int view_online_indicator = 0x7f08034e;

    public static int webview = 0x7f08035a;

    private id() {}
  }

  public static final class layout {
    public static int activity_binding_success = 0x7f0b002d;

    public static int activity_device_album = 0x7f0b002e;

    public static int activity_device_list = 0x7f0b002f;

    public static int activity_device_search = 0x7f0b0030;

    public static int activity_device_share_manage = 0x7f0b0031;

    public static int activity_feedback = 0x7f0b0032;

    public static int activity_login = 0x7f0b0034;

    public static int activity_main = 0x7f0b0035;

    public static int activity_monitor = 0x7f0b0038;

    public static int activity_profile = 0x7f0b0039;

    public static int activity_splash = 0x7f0b003a;

    public static int activity_user_center = 0x7f0b003b;

    public static int activity_video_call = 0x7f0b003c;

    public static int activity_video_call_simple = 0x7f0b003d;

    public static int activity_wifi_setup = 0x7f0b003e;

    public static int common_web_activity = 0x7f0b0051;

    public static int dialog_error_tips = 0x7f0b0064;

    public static int dialog_notification_permission = 0x7f0b0067;

    public static int dialog_permission_request = 0x7f0b0068;

    public static int item_album_image = 0x7f0b0071;

    public static int item_bluetooth_device = 0x7f0b0072;

    public static int item_device = 0x7f0b0073;

    public static int item_device_card = 0x7f0b0074;

    public static int item_share_user = 0x7f0b0075;

    public static int item_wifi_network = 0x7f0b0076;

    public static int layout_empty_device = 0x7f0b0078;

    private layout() {}
  }

  public static final class menu {
    public static int device_menu = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int add_device = 0x7f0e0000;

    public static int add_icon = 0x7f0e0001;

    public static int call = 0x7f0e0002;

    public static int call_bk = 0x7f0e0003;

    public static int check_nor = 0x7f0e0004;

    public static int check_sel = 0x7f0e0005;

    public static int close_local_voice = 0x7f0e0006;

    public static int close_remote_voice = 0x7f0e0007;

    public static int device_icon = 0x7f0e0008;

    public static int device_more = 0x7f0e0009;

    public static int handup = 0x7f0e000a;

    public static int ic_arrow_right = 0x7f0e000b;

    public static int ic_launcher = 0x7f0e000c;

    public static int ic_launcher_round = 0x7f0e000d;

    public static int img = 0x7f0e000e;

    public static int jk = 0x7f0e000f;

    public static int jump_to_video = 0x7f0e0010;

    public static int logo = 0x7f0e0011;

    public static int main_add_icon = 0x7f0e0012;

    public static int main_bak = 0x7f0e0013;

    public static int main_bk_2 = 0x7f0e0014;

    public static int main_empty = 0x7f0e0015;

    public static int mine_icon = 0x7f0e0016;

    public static int mycarme = 0x7f0e0017;

    public static int offline_icon = 0x7f0e0018;

    public static int open_local_voice = 0x7f0e0019;

    public static int open_remote_voice = 0x7f0e001a;

    public static int play_icon = 0x7f0e001b;

    public static int scan = 0x7f0e001e;

    public static int splash_lo = 0x7f0e001f;

    public static int user_default = 0x7f0e0021;

    public static int wifi_icon = 0x7f0e0022;

    private mipmap() {}
  }

  public static final class string {
    public static int about = 0x7f11001b;

    public static int add_device = 0x7f11001c;

    public static int album_name_all = 0x7f11001d;

    public static int app_logo = 0x7f11001f;

    public static int app_name = 0x7f110020;

    public static int app_slogan = 0x7f110021;

    public static int audio_toggle = 0x7f110023;

    public static int back = 0x7f110024;

    public static int button_apply = 0x7f11002b;

    public static int button_apply_default = 0x7f11002c;

    public static int button_back = 0x7f11002d;

    public static int button_ok = 0x7f11002e;

    public static int button_original = 0x7f11002f;

    public static int button_preview = 0x7f110030;

    public static int button_sure = 0x7f110031;

    public static int button_sure_default = 0x7f110032;

    public static int calculating = 0x7f110033;

    public static int call_duration = 0x7f110034;

    public static int cancel = 0x7f11003c;

    public static int check_update = 0x7f110040;

    public static int clear_cache = 0x7f110041;

    public static int connected = 0x7f110044;

    public static int connecting = 0x7f110045;

    public static int connection_failed = 0x7f110046;

    public static int default_device_name = 0x7f110050;

    public static int default_nickname = 0x7f110051;

    public static int device_avatar = 0x7f110052;

    public static int device_management = 0x7f110053;

    public static int device_menu = 0x7f110054;

    public static int device_offline = 0x7f110055;

    public static int device_online = 0x7f110056;

    public static int device_thumbnail = 0x7f110057;

    public static int edit_profile = 0x7f110058;

    public static int empty_text = 0x7f110059;

    public static int error_file_type = 0x7f11005b;

    public static int error_no_video_activity = 0x7f11005e;

    public static int error_over_count = 0x7f11005f;

    public static int error_over_count_default = 0x7f110060;

    public static int error_over_original_count = 0x7f110061;

    public static int error_over_original_size = 0x7f110062;

    public static int error_over_quality = 0x7f110063;

    public static int error_type_conflict = 0x7f110064;

    public static int error_under_quality = 0x7f110065;

    public static int fps_info = 0x7f11006a;

    public static int fullscreen = 0x7f11006b;

    public static int get_verification_code = 0x7f11006c;

    public static int hang_up = 0x7f11006d;

    public static int hd_quality = 0x7f11006e;

    public static int last_activity_time = 0x7f110072;

    public static int latest_version = 0x7f110073;

    public static int loading = 0x7f110074;

    public static int loading_video = 0x7f110075;

    public static int login = 0x7f110076;

    public static int login_subtitle = 0x7f110077;

    public static int login_title = 0x7f110078;

    public static int logout = 0x7f110079;

    public static int message = 0x7f1100a0;

    public static int mute = 0x7f1100df;

    public static int my_devices = 0x7f1100e0;

    public static int navigate = 0x7f1100e1;

    public static int no_devices = 0x7f1100e3;

    public static int no_devices_description = 0x7f1100e4;

    public static int no_devices_title = 0x7f1100e5;

    public static int notifications = 0x7f1100e6;

    public static int ok = 0x7f1100e7;

    public static int phone_number_hint = 0x7f1100ed;

    public static int phone_placeholder = 0x7f1100ee;

    public static int photo_grid_capture = 0x7f1100ef;

    public static int privacy_policy = 0x7f1100f8;

    public static int privacy_policy_agreement = 0x7f1100f9;

    public static int profile = 0x7f1100fa;

    public static int ptz_control = 0x7f1100fb;

    public static int record = 0x7f1100fe;

    public static int resolution_hd = 0x7f1100ff;

    public static int retry = 0x7f110100;

    public static int screenshot = 0x7f110101;

    public static int settings = 0x7f110106;

    public static int speaker = 0x7f110109;

    public static int talk = 0x7f11010f;

    public static int user_avatar = 0x7f11011a;

    public static int verification_code_hint = 0x7f11011b;

    public static int version_info = 0x7f11011c;

    public static int versionchecklib_cancel = 0x7f11011d;

    public static int versionchecklib_check_new_version = 0x7f11011e;

    public static int versionchecklib_confirm = 0x7f11011f;

    public static int versionchecklib_download_apkname = 0x7f110120;

    public static int versionchecklib_download_fail = 0x7f110121;

    public static int versionchecklib_download_fail_retry = 0x7f110122;

    public static int versionchecklib_download_finish = 0x7f110123;

    public static int versionchecklib_download_progress = 0x7f110124;

    public static int versionchecklib_downloading = 0x7f110125;

    public static int versionchecklib_retry = 0x7f110127;

    public static int versionchecklib_version_service_runing = 0x7f110128;

    public static int versionchecklib_write_permission_deny = 0x7f110129;

    public static int video_call = 0x7f11012a;

    private string() {}
  }

  public static final class style {
    public static int SplashTheme = 0x7f1201a0;

    public static int Theme_JalmeDor = 0x7f120285;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;

    public static int network_security_config = 0x7f140003;

    private xml() {}
  }
}
