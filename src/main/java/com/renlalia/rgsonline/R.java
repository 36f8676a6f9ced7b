package com.renlalia.rgsonline;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int appsflyer_event = 2131296344;
        public static int btn_change_lang = 2131296380;
        public static int btn_hide_widget = 2131296392;
        public static int btn_link_fb = 2131296393;
        public static int btn_link_gg = 2131296394;
        public static int btn_local_repeat_month = 2131296395;
        public static int btn_login = 2131296396;
        public static int btn_logout = 2131296400;
        public static int btn_open_binding = 2131296402;
        public static int btn_payment = 2131296403;
        public static int btn_push_local_notify = 2131296407;
        public static int btn_push_local_repeat = 2131296408;
        public static int btn_push_local_repeat_day = 2131296409;
        public static int btn_push_local_repeat_week = 2131296410;
        public static int btn_remove_notify = 2131296412;
        public static int btn_remove_notify_repeat = 2131296413;
        public static int btn_send_event = 2131296417;
        public static int btn_share_img = 2131296418;
        public static int btn_share_screenshot = 2131296419;
        public static int btn_show_event = 2131296420;
        public static int btn_show_profile = 2131296421;
        public static int btn_show_widget = 2131296422;
        public static int btn_timing_one = 2131296427;
        public static int btn_translate = 2131296428;
        public static int btn_unlink_fb = 2131296429;
        public static int btn_unlink_gg = 2131296430;
        public static int edt_month_day = 2131296548;
        public static int edt_translate = 2131296556;
        public static int edt_week_day = 2131296559;
        public static int edt_week_in_mont = 2131296560;
        public static int event_name = 2131296574;
        public static int key1 = 2131296653;
        public static int key2 = 2131296654;
        public static int key3 = 2131296655;
        public static int key4 = 2131296656;
        public static int key5 = 2131296657;
        public static int productsContainer = 2131296798;
        public static int root = 2131296816;
        public static int show_info = 2131296860;
        public static int translate_result = 2131296959;
        public static int txt_app_version = 2131296975;
        public static int txt_date_picker = 2131296983;
        public static int txt_fullName = 2131296987;
        public static int txt_time_picker = 2131296997;
        public static int txt_user_id = 2131296999;
        public static int unitySurfaceView = 2131297006;
        public static int value1 = 2131297014;
        public static int value2 = 2131297015;
        public static int value3 = 2131297016;
        public static int value4 = 2131297017;
        public static int value5 = 2131297018;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034152;
        public static int ic_launcher_background = 2131034279;
        public static int purple_200 = 2131034389;
        public static int purple_500 = 2131034390;
        public static int purple_700 = 2131034391;
        public static int teal_200 = 2131034413;
        public static int teal_700 = 2131034414;
        public static int white = 2131034428;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_banner = 2131165269;
        public static int ic_launcher_background = 2131165451;
        public static int ic_launcher_foreground = 2131165452;
        public static int ic_notification = 2131165463;
        public static int ic_stat_notification_rgs = 2131165476;
    }

    public static final class integer {
        private integer() {
        }

        public static int google_play_services_version = 2131361801;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131492892;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;
        public static int ic_launcher = 2131558402;
        public static int ic_launcher_background = 2131558403;
        public static int ic_launcher_foreground = 2131558404;
        public static int ic_launcher_round = 2131558405;
        public static int ic_launcher_white = 2131558406;
    }

    public static final class string {
        private string() {
        }

        public static int af_app_id = 2131820592;
        public static int af_dev_key = 2131820593;
        public static int app_name = 2131820597;
        public static int btn_change_lang = 2131820605;
        public static int btn_hide_widget = 2131820609;
        public static int btn_login = 2131820613;
        public static int btn_logout = 2131820614;
        public static int btn_save = 2131820617;
        public static int btn_show_widget = 2131820619;
        public static int currentAppClientID = 2131820676;
        public static int facebook_app_id = 2131820738;
        public static int facebook_client_token = 2131820739;
        public static int fb_login_protocol_scheme = 2131820743;
        public static int game_view_content_description = 2131820747;
        public static int google_client_id = 2131820751;
        public static int msg_login_success = 2131820884;
        public static int msg_payment_success = 2131820886;
        public static int save_success = 2131820979;
        public static int show_profile = 2131820983;
    }

    public static final class style {
        private style() {
        }

        public static int BaseUnityTheme = 2131886310;
        public static int Theme_Sample = 2131886583;
        public static int UnityThemeSelector = 2131886634;
        public static int UnityThemeSelector_Translucent = 2131886635;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132017154;
        public static int data_extraction_rules = 2132017156;
        public static int file_paths = 2132017157;
    }
}
