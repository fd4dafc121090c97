package com.wellebex.gmubase.manager;

/**
 * Has only public static final fields and no state. Each field is a compile-time constant whose
 * value is inlined into code that uses it, so changing a value needs that code recompiled too.
 */
public class GmuKeys {

    // gmu配置框架，各级字段与JSON_KEY对应
    /**
     * 标题的JSON对象
     */
    public static final String JSON_KEY_NAVIGATION_BAR = "navigationbar";

    /**
     * GmuConfig has no dedicated getter for this key, so it is reached through getByKey or
     * getJSONArrayByKey, depending on whether the value is an object or an array.
     */
    public static final String JSON_KEY_PAGES = "pages";

    /**
     * getMenus reads this "menu" object, while getMainMenus reads a separate literal "menus"
     * array.
     */
    public static final String JSON_KEY_MENU = "menu";

    /**
     * Same string as JSON_KEY_ICON and KEY_GMU_NAVIGATION_ICON.
     */
    public static final String JSON_KEY_NAVIGATION_ICON = "icon";
    /**
     * Same string as KEY_GMU_NAVIGATION_RIGHT_ITEM.
     */
    public static final String JSON_KEY_NAVIGATION_RIGHT_ITEM = "right_item";
    /**
     * 版本号
     */
    public static final String JSON_KEY_VERSION = "version";
    /**
     * 主入口
     */
    public static final String JSON_KEY_MAIN = "main";
    /**
     * 样式
     */
    public static final String JSON_KEY_STYLE = "style";
    /**
     * 基础样式（style.standard）
     */
    public static final String JSON_KEY_STANDARD = "standard";
    /**
     * 路径
     */
    public static final String JSON_KEY_PATH = "path";
    /**
     * 动画
     */
    public static final String JSON_KEY_ANIM_IN = "anim_in";
    /**
     * Paired with JSON_KEY_ANIM_IN; the two are separate fields.
     */
    public static final String JSON_KEY_ANIM_OUT = "anim_out";
    /**
     * 文本内容
     */
    public static final String JSON_KEY_CONTENT = "content";
    /**
     * js特定的匹配名称
     */
    public static final String JSON_KEY_TEMPLATE = "template";
    /**
     * 页面ID
     */
    public static final String JSON_KEY_PAGE_ID = "pageid";
    /**
     * When read with getBoolValue, an explicit false and an absent field both come back as false.
     */
    public static final String JSON_KEY_SHOW = "show";
    /**
     * 标题
     */
    public static final String JSON_KEY_TITLE = "title";
    /**
     * 图片icon
     */
    public static final String JSON_KEY_ICON = "icon";
    /**
     * 选中图标
     */
    public static final String JSON_KEY_SELECTED_ICON = "icon_sel";
    /**
     * The arguments constant below uses the field name "args", not the word in its constant name.
     */
    public static final String JSON_KEY_ACTION = "action";
    /**
     * 参数
     */
    public static final String JSON_KEY_VALUE = "value";
    /**
     * 参数
     */
    public static final String JSON_KEY_ARGUMENTS = "args";
    /**
     * 配置
     */
    public static final String JSON_KEY_CONFIG = "config";
    
    /**
     * getInputParams reads this key as an object section of the root.
     */
    public static final String JSON_KEY_INPUT_PARAMS = "inputParams";
    
    /**
     * 背景颜色
     */
    public static final String JSON_KEY_BACKGROUND_COLOR = "backgroundColor";

    /**
     * 标题字体颜色
     */
    public static final String JSON_KEY_TITLE_BUTTON_COLOR = "titleButtonColor";
    
    /**
     * Tab背景颜色
     */
    public static final String JSON_KEY_TABBAR_BACKGROUND_COLOR = "tabBarBackgroundColor";
    /**
     * Tab背景顶部分割线颜色
     */
    public static final String JSON_KEY_TABBAR_BACKGROUND_COLOR2 = "tabBarBackgroundColor2";

