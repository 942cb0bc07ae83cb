package org.pelbetix.android.bm_okf_push;

public final class R {

    private R() {
    }

    public static final class array {
        public static int setting_message_number_titles = 2130903040;
        public static int settings_area_default = 2130903041;
        public static int settings_area_titles = 2130903042;
        public static int settings_area_values = 2130903043;
        public static int settings_category_default = 2130903044;
        public static int settings_category_titles = 2130903045;
        public static int settings_category_values = 2130903046;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int ext_main = 2131099751;
        public static int ext_main_op = 2131099752;
        public static int ext_refr = 2131099753;
        public static int fir_main = 2131099754;
        public static int fir_main_op = 2131099755;
        public static int fir_refr = 2131099756;
        public static int list_link_dark = 2131099761;
        public static int list_link_light = 2131099762;
        public static int list_text = 2131099763;
        public static int list_text_dark = 2131099764;
        public static int oth_main = 2131100422;
        public static int oth_main_op = 2131100423;
        public static int oth_refr = 2131100424;
        public static int out_main = 2131100425;
        public static int out_main_op = 2131100426;
        public static int out_refr = 2131100427;
        public static int purple_200 = 2131100437;
        public static int purple_500 = 2131100438;
        public static int purple_700 = 2131100439;
        public static int teal_200 = 2131100452;
        public static int teal_700 = 2131100453;
        public static int tra_main = 2131100456;
        public static int tra_main_op = 2131100457;
        public static int tra_refr = 2131100458;
        public static int wea_main = 2131100459;
        public static int wea_main_op = 2131100460;
        public static int wea_refr = 2131100461;
        public static int white = 2131100462;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int text_margin = 2131165993;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int alert_notification = 2131230840;
        public static int bg_ext_lower = 2131230843;
        public static int bg_ext_main = 2131230844;
        public static int bg_ext_upper = 2131230845;
        public static int bg_fir_lower = 2131230846;
        public static int bg_fir_main = 2131230847;
        public static int bg_fir_upper = 2131230848;
        public static int bg_oth_lower = 2131230849;
        public static int bg_oth_main = 2131230850;
        public static int bg_oth_upper = 2131230851;
        public static int bg_out_lower = 2131230852;
        public static int bg_out_main = 2131230853;
        public static int bg_out_main_popup = 2131230854;
        public static int bg_out_update = 2131230855;
        public static int bg_out_upper = 2131230856;
        public static int bg_tra_lower = 2131230857;
        public static int bg_tra_main = 2131230858;
        public static int bg_tra_upper = 2131230859;
        public static int bg_wea_lower = 2131230860;
        public static int bg_wea_main = 2131230861;
        public static int bg_wea_upper = 2131230862;
        public static int close_48px = 2131230871;
        public static int custom_progress = 2131230891;
        public static int ext_disaster = 2131230897;
        public static int ext_disaster_arch = 2131230898;
        public static int ext_flood = 2131230899;
        public static int ext_flood_arch = 2131230900;
        public static int fir_car = 2131230901;
        public static int fir_car_arch = 2131230902;
        public static int fir_house = 2131230903;
        public static int fir_house_arch = 2131230904;
        public static int fir_wild = 2131230905;
        public static int fir_wild_arch = 2131230906;
        public static int ic_dashboard_black_24dp = 2131230919;
        public static int ic_hearing_black_36dp = 2131230920;
        public static int ic_hearing_white_36dp = 2131230921;
        public static int ic_launcher_background = 2131230923;
        public static int ic_launcher_foreground = 2131230924;
        public static int ic_map_black_24dp = 2131230928;
        public static int ic_notifications_black_24dp = 2131230933;
        public static int ic_portable_wifi_off_black_24dp = 2131230934;
        public static int ic_share_white_24dp = 2131230936;
        public static int list_48px = 2131230938;
        public static int map_border_focused = 2131230950;
        public static int map_list_48px = 2131230951;
        public static int marker_ext = 2131230952;
        public static int marker_fir = 2131230953;
        public static int marker_oth = 2131230954;
        public static int marker_out = 2131230955;
        public static int marker_tra = 2131230956;
        public static int marker_wea = 2131230957;
        public static int notification = 2131231006;
        public static int oth_carbon = 2131231020;
        public static int oth_carbon_arch = 2131231021;
        public static int oth_oth = 2131231022;
        public static int oth_oth_arch = 2131231023;
        public static int plus = 2131231024;
        public static int progress = 2131231026;
        public static int refresh_icon_black = 2131231027;
        public static int refresh_icon_white = 2131231028;
        public static int splash_icon = 2131231029;
        public static int text_border = 2131231031;
        public static int text_border_focused = 2131231032;
        public static int text_border_focused_dark = 2131231033;
        public static int tra_car = 2131231036;
        public static int tra_car_arch = 2131231037;
        public static int tra_truck = 2131231038;
        public static int tra_truck_arch = 2131231039;
        public static int wea_severe = 2131231040;
        public static int wea_severe_arch = 2131231041;
        public static int wea_snow = 2131231042;
        public static int wea_snow_arch = 2131231043;
        public static int zoom_minus = 2131231044;
        public static int zoom_plus = 2131231045;

