/*
 * Wraps a content provider with four tables (groups, favorites, discovers and public), turning
 * cursor rows into GroupItem, FavoritesItem and DiscoverItem objects and model fields into
 * ContentValues for inserts and updates. Every table access goes through the application context's
 * ContentResolver. Apart from the lazily built singleton and a private delete-filter flag, the
 * class holds no state of its own. Writes that change favorites often refresh the owning group's
 * group_desc, a count formatted with R.string.collects, so the favorite rows must be written
 * before that description is recomputed. OnDB methods touch only local rows, AsMark methods
 * soft-delete by setting the operate column to delete, and several add, delete and update methods
 * call HttpManager only after the local change reports affected rows. The sync methods weigh a
 * local row's operate flag and update time against incoming data to decide which side wins.
 */
package com.wellebex.light.componentshow.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import java.util.ArrayList;

/**
 * 数据库交互管理类。主要提供收藏夹，收藏夹分组，每日发现、置顶数据的增删改查方法
 */
public class DBManager {
    private static final String TAG                 = DBManager.class.getSimpleName();

    /**
     * Lazily created shared instance; getInstance is the only place in this class that assigns it.
     */
    private static DBManager mInstance;
    /**
     * Private and never reassigned in this class, so queryAllFavorites and both row-reading
     * queryFavorites overloads always drop rows whose favorites_operate is delete.
     */
    private boolean mFilterDel = true;

