package com.melvarix.alldienceLibrary;

public final class R {

    public static final class attr {

        public static final int buttonSize = 2130903118;
        public static final int circleCrop = 2130903133;
        public static final int colorScheme = 2130903157;
        public static final int font = 2130903236;
        public static final int fontProviderAuthority = 2130903238;
        public static final int fontProviderCerts = 2130903239;
        public static final int fontProviderFetchStrategy = 2130903240;
        public static final int fontProviderFetchTimeout = 2130903241;
        public static final int fontProviderPackage = 2130903242;
        public static final int fontProviderQuery = 2130903243;
        public static final int fontStyle = 2130903244;
        public static final int fontWeight = 2130903245;
        public static final int imageAspectRatio = 2130903270;
        public static final int imageAspectRatioAdjust = 2130903271;
        public static final int scopeUris = 2130903390;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131034213;
        public static final int common_google_signin_btn_text_dark_default = 2131034214;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034215;
        public static final int common_google_signin_btn_text_dark_focused = 2131034216;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034217;
        public static final int common_google_signin_btn_text_light = 2131034218;
        public static final int common_google_signin_btn_text_light_default = 2131034219;
        public static final int common_google_signin_btn_text_light_disabled = 2131034220;
        public static final int common_google_signin_btn_text_light_focused = 2131034221;
        public static final int common_google_signin_btn_text_light_pressed = 2131034222;
        public static final int common_google_signin_btn_tint = 2131034223;
        public static final int notification_action_color_filter = 2131034284;
        public static final int notification_icon_bg_color = 2131034286;
        public static final int notification_material_background_media_default_color = 2131034287;
        public static final int primary_text_default_material_dark = 2131034297;
        public static final int ripple_material_light = 2131034305;
        public static final int secondary_text_default_material_dark = 2131034310;
        public static final int secondary_text_default_material_light = 2131034311;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131099744;
        public static final int compat_button_inset_vertical_material = 2131099745;
        public static final int compat_button_padding_horizontal_material = 2131099746;
        public static final int compat_button_padding_vertical_material = 2131099747;
        public static final int compat_control_corner_material = 2131099748;
        public static final int notification_action_icon_size = 2131099821;
        public static final int notification_action_text_size = 2131099822;
        public static final int notification_big_circle_margin = 2131099823;
        public static final int notification_content_margin_start = 2131099824;
        public static final int notification_large_icon_height = 2131099825;
        public static final int notification_large_icon_width = 2131099826;
        public static final int notification_main_column_padding_top = 2131099827;
        public static final int notification_media_narrow_margin = 2131099828;
        public static final int notification_right_icon_size = 2131099829;
        public static final int notification_right_side_padding_top = 2131099830;
        public static final int notification_small_icon_background_padding = 2131099831;
        public static final int notification_small_icon_size_as_large = 2131099832;
        public static final int notification_subtext_size = 2131099833;
        public static final int notification_top_pad = 2131099834;
        public static final int notification_top_pad_large_text = 2131099835;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2131165366;
        public static final int common_google_signin_btn_icon_dark = 2131165367;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165368;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165369;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165370;
        public static final int common_google_signin_btn_icon_disabled = 2131165371;
        public static final int common_google_signin_btn_icon_light = 2131165372;
        public static final int common_google_signin_btn_icon_light_focused = 2131165373;
        public static final int common_google_signin_btn_icon_light_normal = 2131165374;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165375;
        public static final int common_google_signin_btn_text_dark = 2131165376;
        public static final int common_google_signin_btn_text_dark_focused = 2131165377;
        public static final int common_google_signin_btn_text_dark_normal = 2131165378;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165379;
        public static final int common_google_signin_btn_text_disabled = 2131165380;
        public static final int common_google_signin_btn_text_light = 2131165381;
        public static final int common_google_signin_btn_text_light_focused = 2131165382;
        public static final int common_google_signin_btn_text_light_normal = 2131165383;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165384;
        public static final int googleg_disabled_color_18 = 2131165418;
        public static final int googleg_standard_color_18 = 2131165419;
        public static final int notification_action_background = 2131165479;
        public static final int notification_bg = 2131165480;
        public static final int notification_bg_low = 2131165481;
        public static final int notification_bg_low_normal = 2131165482;
        public static final int notification_bg_low_pressed = 2131165483;
        public static final int notification_bg_normal = 2131165484;
        public static final int notification_bg_normal_pressed = 2131165485;
        public static final int notification_icon_background = 2131165486;
        public static final int notification_template_icon_bg = 2131165487;
        public static final int notification_template_icon_low_bg = 2131165488;
        public static final int notification_tile_bg = 2131165489;
        public static final int notify_panel_notification_icon_bg = 2131165490;
    }

    public static final class id {