    /**
     * 选中时文字颜色
     */
    public static final String JSON_KEY_TITLE_SELECTED_COLOR = "titleSelectedColor";
    
    /**
     * Its string is upper case, unlike the keys around it, and key lookups are case-sensitive, so
     * a reader must use the same case.
     */
    public static final String KEY_GMU_OPENPARAMS = "GMU_JSON_OBJECT_PARAM";
    /**
     * navigationbar get配置参数
     */
    public static final String KEY_GMU_NAVIGATION_TITLE = "title";
    /**
     * This key and the title key above share their strings with JSON_KEY_ICON and JSON_KEY_TITLE.
     */
    public static final String KEY_GMU_NAVIGATION_ICON = "icon";
    /**
     * "left_item" has no JSON_KEY_ counterpart in this class, unlike right_item.
     */
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM = "left_item";
    /**
     * Same string as JSON_KEY_NAVIGATION_RIGHT_ITEM.
     */
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM = "right_item";
    /**
     * Distinct from the four gesture_* type strings below, so none of them collides with this key.
     */
    public static final String KEY_GMU_GESTURE_FUNCTION = "gesture_function";
    /**
     * 手势类型
     */
    public static final String KEY_GMU_GESTURE_FUN_TYPE_CLOSE = "gesture_close";
    /**
     * Each type string carries the gesture_ prefix; the extras type strings further down do not.
     */
    public static final String KEY_GMU_GESTURE_FUN_TYPE_SET = "gesture_set";
    public static final String KEY_GMU_GESTURE_FUN_TYPE_VERIFY = "gesture_verify";
    public static final String KEY_GMU_GESTURE_FUN_TYPE_UPDATE = "gesture_update";
    
    /**
     * The extras types below are "close" and "update", so comparing them against
     * KEY_GMU_GESTURE_FUN_TYPE_CLOSE or _UPDATE never matches.
     */
    public static final String KEY_GMU_GESTURE_EXTRAS = "gesture_extras";
    /**
     * 手势字段
     */
    public static final String KEY_GMU_GESTURE_SHOWCUSTOMBTN = "gescustombtn";
    
    public static final String KEY_GMU_GESTURE_EXTRAS_TYPE_CLOSE = "close";
    public static final String KEY_GMU_GESTURE_EXTRAS_TYPE_UPDATE = "update";
    
    /******************************* GMU一级页面配置 ***********************************/
    public static final String JSON_KEY_TABLE_CELL_BACKGROUND_COLOR = "tableCellBackgroundColor";
    /**
     * Same string as JSON_KEY_TABLE_CELL_HIGHLIGHTED_COLOR, so both names address one style field.
     */
    public static final String JSON_KEY_SELECTED_BACKGROUND_COLOR = "tableCellHighlightedColor";
    public static final String JSON_KEY_TABLE_CELL_HIGHLIGHTED_COLOR = "tableCellHighlightedColor";
    /**
     * Same string as TITLE_COLOR.
     */
    public static final String JSON_KEY_TITLE_COLOR = "titleColor";
    public static final String JSON_KEY_TEXT_COLOR = "textColor";
    /**
     * Same string as TABVIEW_SEPERATOR_LINE_COLOR, so one style object cannot hold separate values
     * for the two.
     */
    public static final String JSON_KEY_SEPERATOR_LINE_COLOR = "seperatorLineColor";
    
    /******************************* GMU特有页面配置 ***********************************/
    
    /**
     * 自选股页面刷新时间设置
     */
	public static final String MYSTOCK_REFRESH_TIME_GSM = "mystock_refresh_time_gsm";
    
  //文件名
    /**
     * fragment、navigation默认加载的gmu文件名
     */
    public static final String GMU_FILE_NAME = "gmu";

