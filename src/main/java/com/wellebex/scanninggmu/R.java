package com.wellebex.scanninggmu;

public final class R {

    public static final class anim {
        public static final int hlgb_loading_animation = 0x7f05000a;
        public static final int hlgb_slide_in_left = 0x7f05000b;
        public static final int hlgb_slide_in_right = 0x7f05000c;
        public static final int hlgb_slide_out_left = 0x7f05000d;
        public static final int hlgb_slide_out_right = 0x7f05000e;
        public static final int push_up_in_morequick = 0x7f050013;
        public static final int push_up_out_morequick = 0x7f050014;
    }

    public static final class attr {
        public static final int drag_edge = 0x7f0100c9;
        public static final int horizontalSwipeOffset = 0x7f0100ca;
        public static final int show_mode = 0x7f0100cc;
        public static final int verticalSwipeOffset = 0x7f0100cb;
    }

    public static final class color {
        public static final int hlgb_solid_blue = 0x7f0d002a;
        public static final int hlgb_solid_green = 0x7f0d002b;
        public static final int hlgb_solid_red = 0x7f0d002c;
        public static final int hlgb_solid_yellow = 0x7f0d002d;
    }

    public static final class dimen {
        public static final int font_size_14 = 0x7f0a0076;
        public static final int font_size_18 = 0x7f0a007a;
        public static final int font_size_20 = 0x7f0a007b;
        public static final int hlgb_activity_horizontal_margin = 0x7f0a0012;
        public static final int hlgb_activity_vertical_margin = 0x7f0a0088;
    }

    public static final class drawable {
        public static final int can_delete_refresh_listview_arrow = 0x7f020053;
        public static final int common_btn_style_1 = 0x7f02005d;
        public static final int common_btn_style_2 = 0x7f02005e;
        public static final int common_list_divider = 0x7f02005f;
        public static final int common_list_selector_background = 0x7f020060;
        public static final int common_list_selector_background_focus = 0x7f020061;
        public static final int gmu_can_delete_refresh_lv_trash = 0x7f020079;
        public static final int hlgb_gmu_business_icon = 0x7f02007d;
        public static final int hlgb_selector_title_back_btn = 0x7f02007e;
        public static final int hlgb_selector_title_refresh_btn = 0x7f02007f;
        public static final int hlgb_selector_title_search_btn = 0x7f020080;
        public static final int hlgb_selector_title_share_btn = 0x7f020081;
        public static final int hlgb_title_back_button = 0x7f020082;
        public static final int hlgb_title_refresh_button = 0x7f020083;
        public static final int hlgb_title_refresh_button_gray = 0x7f020084;
        public static final int hlgb_title_search_button = 0x7f020085;
        public static final int hlgb_title_share_button = 0x7f020086;
        public static final int hlgb_top_back = 0x7f020087;
        public static final int scananalyze = 0x7f0200a9;
        public static final int scanform = 0x7f0200aa;
        public static final int scanlink = 0x7f0200ab;
        public static final int scanninggmu_btn_normal = 0x7f0200ac;
        public static final int scanninggmu_btn_pressed = 0x7f0200ad;
        public static final int scanninggmu_button_color_selector = 0x7f0200ae;
        public static final int scanninggmu_button_selector = 0x7f0200af;
        public static final int scantextview_border = 0x7f0200b0;
        public static final int simulation_headerbg = 0x7f0200b4;
        public static final int simulation_headerbtnbgleft = 0x7f0200b5;
        public static final int simulation_headerbtnbgright = 0x7f0200b6;
        public static final int table_frame_gray = 0x7f0200ba;
    }

