/*
 * Creates and migrates the SQLite file "pinke.db" at schema version 10, which holds the groups,
 * favorites, discovers and public tables. SQLiteOpenHelper calls onCreate when no file exists,
 * onUpgrade when the stored version is lower than 10, and onDowngrade when it is higher. The four
 * CREATE strings describe the current schema. onUpgrade reaches an equivalent layout step by step
 * through switch fall-through, guarding against adding columns that a table created during the
 * same upgrade already has. PinkeProvider holds one instance of this helper and opens the database
 * through it on each call.
 */
package com.wellebex.light.componentshow.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.light.componentshow.provider.Contract.DiscoverColumns;
import com.wellebex.light.componentshow.provider.Contract.FavoritesColumns;
import com.wellebex.light.componentshow.provider.Contract.GroupsColumns;
import com.wellebex.light.componentshow.provider.Contract.Tables;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "pinke.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. A new
     * step belongs in a new case for the previous version, reached by fall-through from case 9,
     * with the break moved after it.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * group_name and group_desc are NOT NULL with no default, so every insert into groups must
     * supply both or SQLite rejects the row. The remaining numeric and operate columns fill
     * themselves from defaults when omitted.
     */
    private static final String GROUPS_TABLE_CREATE = "CREATE TABLE " + Tables.GROUPS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Contract.GroupsColumns.GROUP_ID + " TEXT,"
            + Contract.GroupsColumns.GROUP_NAME + " TEXT NOT NULL,"
            + Contract.GroupsColumns.GROUP_DESC + " TEXT NOT NULL,"
            + Contract.GroupsColumns.GROUP_REMOTE_ID + " TEXT,"
            + Contract.GroupsColumns.GROUP_UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.GroupsColumns.GROUP_OPERATE + " TEXT NOT NULL DEFAULT finish,"
            + Contract.GroupsColumns.GROUP_ORDER_IDX + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.GroupsColumns.GROUP_IS_TOP + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.GroupsColumns.GROUP_UNIQUE_NUMBER + " INTEGER NOT NULL DEFAULT 0"
            + ")";

    /**
     * On a fresh install, url, title, date and the four is-top and unique-number columns are NOT
     * NULL with no default, so inserts must supply all seven. Databases upgraded from version 2 or
     * earlier received the four is-top and unique-number columns with DEFAULT 0 instead.
     */
    private static final String FAVORITES_TABLE_CREATE = "CREATE TABLE " + Tables.FAVORITES + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Contract.FavoritesColumns.FAV_ID + " TEXT,"
            + Contract.FavoritesColumns.FAV_URL + " TEXT NOT NULL,"
            + Contract.FavoritesColumns.FAV_TITLE + " TEXT NOT NULL,"
            + Contract.FavoritesColumns.FAV_DESC + " TEXT,"
            + Contract.FavoritesColumns.FAV_DATE + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_ICON + " TEXT,"
            + Contract.FavoritesColumns.FAV_VERSION + " TEXT,"
            + Contract.FavoritesColumns.FAV_GROUP_ID + " TEXT,"
            + Contract.FavoritesColumns.FAV_GROUP_NAME + " TEXT,"
            + Contract.FavoritesColumns.FAV_IS_TOP + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_IS_ALL_TOP + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_UNIQUE_NUMBER + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_ALL_UNIQUE_NUMBER + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.FavoritesColumns.FAV_OPERATE + " TEXT NOT NULL DEFAULT finish,"
            + Contract.FavoritesColumns.FAV_AUTHOR + " TEXT,"
            + Contract.FavoritesColumns.FAV_SHARE_TYPE + " TEXT,"
            + Contract.FavoritesColumns.FAV_SHARE_TIME + " INTEGER NOT NULL DEFAULT 0"
            + ")";

    /**
     * The _id column is the row key used by item URIs such as discovers/3. discover_url,
     * discover_title and discover_create_date must be supplied, while toppic url and collect count
     * fall back to defaults.
     */
    private static final String DISCOVERS_TABLE_CREATE = "CREATE TABLE " + Tables.DISCOVERS
            + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Contract.DiscoverColumns.DISCOVER_ID + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_URL + " TEXT NOT NULL,"
            + Contract.DiscoverColumns.DISCOVER_TITLE + " TEXT NOT NULL,"
            + Contract.DiscoverColumns.DISCOVER_DESC + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_DATE + " INTEGER NOT NULL,"
            + Contract.DiscoverColumns.DISCOVER_ICON + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_TYPE + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_APP_STATUS + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_APP_LEVEL + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_ACCESS_NUM + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_AUTHOR + " TEXT,"
            + Contract.DiscoverColumns.DISCOVER_TOPPIC_URL
            + " TEXT NOT NULL DEFAULT init,"
            + Contract.DiscoverColumns.DISCOVER_COLLECT_NUM
            + " INTEGER NOT NULL DEFAULT 0"
            + ")";

    /**
     * Repeats the favorites column set and adds share user, collect count and browse count.
     * Because case 6 of onUpgrade creates this table from this full string, case 9 adds those
     * three columns only when oldVersion is above 6.
     */
    private static final String PUBLIC_FAVORITES_TABLE_CREATE = "CREATE TABLE "
            + Tables.PUBLIC + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Contract.FavoritesColumns.FAV_ID + " TEXT,"
            + Contract.FavoritesColumns.FAV_URL + " TEXT NOT NULL,"
            + Contract.FavoritesColumns.FAV_TITLE + " TEXT NOT NULL,"
            + Contract.FavoritesColumns.FAV_DESC + " TEXT,"
            + Contract.FavoritesColumns.FAV_DATE + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_ICON + " TEXT,"
            + Contract.FavoritesColumns.FAV_VERSION + " TEXT,"
            + Contract.FavoritesColumns.FAV_GROUP_ID + " TEXT,"
            + Contract.FavoritesColumns.FAV_GROUP_NAME + " TEXT,"
            + Contract.FavoritesColumns.FAV_IS_TOP + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_IS_ALL_TOP + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_UNIQUE_NUMBER + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_ALL_UNIQUE_NUMBER + " INTEGER NOT NULL,"
            + Contract.FavoritesColumns.FAV_UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.FavoritesColumns.FAV_OPERATE + " TEXT NOT NULL DEFAULT finish,"
            + Contract.FavoritesColumns.FAV_AUTHOR + " TEXT,"
            + Contract.FavoritesColumns.FAV_SHARE_TYPE + " TEXT,"
            + Contract.FavoritesColumns.FAV_SHARE_TIME + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.FavoritesColumns.FAV_SHARE_USER + " TEXT,"
            + Contract.FavoritesColumns.FAV_COLLECT_NUM + " INTEGER NOT NULL DEFAULT 0,"
            + Contract.FavoritesColumns.FAV_BROWSE_NUM + " INTEGER NOT NULL DEFAULT 0"
            + ")";

    /**
     * Passes no CursorFactory. The file is not opened here but on the first getWritableDatabase
     * call, which is also when onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The four statements have no foreign keys or cross-references, so each creates its table
        // independently. SQLiteOpenHelper records version 10 only after this method returns
        // without throwing.
        db.execSQL(GROUPS_TABLE_CREATE);
        db.execSQL(FAVORITES_TABLE_CREATE);
        db.execSQL(DISCOVERS_TABLE_CREATE);
        db.execSQL(PUBLIC_FAVORITES_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d(TAG, "onUpgrade()" + " from " + oldVersion + " to " + newVersion);
        // Starts at the stored version, and because no case before 9 has a break, each later step
        // also runs. For example, oldVersion 7 runs cases 7, 8 and 9. That adds group_is_top and
        // group_unique_number, then discover_toppic_url (7 > 1), then the three public columns (7
        // > 6) and discover_collect_num.
        switch (oldVersion) {
            case 1:
                // Creates discovers from the current full string, so every later ALTER on
                // discovers is guarded by oldVersion > 1. Adding an existing column again would
                // make SQLite fail with a duplicate column error.
                db.execSQL(DISCOVERS_TABLE_CREATE);
            case 2:
                // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given,
                // which is why each of these four carries DEFAULT 0. Existing rows read 0
                // afterwards.
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_IS_TOP + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_IS_ALL_TOP + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_UNIQUE_NUMBER + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_ALL_UNIQUE_NUMBER + " INTEGER NOT NULL DEFAULT 0");
            case 3:
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_OPERATE + " TEXT NOT NULL DEFAULT finish");

                // Gives existing groups rows an update time of 0 and the operate value of the
                // default clause, matching what onCreate's schema supplies by default.
                db.execSQL("ALTER TABLE " + Tables.GROUPS + " ADD COLUMN "
                        + GroupsColumns.GROUP_UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.GROUPS + " ADD COLUMN "
                        + GroupsColumns.GROUP_OPERATE + " TEXT NOT NULL DEFAULT finish");
            case 4:
                db.execSQL("ALTER TABLE " + Tables.GROUPS + " ADD COLUMN "
                        + GroupsColumns.GROUP_ORDER_IDX + " INTEGER NOT NULL DEFAULT 0");
            case 5:
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_AUTHOR + " TEXT");
                // discovers created in case 1 already has the full column set
                if (oldVersion > 1) {
                    db.execSQL("ALTER TABLE " + Tables.DISCOVERS + " ADD COLUMN "
                            + DiscoverColumns.DISCOVER_AUTHOR + " TEXT");
                }
            case 6:
                // Here share type is added as NOT NULL with a default, whereas
                // FAVORITES_TABLE_CREATE declares it as nullable TEXT. Code writing null into this
                // column therefore behaves differently on upgraded and fresh databases.
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                         + FavoritesColumns.FAV_SHARE_TYPE + " TEXT NOT NULL DEFAULT finish");
                db.execSQL("ALTER TABLE " + Tables.FAVORITES + " ADD COLUMN "
                        + FavoritesColumns.FAV_SHARE_TIME + " INTEGER NOT NULL DEFAULT 0");
                // Builds the public table from the current string, so it already includes share
                // user, collect count and browse count. The guard in case 9 relies on this.
                db.execSQL(PUBLIC_FAVORITES_TABLE_CREATE);
            case 7:
                db.execSQL("ALTER TABLE " + Tables.GROUPS + " ADD COLUMN "
                        + GroupsColumns.GROUP_IS_TOP + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.GROUPS + " ADD COLUMN "
                        + GroupsColumns.GROUP_UNIQUE_NUMBER + " INTEGER NOT NULL DEFAULT 0");
            case 8:
                // Same guard as in case 5: when oldVersion is 1, discovers was just created in
                // case 1 with this column already present.
                if (oldVersion > 1) {
                    db.execSQL("ALTER TABLE " + Tables.DISCOVERS + " ADD COLUMN "
                            + DiscoverColumns.DISCOVER_TOPPIC_URL + " TEXT NOT NULL DEFAULT init");
                }
            case 9:
                // When oldVersion is 6 or lower, case 6 has just created the public table with
                // these columns. When oldVersion is 7, 8 or 9, the table already exists and gets
                // them here, so the guard keeps the ALTERs from running twice.
                if (oldVersion > 6) {
                    db.execSQL("ALTER TABLE " + Tables.PUBLIC + " ADD COLUMN "
                            + FavoritesColumns.FAV_SHARE_USER + " TEXT");
                    db.execSQL("ALTER TABLE " + Tables.PUBLIC + " ADD COLUMN "
                            + FavoritesColumns.FAV_COLLECT_NUM
                            + " INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE " + Tables.PUBLIC + " ADD COLUMN "
                            + FavoritesColumns.FAV_BROWSE_NUM
                            + " INTEGER NOT NULL DEFAULT 0");
                }
                if (oldVersion > 1) {
                    db.execSQL("ALTER TABLE " + Tables.DISCOVERS + " ADD COLUMN "
                            + DiscoverColumns.DISCOVER_COLLECT_NUM
                            + " INTEGER NOT NULL DEFAULT 0");
                }
                // Ends the fall-through chain. A stored version outside 1 to 9 changes nothing in
                // this switch.
                break;
            default:
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d(TAG, "onDowngrade()" + " from " + oldVersion + " to " + newVersion);
        // Switches on the target version. Target 1 drops discovers and then falls into case 2,
        // which rebuilds favorites. Any other target goes to the superclass, whose default
        // implementation throws, so SQLiteOpenHelper does not open the database.
        switch (newVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + Tables.DISCOVERS);
            case 2:
                String temp = "temp";
                // CREATE TABLE AS SELECT copies the rows of the nine listed columns but neither
                // the _id column nor any NOT NULL or default constraints. After the rename,
                // favorites therefore holds only these nine plain columns. "WHERE 1 = 1" keeps
                // every row. If a table called "temp" already exists, this statement fails before
                // favorites is touched.
                db.execSQL("CREATE TABLE " + temp + " AS SELECT "
                        + Contract.FavoritesColumns.FAV_ID + ","
                        + Contract.FavoritesColumns.FAV_URL + ","
                        + Contract.FavoritesColumns.FAV_TITLE + ","
                        + Contract.FavoritesColumns.FAV_DESC + ","
                        + Contract.FavoritesColumns.FAV_DATE + ","
                        + Contract.FavoritesColumns.FAV_ICON + ","
                        + Contract.FavoritesColumns.FAV_VERSION + ","
                        + Contract.FavoritesColumns.FAV_GROUP_ID + ","
                        + Contract.FavoritesColumns.FAV_GROUP_NAME + " FROM "
                        + Tables.FAVORITES + " WHERE 1 = 1");
                // Dropping must follow the copy and precede the rename, because RENAME TO fails
                // while a table named favorites still exists. The groups and public tables are
                // left as they are.
                db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITES);
                db.execSQL("ALTER TABLE " + temp + " RENAME TO "
                        + Tables.FAVORITES);
                break;
            default:
                super.onDowngrade(db, oldVersion, newVersion);
        }

    }
}
