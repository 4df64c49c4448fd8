package com.dratetia.support.push;

public final class R {

    public static final class string {
        private string() {}

        public static final int app_name = 2131558439;
        public static final int connect_server_fail_prompt_toast = 2131558481;
        public static final int getting_message_fail_prompt_toast = 2131558493;
        public static final int hms_abort = 2131558495;
        public static final int hms_abort_message = 2131558496;
        public static final int hms_bindfaildlg_message = 2131558497;
        public static final int hms_bindfaildlg_title = 2131558498;
        public static final int hms_cancel = 2131558499;
        public static final int hms_check_failure = 2131558500;
        public static final int hms_check_no_update = 2131558501;
        public static final int hms_checking = 2131558502;
        public static final int hms_confirm = 2131558503;
        public static final int hms_download_failure = 2131558504;
        public static final int hms_download_no_space = 2131558505;
        public static final int hms_download_retry = 2131558506;
        public static final int hms_downloading = 2131558507;
        public static final int hms_downloading_loading = 2131558508;
        public static final int hms_downloading_new = 2131558509;
        public static final int hms_game_floatwindow_click_fail_toast = 2131558510;
        public static final int hms_game_login_notice = 2131558511;
        public static final int hms_gamebox_name = 2131558512;
        public static final int hms_install = 2131558513;
        public static final int hms_install_message = 2131558514;
        public static final int hms_retry = 2131558515;
        public static final int hms_update = 2131558516;
        public static final int hms_update_message = 2131558517;
        public static final int hms_update_message_new = 2131558518;
        public static final int hms_update_title = 2131558519;
        public static final int no_available_network_prompt_toast = 2131558524;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131558532;
        public static final int third_app_dl_install_failed = 2131558533;
        public static final int third_app_dl_sure_cancel_download = 2131558534;
        public static final int upsdk_app_dl_installing = 2131558535;
        public static final int upsdk_app_download_info_new = 2131558536;
        public static final int upsdk_app_size = 2131558537;
        public static final int upsdk_app_version = 2131558538;
        public static final int upsdk_cancel = 2131558539;
        public static final int upsdk_checking_update_prompt = 2131558540;
        public static final int upsdk_choice_update = 2131558541;
        public static final int upsdk_detail = 2131558542;
        public static final int upsdk_install = 2131558543;
        public static final int upsdk_ota_app_name = 2131558544;
        public static final int upsdk_ota_cancel = 2131558545;
        public static final int upsdk_ota_force_cancel_new = 2131558546;
        public static final int upsdk_ota_notify_updatebtn = 2131558547;
        public static final int upsdk_ota_title = 2131558548;
        public static final int upsdk_update_check_no_new_version = 2131558549;
        public static final int upsdk_updating = 2131558550;
    }

    public static final class style {
        private style() {}

        public static final int upsdkDlDialog = 2131624475;
    }

    public static final class layout {
        private layout() {}

        public static final int hms_download_progress = 2131427439;
        public static final int hms_game_buoy_window_small = 2131427440;
        public static final int hms_game_top_async_login = 2131427441;
        public static final int upsdk_app_dl_progress_dialog = 2131427460;
        public static final int upsdk_ota_update_view = 2131427461;
    }

    public static final class drawable {
        private drawable() {}

        public static final int hms_game_buoy_icon_normal = 2131165369;
        public static final int hms_game_buoy_red_dot = 2131165370;
        public static final int hms_game_icon = 2131165371;
        public static final int upsdk_btn_emphasis_normal_layer = 2131165460;
        public static final int upsdk_cancel_normal = 2131165461;
        public static final int upsdk_cancel_pressed = 2131165462;
        public static final int upsdk_third_download_bg = 2131165463;
        public static final int upsdk_update_all_button = 2131165464;
    }

    public static final class dimen {
        private dimen() {}

        public static final int upsdk_dialog_content_size = 2131099898;
        public static final int upsdk_dialog_subtitle_size = 2131099899;
    }

    public static final class color {
        private color() {}

        public static final int upsdk_black = 2131034328;
        public static final int upsdk_blue_text_007dff = 2131034329;
        public static final int upsdk_category_button_select_pressed = 2131034330;
        public static final int upsdk_category_button_select_stroke = 2131034331;
        public static final int upsdk_white = 2131034332;
    }

    public static final class id {
        private id() {}

        public static final int action = 2131230727;
        public static final int appsize_textview = 2131230754;
        public static final int cancel_imageview = 2131230773;
        public static final int content_layout = 2131230863;
        public static final int content_textview = 2131230864;
        public static final int divider = 2131230884;
        public static final int download_info_progress = 2131230886;
        public static final int half_hide_small_icon = 2131230968;
        public static final int hms_message_text = 2131230971;
        public static final int hms_progress_bar = 2131230972;
        public static final int hms_progress_text = 2131230973;
        public static final int login_notice_view = 2131231014;
        public static final int name = 2131231034;
        public static final int name_layout = 2131231035;
        public static final int name_textview = 2131231036;
        public static final int size = 2131231127;
        public static final int size_layout = 2131231128;
        public static final int small_icon = 2131231130;
        public static final int small_window_layout = 2131231131;
        public static final int third_app_dl_progress_text = 2131231173;
        public static final int third_app_dl_progressbar = 2131231174;
        public static final int third_app_warn_text = 2131231175;
        public static final int top_notice_bg = 2131231184;
        public static final int top_notice_text = 2131231185;
        public static final int version = 2131231222;
        public static final int version_layout = 2131231223;
        public static final int version_textview = 2131231224;
    }
}
