/*
 * Shared constants: JSON keys, message codes for HTTP requests (0x0100 range) and database
 * operations (0x0200 range), a logout code, stored-setting and cookie keys with server addresses,
 * share-visibility values and layout counts. The adapter compares item titles with
 * KEY_DISCOVER_DATE_TAB to make date rows, and uses KEY_GROUP_SHARE_URL as a URL prefix to choose
 * the cached icon path.
 */
package com.wellebex.light.componentshow.constant;

/**
 * Every field is static final with a constant initializer, so the values are compile-time
 * constants inlined into each caller, and changing one needs every user recompiled.
 */
public class Consts {
    // 以下是JSON数据中使用的键名
    public static final String JSON_KEY_GROUP_UPDATE = "group_need_update";     // 是否更新标志
    /**
     * The values are the literal JSON key names; renaming a constant is harmless, but changing a
     * value breaks any code that reads or writes the same JSON under the old key.
     */
    public static final String JSON_KEY_LIST_IDX = "list_idx";     // 所选项索引号
    public static final String JSON_KEY_FROM_PAGE_TYPE = "fromPage_type";     // 来源页面类型
    public static final String JSON_KEY_FROM_PAGE = "isFromPage";     // 是否来自页面

    // 以下是HTTP协议中使用到的消息处理号
    public static final int HTTP_QUERY_ALL_GROUPS = 0x0100;          // 查询所有的Group，用于注册
    /**
     * The HTTP codes fill 0x0100 through 0x0122, with 0x010A-0x010F unused, and do not overlap the
     * 0x0200 database codes or the 0x0300 logout code, so one value identifies both its group and
     * its operation. A new code needs a value not yet taken.
     */
    public static final int HTTP_QUERY_ALL_FAVORITES = 0x0101;       // 查询收藏夹
    public static final int HTTP_QUERY_ALL_COLLECT_COUNT = 0x0102;   // 查询所有收藏夹的数量
    public static final int HTTP_QUERY_DEFAULT_COLLECT_COUNT = 0x0103;  // 查询默认收藏夹数量
    public static final int HTTP_INSERT_FAVORITES = 0x0104;          // 插入一条收藏夹记录
    public static final int HTTP_INSERT_GROUP = 0x0105;              // 插入一个收藏夹
    public static final int HTTP_DELETE_GROUP = 0x0106;              // 删除一个收藏夹
    public static final int HTTP_DELETE_FAVORITE = 0x0107;           // 删除一个收藏夹记录
    public static final int HTTP_CHECK_LIGHT_URL = 0x0108;           // 检查是否是轻应用URL
    public static final int HTTP_CHECK_OTHER_URL = 0x0109;           // 检查是否含有自定义的URL
    public static final int HTTP_GET_FAVORITE_ICON = 0x0110;         // 获取收藏的图标
    public static final int HTTP_GET_USER_ICON = 0x0111;             // 获取用户头像
    public static final int HTTP_GET_URL_TITLE = 0x0112;             // 抓取万能URL的网页的标题
    public static final int HTTP_GET_LIGHT_DATA_BY_URL = 0x0113;     // 根据指定的URL获取其轻应用信息
    public static final int HTTP_QUERY_ALL_DAILY_DISCOVERY = 0x0114;     // 获取所有每日发现数据
    public static final int HTTP_UPDATE_FAVORITE = 0x0115;           // 更新一条收藏夹数据
    public static final int HTTP_QUERY_COMMENTS_NUMBER = 0x0116;     // 随机查询一条评论数
    public static final int HTTP_GET_STATIC_HTML = 0x0117;     // 获取静态html数据
    public static final int HTTP_GET_FIRST_URL_ICON = 0x0118;     // 获取第一个收藏URL的图标
    public static final int HTTP_GET_SERVER_TIMESTAMP = 0x0119;     // 获取服务器时间戳
    public static final int HTTP_UPDATE_SERVER_TIMESTAMP = 0x011A;     // 修改手机和服务器的时间差
    public static final int HTTP_GET_VALID_IMAGE = 0x011B;     // 获取服务器激活成功的图片
    public static final int HTTP_QUERY_SHARE_FAVORITES = 0x011C;     // 查询分享的收藏记录
    public static final int HTTP_UPDATE_GROUP = 0x011D;     // 修改收藏夹
    public static final int HTTP_UPDATE_NICK_NAME = 0x011E;     // 修改昵称
    public static final int HTTP_UPLOAD_IMG_HEAD = 0x011F;     // 上传头像
    public static final int HTTP_UPDATE_HEAD_DATA = 0x0120;     // 更新头像
    public static final int HTTP_QUERY_DISCOVERY_TOP = 0x0121;     // 查询排行榜
    public static final int HTTP_UPLOAD_FEEDBACK = 0x0122;     // 上传反馈


