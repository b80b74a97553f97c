package com.valdatro.codec.camera;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int enableCamera2 = 0x7f010002;
        public static final int font = 0x7f010003;
        public static final int fontProviderAuthority = 0x7f010004;
        public static final int fontProviderCerts = 0x7f010005;
        public static final int fontProviderFetchStrategy = 0x7f010006;
        public static final int fontProviderFetchTimeout = 0x7f010007;
        public static final int fontProviderPackage = 0x7f010008;
        public static final int fontProviderQuery = 0x7f010009;
        public static final int fontStyle = 0x7f01000a;
        public static final int fontWeight = 0x7f01000b;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f020000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f030009;
        public static final int notification_icon_bg_color = 0x7f03000a;
        public static final int notification_material_background_media_default_color = 0x7f03000b;
        public static final int primary_text_default_material_dark = 0x7f03000d;
        public static final int ripple_material_light = 0x7f03000e;
        public static final int secondary_text_default_material_dark = 0x7f03000f;
        public static final int secondary_text_default_material_light = 0x7f030010;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f040004;
        public static final int compat_button_inset_vertical_material = 0x7f040005;
        public static final int compat_button_padding_horizontal_material = 0x7f040006;
        public static final int compat_button_padding_vertical_material = 0x7f040007;
        public static final int compat_control_corner_material = 0x7f040008;
        public static final int notification_action_icon_size = 0x7f040009;
        public static final int notification_action_text_size = 0x7f04000a;
        public static final int notification_big_circle_margin = 0x7f04000b;
        public static final int notification_content_margin_start = 0x7f04000c;
        public static final int notification_large_icon_height = 0x7f04000d;
        public static final int notification_large_icon_width = 0x7f04000e;
        public static final int notification_main_column_padding_top = 0x7f04000f;
        public static final int notification_media_narrow_margin = 0x7f040010;
        public static final int notification_right_icon_size = 0x7f040011;
        public static final int notification_right_side_padding_top = 0x7f040012;
        public static final int notification_small_icon_background_padding = 0x7f040013;
        public static final int notification_small_icon_size_as_large = 0x7f040014;
        public static final int notification_subtext_size = 0x7f040015;
        public static final int notification_top_pad = 0x7f040016;
        public static final int notification_top_pad_large_text = 0x7f040017;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f050062;
        public static final int notification_bg = 0x7f050063;
        public static final int notification_bg_low = 0x7f050064;
        public static final int notification_bg_low_normal = 0x7f050065;
        public static final int notification_bg_low_pressed = 0x7f050066;
        public static final int notification_bg_normal = 0x7f050067;
        public static final int notification_bg_normal_pressed = 0x7f050068;
        public static final int notification_icon_background = 0x7f050069;
        public static final int notification_template_icon_bg = 0x7f05006a;
        public static final int notification_template_icon_low_bg = 0x7f05006b;
        public static final int notification_tile_bg = 0x7f05006c;
        public static final int notify_panel_notification_icon_bg = 0x7f05006d;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f060002;
        public static final int action_container = 0x7f060003;
        public static final int action_divider = 0x7f060004;
        public static final int action_image = 0x7f060005;
        public static final int action_text = 0x7f060006;
        public static final int actions = 0x7f060008;
        public static final int async = 0x7f06000b;
        public static final int blocking = 0x7f060015;
        public static final int cancel_action = 0x7f060020;
        public static final int chronometer = 0x7f060022;
        public static final int end_padder = 0x7f06002c;
        public static final int forever = 0x7f06003a;
        public static final int icon = 0x7f06003e;
        public static final int icon_group = 0x7f06003f;
        public static final int info = 0x7f060044;
        public static final int italic = 0x7f060045;
        public static final int line1 = 0x7f06004b;
        public static final int line3 = 0x7f06004c;
        public static final int media_actions = 0x7f06004e;
        public static final int normal = 0x7f060054;
        public static final int notification_background = 0x7f060055;
        public static final int notification_main_column = 0x7f060056;
        public static final int notification_main_column_container = 0x7f060057;
        public static final int right_icon = 0x7f060080;
        public static final int right_side = 0x7f060081;
        public static final int status_bar_latest_event_content = 0x7f06008c;
        public static final int text = 0x7f060092;
        public static final int text2 = 0x7f060093;
        public static final int time = 0x7f060096;
        public static final int title = 0x7f060097;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f070000;
        public static final int status_bar_notification_info_maxnum = 0x7f070001;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f08001a;
        public static final int notification_action_tombstone = 0x7f08001b;
        public static final int notification_media_action = 0x7f08001c;
        public static final int notification_media_cancel_action = 0x7f08001d;
        public static final int notification_template_big_media = 0x7f08001e;
        public static final int notification_template_big_media_custom = 0x7f08001f;
        public static final int notification_template_big_media_narrow = 0x7f080020;
        public static final int notification_template_big_media_narrow_custom = 0x7f080021;
        public static final int notification_template_custom_big = 0x7f080022;
        public static final int notification_template_icon_group = 0x7f080023;
        public static final int notification_template_lines_media = 0x7f080024;
        public static final int notification_template_media = 0x7f080025;
        public static final int notification_template_media_custom = 0x7f080026;
        public static final int notification_template_part_chronometer = 0x7f080027;
        public static final int notification_template_part_time = 0x7f080028;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0a0000;
        public static final int status_bar_notification_info_overflow = 0x7f0a000e;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0b0006;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0007;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b0008;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0009;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b000a;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0b000b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b000c;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b000d;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b000e;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b000f;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b0010;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b0011;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CameraView = new int[]{0x0101011e, 0x7f010002};
        public static final int CameraView_android_adjustViewBounds = 0x00000000;
        public static final int CameraView_enableCamera2 = 1;
        public static final int[] FontFamily = new int[]{0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009};
        public static final int[] FontFamilyFont = new int[]{0x7f010003, 0x7f01000a, 0x7f01000b};
        public static final int FontFamilyFont_font = 0x00000000;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;

        private styleable() {
        }
    }
}
