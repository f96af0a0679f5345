package com.bravadex.tmreaderflutter;

public final class R {
  public static final class attr {
    public static final int keylines = 0x7f040113;
    public static final int statusBarBackground = 0x7f0401dc;
    public static final int coordinatorLayoutStyle = 0x7f04009f;
    public static final int fontProviderAuthority = 0x7f0400d8;
    public static final int fontProviderCerts = 0x7f0400d9;
    public static final int fontProviderFetchStrategy = 0x7f0400da;
    public static final int fontProviderFetchTimeout = 0x7f0400db;
    public static final int fontProviderPackage = 0x7f0400dc;
    public static final int fontProviderQuery = 0x7f0400dd;
    public static final int fontStyle = 0x7f0400de;
    public static final int fontWeight = 0x7f0400df;
    public static final int layout_anchor = 0x7f040116;
    public static final int layout_behavior = 0x7f040118;
    public static final int layout_anchorGravity = 0x7f040117;
    public static final int layout_keyline = 0x7f040147;
    public static final int layout_insetEdge = 0x7f040146;
    public static final int layout_dodgeInsetEdges = 0x7f04013d;
    public static final int font = 0x7f0400d6;

    private attr() {}
  }
  public static final class styleable {
    public static final int[] CoordinatorLayout = {
      0x7f040113, 0x7f0401dc
    };
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int[] CoordinatorLayout_Layout = {
      android.R.attr.layout_gravity, 0x7f040116, 0x7f040117, 0x7f040118,
      0x7f04013d, 0x7f040146, 0x7f040147
    };
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    public static final int[] FontFamily = {
      0x7f0400d8, 0x7f0400d9, 0x7f0400da, 0x7f0400db,
      0x7f0400dc, 0x7f0400dd
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x7f0400d6,
      0x7f0400de, 0x7f0400df
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;

    private styleable() {}
  }
  public static final class color {
    public static final int notification_action_color_filter=0x7f06016f;
    public static final int notification_icon_bg_color=0x7f060170;
    public static final int notification_material_background_media_default_color=0x7f060171;
    public static final int primary_text_default_material_dark=0x7f060191;
    public static final int ripple_material_light=0x7f0601f8;
    public static final int secondary_text_default_material_dark=0x7f060204;
    public static final int secondary_text_default_material_light=0x7f060205;

    private color() {}
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material=0x7f070093;
    public static final int compat_button_inset_vertical_material=0x7f070094;
    public static final int compat_button_padding_horizontal_material=0x7f070095;
    public static final int compat_button_padding_vertical_material=0x7f070096;
    public static final int compat_control_corner_material=0x7f070097;
    public static final int notification_action_icon_size=0x7f0700ff;
    public static final int notification_action_text_size=0x7f070100;
    public static final int notification_big_circle_margin=0x7f070101;
    public static final int notification_content_margin_start=0x7f070102;
    public static final int notification_large_icon_height=0x7f070103;
    public static final int notification_large_icon_width=0x7f070104;
    public static final int notification_main_column_padding_top=0x7f070105;
    public static final int notification_media_narrow_margin=0x7f070106;
    public static final int notification_right_icon_size=0x7f070107;
    public static final int notification_right_side_padding_top=0x7f070108;
    public static final int notification_small_icon_background_padding=0x7f070109;
    public static final int notification_small_icon_size_as_large=0x7f07010a;
    public static final int notification_subtext_size=0x7f07010b;
    public static final int notification_top_pad=0x7f07010c;
    public static final int notification_top_pad_large_text=0x7f07010d;

    private dimen() {}
  }
  public static final class drawable {
    public static final int notification_action_background=0x7f0801f0;
    public static final int notification_bg=0x7f0801f1;
    public static final int notification_bg_low=0x7f0801f2;
    public static final int notification_bg_low_normal=0x7f0801f3;
    public static final int notification_bg_low_pressed=0x7f0801f4;
    public static final int notification_bg_normal=0x7f0801f5;
    public static final int notification_bg_normal_pressed=0x7f0801f6;
    public static final int notification_icon_background=0x7f0801f7;
    public static final int notification_template_icon_bg=0x7f0801f8;
    public static final int notification_template_icon_low_bg=0x7f0801f9;
    public static final int notification_tile_bg=0x7f0801fa;
    public static final int notify_panel_notification_icon_bg=0x7f0801fb;

