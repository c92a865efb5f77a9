package cz.teltevio.app;

public final class R {

  private R() {
  }

  public static final class animator {
    private animator() {}

    public static int animator_spin = 0x7f020000;
  }

  public static final class array {
    private array() {}

    public static int font_scale_entries = 0x7f030000;

    public static int font_scale_values = 0x7f030001;

    public static int scanner_focus_interval_entries = 0x7f030002;

    public static int scanner_focus_interval_values = 0x7f030003;

    public static int scanner_motion_entries = 0x7f030004;

    public static int scanner_motion_values = 0x7f030005;

    public static int scanner_multi_delay_entries = 0x7f030006;

    public static int scanner_multi_delay_values = 0x7f030007;

    public static int scanner_settle_delay_entries = 0x7f030008;

    public static int scanner_settle_delay_values = 0x7f030009;

    public static int scanner_stab_window_entries = 0x7f03000a;

    public static int scanner_stab_window_values = 0x7f03000b;

    public static int scanner_viewfinder_size_entries = 0x7f03000c;

    public static int scanner_viewfinder_size_values = 0x7f03000d;

    public static int theme_color_entries = 0x7f03000e;

    public static int theme_color_values = 0x7f03000f;

    public static int theme_entries = 0x7f030010;

    public static int theme_values = 0x7f030011;
  }

  public static final class color {
    private color() {}

    public static int background_blue = 0x7f06001d;

    public static int btn_stroke_selector = 0x7f060028;

    public static int ic_launcher_background = 0x7f06006c;

    public static int message_background = 0x7f06037e;

    public static int message_divider = 0x7f06037f;

    public static int message_error = 0x7f060380;

    public static int message_info = 0x7f060381;

    public static int message_text_primary = 0x7f060382;

    public static int message_text_secondary = 0x7f060383;

    public static int message_warning = 0x7f060384;

    public static int neutral_surface = 0x7f0603bc;

    public static int toolbar_green = 0x7f0603d6;
  }

  public static final class drawable {
    private drawable() {}

    public static int avd_logo_gear_spinning = 0x7f080079;

    public static int ic_add = 0x7f08009d;

    public static int ic_check = 0x7f0800a6;

    public static int ic_close = 0x7f0800a9;

    public static int ic_delete = 0x7f0800aa;

    public static int ic_edit = 0x7f0800ab;

    public static int ic_launcher_background = 0x7f0800b2;

    public static int ic_launcher_foreground = 0x7f0800b3;

    public static int ic_launcher_foreground_scaled = 0x7f0800b4;

    public static int ic_logo_gear_static = 0x7f0800b5;

    public static int ic_logout = 0x7f0800b6;

    public static int ic_msg_email = 0x7f0800ba;

    public static int ic_msg_error = 0x7f0800bb;

    public static int ic_msg_expand = 0x7f0800bc;

    public static int ic_msg_info = 0x7f0800bd;

    public static int ic_msg_warning = 0x7f0800be;

    public static int ic_pin_false = 0x7f0800c4;

    public static int ic_pin_true = 0x7f0800c5;

    public static int ic_qr_code = 0x7f0800c6;

    public static int ic_refresh = 0x7f0800c7;

    public static int ic_save = 0x7f0800c8;

    public static int ic_share = 0x7f0800ca;

    public static int scan_area_border = 0x7f080150;
  }

  public static final class id {
    private id() {}

    public static int actionContainer = 0x7f090031;

    public static int action_exit = 0x7f09003f;

    public static int action_hotkey_all = 0x7f090040;

    public static int action_logout = 0x7f090042;

    public static int action_save = 0x7f090048;

    public static int action_settings = 0x7f090049;

    public static int action_test_barcode = 0x7f09004a;

    public static int actv_connection = 0x7f09004e;

    public static int actv_language = 0x7f09004f;

    public static int actv_profile = 0x7f090050;

    public static int app_bar_layout = 0x7f09005f;

    public static int bottomControlsContainer = 0x7f090074;

    public static int buttonClose = 0x7f09007a;

    public static int buttonDelete = 0x7f09007b;

    public static int buttonDetails = 0x7f09007c;

    public static int buttonFullscreenToggle = 0x7f09007d;

    public static int buttonPrimaryAction = 0x7f09007f;

    public static int buttonQrCode = 0x7f090080;

    public static int buttonScan = 0x7f090081;

    public static int buttonShare = 0x7f090082;

    public static int button_delete_mapping = 0x7f090083;

    public static int button_login = 0x7f090084;

    public static int button_test_connection = 0x7f090085;

    public static int content_barcode_scanner = 0x7f0900a5;

    public static int content_dynamic_form = 0x7f0900a6;

    public static int content_scroll_view = 0x7f0900a7;

    public static int divider = 0x7f0900c8;

    public static int editTextDialogPassword = 0x7f0900d7;

    public static int editTextDialogUsername = 0x7f0900d8;

    public static int fab_add_connection = 0x7f0900e6;

    public static int fab_add_mapping = 0x7f0900e7;

    public static int guideline = 0x7f090104;

    public static int iconMessageType = 0x7f09010f;

    public static int imageViewQrCode = 0x7f090117;

    public static int listbox_model_tag = 0x7f09012e;

    public static int main = 0x7f090132;

    public static int mainContentScroll = 0x7f090133;

    public static int recyclerViewConnections = 0x7f0901ba;

    public static int recycler_view_key_mappings = 0x7f0901bc;

    public static int settings_container = 0x7f0901e0;

    public static int switchMultiScan = 0x7f090209;

