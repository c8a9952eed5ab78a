package com.facebook.ads;

public final class R {

    public static final class attr {

        public static final int adSize = 2130903074;

        public static final int adSizes = 2130903075;

        public static final int adUnitId = 2130903076;

        public static final int buttonSize = 2130903116;

        public static final int circleCrop = 2130903131;

        public static final int colorScheme = 2130903146;

        public static final int fastScrollEnabled = 2130903191;

        public static final int fastScrollHorizontalThumbDrawable = 2130903192;

        public static final int fastScrollHorizontalTrackDrawable = 2130903193;

        public static final int fastScrollVerticalThumbDrawable = 2130903194;

        public static final int fastScrollVerticalTrackDrawable = 2130903195;

        public static final int font = 2130903200;

        public static final int fontProviderAuthority = 2130903202;

        public static final int fontProviderCerts = 2130903203;

        public static final int fontProviderFetchStrategy = 2130903204;

        public static final int fontProviderFetchTimeout = 2130903205;

        public static final int fontProviderPackage = 2130903206;

        public static final int fontProviderQuery = 2130903207;

        public static final int fontStyle = 2130903208;

        public static final int fontWeight = 2130903210;

        public static final int imageAspectRatio = 2130903223;

        public static final int imageAspectRatioAdjust = 2130903224;

        public static final int layoutManager = 2130903235;

        public static final int reverseLayout = 2130903349;

        public static final int scopeUris = 2130903351;

        public static final int spanCount = 2130903375;

        public static final int stackFromEnd = 2130903381;

        private attr() {
        }
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class style {

        public static final int Theme_IAPTheme = 2131558690;

        public static final int TextAppearance_Compat_Notification_Media = 2131558661;

        public static final int TextAppearance_Compat_Notification_Info = 2131558657;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558665;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558663;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131558659;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558658;

        public static final int TextAppearance_Compat_Notification_Time = 2131558662;

        public static final int TextAppearance_Compat_Notification = 2131558656;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558660;

        public static final int TextAppearance_Compat_Notification_Title = 2131558664;

        public static final int Widget_Compat_NotificationActionContainer = 2131558770;

        public static final int Widget_Compat_NotificationActionText = 2131558771;

        private style() {
        }
    }

    public static final class string {

        public static final int common_google_play_services_install_title = 2131492928;

        public static final int common_signin_button_text = 2131492939;

        public static final int status_bar_notification_info_overflow = 2131493137;

        public static final int common_google_play_services_install_text = 2131492927;

        public static final int common_google_play_services_enable_text = 2131492924;

        public static final int common_google_play_services_update_text = 2131492934;

        public static final int common_google_play_services_update_title = 2131492935;

        public static final int common_open_on_phone = 2131492938;

        public static final int common_google_play_services_unsupported_text = 2131492932;

        public static final int common_signin_button_text_long = 2131492940;

        public static final int common_google_play_services_enable_title = 2131492925;

        public static final int common_google_play_services_updating_text = 2131492936;

        public static final int common_google_play_services_notification_ticker = 2131492930;

        public static final int common_google_play_services_unknown_issue = 2131492931;

        public static final int common_google_play_services_enable_button = 2131492923;

        public static final int common_google_play_services_update_button = 2131492933;

        public static final int common_google_play_services_install_button = 2131492926;

        public static final int common_google_play_services_wear_update_text = 2131492937;

        private string() {
        }
    }

    public static final class styleable {

        public static final int AdsAttrs_adUnitId = 2;

        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;

        public static final int RecyclerView_reverseLayout = 8;

        public static final int RecyclerView_spanCount = 9;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int FontFamilyFont_android_font = 0;

        public static final int AdsAttrs_adSize = 0;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int RecyclerView_android_descendantFocusability = 1;

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int RecyclerView_layoutManager = 7;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int RecyclerView_stackFromEnd = 10;

        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;

        public static final int[] AdsAttrs = { 2130903074, 2130903075, 2130903076 };

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int RecyclerView_fastScrollEnabled = 2;

