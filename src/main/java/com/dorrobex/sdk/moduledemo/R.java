package com.dorrobex.sdk.moduledemo;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130771971;
        public static final int fontProviderAuthority = 2130771972;
        public static final int fontProviderCerts = 2130771973;
        public static final int fontProviderFetchStrategy = 2130771974;
        public static final int fontProviderFetchTimeout = 2130771975;
        public static final int fontProviderPackage = 2130771976;
        public static final int fontProviderQuery = 2130771977;
        public static final int fontStyle = 2130771978;
        public static final int fontWeight = 2130771979;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903049;
        public static final int notification_icon_bg_color = 2130903050;
        public static final int ripple_material_light = 2130903054;
        public static final int secondary_text_default_material_light = 2130903056;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968580;
        public static final int compat_button_inset_vertical_material = 2130968581;
        public static final int compat_button_padding_horizontal_material = 2130968582;
        public static final int compat_button_padding_vertical_material = 2130968583;
        public static final int compat_control_corner_material = 2130968584;
        public static final int notification_action_icon_size = 2130968585;
        public static final int notification_action_text_size = 2130968586;
        public static final int notification_big_circle_margin = 2130968587;
        public static final int notification_content_margin_start = 2130968588;
        public static final int notification_large_icon_height = 2130968589;
        public static final int notification_large_icon_width = 2130968590;
        public static final int notification_main_column_padding_top = 2130968591;
        public static final int notification_media_narrow_margin = 2130968592;
        public static final int notification_right_icon_size = 2130968593;
        public static final int notification_right_side_padding_top = 2130968594;
        public static final int notification_small_icon_background_padding = 2130968595;
        public static final int notification_small_icon_size_as_large = 2130968596;
        public static final int notification_subtext_size = 2130968597;
        public static final int notification_top_pad = 2130968598;
        public static final int notification_top_pad_large_text = 2130968599;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131034210;
        public static final int notification_bg = 2131034211;
        public static final int notification_bg_low = 2131034212;
        public static final int notification_bg_low_normal = 2131034213;
        public static final int notification_bg_low_pressed = 2131034214;
        public static final int notification_bg_normal = 2131034215;
        public static final int notification_bg_normal_pressed = 2131034216;
        public static final int notification_icon_background = 2131034217;
        public static final int notification_template_icon_bg = 2131034218;
        public static final int notification_template_icon_low_bg = 2131034219;
        public static final int notification_tile_bg = 2131034220;
        public static final int notify_panel_notification_icon_bg = 2131034221;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131099651;
        public static final int action_divider = 2131099652;
        public static final int action_image = 2131099653;
        public static final int action_text = 2131099654;
        public static final int actions = 2131099656;
        public static final int async = 2131099659;
        public static final int blocking = 2131099669;
        public static final int btn = 2131099671;
        public static final int chronometer = 2131099682;
        public static final int forever = 2131099706;
        public static final int icon = 2131099710;
        public static final int icon_group = 2131099711;
        public static final int info = 2131099716;
        public static final int italic = 2131099717;
        public static final int line1 = 2131099723;
        public static final int line3 = 2131099724;
        public static final int normal = 2131099732;
        public static final int notification_background = 2131099733;
        public static final int notification_main_column = 2131099734;
        public static final int notification_main_column_container = 2131099735;
        public static final int right_icon = 2131099776;
        public static final int right_side = 2131099777;
        public static final int text = 2131099794;
        public static final int text2 = 2131099795;
        public static final int time = 2131099798;
        public static final int title = 2131099799;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131165185;

        private integer() {
        }
    }

    public static final class layout {
        public static final int mo_demo_main_activity = 2131230740;
        public static final int notification_action = 2131230746;
        public static final int notification_action_tombstone = 2131230747;
        public static final int notification_template_custom_big = 2131230754;
        public static final int notification_template_icon_group = 2131230755;
        public static final int notification_template_part_chronometer = 2131230759;
        public static final int notification_template_part_time = 2131230760;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int status_bar_notification_info_overflow = 2131361806;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427334;
        public static final int TextAppearance_Compat_Notification_Info = 2131427335;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427337;
        public static final int TextAppearance_Compat_Notification_Time = 2131427340;
        public static final int TextAppearance_Compat_Notification_Title = 2131427342;
        public static final int Widget_Compat_NotificationActionContainer = 2131427344;
        public static final int Widget_Compat_NotificationActionText = 2131427345;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = {2130771971, 2130771978, 2130771979};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