    // 以下是数据库操作使用的消息处理号
    public static final int DB_QUERY_ALL_GROUPS_LIST = 0x0200;            // 分组信息列表，用于显示
    /**
     * These codes are not declared in numeric order, for example 0x0209 comes before 0x0208, so
     * check the whole list for a free value before adding one. Every value here is currently
     * distinct within 0x0200-0x0228, with 0x020A-0x020F unused.
     */
    public static final int DB_QUERY_ALL_GROUPS_POPUP = 0x0201;           // 分组信息弹出框，用于点收藏之后的选择
    public static final int DB_QUERY_ALL_COLLECT_COUNT = 0x0202;          // 查询所有收藏夹的数目
    public static final int DB_QUERY_DEFAULT_COLLECT_COUNT = 0x0203;      // 查询默认收藏夹的数目
    public static final int DB_OPEN_ALL_COLLECT = 0x0204;                 // 打开所有收藏夹
    public static final int DB_OPEN_DEFAULT_COLLECT = 0x0205;             // 打开默认收藏夹
    public static final int DB_OPEN_COLLECT_ITEM = 0x0206;                // 从收藏夹中打开一条收藏
    public static final int DB_QUERY_ALL_FAVORITES_LIST = 0x0207;         // 查找所有的收藏记录
    public static final int DB_ADD_FAVORITE_CONTENT_VALUES = 0x0209;      // 将一条收藏记录添加到数据库
    public static final int DB_ADD_FAVORITE_ITEM = 0x0208;                // 添加一条收藏记录
    public static final int DB_UPDATE_GROUP_DESC = 0x0210;                // 更新收藏夹描述
    public static final int DB_INSERT_GROUP_ITEM = 0x0211;                // 添加一条分组记录
    public static final int DB_DELETE_GROUP_BY_ID = 0x0212;               // 根据ID删除一条分组记录
    public static final int DB_DELETE_FAVORITE_ITEM = 0x0213;             // 根据ID删除一条favorite记录
    public static final int DB_DELETE_FAVORITE_BY_GROUP_ID = 0x0214;      // 删除收藏夹中所有记录
    public static final int DB_QUERY_FAVORITE_EXIST = 0x0215;             // 查询是否已经收藏
    public static final int DB_UPDATE_GROUP_DESC_AFTER_DELETE = 0x0216;// 删除收藏之后更新收藏夹描述
    public static final int DB_UPDATE_GROUP_ITEM = 0x0217;                // 更新一条分组记录
    public static final int DB_ADD_GROUP_ITEM = 0x0219;                   // 添加一条分组记录
    public static final int DB_UPDATE_FAVORITE_ITEM = 0x0218;                   // 更新一条收藏记录
    public static final int DB_ADD_FAVORITE_BY_DISCOVERY_ITEM = 0x0224;          // 添加一条发现轻应用记录
    public static final int DB_QUERY_DEFAULT_FAVORITE_ITEM = 0x0221;             // 查询默认的一条数据
    public static final int DB_QUERY_ALL_DAILY_DISCOVERY = 0x0222;           // 查询所有每日发现数据
    public static final int DB_INSERT_DAILY_DISCOVERY_ITEM = 0x0223;         // 插入一条每日发现数据
    public static final int DB_INSERT_FAVORITE_ITEM = 0x0220;                // 添加一条favorite记录
    public static final int DB_QUERY_PUBLIC_FAVORITE_ITEM = 0x0226;         // 查询公共的favorite记录
    public static final int DB_INSERT_PUBLIC_FAVORITE_ITEM = 0x0227;                // 插入一条公共的favorite记录
    public static final int DB_QUERY_DISCOVERY_TOP = 0x0228;                // 查询排行榜
    public static final int DB_UPDATE_FAVORITE_CONTENT_VALUES = 0x0225;                // 更新一条收藏记录的数据

    /**
     * The logout code sits alone in the 0x0300 range, apart from the HTTP and database codes.
     */
    public static final int KEY_LOGOUT_CLEAR_TABLE = 0x0300;                // 退出登录时清空数据表

