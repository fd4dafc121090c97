/*
 * Holds the string constants that the provider and the database helper share: the authority under
 * which PinkeProvider registers its URIs, a content URI scheme prefix, the two MIME prefixes that
 * getType joins with a table name, the four table names, and the column names for each table. The
 * interfaces only group constants and are never implemented in the shown code. The public table
 * has no column set of its own. It reuses FavoritesColumns, and three of those columns (share
 * user, collect count, browse count) exist only in that table's schema.
 */
package com.wellebex.light.componentshow.provider;

public class Contract {
    //authority
    public static final String AUTHORITY = "pinkeprovider";

    //URL prefix, a universal format, must be added before using
    public static final String SCHEMA = "content://";

    //Mime
    public static final String MIME_DIR = "vnd.android.cursor.dir/";
    public static final String MIME_ITEM = "vnd.android.cursor.item/";

    //Table name
    public interface Tables {
        /**
         * Each table name serves both as the SQL table name in DatabaseHelper and as the URI path
         * segment matched in PinkeProvider. Renaming one constant therefore changes both, and an
         * existing database file would no longer contain a table by the new name.
         */
        public static final String GROUPS = "groups";
        /**
         * The favorites table defines every FavoritesColumns entry except FAV_SHARE_USER,
         * FAV_COLLECT_NUM and FAV_BROWSE_NUM, which belong only to the public table.
         */
        public static final String FAVORITES = "favorites";
        /**
         * DISCOVER_DATE maps to the column "discover_create_date", not "discover_date", so queries
         * must go through the constant rather than a hand-written name.
         */
        public static final String DISCOVERS = "discovers";
        /**
         * Rows in this table use FavoritesColumns names, since DatabaseHelper builds its schema
         * from those constants.
         */
        public static final String PUBLIC = "public";
    }

    //群组表字段
    public interface GroupsColumns {
        //唯一标志
        public static final String GROUP_UNIQUE_NUMBER = "group_unique_number";
        //更新时间
        public static final String GROUP_UPDATE_TIME = "group_update_time";
        //云端Id
        public static final String GROUP_REMOTE_ID = "group_remote_id";
        //群组id
        public static final String GROUP_ID = "group_id";
        //群组名称
        public static final String GROUP_NAME = "group_name";
        //群组描述
        public static final String GROUP_DESC = "group_desc";
        //偏好设置操作返回结果
        public static final String GROUP_OPERATE = "group_operate";
        //排序
        public static final String GROUP_ORDER_IDX = "group_order_idx";
        //是否置顶
        public static final String GROUP_IS_TOP = "group_is_top";
    }

    //快捷方式表字段
    public interface FavoritesColumns {
        //快捷方式id
        public static final String FAV_ID = "favorites_id";
        //uri 地址字符串
        public static final String FAV_URL = "favorites_url";
        //标题
        public static final String FAV_TITLE = "favorites_title";
        //描述信息
        public static final String FAV_DESC = "favorites_desc";
        //创建时间
        public static final String FAV_DATE = "favorites_date";
        //图标
        public static final String FAV_ICON = "favorites_icon";
        //版本
        public static final String FAV_VERSION = "favorites_version";
        //群组id（快捷方式属于哪个群组）
        public static final String FAV_GROUP_ID = "favorites_group_id";
        //群组Name（快捷方式属于哪个群组）
        public static final String FAV_GROUP_NAME = "favorites_group_name";
        //是否置顶
        public static final String FAV_IS_TOP = "favorites_is_top";
        //是否全局置顶
        public static final String FAV_IS_ALL_TOP = "favorites_is_all_top";
        //个人标志
        public static final String FAV_UNIQUE_NUMBER = "favorites_unique_number";
        //全球唯一标志
        public static final String FAV_ALL_UNIQUE_NUMBER = "favorites_all_unique_number";
        //更新时间
        public static final String FAV_UPDATE_TIME = "favorites_update_time";
        //偏好设置操作返回结果
        public static final String FAV_OPERATE = "favorites_operate";
        //偏好设置作者
        public static final String FAV_AUTHOR = "favorites_author";
        //分享类型
        public static final String FAV_SHARE_TYPE = "favorites_share_type";
        //分享时间
        public static final String FAV_SHARE_TIME = "favorites_share_time";
        //偏好设置分享者
        public static final String FAV_SHARE_USER = "favorites_share_user";
        //偏好设置收藏数量
        public static final String FAV_COLLECT_NUM = "favorites_collect_num";
        //偏好设置浏览数量
        public static final String FAV_BROWSE_NUM = "favorites_browse_num";
    }

    //发现页面数据库字段
    public interface DiscoverColumns {
        //发现Id
        public static final String DISCOVER_ID = "discover_id";
        //uri 地址字符串
        public static final String DISCOVER_URL = "discover_url";
        //标题
        public static final String DISCOVER_TITLE = "discover_title";
        //描述信息
        public static final String DISCOVER_DESC = "discover_desc";
        //创建时间
        public static final String DISCOVER_DATE = "discover_create_date";
        //图标
        public static final String DISCOVER_ICON = "discover_icon";
        //类型
        public static final String DISCOVER_TYPE = "discover_type";
        //发现应用 应用状态
        public static final String DISCOVER_APP_STATUS = "discover_app_status";
        //发现应用 应用等级
        public static final String DISCOVER_APP_LEVEL = "discover_app_level";
        //发现页面 访问人数
        public static final String DISCOVER_ACCESS_NUM = "discover_access_num";
        //发现页面 作者及作者签名
        public static final String DISCOVER_AUTHOR = "discover_author";
        //发现页面 话题地址
        public static final String DISCOVER_TOPPIC_URL = "discover_toppic_url";
        //发现收藏数量
        public static final String DISCOVER_COLLECT_NUM = "discover_collect_num";
    }
}