        public static final int AdsAttrs_adSizes = 1;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int LoadingImageView_circleCrop = 0;

        public static final int[] SignInButton = { 2130903116, 2130903146, 2130903351 };

        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_font = 5;

        public static final int SignInButton_scopeUris = 2;

        public static final int[] LoadingImageView = { 2130903131, 2130903223, 2130903224 };

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903200, 2130903208, 2130903209, 2130903210, 2130903436 };

        public static final int[] RecyclerView = { 16842948, 16842993, 2130903191, 2130903192, 2130903193, 2130903194, 2130903195, 2130903235, 2130903349, 2130903375, 2130903381 };

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int RecyclerView_android_orientation = 0;

        public static final int[] FontFamily = { 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207 };

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderAuthority = 0;

        private styleable() {
        }
    }

    public static final class layout {

        public static final int notification_template_lines_media = 2131361856;

        public static final int notification_action_tombstone = 2131361847;

        public static final int notification_action = 2131361846;

        public static final int notification_template_big_media = 2131361850;

        public static final int notification_template_big_media_narrow_custom = 2131361853;

        public static final int notification_template_big_media_custom = 2131361851;

        public static final int notification_template_media_custom = 2131361858;

        public static final int notification_template_icon_group = 2131361855;

        public static final int notification_media_cancel_action = 2131361849;

        public static final int notification_template_part_chronometer = 2131361859;

        public static final int notification_template_big_media_narrow = 2131361852;

        public static final int notification_template_custom_big = 2131361854;

        public static final int notification_media_action = 2131361848;

        public static final int notification_template_media = 2131361857;

        public static final int notification_template_part_time = 2131361860;

        private layout() {
        }
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131296261;

        public static final int google_play_services_version = 2131296260;

        public static final int cancel_button_image_alpha = 2131296258;

        private integer() {
        }
    }

    public static final class id {

        public static final int end_padder = 2131230810;

        public static final int status_bar_latest_event_content = 2131231012;

        public static final int icon = 2131230902;

        public static final int icon_group = 2131230903;

        public static final int notification_main_column_container = 2131230944;

        public static final int item_touch_helper_previous_elevation = 2131230915;

        public static final int right_icon = 2131230966;

        public static final int notification_background = 2131230942;

        public static final int right_side = 2131230967;

        public static final int notification_main_column = 2131230943;

        public static final int media_actions = 2131230922;

        public static final int none = 2131230932;

        public static final int cancel_action = 2131230773;

        public static final int actions = 2131230744;

        public static final int action_text = 2131230743;

        public static final int adjust_height = 2131230747;

        public static final int action_container = 2131230734;

        public static final int adjust_width = 2131230748;

        public static final int time = 2131231068;

        public static final int text = 2131231027;

        public static final int text2 = 2131231040;

        public static final int action0 = 2131230726;

        public static final int center = 2131230774;

        public static final int async = 2131230752;

        public static final int italic = 2131230914;

        public static final int forever = 2131230842;

        public static final int line1 = 2131230918;

        public static final int chronometer = 2131230779;

        public static final int light = 2131230917;

        public static final int auto = 2131230753;

        public static final int blocking = 2131230757;

        public static final int action_image = 2131230737;

        public static final int action_divider = 2131230736;

        public static final int dark = 2131230793;

        public static final int info = 2131230912;

        public static final int wide = 2131231087;

        public static final int standard = 2131231008;

        public static final int title = 2131231069;

        public static final int normal = 2131230933;

        public static final int icon_only = 2131230904;

        public static final int wrap_content = 2131231090;

        public static final int radio = 2131230963;

        public static final int line3 = 2131230919;

        private id() {
        }
    }

    public static final class drawable {

        public static final int common_google_signin_btn_icon_light = 2131166064;

        public static final int common_google_signin_btn_text_dark_normal = 2131166070;

        public static final int notification_action_background = 2131166137;

        public static final int common_google_signin_btn_text_light_focused = 2131166074;

        public static final int notification_icon_background = 2131166144;