    /**
     * The string values from here on are key names for stored user state, so changing a value
     * loses access to data stored under the old name.
     */
    public static final String KEY_IS_LOGIN = "is_login";                                    // 是否已登录的标记
    public static final String KEY_PHONE = "phone";                                          // 用户帐号
    public static final String KEY_USER_TOKEN = "user_token";                                // 用户token
    public static final String KEY_IS_FIRST_RUN = "key_is_first_run";                        // 是否是第一次运行
    /**
     * Login and auth cookies are told apart by these full names, so each must match the name the
     * server sets.
     */
    public static final String KEY_LOGIN_COOKIE_NAME = "light.user";                         // 登录成功时cookie全称
    public static final String KEY_USER_COOKIE_NAME = "light.auth";                          // 成功时cookie全称
    /**
     * Production login page; the next constant is its test-environment counterpart, and code that
     * switches environments must choose one of the pair.
     */
    public static final String KEY_LOGIN_URL = "https://passport.appsite.example/index.html";    // 登录地址
    public static final String KEY_LOGIN_TEST = "http://www.appsite.example/apps/login-test/index.html";    // 测试环境登录地址
    /**
     * A cookie domain with a leading dot also matches subdomains, while the head-image domain two
     * lines below has no dot and names a single host.
     */
    public static final String KEY_USER_COOKIE_DOMAIN = ".appsite.example";                      // 用户cookie所属域名
    public static final String KEY_USER_COOKIE_SERVER_DOMAIN = ".cloudsite.example";                      // 用户服务器cookie所属域名
    public static final String KEY_HEAD_IMAGE_COOKIE_DOMAIN = "passport.appsite.example";                      // 头像cookie所属域名
    public static final String KEY_NICK_NAME = "nickName";                      // 用户昵称
    /**
     * The base path ends with a slash, so a file id can be appended directly; the next constant is
     * the test-environment base in the same form.
     */
    public static final String KEY_HEAD_IMAGE_URL = "https://files.cloudsite.example/data/file/";                      // 头像文件地址
    public static final String KEY_HEAD_IMAGE_TEST = "http://test.appfiles.example/data/file/";                      // 测试环境头像文件地址
    public static final String KEY_HEAD_IMAGE = "personalPhoto";                      // 用户头像
    public static final String KEY_HEAD_IMAGE_CACHE = "personal_photo_cache";                      // 用户头像缓存

    /**
     * Key for the per-install identifier used in registration; reading it under another name would
     * look like a new install.
     */
    public static final String KEY_DEVICE_ID = "device_uid";                                 // UID，用来个每个安装注册使用
    public static final String KEY_AUTH_ID = "auth_id";                                      // 授权ID

    public static final String KEY_STATIC_HTML = "key_static_html";                          // 静态HTML数据
    public static final String KEY_WEB_URL = "key_web_url";                                  // 当前web的URL
    public static final String KEY_ICON_URL = "icon_url";                                    // 图标URL
    public static final String KEY_ICON_BITMAP = "icon_bitmap";                              // 图标位图
    public static final String KEY_SERVER_TIMESTAMP = "key_server_timestamp";                              // 服务器时间戳
    public static final String KEY_DISCOVER_QUERY_TIME = "discover_query_time";              // 发现界面查询的时间
    public static final String KEY_DISCOVER_TOP_QUERY_TIME = "discover_top_query_time";              // 排行榜查询的时间

    public static final String KEY_SHARE_URL = "https://share.appsite.example/index.html";    // “我的”点分享地址
    public static final String KEY_COMMENT_URL = "https://comment.appsite.example/index.html";    // “我的”点评论地址
    /**
     * Used as a prefix in the adapter: items whose URL starts with it take their icon from the
     * local cache, not a download. KEY_SHARE_URL also starts with this prefix, so that URL matches
     * as well.
     */
    public static final String KEY_GROUP_SHARE_URL = "https://share.appsite.example";    // 收藏夹分享地址

    public static final String KEY_NEED_UPDATE = "key_need_update";			               // 是否需要更新
    public static final String KEY_CLIPBOARD_CHANGED = "key_clipboard_changed";			 // 剪切板是否改变
    public static final String KEY_FAVORITE_CLICKED = "key_favorite_clicked";			         // 检查是否点击了收藏按钮


    public static final String KEY_DEFAULT_GROUP_ID = "default_group_id";  // 默认收藏夹ID
    public static final String KEY_ALL_GROUP_ID = "all_group_id";          // 所有收藏夹ID
    public static final String KEY_GROUP_TAG = "group_tag";                //  收藏夹ID
    public static final String KEY_GROUP_USER_ID = "user_id";                //  对应服务器中的user_id

    /**
     * The three share-visibility values are plain strings compared by value, so spelling and case
     * must match whatever is stored or sent.
     */
    public static final String KEY_FAV_SHARE_PUBLIC = "public";            // 收藏分享 公开
    public static final String KEY_FAV_SHARE_FRIENDS = "friends";            // 收藏分享 对好友
    public static final String KEY_FAV_SHARE_PRIVATE = "private";            // 收藏分享 私有



    /**
     * Key under which a group's sort index in the database is stored.
     */
    public static final String KEY_GROUP_DB_ORDER_IDX = "key_group_db_order_idx";         // 收藏夹在数据库中的排序索引

    /**
     * The adapter compares each item title with this string to decide a date row, so any real item
     * with exactly this title would render as a date separator.
     */
    public static final String KEY_DISCOVER_DATE_TAB = "key_discover_date_tab";         // 储存每日发现收藏时间

    public static final String KEY_DISCOVER_ITEM = "key_discover_item";         // 存储发现的轻应用信息
    public static final String KEY_COMMENTS_NUMBER = "key_comments_number";         // 存储每日一条评论数

    public static final String KEY_FAVORITE_ITEM = "key_favorite_item";         // 存储收藏信息

    public static final String KEY_DISCOVER_INDEX = "key_discover_index";         // 存储发现的轻应用轮播索引值

    /**
     * Number of favorite items placed on each row.
     */
    public static final int FAVORITE_LINE_COUNT = 3;     // 每行条目数

}