    // 协议参数
    public static final String PROTOCOL_SCHEMA = "gmu://";
    public static final String PROTOCOL_ARGUMENT_PREFIX = "?";

    
    /**
     * 跳转到指定页面JS字段
     */
    public static final String BUNDLE_KEY_JUMP_TO = "jumpto";
    /**
     * 页面ID
     */
    public static final String BUNDLE_KEY_PAGE_ID = "pageid";
    /**
     * 是否下拉刷新
     */
    public static final String JSON_KEY_ENABLE_PULL_DOWN_REFRESH = "enablePulldownRefresh";

    /**
     * GmuFragment是否为NavigationController的子Frament
     */
    public static final String BUNDLE_KEY_IS_IN_NAVIFRAGMENT = "bundle_key_in_navi";

    /**
     * 是否需要缓存
     */
    public static final String BUNDLE_KEY_NEED_CACHE = "bundle_key_need_cache";
    
    /**
     * 主界面启动界面的页面编号
     */
    public static final String BUNDLE_KEY_START_PAGE = "bundle_key_start_page";
    /**
     * bundle_key_is_page 是否为页面的参数，只有页面间跳转为true, 其余为false
     */
    public static final String BUNDLE_KEY_IS_PAGE = "bundle_key_is_page";
    /**
     * 是否为MenuFragment
     */
    public static final String BUNDLE_KEY_IS_MENU_FRAGMENT = "bundle_key_menu_fragment";
    /**
     * Its string is an abbreviation that does not spell out the constant name, so search by the
     * constant when tracing uses.
     */
    public static final String BUNDLE_KEY_RANK_CUSTOM_STOCKLIST = "bundle_key_rank_csl";
    /**
     * fragment所在容器id
     */
    public static final String CONTAINER_ID = "container_id";
    /**
     * navi导航时使自动跳转到(多标签切换时使用) pageid
     */
    public static final String BUNDLE_KEY_NAVIFRAGMENT_PAGEID = "bundle_key_navi_pageid";


    /**
     * bundle传递的颜色
     */
    public static final String RISE_COLOR = "riseColor";
    /**
     * Rise, fall and stable colours travel as separate extras under these three names.
     */
    public static final String FALL_COLOR = "fallColor";
    public static final String STABLE_COLOR = "stableColor";
    public static final String STOCK_NAME_COLOR = "stockNameColor";
    public static final String STOCK_INFO_COLOR = "stockInfoColor";
    public static final String STOCK_CODE_COLOR = "stockCodeColor";
    /**
     * Same string as JSON_KEY_BACKGROUND_COLOR and TABVIEW_CONTENT_VIEW_BACKGROUND_COLOR.
     */
    public static final String BACKGROUND_COLOR = "backgroundColor";
    
    public static final String GUM_PAGE_NAME = "gum_page_name";

    /**
     * 非gmu样式参数
     */
    public static final String JSON_KEY_NONGMUSTYLE = "nongmustyle";
    
    /**
	 * 导航条背景色
	 */
	public static final String TITLE_BACKGROUND_COLOR = "titleBackgroundColor";

	/**
	 * 导航条按钮色字体色
	 */
	public static final String TITLE_BUTTON_COLOR = "titleButtonColor";