    private drawable() {}
  }
  public static final class id {
    public static final int action0=0x7f090017;
    public static final int action_container=0x7f090021;
    public static final int action_divider=0x7f090023;
    public static final int action_image=0x7f090024;
    public static final int action_text=0x7f090030;
    public static final int actions=0x7f090031;
    public static final int async=0x7f090064;
    public static final int blocking=0x7f090077;
    public static final int bottom=0x7f0900ba;
    public static final int cancel_action=0x7f0900ca;
    public static final int chronometer=0x7f0900f7;
    public static final int end=0x7f09015f;
    public static final int end_padder=0x7f090160;
    public static final int forever=0x7f090189;
    public static final int icon=0x7f0901a5;
    public static final int icon_group=0x7f0901a6;
    public static final int info=0x7f0901b2;
    public static final int italic=0x7f0901c2;
    public static final int left=0x7f0901ed;
    public static final int line1=0x7f0901f7;
    public static final int line3=0x7f0901f8;
    public static final int media_actions=0x7f090225;
    public static final int none=0x7f09024c;
    public static final int normal=0x7f09024d;
    public static final int notification_background=0x7f090265;
    public static final int notification_main_column=0x7f090269;
    public static final int notification_main_column_container=0x7f09026a;
    public static final int right=0x7f090301;
    public static final int right_icon=0x7f090303;
    public static final int right_side=0x7f090304;
    public static final int start=0x7f090360;
    public static final int status_bar_latest_event_content=0x7f090365;
    public static final int tag_transition_group=0x7f090385;
    public static final int text=0x7f09038a;
    public static final int text2=0x7f09038c;
    public static final int time=0x7f09039b;
    public static final int title=0x7f0903a1;
    public static final int top=0x7f0903b6;

    private id() {}
  }
  public static final class integer {
    public static final int cancel_button_image_alpha=0x7f0a0008;
    public static final int status_bar_notification_info_maxnum=0x7f0a000e;

    private integer() {}
  }
  public static final class layout {
    public static final int notification_action=0x7f0b0097;
    public static final int notification_action_tombstone=0x7f0b0098;
    public static final int notification_media_action=0x7f0b0099;
    public static final int notification_media_cancel_action=0x7f0b009a;
    public static final int notification_template_big_media=0x7f0b009b;
    public static final int notification_template_big_media_custom=0x7f0b009c;
    public static final int notification_template_big_media_narrow=0x7f0b009d;
    public static final int notification_template_big_media_narrow_custom=0x7f0b009e;
    public static final int notification_template_custom_big=0x7f0b009f;
    public static final int notification_template_icon_group=0x7f0b00a0;
    public static final int notification_template_lines_media=0x7f0b00a1;
    public static final int notification_template_media=0x7f0b00a2;
    public static final int notification_template_media_custom=0x7f0b00a3;
    public static final int notification_template_part_chronometer=0x7f0b00a4;
    public static final int notification_template_part_time=0x7f0b00a5;

    private layout() {}
  }
  public static final class string {
    public static final int status_bar_notification_info_overflow=0x7f0d0298;

    private string() {}
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification=0x7f0e0109;
    public static final int TextAppearance_Compat_Notification_Info=0x7f0e010a;
    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0e010b;
    public static final int TextAppearance_Compat_Notification_Line2=0x7f0e010c;
    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0e010d;
    public static final int TextAppearance_Compat_Notification_Media=0x7f0e010e;
    public static final int TextAppearance_Compat_Notification_Time=0x7f0e010f;
    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0e0110;
    public static final int TextAppearance_Compat_Notification_Title=0x7f0e0111;
    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0e0112;
    public static final int Widget_Compat_NotificationActionContainer=0x7f0e018e;
    public static final int Widget_Compat_NotificationActionText=0x7f0e018f;
    public static final int Widget_Support_CoordinatorLayout=0x7f0e019b;

    private style() {}
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs=0x7f050000;

    private bool() {}
  }
}