        public static final int action0 = 2131230726;
        public static final int action_container = 2131230739;
        public static final int action_divider = 2131230741;
        public static final int action_image = 2131230745;
        public static final int action_text = 2131230753;
        public static final int actions = 2131230754;
        public static final int adjust_height = 2131230760;
        public static final int adjust_width = 2131230761;
        public static final int async = 2131230771;
        public static final int auto = 2131230773;
        public static final int blocking = 2131230786;
        public static final int cancel_action = 2131230798;
        public static final int chronometer = 2131230817;
        public static final int dark = 2131230861;
        public static final int end_padder = 2131230902;
        public static final int forever = 2131230939;
        public static final int icon = 2131230947;
        public static final int icon_group = 2131230950;
        public static final int icon_only = 2131230951;
        public static final int info = 2131230959;
        public static final int italic = 2131230968;
        public static final int light = 2131230981;
        public static final int line1 = 2131230986;
        public static final int line3 = 2131230987;
        public static final int media_actions = 2131231011;
        public static final int none = 2131231053;
        public static final int normal = 2131231054;
        public static final int notification_background = 2131231067;
        public static final int notification_main_column = 2131231068;
        public static final int notification_main_column_container = 2131231069;
        public static final int right_icon = 2131231146;
        public static final int right_side = 2131231147;
        public static final int standard = 2131231202;
        public static final int status_bar_latest_event_content = 2131231213;
        public static final int text = 2131231229;
        public static final int text2 = 2131231230;
        public static final int time = 2131231242;
        public static final int title = 2131231244;
        public static final int wide = 2131231293;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296268;
        public static final int status_bar_notification_info_maxnum = 2131296273;
        public static final int recognitionTimeSeconds = 2131296270;
        public static final int sendTimeMinutes = 2131296271;
    }

    public static final class layout {

        public static final int notification_action = 2131361949;
        public static final int notification_action_tombstone = 2131361950;
        public static final int notification_media_action = 2131361951;
        public static final int notification_media_cancel_action = 2131361952;
        public static final int notification_template_big_media = 2131361953;
        public static final int notification_template_big_media_custom = 2131361954;
        public static final int notification_template_big_media_narrow = 2131361955;
        public static final int notification_template_big_media_narrow_custom = 2131361956;
        public static final int notification_template_custom_big = 2131361957;
        public static final int notification_template_icon_group = 2131361958;
        public static final int notification_template_lines_media = 2131361959;
        public static final int notification_template_media = 2131361960;
        public static final int notification_template_media_custom = 2131361961;
        public static final int notification_template_part_chronometer = 2131361962;
        public static final int notification_template_part_time = 2131361963;
    }

    public static final class string {

        public static final int common_google_play_services_enable_button = 2131624054;
        public static final int common_google_play_services_enable_text = 2131624055;
        public static final int common_google_play_services_enable_title = 2131624056;
        public static final int common_google_play_services_install_button = 2131624057;
        public static final int common_google_play_services_install_text = 2131624058;
        public static final int common_google_play_services_install_title = 2131624059;
        public static final int common_google_play_services_notification_channel_name = 2131624060;
        public static final int common_google_play_services_notification_ticker = 2131624061;
        public static final int common_google_play_services_unknown_issue = 2131624062;
        public static final int common_google_play_services_unsupported_text = 2131624063;
        public static final int common_google_play_services_update_button = 2131624064;
        public static final int common_google_play_services_update_text = 2131624065;
        public static final int common_google_play_services_update_title = 2131624066;
        public static final int common_google_play_services_updating_text = 2131624067;
        public static final int common_google_play_services_wear_update_text = 2131624068;
        public static final int common_open_on_phone = 2131624069;
        public static final int common_signin_button_text = 2131624070;
        public static final int common_signin_button_text_long = 2131624071;
        public static final int default_web_client_id = 2131624109;
        public static final int fcm_fallback_notification_channel_label = 2131624156;
        public static final int firebase_database_url = 2131624169;
        public static final int gcm_defaultSenderId = 2131624178;
        public static final int google_api_key = 2131624184;
        public static final int google_app_id = 2131624185;
        public static final int google_crash_reporting_api_key = 2131624186;
        public static final int google_storage_bucket = 2131624188;
        public static final int memberID = 2131624248;
        public static final int project_id = 2131624339;
        public static final int serverURL = 2131624417;
        public static final int status_bar_notification_info_overflow = 2131624435;
        public static final int accessKey = 2131623967;
        public static final int accessSecret = 2131623968;
        public static final int configURL = 2131624073;
        public static final int host = 2131624195;
        public static final int path = 2131624306;
        public static final int pulseURL = 2131624342;
        public static final int app_name = 2131623983;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131689741;
        public static final int TextAppearance_Compat_Notification_Info = 2131689742;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689743;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689744;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689745;
        public static final int TextAppearance_Compat_Notification_Media = 2131689746;
        public static final int TextAppearance_Compat_Notification_Time = 2131689747;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689748;
        public static final int TextAppearance_Compat_Notification_Title = 2131689749;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689750;
        public static final int Widget_Compat_NotificationActionContainer = 2131689873;
        public static final int Widget_Compat_NotificationActionText = 2131689874;
    }

    public static final class styleable {

        public static final int[] FontFamily = { 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243 };
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130903236, 2130903244, 2130903245 };
        public static final int[] LoadingImageView = { 2130903133, 2130903270, 2130903271 };
        public static final int[] SignInButton = { 2130903118, 2130903157, 2130903390 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