	/**
	 * Same string as JSON_KEY_TITLE_COLOR.
	 */
	public static final String TITLE_COLOR = "titleColor";
	/**
	 * Same string as JSON_KEY_TITLE_SELECTED_COLOR.
	 */
	public static final String TITLE_SELECTED_COLOR = "titleSelectedColor";

    
    public static final String BUNDLE_KEY_GUM_NAME = "bundle_key_gmu_name";//跳转到gmu的名字
    public static final String BUNDLE_KEY_GMU_SELECTED_ICON = "bundle_key_gmu_selected_icon";//gmu icon配置
    public static final String BUNDLE_KEY_GMU_ICON = "bundle_key_gmu_icon";
    public static final String BUNDLE_KEY_GMU_URL = "bundle_key_gmu_url";//URL跳转
    public static final String BUNDLE_KEY_GMU_TITLE = "bundle_key_gmu_title";//标题
    /**
     * The fragment class and gmu class keys are separate, so setting one never overwrites the
     * other.
     */
    public static final String BUNDLE_KEY_FRAGMENT_CLASS = "bundle_key_fragment_class";
    public static final String BUNDLE_KEY_GMU_CLASS = "bundle_key_gmu_class";
    /**
     * GmuConfig implements Parcelable, so a whole config can be stored under this key and rebuilt
     * through its CREATOR.
     */
    public static final String BUNDLE_KEY_GMU_CONFIG = "bundle_key_gmu_config";
    /**
     * Input params have their own extras key, apart from the inputParams section inside a config.
     */
    public static final String BUNDLE_KEY_GMU_INPUT_PARAMS = "bundle_key_gmu_input_params";
    

    /*  GMU模板   */
    /**
     * 自选股
     */
    public static final String GMU_NAME_MY_STOCK = "mystock";
    /**
     * 编辑自选股
     */
    public static final String GMU_NAME_EDIT_MY_STOCK = "editmystock";
    /**
     * Template names are matched as exact strings.
     */
    public static final String GMU_NAME_STOCK_SEARCH = "search";
    /**
     * 网页窗口
     */
    public static final String GMU_NAME_WEB_PAGE = "web";
    /**
     * Distinct from GMU_NAME_STOCK_DETAIL_LANDSCAPE, whose string has no underscores.
     */
    public static final String GMU_NAME_STOCK_DETAIL = "stock_detail";
    public static final String GMU_NAME_EDITKLINE = "kline_settings";
    public static final String GMU_NAME_RANK_STOCK_LIST = "stock_list";
    
    /**
     * "blockstocks" and the next "block_stocks" differ only by an underscore, yet exact matching
     * treats them as two names.
     */
    public static final String GMU_NAME_BLOCK_STOCKS = "blockstocks";
    public static final String GMU_NAME_BLOCK_DETAIL = "block_stocks";
    public static final String GMU_NAME_BLOCK_LIST = "block_rank";
    public static final String GMU_NAME_FUTURE_RANK = "futurerank";
    /**
     * Same string as JSON_KEY_MAIN.
     */
    public static final String GMU_NAME_MAIN = "main";
    public static final String GMU_NAME_QUOTATION = "globalquote";
    /**
     * "klineset" is a different name from GMU_NAME_EDITKLINE's "kline_settings".
     */
    public static final String GMU_NAME_KLINESET = "klineset";//K线设置
    public static final String GMU_NAME_EDITQUOTE = "editquote";//行情编辑
    /**
     * Same string as GMU_NAME_HU_GANG_TONG.
     */
    public static final String GMU_NAME_HUGANGTONG = "hugangtong";
    public static final String GMU_NAME_HU_GANG_TONG = "hugangtong";
    public static final String GMU_NAME_PUSH = "push";//推送
    public static final String GMU_NAME_SHARE = "share";//分享
    public static final String GMU_NAME_DOG = "dogset";
    public static final String GMU_NAME_SCANNING = "scanning";
    public static final String GMU_NAME_RANK = "stock_rank";//排名
    /**
     * Same string as GMU_NAME_EDIT_MY_STOCK.
     */
    public static final String GMU_NAME_STOCK_EDIT = "editmystock";
    public static final String GMU_NAME_STOCK_DETAIL_LANDSCAPE = "stockdetaillandscape";
    
    
    /**
     * These camelCase config fields are distinct from the snake_case CONTAINER_ID and
     * BUNDLE_KEY_START_PAGE extras keys.
     */
    public static final String JSON_KEY_CONTAINER_ID = "containerId";
    public static final String JSON_KEY_START_PAGE = "startPage";
    public static final String JSON_KEY_FIRST_PAGE = "firstPage";
    //tabview style
    /**
     * tabview标签颜色
     */
    public static final String TABVIEW_TEXT_COLOR = "tabViewTextColor";
    /**
     * tabview 选中状态颜色
     */
    public static final String TABVIEW_SELECTED_TAB_TEXT_COLOR = "tabViewSelectedTextColoe";
    