        private drawable() {
        }
    }

    public static final class id {
        public static int about_body = 2131296270;
        public static int about_contact_email = 2131296271;
        public static int about_contact_web = 2131296272;
        public static int about_copyright = 2131296273;
        public static int about_developer_body = 2131296274;
        public static int about_developer_contact = 2131296275;
        public static int about_developer_title = 2131296276;
        public static int about_title = 2131296277;
        public static int container = 2131296396;
        public static int details_category = 2131296422;
        public static int details_content_main = 2131296423;
        public static int details_date = 2131296424;
        public static int details_lead_main = 2131296425;
        public static int details_lead_update = 2131296426;
        public static int details_link = 2131296427;
        public static int details_link_update = 2131296428;
        public static int details_title = 2131296429;
        public static int details_title_update = 2131296430;
        public static int details_update = 2131296431;
        public static int details_update_container = 2131296432;
        public static int details_update_date = 2131296433;
        public static int help_web_view = 2131296495;
        public static int item = 2131296519;
        public static int item_View = 2131296520;
        public static int item_group = 2131296521;
        public static int item_layout = 2131296522;
        public static int item_layout_update = 2131296523;
        public static int map_item_layout1 = 2131296541;
        public static int map_item_layout10 = 2131296542;
        public static int map_item_layout2 = 2131296543;
        public static int map_item_layout3 = 2131296544;
        public static int map_item_layout4 = 2131296545;
        public static int map_item_layout5 = 2131296546;
        public static int map_item_layout6 = 2131296547;
        public static int map_item_layout7 = 2131296548;
        public static int map_item_layout8 = 2131296549;
        public static int map_item_layout9 = 2131296550;
        public static int map_item_layout_border1 = 2131296551;
        public static int map_item_layout_border10 = 2131296552;
        public static int map_item_layout_border2 = 2131296553;
        public static int map_item_layout_border3 = 2131296554;
        public static int map_item_layout_border4 = 2131296555;
        public static int map_item_layout_border5 = 2131296556;
        public static int map_item_layout_border6 = 2131296557;
        public static int map_item_layout_border7 = 2131296558;
        public static int map_item_layout_border8 = 2131296559;
        public static int map_item_layout_border9 = 2131296560;
        public static int map_list = 2131296561;
        public static int map_list_cancel = 2131296562;
        public static int map_scroll_view = 2131296563;
        public static int mobile_navigation = 2131296593;
        public static int nav_host_fragment_activity_main = 2131296626;
        public static int nav_view = 2131296628;
        public static int navigation_about = 2131296629;
        public static int navigation_details = 2131296636;
        public static int navigation_help = 2131296638;
        public static int navigation_list = 2131296639;
        public static int navigation_map = 2131296640;
        public static int navigation_settings = 2131296641;
        public static int popup_createdate_main = 2131296686;
        public static int popup_createdate_update = 2131296687;
        public static int popup_lead_main = 2131296688;
        public static int popup_lead_update = 2131296689;
        public static int popup_title_main = 2131296690;
        public static int popup_title_update = 2131296691;
        public static int read_imageview = 2131296702;
        public static int recyclerview_transform = 2131296705;
        public static int refresh_imageview = 2131296706;
        public static int refresh_map = 2131296707;
        public static int scroll_view = 2131296726;
        public static int shared_imageview = 2131296745;
        public static int swipeRefreshLayout = 2131296786;
        public static int text_category = 2131296811;
        public static int text_date = 2131296812;
        public static int text_date_update = 2131296813;
        public static int text_lead = 2131296817;
        public static int text_lead_update = 2131296818;
        public static int text_title = 2131296819;
        public static int text_title_update = 2131296820;
        public static int text_version = 2131296821;
        public static int title_layout = 2131296831;
        public static int update_container_schema = 2131296852;
        public static int update_layout = 2131296853;
        public static int webView = 2131296866;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int custom_settings_style = 2131492894;
        public static int fragment_about = 2131492911;
        public static int fragment_details = 2131492912;
        public static int fragment_help = 2131492913;
        public static int fragment_list = 2131492914;
        public static int fragment_map = 2131492915;
        public static int item_message = 2131492919;
        public static int popup = 2131492986;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;
        public static int overflow = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static int about_body = 2131951643;
        public static int about_contact_email = 2131951644;
        public static int about_contact_title = 2131951645;
        public static int about_contact_web = 2131951646;
        public static int about_copyright = 2131951647;
        public static int about_developer_body = 2131951648;
        public static int about_developer_title = 2131951649;
        public static int about_title = 2131951650;
        public static int app_name = 2131951652;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951671;
        public static int default_notification_channel_id = 2131951691;
        public static int default_web_client_id = 2131951692;
        public static int details_map = 2131951694;
        public static int firebase_database_url = 2131951702;
        public static int gcm_defaultSenderId = 2131951703;
        public static int google_api_key = 2131951704;
        public static int google_app_id = 2131951705;
        public static int google_crash_reporting_api_key = 2131951706;
        public static int google_storage_bucket = 2131951707;
        public static int list_active = 2131951711;
        public static int list_archive = 2131951712;
        public static int list_read = 2131951713;
        public static int list_refresh = 2131951714;
        public static int list_update = 2131951715;
        public static int list_update_last = 2131951716;
        public static int main_activity_load_messages = 2131951733;
        public static int main_activity_no_messages = 2131951734;
        public static int main_activity_save_settings = 2131951735;
        public static int map_details_button_zoom_minus = 2131951736;
        public static int map_details_button_zoom_plus = 2131951737;
        public static int map_list = 2131951738;
        public static int map_list_button_close = 2131951739;
        public static int map_no_reference = 2131951740;
        public static int no_selected_area = 2131951827;
        public static int no_selected_category = 2131951828;
        public static int notification_no_internet = 2131951830;
        public static int overflow_about = 2131951831;
        public static int overflow_about_description = 2131951832;
        public static int overflow_help = 2131951833;
        public static int overflow_help_description = 2131951834;
        public static int overflow_settings = 2131951835;
        public static int overflow_settings_description = 2131951836;
        public static int project_id = 2131951843;
        public static int save_not_success = 2131951844;
        public static int setting_area = 2131951849;
        public static int setting_area_Label = 2131951850;
        public static int setting_area_summary = 2131951851;
        public static int setting_area_title = 2131951852;
        public static int setting_button_cancel = 2131951853;
        public static int setting_button_save = 2131951854;
        public static int setting_category = 2131951855;
        public static int setting_category_Label = 2131951856;
        public static int setting_category_title = 2131951857;
        public static int setting_delete_messages = 2131951858;
        public static int setting_delete_messages_ask = 2131951859;
        public static int setting_dialog_cancel = 2131951860;
        public static int setting_dialog_yes = 2131951861;
        public static int setting_location = 2131951862;
        public static int setting_location_summary = 2131951863;
        public static int setting_message_number = 2131951864;
        public static int setting_message_number_summary = 2131951865;
        public static int setting_message_number_title = 2131951866;
        public static int setting_read = 2131951867;
        public static int setting_read_off = 2131951868;
        public static int setting_read_on = 2131951869;
        public static int setting_special = 2131951870;
        public static int setting_test = 2131951871;
        public static int settings_all = 2131951872;
        public static int settings_area_information_longtext = 2131951873;
        public static int settings_area_information_title = 2131951874;
        public static int settings_delete_summary = 2131951875;
        public static int settings_other = 2131951876;
        public static int settings_stw = 2131951877;
        public static int title_about = 2131951882;
        public static int title_about_description = 2131951883;
        public static int title_details = 2131951884;
        public static int title_details_description = 2131951885;
        public static int title_help = 2131951886;
        public static int title_help_description = 2131951887;
        public static int title_list = 2131951888;
        public static int title_list_description = 2131951889;
        public static int title_map = 2131951890;
        public static int title_map_description = 2131951891;
        public static int title_settings = 2131951892;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2132017817;
        public static int TransparentProgressDialog = 2132017932;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
        public static int fragment_settings = 2132148226;

        private xml() {
        }
    }
}
