/*
 * Exposes the four tables of pinke.db as a ContentProvider under the authority from Contract. Each
 * table has a collection URI whose path is the table name and an item URI that adds a numeric row
 * id. query, delete and update turn an item URI into a collection operation by ANDing "_id=<id>"
 * onto the caller's selection and then falling through. insert accepts only collection URIs and
 * returns the new row's item URI. All calls share the single DatabaseHelper created in onCreate,
 * and any unmatched URI throws IllegalArgumentException.
 */
package com.wellebex.light.componentshow.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.wellebex.light.componentshow.provider.Contract.DiscoverColumns;
import com.wellebex.light.componentshow.provider.Contract.FavoritesColumns;
import com.wellebex.light.componentshow.provider.Contract.GroupsColumns;

public class PinkeProvider extends ContentProvider {

    /**
     * A URI that matches no registered pattern yields NO_MATCH (-1), which every switch below
     * sends to its default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * The match codes are odd for collection URIs and even for item URIs. They are used only as
     * switch labels within this class.
     */
    private static final int GROUPS = 1;

    private static final int GROUP = 2;

    private static final int FAVORITES = 3;

    private static final int FAVORITE = 4;

    private static final int DISCOVERS = 5;

    private static final int DISCOVER = 6;

    private static final int PUBLICS = 7;

    private static final int PUBLIC = 8;
    static {
        URI_MATCHER
                .addURI(Contract.AUTHORITY, Contract.Tables.GROUPS, GROUPS);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.GROUPS + "/#",
                GROUP);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.FAVORITES,
                FAVORITES);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.FAVORITES
                + "/#", FAVORITE);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.DISCOVERS,
                DISCOVERS);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.DISCOVERS + "/#",
                DISCOVER);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.PUBLIC, PUBLICS);
        URI_MATCHER.addURI(Contract.AUTHORITY, Contract.Tables.PUBLIC + "/#", PUBLIC);
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database. The first getWritableDatabase call in a
        // query or write creates or migrates the file.
        mOpenHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String orderBy) {
        // Every operation, including reads, opens the database through getWritableDatabase, so the
        // first call of any kind may run onCreate or onUpgrade.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case GROUP:
                // 单条记录的URI：按 _id 限定后，同整表处理
                selection = DatabaseUtils.concatenateWhere(selection,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            // GROUP reaches this case without a break, so single-row and whole-table queries share
            // one query call.
            case GROUPS:
                cursor = db.query(Contract.Tables.GROUPS, projection,
                        selection, selectionArgs, null, null, orderBy);
                break;
            case FAVORITE:
                selection = DatabaseUtils.concatenateWhere(selection,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case FAVORITES:
                cursor = db.query(Contract.Tables.FAVORITES, projection,
                        selection, selectionArgs, null, null, orderBy);
                break;
            case DISCOVER:
                selection = DatabaseUtils.concatenateWhere(selection,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case DISCOVERS:
                cursor = db.query(Contract.Tables.DISCOVERS, projection,
                        selection, selectionArgs, null, null, orderBy);
                break;
            case PUBLIC:
                selection = DatabaseUtils.concatenateWhere(selection,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case PUBLICS:
                cursor = db.query(Contract.Tables.PUBLIC, projection,
                        selection, selectionArgs, null, null, orderBy);
                break;
            default:
                // Any URI outside the eight registered patterns, including URIs with another
                // authority, ends here.
                throw new IllegalArgumentException("Unknow uri" + uri.toString());
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (URI_MATCHER.match(uri)) {

            case GROUPS:
                // Example: a groups collection URI yields "vnd.android.cursor.dir/groups".
                mimeType = Contract.MIME_DIR + Contract.Tables.GROUPS;
                break;
            case GROUP:
                mimeType = Contract.MIME_ITEM + Contract.Tables.GROUPS;
                break;
            case FAVORITES:
                mimeType = Contract.MIME_DIR + Contract.Tables.FAVORITES;
                break;
            case FAVORITE:
                mimeType = Contract.MIME_ITEM + Contract.Tables.FAVORITES;
                break;
            case DISCOVERS:
                mimeType = Contract.MIME_DIR + Contract.Tables.DISCOVERS;
                break;
            case DISCOVER:
                mimeType = Contract.MIME_ITEM + Contract.Tables.DISCOVERS;
                break;
            case PUBLICS:
                mimeType = Contract.MIME_DIR + Contract.Tables.PUBLIC;
                break;
            case PUBLIC:
                mimeType = Contract.MIME_ITEM + Contract.Tables.PUBLIC;
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;
        Uri newUri;
        switch (URI_MATCHER.match(uri)) {

            case GROUPS:
                // GROUP_NAME is the null-column hack: if values is empty, SQLite is asked to
                // insert NULL into group_name. That column's NOT NULL rule rejects the row, and
                // db.insert then returns -1.
                rowId = db.insert(Contract.Tables.GROUPS,
                        GroupsColumns.GROUP_NAME, values);
                newUri = ContentUris.withAppendedId(uri, rowId);
                break;
            case FAVORITES:
                rowId = db.insert(Contract.Tables.FAVORITES,
                        FavoritesColumns.FAV_URL, values);
                newUri = ContentUris.withAppendedId(uri, rowId);
                break;
            case DISCOVERS:
                rowId = db.insert(Contract.Tables.DISCOVERS,
                        DiscoverColumns.DISCOVER_TITLE, values);
                newUri = ContentUris.withAppendedId(uri, rowId);
                break;
            case PUBLICS:
                rowId = db.insert(Contract.Tables.PUBLIC,
                        FavoritesColumns.FAV_URL, values);
                newUri = ContentUris.withAppendedId(uri, rowId);
                break;
            // Item URIs such as groups/5 are not accepted for insert and land here.
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rows;
        switch (URI_MATCHER.match(uri)) {

            case GROUP:
                // 单条记录的URI：按 _id 限定后，同整表处理
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case GROUPS:
                rows = db.delete(Contract.Tables.GROUPS, where, whereArgs);
                break;
            case FAVORITE:
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case FAVORITES:
                rows = db.delete(Contract.Tables.FAVORITES, where, whereArgs);
                break;
            case DISCOVER:
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case DISCOVERS:
                rows = db.delete(Contract.Tables.DISCOVERS, where, whereArgs);
                break;
            case PUBLIC:
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case PUBLICS:
                rows = db.delete(Contract.Tables.PUBLIC, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        // Returns the number of rows removed, which is 0 when nothing matched.
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rows;
        switch (URI_MATCHER.match(uri)) {

            case GROUP:
                // 单条记录的URI：按 _id 限定后，同整表处理
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case GROUPS:
                rows = db.update(Contract.Tables.GROUPS, values, where,
                        whereArgs);
                break;
            case FAVORITE:
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case FAVORITES:
                rows = db.update(Contract.Tables.FAVORITES, values, where,
                        whereArgs);
                break;

            case DISCOVER:
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case DISCOVERS:
                rows = db.update(Contract.Tables.DISCOVERS, values, where,
                        whereArgs);
                break;
            case PUBLIC:
                where = DatabaseUtils.concatenateWhere(where,
                        BaseColumns._ID + "=" + ContentUris.parseId(uri));
            case PUBLICS:
                rows = db.update(Contract.Tables.PUBLIC, values, where,
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        // Returns the number of rows changed by the single update call of the matched case.
        return rows;
    }
}
