package com.wellebex.plugin;

/**
 *  @desc    : 自动生成的R.java
 */
public final class R {
    public static final class anim {
        public static final int hlgb_loading_animation=0x7f05000a;
        public static final int hlgb_slide_in_left=0x7f05000b;
        public static final int hlgb_slide_in_right=0x7f05000c;
        public static final int hlgb_slide_out_left=0x7f05000d;
        public static final int hlgb_slide_out_right=0x7f05000e;
    }
    public static final class color {
        public static final int action_sheet_item_color=0x7f0d0006;
        public static final int gray=0x7f0d0023;
        public static final int hlgb_solid_blue=0x7f0d002a;
        public static final int hlgb_solid_green=0x7f0d002b;
        public static final int hlgb_solid_red=0x7f0d002c;
        public static final int hlgb_solid_yellow=0x7f0d002d;
        public static final int window_background=0x7f0d0054;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0011;
        public static final int activity_vertical_margin=0x7f0a0045;
        public static final int hlgb_activity_horizontal_margin=0x7f0a0012;
        public static final int hlgb_activity_vertical_margin=0x7f0a0088;
    }
    public static final class drawable {
        public static final int action_sheet_button_rect=0x7f02004b;
        public static final int action_sheet_corners_bg=0x7f02004c;
        public static final int hlgb_gmu_business_icon=0x7f02007c;
        public static final int hlgb_selector_title_back_btn=0x7f02007d;
        public static final int hlgb_selector_title_refresh_btn=0x7f02007e;
        public static final int hlgb_selector_title_search_btn=0x7f02007f;
        public static final int hlgb_selector_title_share_btn=0x7f020080;
        public static final int hlgb_title_back_button=0x7f020081;
        public static final int hlgb_title_refresh_button=0x7f020082;
        public static final int hlgb_title_refresh_button_gray=0x7f020083;
        public static final int hlgb_title_search_button=0x7f020084;
        public static final int hlgb_title_share_button=0x7f020085;
        public static final int hlgb_top_back=0x7f020086;
        public static final int qii_copy_icon=0x7f020092;
        public static final int qii_dingding_icon=0x7f020093;
        public static final int qii_more_icon=0x7f020094;
        public static final int qii_qq_icon=0x7f020095;
        public static final int qii_sina_weibo_icon=0x7f020096;
        public static final int qii_weixin_friends_icon=0x7f020097;
        public static final int qii_weixin_iocn=0x7f020098;
        public static final int simulation_headerbg=0x7f0200a3;
        public static final int simulation_headerbtnbgleft=0x7f0200a4;
        public static final int simulation_headerbtnbgright=0x7f0200a5;
    }
    public static final class id {
        public static final int TabButton1=0x7f0e0079;
        public static final int TabButton2=0x7f0e007a;
        public static final int TabButton3=0x7f0e007b;
        public static final int TabButton4=0x7f0e007c;
        public static final int TabButton5=0x7f0e007d;
        public static final int action_settings=0x7f0e0178;
        public static final int back_button=0x7f0e010f;
        public static final int content_layout=0x7f0e0104;
        public static final int content_list=0x7f0e0102;
        public static final int footer_arrow=0x7f0e00fb;
        public static final int footer_hint_text=0x7f0e00fa;
        public static final int footer_layout=0x7f0e0105;
        public static final int footer_progressbar=0x7f0e00f9;
        public static final int framework_footer=0x7f0e0076;
        public static final int framework_tab_bar=0x7f0e0078;
        public static final int framework_tab_bar_sep_line=0x7f0e0077;
        public static final int header_arrow=0x7f0e0101;
        public static final int header_content=0x7f0e00fc;
        public static final int header_hint_text=0x7f0e00fe;
        public static final int header_hint_time=0x7f0e00ff;
        public static final int header_layout=0x7f0e0103;
        public static final int header_progressbar=0x7f0e0100;
        public static final int header_text_layout=0x7f0e00fd;
        public static final int hlgb_hl_hybrid_tab_host=0x7f0e000c;
        public static final int hlwg_activity_content=0x7f0e0118;
        public static final int hlwg_activity_scrollview=0x7f0e0119;
        public static final int itemImage=0x7f0e0114;
        public static final int itemName=0x7f0e0115;
        public static final int left_btn_c=0x7f0e010e;
        public static final int more_button=0x7f0e0113;
        public static final int pdfjsRelativeLayout=0x7f0e0108;
        public static final int pdfjsView=0x7f0e0109;
        public static final int refresh_button=0x7f0e0110;
        public static final int right_btn_c=0x7f0e0111;
        public static final int search_button=0x7f0e0061;
        public static final int second_title=0x7f0e010c;
        public static final int second_title_container=0x7f0e010b;
        public static final int second_title_ex=0x7f0e010d;
        public static final int share_button=0x7f0e0112;
        public static final int share_gridView=0x7f0e0117;
        public static final int share_title=0x7f0e0116;
        public static final int title=0x7f0e0045;
        public static final int titlelayout=0x7f0e010a;
        public static final int webgmu_content=0x7f0e0106;
        public static final int webgmu_scrollview=0x7f0e0107;
    }
    public static final class layout {
        public static final int activity_gmu=0x7f04001b;
        public static final int hlgb_activity_gmu=0x7f04003f;
        public static final int hlgb_navigation_fr=0x7f040040;
        public static final int hlgb_vw_footer=0x7f040041;
        public static final int hlgb_vw_header=0x7f040042;
        public static final int hlgb_vw_scroll_view_content=0x7f040043;
        public static final int hlgb_vw_xscrollview_layout=0x7f040044;
        public static final int hlgb_web_gmu=0x7f040045;
        public static final int hlgb_widget_page_header=0x7f040046;
        public static final int hlsdg_share_diaglog_gridview_item=0x7f040047;
        public static final int hlsdg_share_dialog=0x7f040048;
        public static final int hlwg_activity=0x7f040049;
    }
    public static final class menu {
        public static final int hlgb_menu_gmu=0x7f0f0000;
    }
    public static final class string {
        public static final int app_name=0x7f080017;
        public static final int copied=0x7f080057;
        public static final int hlgb_action_settings=0x7f080058;
        public static final int hlgb_app_name=0x7f080059;
        public static final int hlgb_hello_world=0x7f08005a;
        public static final int hlgb_web_server_root=0x7f08005b;
        public static final int hlgb_web_server_root_img_address=0x7f08005c;
        public static final int hlgb_web_server_root_resource_update=0x7f08005d;
        public static final int hlgb_web_server_root_resource_update_part=0x7f08005e;
        public static final int webgmu_app_name=0x7f080062;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b008a;
        public static final int AppTheme=0x7f0b008b;
        public static final int hlgb_head_widget_title_button_style=0x7f0b0147;
        public static final int main_tab_bottom=0x7f0b0148;
    }
}