    /**
     * Synchronized so that two threads calling this for the first time at once still end up
     * sharing one DBManager rather than each building their own.
     */
    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
        }
        return mInstance;
    }

    /**
     * 查找本地收藏夹分组列表
     *
     * @param isFilterDel
     * @return 分组列表
     */
    public ArrayList<GroupItem> queryAllGroups(boolean isFilterDel) {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Cursor cursor = null;
        ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
        try {
            // Sorts pinned groups first (group_is_top descending) and then by ascending
            // group_order_idx, the counter value handed out by getGroupOrderIdx when the group was
            // inserted or added.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, null, null, "group_is_top"
                    + " desc" + ", " + "group_order_idx");
            while (cursor.moveToNext()) {
                // Rows marked delete are skipped only when isFilterDel is true, but the two groups
                // with the fixed names in this condition are skipped in every call. For example,
                // with isFilterDel false a soft-deleted group is still returned, yet the
                // fixed-name groups never are.
                if ((isFilterDel && "delete".equals(cursor.getString(cursor.getColumnIndex("group_operate"))))
                        || "品客(全部)".equals(cursor.getString(cursor.getColumnIndex("group_name"))) || "默认".equals(cursor.getString(cursor.getColumnIndex("group_name")))) {
                    continue;
                }
                // Each kept row becomes a fresh GroupItem. group_order_idx is not copied into it,
                // so callers only see the order indirectly through the position in the list.
                GroupItem groupItem = new GroupItem();
                groupItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                groupItem.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                groupItem.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                groupItem.setDesc(cursor.getString(cursor.getColumnIndex("group_desc")));
                groupItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("group_update_time")));
                groupItem.setOperate(cursor.getString(cursor.getColumnIndex("group_operate")));
                groupItem.setIsTop(cursor.getLong(cursor.getColumnIndex("group_is_top")));
                groupItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("group_unique_number")));
                groupItems.add(groupItem);
            }
        } catch (Exception e) {
            // Any exception, including one thrown partway through the loop, is logged and
            // swallowed; groups already added before it stay in the returned list.
            LogUtils.e(TAG, "queryAllGroups: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null: an empty list means no visible groups or a failed query.
        return groupItems;
    }

    /**
     * 查找单个分组记录
     *
     * @param where
     * @return
     */
    public GroupItem queryGroup(String where) {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Cursor cursor = null;
        GroupItem groupItem = null;

        try {
            // The where clause goes to the provider unchanged with no selection arguments, so any
            // values inside it must already be quoted by the caller.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, null, "_id");
            // The loop overwrites groupItem on each row, so with several matches the last row in
            // ascending _id order is returned; for example matches with _id 3 and 7 yield the row
            // with _id 7.
            while (cursor != null && cursor.moveToNext()) {
                groupItem = new GroupItem();
                groupItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                groupItem.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                groupItem.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                groupItem.setDesc(cursor.getString(cursor.getColumnIndex("group_desc")));
                groupItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("group_update_time")));
                groupItem.setOperate(cursor.getString(cursor.getColumnIndex("group_operate")));
                groupItem.setIsTop(cursor.getLong(cursor.getColumnIndex("group_is_top")));
                groupItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("group_unique_number")));
            }
        } catch (Exception e) {
            // On exception, whatever row was last mapped before the failure is returned, or null
            // if none was.
            LogUtils.e(TAG, "queryGroup: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null means no matching row or a query failure. Unlike queryAllGroups, no delete filter
        // is applied, so soft-deleted groups can be returned.
        return groupItem;
    }

    /**
     * @param where 查询条件，参数使用?占位
     * @return
     */
    public GroupItem queryGroup(String where, String[] selectionArgs) {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Cursor cursor = null;
        GroupItem groupItem = null;

        try {
            // Same mapping as the single-argument overload, but values are bound through the ?
            // placeholders in where, which keeps group names with quotes from altering the clause.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, selectionArgs, "_id");
            // Last matching row by ascending _id wins, as in the other overload.
            while (cursor != null && cursor.moveToNext()) {
                groupItem = new GroupItem();
                groupItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                groupItem.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                groupItem.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                groupItem.setDesc(cursor.getString(cursor.getColumnIndex("group_desc")));
                groupItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("group_update_time")));
                groupItem.setOperate(cursor.getString(cursor.getColumnIndex("group_operate")));
                groupItem.setIsTop(cursor.getLong(cursor.getColumnIndex("group_is_top")));
                groupItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("group_unique_number")));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryGroup: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null when nothing matches; soft-deleted groups are included.
        return groupItem;
    }

    /**
     * 向本地插入组数据
     *
     * @param groupItem 分组数据
     * @return 操作结果 true-成功 false-失败
     */
    public boolean insertGroup(GroupItem groupItem) {
        // Duplicates are judged by exact group name only, without trimming, unlike
        // isGroupExist(GroupItem) which trims.
        String where = "group_name=?";
        String[] sels = new String[]{groupItem.getName()};

        int groudId = -1;
        // A new row is inserted only when no group with this name exists. The insert writes every
        // column, including a freshly drawn order index.
        if (!isGroupExist(where, sels)) {
            Uri uri = Uri.parse("content://pinkeprovider/groups");
            ContentValues values = new ContentValues();
            values.put("group_id", groupItem.getGroupId());
            values.put("group_name", groupItem.getName());
            values.put("group_desc", groupItem.getDesc());
            values.put("group_update_time", groupItem.getUpdateTime());
            values.put("group_operate", groupItem.getOperate());
            // getGroupOrderIdx advances its stored counter on every call, so each inserted group
            // takes the next number even if the insert later fails.
            values.put("group_order_idx", getGroupOrderIdx());
            values.put("group_is_top", groupItem.getIsTop());
            values.put("group_unique_number", groupItem.getUniqueNumber());

            // parseId reads the trailing numeric segment of the URI returned by insert, which is
            // the new row's _id; a value of zero or below ends the method with false.
            groudId = (int) ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
            if (groudId <= 0) {
                return false;
            }
        }

        // Re-applies name, group_id and a recounted description to the row found by _id. The
        // result is true only when that update touches a row and the item carries a non-empty
        // group id of its own, so an item without a group id reports false even though the row was
        // written with group_id set to its _id.
        return updateGroup(groupItem, String.valueOf(groudId)) > 0 && !StringUtil.isNullOrEmpty(groupItem.getGroupId());
    }

    /**
     * 同步为本地，添加或更新一条分组记录
     *
     * @param groupItem 分组记录
     * @return boolean
     */
    public boolean syncLocalGroup(GroupItem groupItem) {
        // Only the insert branch below can set this to true; every update or delete path leaves it
        // false.
        boolean result = false;
        // A local group matches if either its name or its server id equals the incoming item's, so
        // a renamed group is still found by id and a group with a new id is still found by name.
        String where = "group_name= ? or group_id= ?";
        String[] sels = new String[]{groupItem.getName(), groupItem.getGroupId()};
        // If several rows match, queryGroup returns the one with the highest _id.
        GroupItem locGroupItem = queryGroup(where, sels);

        // Nothing matches locally: insert the incoming group as is. The order index is copied only
        // when it is not the -1 sentinel, otherwise the column is left to the provider's default.
        if (locGroupItem == null) {
            Uri uri = Uri.parse("content://pinkeprovider/groups");
            ContentValues values = new ContentValues();
            values.put("group_id", groupItem.getGroupId());
            values.put("group_name", groupItem.getName());
            values.put("group_desc", groupItem.getDesc());
            values.put("group_update_time", groupItem.getUpdateTime());
            values.put("group_operate", groupItem.getOperate());
            if (groupItem.getOrderIdx() != -1) {
                values.put("group_order_idx", groupItem.getOrderIdx());
            }
            values.put("group_is_top", groupItem.getIsTop());
            values.put("group_unique_number", groupItem.getUniqueNumber());

            int groudId = -1;
            groudId = (int) ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
            if (groudId > 0) {
                result = true;
            }
        } else {
            // The incoming group id must be non-null here, since equals is called on it. Matching
            // ids mean the same group on both sides, and the timestamp rules below decide which
            // copy wins.
            if (groupItem.getGroupId().equals(locGroupItem.getGroupId())) {
                // Example: local row marked delete at 2000 and incoming time 1500 gives a hard
                // delete through deleteGroup, which also calls HttpManager. Local delete at 1000
                // with incoming 1500 takes the next branch. An incoming time of 0, or equal times,
                // falls through to the final else.
                if ("delete".equals(locGroupItem.getOperate()) && groupItem.getUpdateTime() != 0 && locGroupItem.getUpdateTime() > groupItem.getUpdateTime()) {
                    // 本地已删除且本地操作时间晚于云端数据时间, 以本地数据优先, 删除该分组
                    deleteGroup(groupItem);
                } else if ("delete".equals(locGroupItem.getOperate()) && groupItem.getUpdateTime() != 0 && locGroupItem.getUpdateTime() < groupItem.getUpdateTime()) {
                    // 本地已删除且云端更新时间晚于本地操作时间, 以云端数据优先, 更新本地数据
                    updateGroup(groupItem);
                } else {
                    // Covers rows not marked delete and the tie cases: the incoming data
                    // overwrites the local row matched by group_id, and its description is
                    // recounted.
                    updateGroup(groupItem);
                }
            } else {
                // 分组id不一致, 将旧分组内的收藏改到新分组id下, 并按本地_id更新分组
                updateFavsByGroupOnDB(locGroupItem, groupItem.getGroupId());
                // Updating by the local _id rather than by group_id is needed because the stored
                // group_id still holds the old value, so a group_id match would find nothing.
                // Favorites are moved first so that the recount inside updateGroup sees them.
                updateGroup(groupItem, "" + locGroupItem.getId());
            }
        }
        // True only when a new row was inserted; successful updates and deletes still return
        // false.
        return result;
    }

    /**
     * 获取自动增长的排序idx
     *
     * @return idx
     */
    public int getGroupOrderIdx() {
        // The counter lives in shared preferences and starts at 10000. The first call returns
        // 10000 and stores 10001, the next returns 10001, and so on.
        int idx = SharedPrefUtil.getInt(PinkeApplication.getInstance().getApplicationContext(), "key_group_db_order_idx", 10000);
        SharedPrefUtil.putInt(PinkeApplication.getInstance().getApplicationContext(), "key_group_db_order_idx", idx + 1);
        return idx;
    }

    /**
     * 向本地插及服务器添加组数据
     *
     * @param groupItem 分组数据
     * @return 操作结果 true-成功 false-失败
     */
    public boolean addGroup(GroupItem groupItem) {
        // Same name check as insertGroup, but this path also calls HttpManager after the local
        // write.
        boolean result = false;
        String where = "group_name=?";
        String[] sels = new String[]{groupItem.getName()};

        if (isGroupExist(where, sels)) {
            LogUtils.e(TAG, "addGroup --> Group is exist");
        } else {
            Uri uri = Uri.parse("content://pinkeprovider/groups");
            ContentValues values = new ContentValues();
            // Unlike insertGroup, no group_id is written here; updateGroup below fills it with the
            // item's id or, if that is empty, with the new _id.
            values.put("group_name", groupItem.getName());
            values.put("group_desc", groupItem.getDesc());
            values.put("group_update_time", groupItem.getUpdateTime());
            values.put("group_operate", groupItem.getOperate());
            values.put("group_order_idx", getGroupOrderIdx());
            values.put("group_is_top", groupItem.getIsTop());
            values.put("group_unique_number", groupItem.getUniqueNumber());

            int groudId = -1;
            groudId = (int) ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
            if (groudId > 0) {
                // The follow-up update fills group_id and the recounted description on the new
                // row; HttpManager is called only when both the insert and this update succeed.
                if (updateGroup(groupItem, String.valueOf(groudId)) > 0) {
                    result = true;
                    // The values passed on carry the new local _id as group_id, even when the item
                    // already had its own group id.
                    values.put("group_id", groudId);
                    // Receives the same values used for the insert, plus group_id and two null
                    // arguments.
                    HttpManager.getInstance().uploadGroup(values, null, null);
                }
            }
        }

        // False both when the name already exists and when the insert or update fails.
        return result;
    }

    /**
     * 通过分组ID更新本地组数据
     *
     * @param groupItem 分组数据
     * @return 更新行数
     */
    public int updateGroup(GroupItem groupItem) {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Context context = PinkeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put("group_id", groupItem.getGroupId());
        values.put("group_name", groupItem.getName());
        // group_desc is rebuilt from the live count of non-deleted favorites with this group id;
        // for example 3 such favorites format R.string.collects with 3.
        values.put("group_desc", String.format(context.getString(R.string.collects), getCollectCount(groupItem.getGroupId())));
        // -1 means the caller has no order index to set, so the stored group_order_idx is kept.
        if (groupItem.getOrderIdx() != -1) {
            values.put("group_order_idx", groupItem.getOrderIdx());
        }
        values.put("group_update_time", groupItem.getUpdateTime());
        values.put("group_operate", groupItem.getOperate());
        values.put("group_is_top", groupItem.getIsTop());
        values.put("group_unique_number", groupItem.getUniqueNumber());

        // Matches by group_id, so every row sharing that id is updated. A null id becomes the text
        // null through String.valueOf.
        String where = "group_id" + "=?";
        String[] sels = new String[]{String.valueOf(groupItem.getGroupId())};
        // Returns the number of updated rows, 0 when no row carries the id.
        return context.getContentResolver().update(uri, values, where, sels);
    }

    /**
     * 通过本地数据库ID更新本地组数据
     *
     * @param groupItem 分组数据
     * @return 更新行数
     */
    public int updateGroup(GroupItem groupItem, String dbId) {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Context context = PinkeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        // Falls back to the local _id as group_id when the item has none, which gives locally
        // created groups an id until one is assigned.
        if (!StringUtil.isNullOrEmpty(groupItem.getGroupId())) {
            values.put("group_id", groupItem.getGroupId());
        } else {
            values.put("group_id", dbId);
        }

        values.put("group_name", groupItem.getName());
        // The count is looked up with dbId as the favorites group id, so it reflects favorites
        // filed under the local _id rather than under the item's own group id.
        values.put("group_desc", String.format(context.getString(R.string.collects), getCollectCount(dbId)));
        // Only name, id, description and, when not -1, the order index are written; time, operate
        // flag, pin state and unique number keep their stored values.
        if (groupItem.getOrderIdx() != -1) {
            values.put("group_order_idx", groupItem.getOrderIdx());
        }

        String where = "_id" + "=?";
        String[] sels = new String[]{String.valueOf(dbId)};
        return context.getContentResolver().update(uri, values, where, sels);
    }

    /**
     * 更新本地组，并更新服务器
     *
     * @param groupItem 分组数据
     * @return 本地数据库更新影响行数
     */
    public int updateGroupDBAndServer(GroupItem groupItem, Handler handler) {
        // The HttpManager call is made whatever the local row count, and the handler is passed
        // through to it unchanged.
        int ret = updateGroup(groupItem);
        HttpManager.getInstance().updateGroup(groupItem, handler);
        return ret;
    }

    /**
     * 删除组数据
     *
     * @param groupItem 分组数据
     * @return 删除行数
     */
    public int deleteGroup(GroupItem groupItem) {
        int ret = -1;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        String where = "group_id" + "=?";
        String[] sels = new String[]{String.valueOf(groupItem.getGroupId())};

        // A hard delete of every row with this group id; favorites in the group are left in place,
        // and deleteFavByGroupId removes them separately.
        ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, sels);
        // HttpManager is called only when at least one local row was removed.
        if (ret > 0) {
            HttpManager.getInstance().deleteGroup(groupItem);
        }
        return ret;
    }

    /**
     * 删除本地组数据
     *
     * @param groupItem 分组数据
     * @return 删除行数
     */
    public int deleteGroupOnDB(GroupItem groupItem) {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        String where = "group_id" + "=?";
        String[] sels = new String[]{String.valueOf(groupItem.getGroupId())};

        // Local-only counterpart of deleteGroup: no HttpManager call, returns the deleted row
        // count.
        return PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, sels);
    }

    /**
     * 删除组数据（标记）
     *
     * @param groupItem 分组数据
     * @return
     */
    public int deleteGroupAsMark(GroupItem groupItem) {
        int ret = -1;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        String where = "group_id" + "=?";
        String[] sels = new String[]{String.valueOf(groupItem.getGroupId())};

        // Soft delete: the row stays with group_operate set to delete, so queryAllGroups(true)
        // hides it while the sync logic can still compare its time.
        ContentValues values = new ContentValues();
        long curTime = System.currentTimeMillis();
        values.put("group_operate", "delete");
        values.put("group_update_time", curTime);
        // The same timestamp is written both to the row and to the caller's item, so the
        // HttpManager call and the local row carry an identical update time.
        groupItem.setUpdateTime(curTime);
        ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, sels);

        // The ret of -1 before the update is only a placeholder; the returned value is the
        // provider's updated row count.
        if (ret > 0) {
            HttpManager.getInstance().deleteGroup(groupItem);
        }

        return ret;
    }

    /**
     * 更新分组描述，通过分组id
     *
     * @param groupId
     */
    public boolean updateGroupDesc(String groupId) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Context context = PinkeApplication.getInstance().getApplicationContext();
        // A null or empty id becomes an empty string so the selection argument is never null; it
        // then matches only rows whose group_id is exactly empty.
        if (TextUtils.isEmpty(groupId)) {
            groupId = "";
        }
        String where = "group_id" + "=?";
        String[] sels = new String[]{groupId};

        // Nothing is written when no row has this group id, and false is returned.
        if (isGroupExist(where, sels)) {
            ContentValues values = new ContentValues();
            // The count excludes favorites marked delete, as in getCollectCount.
            values.put("group_desc", String.format(context.getString(R.string.collects), getCollectCount(groupId)));
            int id = -1;
            id = context.getContentResolver().update(uri, values, where, sels);
            if (id > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 更新分组描述，通过分组名称，用于下载云端收藏夹时
     *
     * @param groupName
     * @return
     */
    public boolean updateGroupDescByGpname(String groupName) {
        boolean ret = false;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Context context = PinkeApplication.getInstance().getApplicationContext();
        // Used when the group id is not known, for example after addFavorite inserts a favorite
        // with an empty group id.
        String where = "group_name=?";
        String[] sels = new String[]{groupName};

        if (isGroupExist(where, sels)) {
            ContentValues values = new ContentValues();
            // getCollectCountByName counts by group name and does not exclude favorites marked
            // delete, so this count can be larger than the id-based one for the same group.
            values.put("group_desc", String.format(context.getString(R.string.collects), getCollectCountByName(groupName)));
            int id = -1;
            id = context.getContentResolver().update(uri, values, where, sels);
            if (id > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 删除收藏后，更新组件个数
     *
     * @param groupId
     * @return
     */
    public boolean updateGroupDescAfterDelete(String groupId) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Context context = PinkeApplication.getInstance().getApplicationContext();
        String where = "group_id" + "=?";
        // String.valueOf turns a null id into the text null, unlike updateGroupDesc which maps
        // null to an empty string.
        String[] sels = new String[]{String.valueOf(groupId)};

        int id = 0;
        if (isGroupExist(where, sels)) {
            ContentValues values = new ContentValues();
            values.put("group_desc", String.format(context.getString(R.string.collects), getCollectCount(groupId)));
            id = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, sels);
        }
        // id stays 0 when the group is missing, so the result is false in that case as well as
        // when the update touches no rows.
        if (id > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 判断组（分组）是否存在
     *
     * @return true-分组已存在 false-分组不存在
     */
    public boolean isGroupExist(GroupItem groupItem) {
        String where = "group_name=?";
        // The name is trimmed before matching, so a stored name with surrounding spaces will not
        // match; the group name must not be null.
        String[] sels = new String[]{groupItem.getName().trim()};

        return isGroupExist(where, sels);
    }

    /**
     * Existence means the provider returns at least one row; soft-deleted groups count as
     * existing.
     */
    public boolean isGroupExist(String where, String[] selectionArgs) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Cursor cursor = null;
        int count = 0;

        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, selectionArgs, "_id");
            // A null cursor is treated as zero rows.
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            // A failed query is logged and treated as not existing.
            LogUtils.e(TAG, "isGroupExist: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Raw-clause variant: no selection arguments, so the caller must build a complete, quoted
     * where clause.
     */
    public boolean isGroupExist(String where) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        Cursor cursor = null;
        int count = 0;

        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, null, "_id");
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, "isGroupExist: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 获取收藏夹的收藏个数
     *
     * @param groupId
     * @return 获取收藏夹的收藏个数
     */
    public int getCollectCount(String groupId) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        int count = 0;
        // Counts favorites in the group whose operate flag differs from delete; the literal is
        // embedded in the clause while the group id is bound as an argument.
        String where = "favorites_group_id" + "=?" + " and favorites_operate" + "!='" + "delete"
                + "'";
        String[] sels = new String[]{String.valueOf(groupId)};

        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id");
            // Counts by fetching every matching row and reading the cursor size, so the cost grows
            // with the number of favorites in the group.
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, "getCollectCount: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 0 on a null cursor or a failed query, which the description methods then format as an
        // empty group.
        return count;
    }

    /**
     * 获取收藏夹的收藏个数
     *
     * @param groupName
     * @return 获取收藏夹的收藏个数
     */
    public int getCollectCountByName(String groupName) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        int count = 0;
        // Matches on the stored group name only and has no operate filter, so soft-deleted
        // favorites are counted.
        String where = "favorites_group_name=?";
        String[] sels = new String[]{groupName};

        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id");
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            // The log tag names getCollectCount even though this is the by-name variant.
            LogUtils.e(TAG, "getCollectCount: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 查找所有收藏夹列表数据 按照全局置顶及全局序号倒序排列
     *
     * @return 收藏夹列表
     */
    public ArrayList<FavoritesItem> queryAllFavorites() {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        ArrayList<FavoritesItem> favoritesItems = new ArrayList<FavoritesItem>();
        try {
            // Globally pinned favorites come first, then higher favorites_all_unique_number before
            // lower.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, null, null, "favorites_is_all_top" + " desc" + ", " + "favorites_all_unique_number" + " desc");
            while (cursor != null && cursor.moveToNext()) {
                // Rows marked delete are skipped, since mFilterDel is always true.
                if (!(mFilterDel && "delete".equals(cursor.getString(cursor.getColumnIndex("favorites_operate"))))) {
                    FavoritesItem favItem = new FavoritesItem();
                    favItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    favItem.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorites_id")));
                    favItem.setDate(cursor.getLong(cursor.getColumnIndex("favorites_date")));
                    favItem.setUrl(cursor.getString(cursor.getColumnIndex("favorites_url")));
                    favItem.setTitle(cursor.getString(cursor.getColumnIndex("favorites_title")));
                    favItem.setDesc(cursor.getString(cursor.getColumnIndex("favorites_desc")));
                    favItem.setIcon(cursor.getString(cursor.getColumnIndex("favorites_icon")));
                    favItem.setVersion(cursor.getString(cursor.getColumnIndex("favorites_version")));
                    favItem.setGroupId(cursor.getString(cursor.getColumnIndex("favorites_group_id")));
                    favItem.setGroupName(cursor.getString(cursor.getColumnIndex("favorites_group_name")));
                    favItem.setIsTop(cursor.getLong(cursor.getColumnIndex("favorites_is_top")));
                    favItem.setIsAllTop(cursor.getLong(cursor.getColumnIndex("favorites_is_all_top")));
                    favItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_unique_number")));
                    favItem.setAllUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_all_unique_number")));
                    favItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("favorites_update_time")));
                    favItem.setOperate(cursor.getString(cursor.getColumnIndex("favorites_operate")));
                    favItem.setAuthor(cursor.getString(cursor.getColumnIndex("favorites_author")));
                    favItem.setShareType(cursor.getString(cursor.getColumnIndex("favorites_share_type")));
                    favItem.setShareTime(cursor.getLong(cursor.getColumnIndex("favorites_share_time")));
                    favoritesItems.add(favItem);
                }
            }
        } catch (Exception e) {
            // As with the group queries, items mapped before a failure stay in the list.
            LogUtils.e(TAG, "queryAllFavorites: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return favoritesItems;
    }

    /**
     * 获取收藏夹默认分组列表数据
     *
     * @return 默认分组收藏夹列表
     */
    public ArrayList<FavoritesItem> queryDefaultFavorites() {
        ArrayList<FavoritesItem> defFavoritesItems;
        Context context = PinkeApplication.getInstance().getApplicationContext();

        ArrayList<String> groupIdStrList = new ArrayList<String>();
        // Only groups not marked delete and not among the two fixed names filtered in
        // queryAllGroups are collected.
        ArrayList<GroupItem> groupItems = queryAllGroups(true);
        for (GroupItem groupItem : groupItems) {
            // The group named by R.string.defaults is left out of the id list so its favorites
            // pass the test below.
            if (!groupItem.getName().equals(context.getString(R.string.defaults))) {
                groupIdStrList.add(groupItem.getGroupId());
            }
        }

        defFavoritesItems = new ArrayList<FavoritesItem>();
        ArrayList<FavoritesItem> favoritesItems = queryAllFavorites();
        for (FavoritesItem favoritesItem : favoritesItems) {
            // A favorite is kept when its group id is not among the collected ids or its group
            // name equals R.string.defaults. Example: groups with ids a and b, a favorite in group
            // x (missing or soft-deleted) is kept, a favorite in a is not, and one with a null id
            // is kept.
            if (!groupIdStrList.contains(favoritesItem.getGroupId())
                    || context.getString(R.string.defaults).equals(favoritesItem.getGroupName())) {
                defFavoritesItems.add(favoritesItem);
            }
        }

        return defFavoritesItems;
    }

    /**
     * 查找某收藏夹内列表数据
     *
     * @param groupItem
     * @return 某收藏夹内列表
     */
    public ArrayList<FavoritesItem> queryFavorites(GroupItem groupItem) {
        ArrayList<FavoritesItem> favItemsInGroup = new ArrayList<FavoritesItem>();
        // Filters the full favorites list in memory, so results keep the pin and global-number
        // order of queryAllFavorites and exclude soft-deleted rows.
        ArrayList<FavoritesItem> favoritesItems = queryAllFavorites();
        for (FavoritesItem favoritesItem : favoritesItems) {
            // Favorites with a null group id are never matched, even when the group's own id is
            // null.
            if ((favoritesItem.getGroupId() != null) && favoritesItem.getGroupId().equals(groupItem.getGroupId())) {
                favItemsInGroup.add(favoritesItem);
            }
        }
        return favItemsInGroup;
    }

    public ArrayList<FavoritesItem> queryFavorites(String where) {
        // A null selectionArgs array means any values must already be inside where.
        return queryFavorites(where, null);
    }

    public ArrayList<FavoritesItem> queryFavorites(String where, String[] selectionArgs) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        ArrayList<FavoritesItem> favItems = new ArrayList<FavoritesItem>();
        try {
            // Ordered by ascending _id, unlike queryAllFavorites which orders by pin state and
            // global number.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, selectionArgs, "_id");
            while (cursor != null && cursor.moveToNext()) {
                // Soft-deleted rows are dropped here too, so callers cannot find delete-marked
                // favorites through this method.
                if (!(mFilterDel && "delete".equals(cursor.getString(cursor.getColumnIndex("favorites_operate"))))) {
                    FavoritesItem favItem = new FavoritesItem();
                    favItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    favItem.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorites_id")));
                    favItem.setDate(cursor.getLong(cursor.getColumnIndex("favorites_date")));
                    favItem.setUrl(cursor.getString(cursor.getColumnIndex("favorites_url")));
                    favItem.setTitle(cursor.getString(cursor.getColumnIndex("favorites_title")));
                    favItem.setDesc(cursor.getString(cursor.getColumnIndex("favorites_desc")));
                    favItem.setIcon(cursor.getString(cursor.getColumnIndex("favorites_icon")));
                    favItem.setVersion(cursor.getString(cursor.getColumnIndex("favorites_version")));
                    favItem.setGroupId(cursor.getString(cursor.getColumnIndex("favorites_group_id")));
                    favItem.setGroupName(cursor.getString(cursor.getColumnIndex("favorites_group_name")));
                    favItem.setIsTop(cursor.getLong(cursor.getColumnIndex("favorites_is_top")));
                    favItem.setIsAllTop(cursor.getLong(cursor.getColumnIndex("favorites_is_all_top")));
                    favItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_unique_number")));
                    favItem.setAllUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_all_unique_number")));
                    favItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("favorites_update_time")));
                    favItem.setOperate(cursor.getString(cursor.getColumnIndex("favorites_operate")));
                    favItem.setAuthor(cursor.getString(cursor.getColumnIndex("favorites_author")));
                    favItem.setShareType(cursor.getString(cursor.getColumnIndex("favorites_share_type")));
                    favItem.setShareTime(cursor.getLong(cursor.getColumnIndex("favorites_share_time")));
                    favItems.add(favItem);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryFavorites: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return favItems;
    }

    /**
     * 插入收藏夹数据，先判断是否已存在
     *
     * @param favItem
     * @return 操作结果 true-成功 false-失败
     */
    public boolean insertFavorite(FavoritesItem favItem) {
        boolean ret = false;

        // Duplicates are judged by url and title across all groups, and a soft-deleted row with
        // the same pair still counts as existing.
        if (isFavoriteExist(favItem)) {
            LogUtils.e(TAG, "insertFavorite --> Favorite is exist");
        } else {
            ContentValues values = new ContentValues();
            values.put("favorites_id", favItem.getFavoriteId());
            values.put("favorites_url", favItem.getUrl());
            values.put("favorites_title", favItem.getTitle());
            values.put("favorites_desc", favItem.getDesc());
            values.put("favorites_date", favItem.getDate());
            values.put("favorites_icon", favItem.getIcon());
            values.put("favorites_version", favItem.getVersion());
            values.put("favorites_group_name", favItem.getGroupName());
            values.put("favorites_group_id", favItem.getGroupId());
            values.put("favorites_is_top", favItem.getIsTop());
            values.put("favorites_is_all_top", favItem.getIsAllTop());
            values.put("favorites_unique_number", favItem.getUniqueNumber());
            values.put("favorites_all_unique_number", favItem.getAllUniqueNumber());
            values.put("favorites_update_time", favItem.getUpdateTime());
            values.put("favorites_operate", favItem.getOperate());
            values.put("favorites_author", favItem.getAuthor());
            values.put("favorites_share_type", favItem.getShareType());
            values.put("favorites_share_time", favItem.getShareTime());

            // Delegates to the ContentValues overload, which adds no server call and no
            // group-description refresh.
            ret = insertFavorite(values);
        }

        return ret;
    }

    /**
     * 插入收藏夹数据，已预先判断收藏是否存在，直接插入原数据
     *
     * @param values
     * @return 操作结果 true-成功 false-失败
     */
    public boolean insertFavorite(ContentValues values) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        long ret = -1;
        // No duplicate check: callers must have ruled out an existing url and title pair, as
        // syncLocalFavorite does before reaching it.
        ret = ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
        // True when the new row id parsed from the returned URI is above zero.
        return ret > 0 ? true : false;
    }

    /**
     * 同步为本地，添加或更新一条收藏夹记录
     *
     * @param serverfavItem
     * @return boolean
     */
    public boolean syncLocalFavorite(FavoritesItem serverfavItem) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        // Looks up by url and title without the delete filter, so a soft-deleted local copy is
        // still found and can win the comparison below.
        String where = "favorites_url=? and " + "favorites_title=?";
        String[] sels = new String[]{serverfavItem.getUrl(), serverfavItem.getTitle()};
        Cursor cursor = null;
        ArrayList<FavoritesItem> favItems = new ArrayList<FavoritesItem>();
        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id");
            while (cursor != null && cursor.moveToNext()) {
                FavoritesItem favItem = new FavoritesItem();
                favItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                favItem.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorites_id")));
                favItem.setDate(cursor.getLong(cursor.getColumnIndex("favorites_date")));
                favItem.setUrl(cursor.getString(cursor.getColumnIndex("favorites_url")));
                favItem.setTitle(cursor.getString(cursor.getColumnIndex("favorites_title")));
                favItem.setDesc(cursor.getString(cursor.getColumnIndex("favorites_desc")));
                favItem.setIcon(cursor.getString(cursor.getColumnIndex("favorites_icon")));
                favItem.setVersion(cursor.getString(cursor.getColumnIndex("favorites_version")));
                favItem.setGroupId(cursor.getString(cursor.getColumnIndex("favorites_group_id")));
                favItem.setGroupName(cursor.getString(cursor.getColumnIndex("favorites_group_name")));
                favItem.setIsTop(cursor.getLong(cursor.getColumnIndex("favorites_is_top")));
                favItem.setIsAllTop(cursor.getLong(cursor.getColumnIndex("favorites_is_all_top")));
                favItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_unique_number")));
                favItem.setAllUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_all_unique_number")));
                favItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("favorites_update_time")));
                favItem.setOperate(cursor.getString(cursor.getColumnIndex("favorites_operate")));
                favItem.setAuthor(cursor.getString(cursor.getColumnIndex("favorites_author")));
                favItem.setShareType(cursor.getString(cursor.getColumnIndex("favorites_share_type")));
                favItem.setShareTime(cursor.getLong(cursor.getColumnIndex("favorites_share_time")));
                favItems.add(favItem);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryFavorites: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        FavoritesItem locFavItem = null;
        // 本地是否存在url与title相同的收藏
        if (!favItems.isEmpty()) {
            // With duplicates, the row with the lowest _id is used.
            locFavItem = favItems.get(0);
        }

        if (locFavItem != null) {
            // Example: local delete at 2000 against incoming 1500 re-marks the local row with the
            // current time and calls HttpManager. Local finish at 1000 against incoming 1500
            // overwrites the local row with the incoming data. Every other combination, including
            // equal times or a local delete older than the incoming item, changes nothing.
            if ("delete".equals(locFavItem.getOperate()) && locFavItem.getUpdateTime() > serverfavItem.getUpdateTime()) {
                // 本地已删除且本地操作时间晚于云端数据时间, 以本地数据优先, 标记删除并通知服务器
                deleteFavoriteAsMark(locFavItem);
            } else if ("finish".equals(locFavItem.getOperate()) && locFavItem.getUpdateTime() < serverfavItem.getUpdateTime()) {
                // 云端更新时间晚于本地操作时间, 以云端数据优先, 更新本地数据
                updateFavorite(serverfavItem);
            }
            // Returns false whenever a local url and title match exists, even when the row was
            // updated or re-marked.
            return false;

        } else {
            ContentValues values = new ContentValues();
            values.put("favorites_id", serverfavItem.getFavoriteId());
            values.put("favorites_url", serverfavItem.getUrl());
            values.put("favorites_title", serverfavItem.getTitle());
            values.put("favorites_desc", serverfavItem.getDesc());
            values.put("favorites_date", serverfavItem.getDate());
            values.put("favorites_icon", serverfavItem.getIcon());
            values.put("favorites_version", serverfavItem.getVersion());
            values.put("favorites_group_name", serverfavItem.getGroupName());
            values.put("favorites_group_id", serverfavItem.getGroupId());
            values.put("favorites_is_top", serverfavItem.getIsTop());
            values.put("favorites_is_all_top", serverfavItem.getIsAllTop());
            values.put("favorites_unique_number", serverfavItem.getUniqueNumber());
            values.put("favorites_all_unique_number", serverfavItem.getAllUniqueNumber());
            values.put("favorites_update_time", serverfavItem.getUpdateTime());
            values.put("favorites_operate", serverfavItem.getOperate());
            values.put("favorites_author", serverfavItem.getAuthor());
            values.put("favorites_share_type", serverfavItem.getShareType());
            values.put("favorites_share_time", serverfavItem.getShareTime());

            // No url and title match, but the same favorites_id may still exist locally under a
            // changed url or title; that row is updated in place instead of a second copy being
            // inserted.
            if (isFavoriteExist(serverfavItem.getFavoriteId())) {
                where = "favorites_id" + "=?";
                sels = new String[]{String.valueOf(serverfavItem.getFavoriteId())};
                int ret = -1;
                ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, sels);
                // True when at least one row with that favorite id was updated.
                return ret > 0 ? true : false;
            } else {
                return insertFavorite(values);
            }
        }
    }

    /**
     * 插入收藏夹数据，先判断是否已存在。同时更新分组内收藏个数，并上传服务器
     *
     * @param favItem
     * @return 操作结果 true-成功 false-失败
     */
    public boolean addFavorite(FavoritesItem favItem) {
        boolean ret = false;

        // Same url and title duplicate rule as insertFavorite, including soft-deleted rows.
        if (isFavoriteExist(favItem)) {
            LogUtils.e(TAG, "addFavorite --> Favorite is exist");
        } else {
            ContentValues values = new ContentValues();
            values.put("favorites_id", favItem.getFavoriteId());
            values.put("favorites_url", favItem.getUrl());
            values.put("favorites_title", favItem.getTitle());
            values.put("favorites_desc", favItem.getDesc());
            values.put("favorites_date", favItem.getDate());
            values.put("favorites_icon", favItem.getIcon());
            values.put("favorites_version", favItem.getVersion());
            values.put("favorites_group_id", favItem.getGroupId());
            values.put("favorites_group_name", favItem.getGroupName());
            values.put("favorites_is_top", favItem.getIsTop());
            values.put("favorites_is_all_top", favItem.getIsAllTop());
            values.put("favorites_unique_number", favItem.getUniqueNumber());
            values.put("favorites_all_unique_number", favItem.getAllUniqueNumber());
            values.put("favorites_update_time", favItem.getUpdateTime());
            values.put("favorites_operate", favItem.getOperate());
            values.put("favorites_author", favItem.getAuthor());
            values.put("favorites_share_type", favItem.getShareType());
            values.put("favorites_share_time", favItem.getShareTime());

            ret = addFavorite(values);
        }

        return ret;
    }

    /**
     * 插入收藏夹数据，同时更新分组内收藏个数，并上传服务器
     *
     * @param values
     * @return 操作结果 true-成功 false-失败
     */
    public boolean addFavorite(ContentValues values) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        boolean result = false;

        long ret = -1;
        // The insert happens first; the HttpManager call and the count refresh below follow only
        // when a positive row id comes back.
        ret = ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
        if (ret > 0) {
            result = true;
            // The new local row id is passed along with the values, together with a null and a 0
            // argument.
            HttpManager.getInstance().uploadFavorite(values, null, 0, (int) ret);

            // The group description is refreshed by id when one is present, otherwise by group
            // name, whose count includes soft-deleted favorites.
            if (!TextUtils.isEmpty(values.getAsString("favorites_group_id"))) {
                updateGroupDesc(values.getAsString("favorites_group_id"));
            } else {
                updateGroupDescByGpname(values.getAsString("favorites_group_name"));
            }
        }

        return result;
    }

    /**
     * 删除收藏夹数据，并同步服务器
     *
     * @param favItem
     * @return 删除行数
     */
    public int deleteFavorite(FavoritesItem favItem) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        // The _id is spliced into the clause as a quoted literal rather than bound as an argument.
        String where = "_id" + "=" + "'" + favItem.getId() + "'";
        int ret = -1;
        ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, null);
        // HttpManager is called only after a local row was actually removed.
        if (ret > 0) {
            HttpManager.getInstance().deleteFavorite(favItem, null);
        }

        return ret;
    }

    /**
     * 删除收藏夹数据，并同步服务器
     *
     * @param favUrl   收藏地址
     * @param favTitle 收藏标题
     * @return 删除行数
     */
    public int deleteFavorite(String favUrl, String favTitle) {
        String where = "favorites_url=? and " + "favorites_title=?";
        String[] sels = new String[]{favUrl, favTitle};
        // queryFavorites skips soft-deleted rows, so a pair that exists only as a delete-marked
        // row returns -1 here.
        ArrayList<FavoritesItem> items = queryFavorites(where, sels);
        if (items.isEmpty()) {
            return -1;
        }
        // With duplicates, only the row with the lowest _id is deleted.
        return deleteFavorite(items.get(0));
    }

    /**
     * 删除收藏夹数据，本地
     *
     * @param favItem
     * @return 删除行数
     */
    public int deleteFavOnDB(FavoritesItem favItem) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        String where = "_id" + "=" + "'" + favItem.getId() + "'";

        // Local-only hard delete by _id; no HttpManager call and no group description refresh.
        return PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, null);
    }

    /**
     * 删除收藏夹数据（标记）
     *
     * @param favItem 收藏数据
     * @return
     */
    public int deleteFavoriteAsMark(FavoritesItem favItem) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        String where = "_id" + "=" + "'" + favItem.getId() + "'";
        int ret = -1;

        ContentValues values = new ContentValues();
        // Soft delete: the row stays with favorites_operate set to delete and a fresh timestamp,
        // which syncLocalFavorite later compares against incoming times.
        long curTime = System.currentTimeMillis();
        values.put("favorites_operate", "delete");
        values.put("favorites_update_time", curTime);
        // The caller's item gets the same timestamp so the HttpManager call sees the value now
        // stored locally.
        favItem.setUpdateTime(curTime);
        ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, null);
        if (ret > 0) {
            HttpManager.getInstance().deleteFavorite(favItem, null);
        }

        return ret;
    }

    /**
     * 删除收藏夹数据
     *
     * @param groupItem 收藏夹所属分组
     * @return 删除行数
     */
    public int deleteFavByGroupId(GroupItem groupItem) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        String where = "favorites_group_id" + "=?";
        String[] sels = new String[]{String.valueOf(groupItem.getGroupId())};
        // Removes every favorite with the group id, soft-deleted or not; nothing is sent to
        // HttpManager and no group description is recounted.
        return PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, sels);
    }

    /**
     * 通过url与title更新本地收藏夹数据
     *
     * @param favItem
     * @return 更新结果
     */
    public boolean updateFavorite(FavoritesItem favItem) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        ContentValues values = new ContentValues();
        values.put("favorites_id", favItem.getFavoriteId());
        values.put("favorites_url", favItem.getUrl());
        values.put("favorites_title", favItem.getTitle());
        values.put("favorites_desc", favItem.getDesc());
        values.put("favorites_date", favItem.getDate());
        values.put("favorites_icon", favItem.getIcon());
        values.put("favorites_version", favItem.getVersion());
        values.put("favorites_group_id", favItem.getGroupId());
        values.put("favorites_group_name", favItem.getGroupName());
        values.put("favorites_is_top", favItem.getIsTop());
        values.put("favorites_is_all_top", favItem.getIsAllTop());
        values.put("favorites_unique_number", favItem.getUniqueNumber());
        values.put("favorites_all_unique_number", favItem.getAllUniqueNumber());
        values.put("favorites_update_time", favItem.getUpdateTime());
        values.put("favorites_operate", favItem.getOperate());
        values.put("favorites_author", favItem.getAuthor());
        values.put("favorites_share_type", favItem.getShareType());
        values.put("favorites_share_time", favItem.getShareTime());

        // All rows sharing this title and url are overwritten, so duplicates all receive the same
        // values, including the url and title themselves.
        String where = "favorites_title=? and " + "favorites_url=?";
        String[] sels = new String[]{favItem.getTitle(), favItem.getUrl()};
        int ret = -1;
        ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, sels);
        if (ret > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 排序移动时，通过url与title更新本地收藏夹数据
     *
     * @param favItem
     * @return 更新结果
     */
    public boolean updateFavoriteSort(FavoritesItem favItem) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        ContentValues values = new ContentValues();
        // Only the id, pin flags, ordering numbers, update time and operate flag are written; url,
        // title, group and display fields stay as stored.
        values.put("favorites_id", favItem.getFavoriteId());
        values.put("favorites_is_top", favItem.getIsTop());
        values.put("favorites_is_all_top", favItem.getIsAllTop());
        values.put("favorites_unique_number", favItem.getUniqueNumber());
        values.put("favorites_all_unique_number", favItem.getAllUniqueNumber());
        values.put("favorites_update_time", favItem.getUpdateTime());
        values.put("favorites_operate", favItem.getOperate());

        // Rows are located by title and url, so the item must carry the current pair for the sort
        // change to land.
        String where = "favorites_title=? and " + "favorites_url=?";
        String[] sels = new String[]{favItem.getTitle(), favItem.getUrl()};
        int ret = -1;
        ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, sels);
        if (ret > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 更新指定ID收藏，并同时更新服务器
     *
     * @param values 更新的收藏夹内容
     * @return
     */
    public boolean updateFavorite(ContentValues values) {
        boolean ret = false;
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        // The values must contain _id; it selects the row and is also written back with the same
        // value along with the other fields.
        String where = "_id" + "=" + "'" + values.getAsLong("_id") + "'";
        int resInt = -1;
        resInt = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, null);
        // HttpManager receives the same values only after the local update changed at least one
        // row.
        if (resInt > 0) {
            HttpManager.getInstance().updateFavorite(values);
            ret = true;
        }
        return ret;
    }

    /**
     * 更新本地收藏夹数据
     *
     * @param oldGroupItem 当前分组
     * @param newGroupId   现在分组
     */
    public void updateFavsByGroupOnDB(GroupItem oldGroupItem, String newGroupId) {
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        // Only non-deleted favorites whose group id equals the old group's id are moved;
        // soft-deleted favorites keep the old id.
        ArrayList<FavoritesItem> favItemsInGroup = queryFavorites(oldGroupItem);
        if (favItemsInGroup != null && !favItemsInGroup.isEmpty()) {
            for (FavoritesItem favItem : favItemsInGroup) {
                // newGroupId must be non-null, since equals is called on it; favorites already in
                // the new group are skipped.
                if (!newGroupId.equals(favItem.getGroupId())) {
                    int ret = -1;
                    ContentValues values = new ContentValues();
                    values.put("favorites_group_id", newGroupId);
                    // Each favorite is moved with its own update by _id, so one that fails does
                    // not stop the rest.
                    String where = "_id" + "=" + "'" + favItem.getId() + "'";
                    ret = PinkeApplication.getInstance().getApplicationContext().getContentResolver().update(uri, values, where, null);
                    if (ret < 0) {
                        LogUtils.d(TAG, "updateFavsByGroupOnDB --> update failed");
                    }
                }
            }
        }
    }

    /**
     * 数据是否已存在
     *
     * @param favoritesItem
     * @return 是否存在 true-是 false-否
     */
    public boolean isFavoriteExist(FavoritesItem favoritesItem) {
        // The title is passed first and the url second, matching that overload's parameter order.
        return isFavoriteExist(favoritesItem.getTitle(), favoritesItem.getUrl());
    }

    public boolean isFavoriteExist(String favoriteId) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        String where = "favorites_id" + "=?";
        // A null id becomes the text null through String.valueOf.
        String[] sels = new String[]{String.valueOf(favoriteId)};
        int count = 0;
        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id");
            // Soft-deleted rows count as existing here.
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, "isFavoriteExist: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * url与title是否重复
     *
     * @param title
     * @param url
     * @return 是否存在 true-是 false-否
     */
    public boolean isFavoriteExist(String title, String url) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        String where = "favorites_url=? and " + "favorites_title=?";
        // The array order follows the clause, url then title, even though the parameters arrive as
        // title then url.
        String[] sels = new String[]{url, title};
        int count = 0;
        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id");
            // Counts every matching row, including ones marked delete, in any group.
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, "isFavoriteExist: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 判断当前组件的分组下，是否存在相同url、相同title的组件
     *
     * @param title
     * @param url
     * @param groupId
     * @return
     */
    public boolean isFavoriteExist(String groupId, String title, String url) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/favorites");
        Cursor cursor = null;
        String[] sels;
        String where = "favorites_url=? and " + "favorites_title=?";
        // A null group id drops the group condition, which makes this the same test as
        // isFavoriteExist(title, url); a non-null id adds a third bound argument for the appended
        // group test.
        if (groupId != null) {
            where += " and " + "favorites_group_id=?";
            sels = new String[]{url, title, groupId};
        } else {
            sels = new String[]{url, title};
        }

        int count = 0;
        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id");
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, "isFavoriteExist: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 查找所有每日发现列表数据 按照时间先后排列
     *
     * @return 每日发现列表
     */
    public ArrayList<DiscoverItem> queryAllDailyDiscoverys() {
        Uri uri = Uri.parse("content://pinkeprovider/discovers");
        Cursor cursor = null;
        // insertDailyDiscovery stores the init marker when an item has no top picture, so this
        // list holds only items without one.
        String where = "discover_toppic_url" + "='init'";
        ArrayList<DiscoverItem> discoverItems = new ArrayList<DiscoverItem>();
        try {
            // Newest items first by discover_create_date.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, null, "discover_create_date"
                    + " desc");
            while (cursor != null && cursor.moveToNext()) {
                DiscoverItem discoverItem = new DiscoverItem();
                discoverItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                discoverItem.setDate(cursor.getLong(cursor.getColumnIndex("discover_create_date")));
                discoverItem.setTitle(cursor.getString(cursor.getColumnIndex("discover_title")));
                discoverItem.setDesc(cursor.getString(cursor.getColumnIndex("discover_desc")));
                discoverItem.setUrl(cursor.getString(cursor.getColumnIndex("discover_url")));
                discoverItem.setIcon(cursor.getString(cursor.getColumnIndex("discover_icon")));
                discoverItem.setType(cursor.getString(cursor.getColumnIndex("discover_type")));
                discoverItem.setAppStatus(cursor.getString(cursor.getColumnIndex("discover_app_status")));
                discoverItem.setAppLevel(cursor.getString(cursor.getColumnIndex("discover_app_level")));
                discoverItem.setAccessNum(cursor.getString(cursor.getColumnIndex("discover_access_num")));
                discoverItem.setDiscoverId(cursor.getString(cursor.getColumnIndex("discover_id")));
                discoverItem.setAuthor(cursor.getString(cursor.getColumnIndex("discover_author")));
                discoverItem.setCollectNum(cursor.getInt(cursor.getColumnIndex("discover_collect_num")));
                discoverItems.add(discoverItem);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryAllDailyDiscoverys: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return discoverItems;
    }

    /**
     * 查找所有置顶列表数据 按照时间先后排列
     *
     * @return 置顶列表数据
     */
    public ArrayList<DiscoverItem> queryDiscoverysTop() {
        Uri uri = Uri.parse("content://pinkeprovider/discovers");
        Cursor cursor = null;
        // The complement of queryAllDailyDiscoverys: only items that carried a top picture when
        // inserted.
        String where = "discover_toppic_url" + "!='init'";
        ArrayList<DiscoverItem> discoverItems = new ArrayList<DiscoverItem>();
        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, null, "discover_create_date"
                    + " desc");
            while (cursor != null && cursor.moveToNext()) {
                DiscoverItem discoverItem = new DiscoverItem();
                discoverItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                discoverItem.setDate(cursor.getLong(cursor.getColumnIndex("discover_create_date")));
                discoverItem.setTitle(cursor.getString(cursor.getColumnIndex("discover_title")));
                discoverItem.setDesc(cursor.getString(cursor.getColumnIndex("discover_desc")));
                discoverItem.setUrl(cursor.getString(cursor.getColumnIndex("discover_url")));
                discoverItem.setIcon(cursor.getString(cursor.getColumnIndex("discover_icon")));
                discoverItem.setType(cursor.getString(cursor.getColumnIndex("discover_type")));
                discoverItem.setAppStatus(cursor.getString(cursor.getColumnIndex("discover_app_status")));
                discoverItem.setAppLevel(cursor.getString(cursor.getColumnIndex("discover_app_level")));
                discoverItem.setAccessNum(cursor.getString(cursor.getColumnIndex("discover_access_num")));
                discoverItem.setDiscoverId(cursor.getString(cursor.getColumnIndex("discover_id")));
                discoverItem.setAuthor(cursor.getString(cursor.getColumnIndex("discover_author")));
                // Only this query copies the top picture into the item; the daily list leaves it
                // unset.
                discoverItem.setTopPic(cursor.getString(cursor.getColumnIndex("discover_toppic_url")));
                discoverItem.setCollectNum(cursor.getInt(cursor.getColumnIndex("discover_collect_num")));
                discoverItems.add(discoverItem);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDiscoverysTop: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return discoverItems;
    }

    /**
     * 每日发现插入
     *
     * @param discoverItem 每日发现
     * @return true-插入成功 false-插入失败
     */
    public boolean insertDailyDiscovery(DiscoverItem discoverItem) {
        boolean result = false;

        // Duplicates are judged by url and title; an existing pair is logged and reported as
        // false.
        if (isDailyDiscoveryExist(discoverItem)) {
            LogUtils.e(TAG, "insertDailyDiscovery --> DailyDiscovery is exist");
        } else {
            ContentValues values = new ContentValues();
            values.put("discover_create_date", discoverItem.getDate());
            values.put("discover_title", discoverItem.getTitle());
            values.put("discover_desc", discoverItem.getDesc());
            values.put("discover_url", discoverItem.getUrl());
            values.put("discover_icon", discoverItem.getIcon());
            values.put("discover_type", discoverItem.getType());
            values.put("discover_app_status", discoverItem.getAppStatus());
            values.put("discover_app_level", discoverItem.getAppLevel());
            values.put("discover_access_num", discoverItem.getAccessNum());
            values.put("discover_id", discoverItem.getDiscoverId());
            values.put("discover_author", discoverItem.getAuthor());

            // An empty or null top picture is stored as the init marker so the two discovery
            // queries can split rows by this column.
            if (!TextUtils.isEmpty(discoverItem.getTopPic())) {
                values.put("discover_toppic_url", discoverItem.getTopPic());
            } else {
                values.put("discover_toppic_url", "init");
            }
            values.put("discover_collect_num", discoverItem.getCollectNum());

            Uri uri = Uri.parse("content://pinkeprovider/discovers");

            long ret = -1;
            ret = ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
            if (ret > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 是否存在当前每日发现
     *
     * @param discoverItem 每日发现
     * @return true-存在当前每日发现 false-不存在当前每日发现
     */
    public boolean isDailyDiscoveryExist(DiscoverItem discoverItem) {
        boolean result = false;
        Uri uri = Uri.parse("content://pinkeprovider/discovers");
        Cursor cursor = null;
        String where = "discover_url=? and discover_title=?";
        String[] sels = new String[]{discoverItem.getUrl(), discoverItem.getTitle()};
        int count = 0;
        try {
            // The sort order has no effect on the count; only whether any row matches matters.
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, where, sels, "_id" + " desc");
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, "isDailyDiscoveryExist: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 查找所有公共收藏夹列表数据 按照插入先后排列
     *
     * @return 公共收藏夹列表数据
     */
    public ArrayList<FavoritesItem> queryAllPublicFavorite() {
        // The public table is read in insertion order by _id, with no delete filter.
        Uri uri = Uri.parse("content://pinkeprovider/public");
        Cursor cursor = null;
        ArrayList<FavoritesItem> favoritesItems = new ArrayList<FavoritesItem>();
        try {
            cursor = PinkeApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, null, null, "_id");
            while (cursor != null && cursor.moveToNext()) {
                FavoritesItem favItem = new FavoritesItem();
                favItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                favItem.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorites_id")));
                favItem.setDate(cursor.getLong(cursor.getColumnIndex("favorites_date")));
                favItem.setUrl(cursor.getString(cursor.getColumnIndex("favorites_url")));
                favItem.setTitle(cursor.getString(cursor.getColumnIndex("favorites_title")));
                favItem.setDesc(cursor.getString(cursor.getColumnIndex("favorites_desc")));
                favItem.setIcon(cursor.getString(cursor.getColumnIndex("favorites_icon")));
                favItem.setVersion(cursor.getString(cursor.getColumnIndex("favorites_version")));
                favItem.setGroupId(cursor.getString(cursor.getColumnIndex("favorites_group_id")));
                favItem.setGroupName(cursor.getString(cursor.getColumnIndex("favorites_group_name")));
                favItem.setIsTop(cursor.getLong(cursor.getColumnIndex("favorites_is_top")));
                favItem.setIsAllTop(cursor.getLong(cursor.getColumnIndex("favorites_is_all_top")));
                favItem.setUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_unique_number")));
                favItem.setAllUniqueNumber(cursor.getLong(cursor.getColumnIndex("favorites_all_unique_number")));
                favItem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("favorites_update_time")));
                favItem.setOperate(cursor.getString(cursor.getColumnIndex("favorites_operate")));
                favItem.setAuthor(cursor.getString(cursor.getColumnIndex("favorites_author")));
                favItem.setShareType(cursor.getString(cursor.getColumnIndex("favorites_share_type")));
                favItem.setShareTime(cursor.getLong(cursor.getColumnIndex("favorites_share_time")));
                // These three columns are read only from the public table; the favorites queries
                // do not set them.
                favItem.setShareUser(cursor.getString(cursor.getColumnIndex("favorites_share_user")));
                favItem.setCollectNum(cursor.getInt(cursor.getColumnIndex("favorites_collect_num")));
                favItem.setBrowseNum(cursor.getInt(cursor.getColumnIndex("favorites_browse_num")));
                favoritesItems.add(favItem);
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "queryAllPublicFavorite: " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return favoritesItems;
    }

    /**
     * 公共收藏夹插入
     *
     * @param favItem 公共收藏夹item
     * @return true-插入成功 false-插入失败
     */
    public boolean insertPublicFavorite(FavoritesItem favItem) {
        boolean result = false;
        // No duplicate check: each call adds a row, so callers usually empty the table with
        // clearTablePublicFav before reloading it.
        ContentValues values = new ContentValues();

        values.put("favorites_id", favItem.getFavoriteId());
        values.put("favorites_url", favItem.getUrl());
        values.put("favorites_title", favItem.getTitle());
        values.put("favorites_desc", favItem.getDesc());
        values.put("favorites_date", favItem.getDate());
        values.put("favorites_icon", favItem.getIcon());
        values.put("favorites_version", favItem.getVersion());
        values.put("favorites_group_name", favItem.getGroupName());
        values.put("favorites_group_id", favItem.getGroupId());
        values.put("favorites_is_top", favItem.getIsTop());
        values.put("favorites_is_all_top", favItem.getIsAllTop());
        values.put("favorites_unique_number", favItem.getUniqueNumber());
        values.put("favorites_all_unique_number", favItem.getAllUniqueNumber());
        values.put("favorites_update_time", favItem.getUpdateTime());
        values.put("favorites_operate", favItem.getOperate());
        values.put("favorites_author", favItem.getAuthor());
        values.put("favorites_share_type", favItem.getShareType());
        values.put("favorites_share_time", favItem.getShareTime());
        values.put("favorites_share_user", favItem.getShareUser());
        values.put("favorites_collect_num", favItem.getCollectNum());
        values.put("favorites_browse_num", favItem.getBrowseNum());
        Uri uri = Uri.parse("content://pinkeprovider/public");

        long ret = -1;
        ret = ContentUris.parseId(PinkeApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, values));
        if (ret > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 清空公共收藏夹
     *
     * @return true-清空
     */
    public boolean clearTablePublicFav() {
        Uri uri = Uri.parse("content://pinkeprovider/public");
        // Deletes every row in the public table; the result is true whether or not any rows
        // existed.
        PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, null, null);

        return true;
    }

    /**
     * 清空置顶书签
     *
     * @return true-清空
     */
    public boolean clearTableDiscover() {
        Uri uri = Uri.parse("content://pinkeprovider/discovers");
        // Removes both daily and top discovery rows, since both live in the same table.
        PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, null, null);

        return true;
    }

    /**
     * 删除数据库中非默认的分组与收藏数据
     */
    public void clearAlldb() {
        Uri uri = Uri.parse("content://pinkeprovider/groups");
        // Only groups whose group_id is exactly 24 characters long are deleted; groups with any
        // other id length are kept.
        String where = "length(" + "group_id" + ")=24";
        int resInt = PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, null);
        if (resInt > 0) {
            LogUtils.e("clearAlldb", "delete GROUP OK");
        }

        uri = Uri.parse("content://pinkeprovider/favorites");
        where = "favorites_id" + " IS NOT NULL";
        resInt = PinkeApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, where, null);
        if (resInt > 0) {
            // The error log level is used even for success messages here.
            LogUtils.e("clearAlldb", "delete FAVORITES OK");
        }
    }

    /**
     * 清空分组与收藏数据，并标记需要更新
     *
     * @return true
     */
    public boolean clearTableData() {
        clearAlldb();
        // Sets the key_need_update preference to true after the tables are cleared; the method
        // always returns true.
        SharedPrefUtil.putBoolean(PinkeApplication.getInstance().getApplicationContext(), "key_need_update", true);
        return true;
    }
}