    public static int switchScannerEnabled = 0x7f09020b;

    public static int switch_save_password = 0x7f09020d;

    public static int textDetailedMessage = 0x7f090220;

    public static int textShortMessage = 0x7f090222;

    public static int textTitle = 0x7f090226;

    public static int textViewProfileName = 0x7f090228;

    public static int textViewProfileUrl = 0x7f090229;

    public static int textViewScannedData = 0x7f09022a;

    public static int text_view_mapping_info = 0x7f09022e;

    public static int text_view_prompt = 0x7f09022f;

    public static int tiet_domain = 0x7f090236;

    public static int tiet_function_id = 0x7f090237;

    public static int tiet_name = 0x7f090238;

    public static int tiet_password = 0x7f090239;

    public static int tiet_url = 0x7f09023a;

    public static int tiet_username = 0x7f09023b;

    public static int tilDialogPassword = 0x7f09023c;

    public static int til_connection = 0x7f09023d;

    public static int til_domain = 0x7f09023e;

    public static int til_function_id = 0x7f09023f;

    public static int til_language = 0x7f090240;

    public static int til_name = 0x7f090241;

    public static int til_password = 0x7f090242;

    public static int til_profile = 0x7f090243;

    public static int til_url = 0x7f090244;

    public static int til_username = 0x7f090245;

    public static int toolbar = 0x7f09024b;

    public static int toolbar_logo_icon = 0x7f09024c;

    public static int toolbar_scan_button = 0x7f09024d;

    public static int toolbar_title_scroll = 0x7f09024e;

    public static int toolbar_title_text = 0x7f09024f;

    public static int tv_app_version = 0x7f090260;

    public static int tv_server_url = 0x7f090261;
  }

  public static final class layout {
    private layout() {}

    public static int activity_barcode_scanner_test = 0x7f0c001c;

    public static int activity_connection_settings = 0x7f0c001d;

    public static int activity_dynamic_form = 0x7f0c001e;

    public static int activity_edit_connection = 0x7f0c001f;

    public static int activity_key_mapping = 0x7f0c0020;

    public static int activity_main = 0x7f0c0021;

    public static int activity_settings = 0x7f0c0023;

    public static int dialog_key_capture = 0x7f0c0034;

    public static int dialog_ntlm_credentials = 0x7f0c0035;

    public static int dialog_qr_code = 0x7f0c0036;

    public static int fragment_user_message = 0x7f0c0038;

    public static int item_connection_profile = 0x7f0c003c;

    public static int item_dropdown_compact = 0x7f0c003d;

    public static int item_key_mapping = 0x7f0c003e;

    public static int toolbar = 0x7f0c0092;
  }

  public static final class menu {
    private menu() {}

    public static int base_menu = 0x7f0e0000;

    public static int edit_connection_menu = 0x7f0e0001;

    public static int main_menu = 0x7f0e0002;

    public static int menu_dynamic_form = 0x7f0e0003;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;
  }

  public static final class string {
    private string() {}

    public static int action_close = 0x7f11001b;

    public static int action_delete_connection = 0x7f11001c;

    public static int action_hotkey_all = 0x7f11001d;

    public static int action_scan = 0x7f11001e;

    public static int action_share = 0x7f11001f;

    public static int action_share_qr = 0x7f110020;

    public static int app_name = 0x7f110022;

    public static int browse_sort_asc = 0x7f11002f;

    public static int browse_sort_desc = 0x7f110030;

    public static int conn_domain_hint = 0x7f11004e;

    public static int conn_name_hint = 0x7f11004f;

    public static int conn_password_hint = 0x7f110050;

    public static int conn_save_password = 0x7f110051;

    public static int conn_test_button = 0x7f110052;

    public static int conn_url_hint = 0x7f110053;

    public static int conn_username_hint = 0x7f110054;

    public static int content_desc_app_logo = 0x7f110055;

    public static int content_desc_expand_details = 0x7f110056;

    public static int content_desc_message_type = 0x7f110057;

    public static int content_desc_qr_code_connection = 0x7f110058;

    public static int login_button_loading = 0x7f110063;

    public static int login_button_login = 0x7f110064;

    public static int login_button_verify = 0x7f110065;

    public static int login_connection_hint = 0x7f110066;

    public static int login_error_credentials_required = 0x7f110067;

    public static int login_error_select_language = 0x7f110068;

    public static int login_error_select_profile = 0x7f110069;

    public static int login_failed_title = 0x7f11006a;

    public static int login_info_msg = 0x7f11006b;

    public static int login_info_title = 0x7f11006c;

    public static int login_language_hint = 0x7f11006d;

    public static int login_load_error_title = 0x7f11006e;

    public static int login_no_connections = 0x7f11006f;

    public static int login_password_hint = 0x7f110070;

    public static int login_profile_hint = 0x7f110071;

    public static int login_success_msg = 0x7f110072;

    public static int login_success_title = 0x7f110073;

    public static int login_url_format = 0x7f110074;

    public static int login_url_placeholder = 0x7f110075;

    public static int login_username_hint = 0x7f110076;

    public static int menu_settings = 0x7f1100a5;

    public static int placeholder_text = 0x7f1100f6;

    public static int test_btn_barcode = 0x7f110100;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_Teltevio = 0x7f12007f;

    public static int Theme_Teltevio = 0x7f120371;

    public static int Theme_Teltevio_NoActionBar = 0x7f120372;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;

    public static int preferences_camera_scanner = 0x7f140008;

    public static int settings = 0x7f140009;
  }
}