    public static final class id {
        public static final int CanDeleteRefreshFooterLableTv = 0x7f0e0091;
        public static final int CanDeleteRefreshFooterProgressBar = 0x7f0e0090;
        public static final int CanDeleteRefreshFooterRl = 0x7f0e008f;
        public static final int CanDeleteRefreshHeaderArrowIv = 0x7f0e0094;
        public static final int CanDeleteRefreshHeaderLableTv = 0x7f0e0093;
        public static final int CanDeleteRefreshHeaderProgressBar = 0x7f0e0095;
        public static final int CanDeleteRefreshHeaderRl = 0x7f0e0092;
        public static final int CanDeleteRefreshLvSwipeItem = 0x7f0e0169;
        public static final int CanDeleteRefreshLvSwipeItemTrashIv = 0x7f0e016b;
        public static final int CanDeleteRefreshLvSwipeItemTrashLL = 0x7f0e016a;
        public static final int OrCodeTv = 0x7f0e016d;
        public static final int QiiCommonInteractItem = 0x7f0e016c;
        public static final int ScanBarCodeShowTV02 = 0x7f0e014f;
        public static final int ScaningMainLL = 0x7f0e0164;
        public static final int action_settings = 0x7f0e0178;
        public static final int analyzeCode = 0x7f0e0153;
        public static final int analyzeHideButton = 0x7f0e015d;
        public static final int auto_focus = 0x7f0e0004;
        public static final int back_button = 0x7f0e010f;
        public static final int bottom = 0x7f0e0038;
        public static final int codeAnalyzeLayout = 0x7f0e0155;
        public static final int codeProvider = 0x7f0e0156;
        public static final int content_layout = 0x7f0e0104;
        public static final int content_list = 0x7f0e0102;
        public static final int decode = 0x7f0e0005;
        public static final int decode_failed = 0x7f0e0006;
        public static final int decode_local_failed = 0x7f0e0007;
        public static final int decode_succeeded = 0x7f0e0008;
        public static final int decode_withoutrec = 0x7f0e0009;
        public static final int empty = 0x7f0e0166;
        public static final int encode_failed = 0x7f0e000a;
        public static final int encode_succeeded = 0x7f0e000b;
        public static final int extraContainer = 0x7f0e015c;
        public static final int extraContainerScrollView = 0x7f0e015b;
        public static final int extraContainerScrollViewtopLine = 0x7f0e015a;
        public static final int extraInfo = 0x7f0e0159;
        public static final int extraInfoLayout = 0x7f0e0158;
        public static final int footer_arrow = 0x7f0e00fb;
        public static final int footer_hint_text = 0x7f0e00fa;
        public static final int footer_layout = 0x7f0e0105;
        public static final int footer_progressbar = 0x7f0e00f9;
        public static final int header_arrow = 0x7f0e0101;
        public static final int header_content = 0x7f0e00fc;
        public static final int header_hint_text = 0x7f0e00fe;
        public static final int header_hint_time = 0x7f0e00ff;
        public static final int header_layout = 0x7f0e0103;
        public static final int header_progressbar = 0x7f0e0100;
        public static final int header_text_layout = 0x7f0e00fd;
        public static final int hlgb_hl_hybrid_tab_host = 0x7f0e000c;
        public static final int key = 0x7f0e0167;
        public static final int launch_product_query = 0x7f0e000e;
        public static final int lay_down = 0x7f0e003a;
        public static final int left = 0x7f0e0023;
        public static final int left_btn_c = 0x7f0e010e;
        public static final int more_button = 0x7f0e0113;
        public static final int noteInfo = 0x7f0e0151;
        public static final int path = 0x7f0e0157;
        public static final int pdfjsRelativeLayout = 0x7f0e0108;
        public static final int pdfjsView = 0x7f0e0109;
        public static final int pull_out = 0x7f0e003b;
        public static final int qii_qr_code_add_link = 0x7f0e0154;
        public static final int qii_qr_code_cancel = 0x7f0e0163;
        public static final int qii_qr_code_input = 0x7f0e0161;
        public static final int qii_qr_code_label = 0x7f0e0150;
        public static final int qii_qr_code_open_link = 0x7f0e0152;
        public static final int qii_qr_code_save = 0x7f0e0162;
        public static final int quit = 0x7f0e0011;
        public static final int refresh_button = 0x7f0e0110;
        public static final int refresh_list = 0x7f0e0165;
        public static final int restart_preview = 0x7f0e0012;
        public static final int return_scan_result = 0x7f0e0013;
        public static final int right = 0x7f0e0024;
        public static final int right_btn_c = 0x7f0e0111;
        public static final int scanninggmu_preview_view = 0x7f0e015e;
        public static final int scanninggmu_txtResult = 0x7f0e0160;
        public static final int scanninggmu_viewfinder_view = 0x7f0e015f;
        public static final int search_book_contents_failed = 0x7f0e0014;
        public static final int search_book_contents_succeeded = 0x7f0e0015;
        public static final int search_button = 0x7f0e0061;
        public static final int second_title = 0x7f0e010c;
        public static final int second_title_container = 0x7f0e010b;
        public static final int second_title_ex = 0x7f0e010d;
        public static final int share_button = 0x7f0e0112;
        public static final int title = 0x7f0e0045;
        public static final int titlelayout = 0x7f0e010a;
        public static final int top = 0x7f0e0039;
        public static final int value = 0x7f0e0168;
        public static final int webgmu_content = 0x7f0e0106;
        public static final int webgmu_scrollview = 0x7f0e0107;
    }