    /**
     * tabview  内容区域背景颜色
     */
    public static final String TABVIEW_BACKGROUND_COLOR = "tabViewBackgroundColor";
    
    /**
     * tabview  内容区域 头部背景颜色
     */
    public static final String TABVIEW_CONTENT_HEADER_BACKGROUND_COLOR = "headerBackgroundColor";
    
    /**
     * tabview  内容区域 头部字体颜色
     */
    public static final String TABVIEW_CONTENT_HEADER_TEXT_COLOR = "headerTextColor";

    /**
     * tabview  导航条 背景颜色
     */
    public static final String TABVIEW_CONTENT_VIEW_BACKGROUND_COLOR = "backgroundColor";
    
    /**
     * tabview  导航条 分割线颜色
     */
    public static final String TABVIEW_SEPERATOR_LINE_COLOR = "seperatorLineColor";
    
    /**
     * 标志boolean值,bundle传值
     */
    public static final String KEY_FINISH_WRAPPER_AC = "finish_wrapper_activity";
    
    /**
     * gmu container fragment tag
     */
    public static final String FRAGMENT_WRAPPER = "fragment_wrapper";
    
    /**
     * A third container key, separate from "container_id" and "containerId".
     */
    public static final String INTENT_KEY_FRAGMENT_CONTAINER_ID = "intent_key_fragment_container_id";
    
    public static final String GUM_STOCK_RELATED_BLOCK_REPORT_FORM = "gum_stock_related_block_report_from";
    /**
     * 跳转页面的argument
     */
	public static final String HL_ARGUMENT = "hl_key_argument";
	
	/*****************gmu config *****************/
	public static final String JSON_KEY_ERROR_PAGE_URL = "errorPageUrl";//错误页面地址
	/**
	 * These fields can be read from the config section; for example, getBoolValue(JSON_KEY_CONFIG,
	 * JSON_KEY_DISABLE_SYSTEMBARTINT) yields false when the field is absent.
	 */
	public static final String JSON_KEY_DISABLE_SYSTEMBARTINT = "disableSystemBarTint";
	/**
	 * Read through getStringValue, each pull refresh text comes back null when unset, leaving the
	 * caller to supply one.
	 */
	public static final String JSON_KEY_PULL_REFRESH_NORMAL_TEXT = "pullRefreshNormalText";
	public static final String JSON_KEY_PULL_REFRESH_READY_TEXT = "pullRefreshReadyText";
	public static final String JSON_KEY_PULL_REFRESH_REFRESHING_TEXT = "pullRefreshRefreshingText";
	public static final String JSON_KEY_DISABLEHTMLTITLE = "disableHTMLTitle";
	/**
	 * Its string "injectHybridJs" does not follow the constant name, so search by the constant.
	 */
	public static final String JSON_KEY_ENABLE_INJECT_HYBRID_JS = "injectHybridJs";
	/**
	 * 角标配置
	 */
	public static final String JSON_KEY_BADGE_CONFIG = "badge_config";
	
	/*****************gmu config *****************/
	
	public static final String JSON_KEY_NG_HEADERBARHEIGHT = "headerbarheight";
	/**
	 * Read with getIntValue, an absent value gives Integer.MIN_VALUE, and read with getDoubleValue
	 * it gives NaN, so the sentinel must be checked before the value is used as a size.
	 */
	public static final String JSON_KEY_NG_LISTITEMHEIGHT = "listitemheight";
	public static final String JSON_KEY_NG_DIVIDERMARGINLEFT = "dividermarginleft";
	public static final String JSON_KEY_NG_DIVIDERMARGINRIGHT = "dividermarginright";
}