        public static final int notification_tile_bg = 2131166147;

        public static final int notification_bg_low_normal = 2131166140;

        public static final int common_google_signin_btn_icon_light_focused = 2131166065;

        public static final int common_google_signin_btn_icon_light_normal = 2131166066;

        public static final int common_google_signin_btn_icon_dark_normal = 2131166061;

        public static final int common_google_signin_btn_text_dark = 2131166068;

        public static final int common_google_signin_btn_text_dark_focused = 2131166069;

        public static final int common_full_open_on_phone = 2131166058;

        public static final int common_google_signin_btn_text_light_normal = 2131166075;

        public static final int notification_template_icon_bg = 2131166145;

        public static final int common_google_signin_btn_icon_dark_focused = 2131166060;

        public static final int notify_panel_notification_icon_bg = 2131166148;

        public static final int notification_bg_normal = 2131166142;

        public static final int notification_bg_low = 2131166139;

        public static final int common_google_signin_btn_text_light = 2131166073;

        public static final int common_google_signin_btn_icon_dark = 2131166059;

        public static final int notification_bg = 2131166138;

        public static final int notification_bg_normal_pressed = 2131166143;

        public static final int notification_template_icon_low_bg = 2131166146;

        public static final int notification_bg_low_pressed = 2131166141;

        private drawable() {
        }
    }

    public static final class dimen {

        public static final int notification_small_icon_background_padding = 2131099762;

        public static final int fastscroll_margin = 2131099740;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099750;

        public static final int notification_big_circle_margin = 2131099754;

        public static final int compat_control_corner_material = 2131099732;

        public static final int notification_main_column_padding_top = 2131099758;

        public static final int notification_small_icon_size_as_large = 2131099763;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099749;

        public static final int notification_action_icon_size = 2131099752;

        public static final int notification_action_text_size = 2131099753;

        public static final int compat_button_padding_vertical_material = 2131099731;

        public static final int notification_large_icon_width = 2131099757;

        public static final int notification_media_narrow_margin = 2131099759;

        public static final int notification_top_pad = 2131099765;

        public static final int compat_button_padding_horizontal_material = 2131099730;

        public static final int notification_content_margin_start = 2131099755;

        public static final int notification_right_icon_size = 2131099760;

        public static final int compat_button_inset_vertical_material = 2131099729;

        public static final int compat_button_inset_horizontal_material = 2131099728;

        public static final int notification_large_icon_height = 2131099756;

        public static final int notification_top_pad_large_text = 2131099766;

        public static final int notification_right_side_padding_top = 2131099761;

        public static final int notification_subtext_size = 2131099764;

        public static final int fastscroll_minimum_range = 2131099741;

        public static final int item_touch_helper_swipe_escape_velocity = 2131099751;

        public static final int fastscroll_default_thickness = 2131099739;

        private dimen() {
        }
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark_focused = 2131034162;

        public static final int ripple_material_light = 2131034211;

        public static final int common_google_signin_btn_text_light_focused = 2131034167;

        public static final int secondary_text_default_material_light = 2131034213;

        public static final int common_google_signin_btn_text_dark = 2131034159;

        public static final int common_google_signin_btn_text_dark_default = 2131034160;

        public static final int common_google_signin_btn_text_dark_disabled = 2131034161;

        public static final int common_google_signin_btn_text_dark_pressed = 2131034163;

        public static final int common_google_signin_btn_text_light = 2131034164;

        public static final int primary_text_default_material_dark = 2131034206;

        public static final int notification_material_background_media_default_color = 2131034200;

        public static final int common_google_signin_btn_text_light_pressed = 2131034168;

        public static final int notification_icon_bg_color = 2131034199;

        public static final int common_google_signin_btn_text_light_disabled = 2131034166;

        public static final int secondary_text_default_material_dark = 2131034212;

        public static final int notification_action_color_filter = 2131034198;

        public static final int common_google_signin_btn_text_light_default = 2131034165;

        private color() {
        }
    }

    private R() {
    }
}