    public static final class layout {
        public static final int can_delete_refresh_listview_footer = 0x7f040021;
        public static final int can_delete_refresh_listview_header = 0x7f040022;
        public static final int hlgb_activity_gmu = 0x7f04003f;
        public static final int hlgb_navigation_fr = 0x7f040040;
        public static final int hlgb_vw_footer = 0x7f040041;
        public static final int hlgb_vw_header = 0x7f040042;
        public static final int hlgb_vw_scroll_view_content = 0x7f040043;
        public static final int hlgb_vw_xscrollview_layout = 0x7f040044;
        public static final int hlgb_web_gmu = 0x7f040045;
        public static final int hlgb_widget_page_header = 0x7f040046;
        public static final int qr_code_result_activity = 0x7f04005c;
        public static final int scananalyze_result = 0x7f04005d;
        public static final int scanning_gmu_activity = 0x7f04005e;
        public static final int scanninggmu_qr_code_confirm_dlg = 0x7f04005f;
        public static final int scanninggmu_qr_code_index_activity = 0x7f040060;
        public static final int scanninggmu_result_item = 0x7f040061;
        public static final int scanninggum_qrcode_lv_item = 0x7f040062;
    }

    public static final class menu {
        public static final int hlgb_menu_gmu = 0x7f0f0000;
    }

    public static final class raw {
        public static final int beep = 0x7f070000;
    }

    public static final class string {
        public static final int LoadingData = 0x7f080055;
        public static final int app_name = 0x7f080017;
        public static final int hlgb_action_settings = 0x7f080058;
        public static final int hlgb_app_name = 0x7f080059;
        public static final int hlgb_hello_world = 0x7f08005a;
        public static final int hlgb_web_server_root = 0x7f08005b;
        public static final int hlgb_web_server_root_img_address = 0x7f08005c;
        public static final int hlgb_web_server_root_resource_update = 0x7f08005d;
        public static final int hlgb_web_server_root_resource_update_part = 0x7f08005e;
        public static final int scanning_hint = 0x7f08005f;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0b008a;
        public static final int AppTheme = 0x7f0b008b;
        public static final int hlgb_head_widget_title_button_style = 0x7f0b0147;
        public static final int popupAnimation = 0x7f0b014a;
    }

    public static final class styleable {
        public static final int[] SwipeItem = {0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc};
        public static final int SwipeItem_drag_edge = 0x00000000;
        public static final int SwipeItem_horizontalSwipeOffset = 0x00000001;
        public static final int SwipeItem_show_mode = 0x00000003;
        public static final int SwipeItem_verticalSwipeOffset = 0x00000002;
    }
}
