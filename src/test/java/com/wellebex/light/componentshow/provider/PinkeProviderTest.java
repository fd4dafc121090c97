/*
 * Exercises the groups and favorites content provider end to end through a ContentResolver under
 * Robolectric. Each test first registers the provider under Contract.AUTHORITY. The first test
 * inserts a group and two favorites in it, then checks the group row, an update and a delete by
 * selection, and a query filtered by group. The second test inserts two favorites and drives
 * query, update and delete through the row URI that insert hands back. The last test confirms that
 * an unmatched path is rejected with IllegalArgumentException.
 */
package com.wellebex.light.componentshow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.wellebex.light.componentshow.provider.Contract.FavoritesColumns;
import com.wellebex.light.componentshow.provider.Contract.GroupsColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinkeProviderTest {
    /**
     * Collection URIs under the pinkeprovider authority; the tests rely on Contract.AUTHORITY
     * matching it, since Robolectric routes these URIs to the provider registered under that name.
     */
    private static final Uri GROUPS = Uri.parse("content://pinkeprovider/groups");
    private static final Uri FAVORITES = Uri.parse("content://pinkeprovider/favorites");

    /**
     * Builds a complete favorites row with date 1, both top flags 0 and both unique numbers 0, so
     * each test only varies the URL, title and group; the group id goes in as a string, e.g. "" +
     * 5 gives "5".
     */
    private static ContentValues favorite(String url, String title, String groupId) {
        ContentValues values = new ContentValues();
        values.put(FavoritesColumns.FAV_URL, url);
        values.put(FavoritesColumns.FAV_TITLE, title);
        values.put(FavoritesColumns.FAV_DATE, 1L);
        values.put(FavoritesColumns.FAV_GROUP_ID, groupId);
        values.put(FavoritesColumns.FAV_IS_TOP, 0);
        values.put(FavoritesColumns.FAV_IS_ALL_TOP, 0);
        values.put(FavoritesColumns.FAV_UNIQUE_NUMBER, 0);
        values.put(FavoritesColumns.FAV_ALL_UNIQUE_NUMBER, 0);
        return values;
    }

    @Test
    public void groupsAndFavoritesThroughTheResolver() {
        // Registers the provider before the resolver is used; without it the resolver has nothing
        // to route GROUPS and FAVORITES to.
        Robolectric.setupContentProvider(PinkeProvider.class, Contract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues group = new ContentValues();
        group.put(GroupsColumns.GROUP_NAME, "读书");
        group.put(GroupsColumns.GROUP_DESC, "");
        // insert returns the new row's URI, and parseId reads the trailing number back as the
        // group id that both favorites then use.
        long groupId = ContentUris.parseId(resolver.insert(GROUPS, group));
        assertTrue(groupId > 0);
        long first = ContentUris.parseId(resolver.insert(FAVORITES, favorite("http://a.example/", "A", "" + groupId)));
        long second = ContentUris.parseId(resolver.insert(FAVORITES, favorite("http://b.example/", "B", "" + groupId)));

        try (Cursor cursor = resolver.query(GROUPS, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("读书", cursor.getString(cursor.getColumnIndex(GroupsColumns.GROUP_NAME)));
            // GROUP_OPERATE was not put in the inserted values, so this checks the value the
            // provider fills in for it on its own.
            assertEquals("finish", cursor.getString(cursor.getColumnIndex(GroupsColumns.GROUP_OPERATE)));
        }

        ContentValues title = new ContentValues();
        title.put(FavoritesColumns.FAV_TITLE, "A2");
        // Update and delete each pick one row by "_id=?" and must report exactly one affected row,
        // so the ids parsed from the inserts must name real rows.
        assertEquals(1, resolver.update(FAVORITES, title, "_id=?", new String[]{"" + first}));
        assertEquals(1, resolver.delete(FAVORITES, "_id=?", new String[]{"" + second}));

        // Only A should remain in the group, now carrying its new title, showing that the update
        // and the delete touched different rows.
        try (Cursor cursor = resolver.query(FAVORITES, null, FavoritesColumns.FAV_GROUP_ID + "=?",
                new String[]{"" + groupId}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("A2", cursor.getString(cursor.getColumnIndex(FavoritesColumns.FAV_TITLE)));
        }
    }

    @Test
    public void rowUriThatInsertReturnsIsQueriedUpdatedAndDeleted() {
        Robolectric.setupContentProvider(PinkeProvider.class, Contract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(FAVORITES, favorite("http://a.example/", "A", "1"));
        Uri row = resolver.insert(FAVORITES, favorite("http://b.example/", "B", "1"));

        // The returned row URI selects only B although two favorites exist, so the id in the path
        // has to act as a filter.
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("B", cursor.getString(cursor.getColumnIndex(FavoritesColumns.FAV_TITLE)));
        }
        ContentValues title = new ContentValues();
        title.put(FavoritesColumns.FAV_TITLE, "B2");
        // With no selection, the id in the row URI alone chooses the row to update.
        assertEquals(1, resolver.update(row, title, null, null));
        // The selection on the new title is combined with the row id; a match on B2 shows the
        // update took effect, and exactly one row goes.
        assertEquals(1, resolver.delete(row, FavoritesColumns.FAV_TITLE + "=?", new String[]{"B2"}));
        // Only A is left, so the delete by row URI did not reach the other favorite.
        try (Cursor cursor = resolver.query(FAVORITES, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("A", cursor.getString(cursor.getColumnIndex(FavoritesColumns.FAV_TITLE)));
        }
    }

    /**
     * A path other than groups or favorites must throw rather than return a cursor.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownUriIsRefused() {
        Robolectric.setupContentProvider(PinkeProvider.class, Contract.AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://pinkeprovider/nothing"), null, null, null, null);
    }
}
