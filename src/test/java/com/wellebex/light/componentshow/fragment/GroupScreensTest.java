package com.wellebex.light.componentshow.fragment;

import static com.wellebex.light.componentshow.AppStarter.idle;
import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.provider.Contract;
import com.wellebex.light.componentshow.provider.PinkeProvider;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.List;

import pinke.stub.PinkeServer;

/**
 * 收藏夹（分组）：首页分组列表、新建、改名、置顶、删除、分享。
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    /**
     * The account used by AppStarter.logIn and by store(); both must use the same number.
     */
    private static final String PHONE = "13800000002";

    private PinkeServer mServer;
    /**
     * Assigned in each test after its local data is seeded, not in setUp.
     */
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        mServer = AppStarter.startServer();
        AppStarter.initFramework();
        AppStarter.resetLoginManager();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void groupTabListsAllDefaultAndEachGroupWithCountsAndOpensItsFavorites() throws Exception {
        GroupItem travel = localGroupWithFavorite("旅行", "http://travel.example/", "旅行网");
        mHome = AppStarter.launch(true);
        ListView list = (ListView) mHome.findViewById(R.id.group_list_listview);
        // Exact equality with 7 rows, so any extra or missing row fails; the texts then include
        // the summary "6组 | 1个收藏" and each group's count.
        waitUntil("groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 5 + 1);
        List<String> texts = AppStarter.visibleTexts(mHome.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("6组 | 1个收藏", "品客(全部)", "默认", "0个收藏", "旅行", "1个收藏", "微信收藏")));

        // Row 1 is the seeded 旅行 group; clicking it stores the group id under "group_tag" before
        // the list page opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(travel.getGroupId(), SharedPrefUtil.getString(mHome, "group_tag", null));
        FragmentWrapperActivity favorites = nextPage(mHome).get();
        assertTrue(page(favorites) instanceof FavoritesListFragment);
        waitUntil("favorite", () -> AppStarter.visibleTexts(favorites.getWindow().getDecorView()).contains("旅行网"));

        // The default row stores the literal name 默认 under "group_tag" rather than an id.
        mHome.findViewById(R.id.group_default_rl).performClick();
        assertEquals("默认", SharedPrefUtil.getString(mHome, "group_tag", null));
        assertTrue(page(nextPage(mHome).get()) instanceof FavoritesListFragment);
    }

    @Test
    public void groupCreatedOnTheGroupListEditPageIsSavedAndUploaded() throws Exception {
        mHome = AppStarter.launch(true);
        logIn();
        FragmentWrapperActivity edit = openGroupListEdit().get();
        edit.findViewById(R.id.group_add_btn).performClick();
        PopupWindow popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.popup_group_et)).setText("读书");
        popup.getContentView().findViewById(R.id.popup_confirm_btn).performClick();
        // The popup closes as soon as confirm is pressed, before the save finishes.
        assertFalse(popup.isShowing());

        waitUntil("uploaded", () -> {
            GroupItem local = DBManager.getInstance().queryGroup("group_name=?", new String[]{"读书"});
            // A 24-character id is treated as the server-assigned id, so the group counts as
            // uploaded once its id has that length.
            return local != null && String.valueOf(local.getGroupId()).length() == 24;
        });
        GroupItem local = DBManager.getInstance().queryGroup("group_name=?", new String[]{"读书"});
        assertEquals("读书", serverGroup(local.getGroupId()).getString("group_name"));
        waitUntil("row", () -> AppStarter.visibleTexts(edit.getWindow().getDecorView()).contains("读书"));
    }

    @Test
    public void groupNamesThatAreEmptyOrTakenAreRefused() throws Exception {
        mHome = AppStarter.launch(true);
        FragmentWrapperActivity edit = openGroupListEdit().get();
        // One blank name and two names already in use; the blank one gets InvalidGroupNameHint,
        // the others GroupExitsHint.
        for (String name : new String[]{"  ", "默认", "微信收藏"}) {
            edit.findViewById(R.id.group_add_btn).performClick();
            PopupWindow popup = latestPopup();
            ((EditText) popup.getContentView().findViewById(R.id.popup_group_et)).setText(name);
            popup.getContentView().findViewById(R.id.popup_confirm_btn).performClick();
            // Idles so the hint dialog is committed before it is looked up.
            idle();
            DialogFragment hint = (DialogFragment) edit.getFragmentManager()
                    .findFragmentByTag(name.trim().isEmpty() ? "InvalidGroupNameHint" : "GroupExitsHint");
            assertNotNull(name, hint);
            assertEquals(name.trim().isEmpty() ? "分组名不能为空" : "该分组已存在",
                    ((TextView) hint.getDialog().findViewById(R.id.confirm_desc_tv)).getText().toString());
            // Both the hint and the popup are dismissed so the next pass finds a fresh popup.
            hint.dismiss();
            popup.dismiss();
            idle();
        }
        // No refused name may add a group, so the count stays at 4.
        assertEquals(4, DBManager.getInstance().queryAllGroups(false).size());
    }

    @Test
    public void groupCreatedInTheGroupPickerIsSavedAndOfferedThere() throws Exception {
        mHome = AppStarter.launch(true);
        // Opens the add page with no parameters; only its group field is used.
        GmuManager.getInstance().openGmu(mHome, "gmu://fav_add", null, null);
        FragmentWrapperActivity add = nextPage(mHome).get();
        View group = add.findViewById(R.id.add_group_et);
        group.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        PopupWindow popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.popup_group_et)).setText("旅行");
        popup.getContentView().findViewById(R.id.popup_confirm_btn).performClick();
        // A one-element array so the lambdas can store the queried group.
        GroupItem[] local = new GroupItem[1];
        waitUntil("saved", () -> (local[0] = DBManager.getInstance().queryGroup("group_name=?", new String[]{"旅行"})) != null);

        group.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ListView groups = (ListView) latestPopup().getContentView().findViewById(R.id.popup_group_lv);
        // The picker must now list 5 groups, with the new one last at index 4. The group is
        // re-read on every poll so its current id is the one compared.
        waitUntil("offered", () -> groups.getAdapter().getCount() == 5
                && (local[0] = DBManager.getInstance().queryGroup("group_name=?", new String[]{"旅行"})).getGroupId() != null
                && local[0].getGroupId().equals(((GroupItem) groups.getAdapter().getItem(4)).getGroupId()));
    }

    @Test
    public void groupCreatedOfflineOnTheEditPageCanBeDeletedRightAway() throws Exception {
        mHome = AppStarter.launch(true);
        ActivityController<FragmentWrapperActivity> list = openGroupListEdit();
        list.get().findViewById(R.id.group_add_btn).performClick();
        PopupWindow popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.popup_group_et)).setText("读书");
        popup.getContentView().findViewById(R.id.popup_confirm_btn).performClick();
        waitUntil("saved", () -> DBManager.getInstance().queryGroup("group_name=?", new String[]{"读书"}) != null);
        // Waits for the new row to appear on the edit list before its delete icon is tapped.
        waitUntil("shown", () -> row(list.get(), "读书") != null);

        row(list.get(), "读书").findViewById(R.id.group_delete_iv).performClick();
        confirm(list.get(), "DeleteWarningHint");
        // After deletion the group count returns to 4.
        waitUntil("deleted", () -> DBManager.getInstance().queryAllGroups(true).size() == 4);
    }

    @Test
    public void groupRenamedAndPinnedOnTheEditPagesIsSavedAndUploaded() throws Exception {
        localGroupWithFavorite("旅行", "http://travel.example/", "旅行网");
        mHome = AppStarter.launch(true);
        logIn();
        ActivityController<FragmentWrapperActivity> list = openGroupListEdit();
        row(list.get(), "旅行").findViewById(R.id.group_edit_iv).performClick();
        FragmentWrapperActivity edit = nextPage(list.get()).get();
        EditText title = (EditText) edit.findViewById(R.id.group_edit_title_et);
        assertEquals("旅行", title.getText().toString());
        title.setText("远行");
        edit.findViewById(R.id.group_edit_update_btn).performClick();
        // The edit page finishes as soon as update is tapped.
        assertTrue(edit.isFinishing());
        // Pauses and resumes the list page, as happens when returning from the edit page; the
        // renamed row is then expected on it.
        list.pause().resume();
        GroupItem[] renamed = new GroupItem[1];
        waitUntil("renamed", () -> (renamed[0] = DBManager.getInstance().queryGroup("group_name=?", new String[]{"远行"})) != null);
        waitUntil("renamed on the server", () -> "远行".equals(serverGroup(renamed[0].getGroupId()).getString("group_name")));
        assertNotNull(row(list.get(), "远行"));

        row(list.get(), "网页收藏").findViewById(R.id.group_top_iv).performClick();
        idle();
        ListView rows = (ListView) list.get().findViewById(R.id.group_list_edit_listview);
        // The pinned group moves up to child index 1 of the edit list right away.
        assertEquals("网页收藏", ((TextView) rows.getChildAt(1).findViewById(R.id.group_name_tv)).getText().toString());
        waitUntil("pinned", () -> "网页收藏".equals(DBManager.getInstance().queryAllGroups(true).get(0).getName()));
        GroupItem pinned = DBManager.getInstance().queryAllGroups(true).get(0);
        // A pinned group has isTop above zero, and the server copy must hold the same value.
        assertTrue(pinned.getIsTop() > 0);
        waitUntil("pinned on the server", () -> serverGroup(pinned.getGroupId()).getLong("isTop") == pinned.getIsTop());
    }

    @Test
    public void groupDeletedFromTheListOrItsEditPageIsRemovedLocallyAndOnTheServer() throws Exception {
        localGroupWithFavorite("旅行", "http://travel.example/", "旅行网");
        mHome = AppStarter.launch(true);
        logIn();
        ActivityController<FragmentWrapperActivity> list = openGroupListEdit();
        row(list.get(), "旅行").findViewById(R.id.group_delete_iv).performClick();
        confirm(list.get(), "DeleteWarningHint");
        // Deleting a group also removes its favorite from the server, so the store's favorites
        // array must end up empty.
        waitUntil("旅行 deleted", () -> gone("旅行") && store().getJSONArray("favorites").length() == 0);

        row(list.get(), "微博收藏").findViewById(R.id.group_edit_iv).performClick();
        FragmentWrapperActivity edit = nextPage(list.get()).get();
        edit.findViewById(R.id.group_edit_delete_btn).performClick();
        confirm(edit, "DeleteWarningHint");
        // Confirming delete on the edit page closes it immediately.
        assertTrue(edit.isFinishing());
        list.pause().resume();
        waitUntil("微博收藏 deleted", () -> gone("微博收藏"));
        // Two groups deleted from five leaves three.
        assertEquals(3, DBManager.getInstance().queryAllGroups(false).size());
    }

    @Test
    public void sharedGroupLinkCarriesTheGroupInItsAesParameter() throws Exception {
        localGroupWithFavorite("旅行", "http://travel.example/", "旅行网");
        mHome = AppStarter.launch(true);
        logIn();
        ActivityController<FragmentWrapperActivity> list = openGroupListEdit();
        row(list.get(), "微信收藏").findViewById(R.id.group_share_iv).performClick();
        idle();
        // 微信收藏 cannot be shared, so only the CanNotShareHint dialog appears.
        assertNotNull(list.get().getFragmentManager().findFragmentByTag("CanNotShareHint"));

        row(list.get(), "旅行").findViewById(R.id.group_share_iv).performClick();
        AppStarter.tapShareTarget("微信");
        // The shared link is read from the last request the WeChat API object recorded.
        String link = IWXAPI.lastReq.message.mediaObject.webpageUrl;
        // The query part is a single run of upper-case hex digits, with no readable key=value
        // pairs.
        assertTrue(link, link.matches("https://share\\.example/index\\.html\\?[0-9A-F]+"));
        String groupId = DBManager.getInstance().queryGroup("group_name=?", new String[]{"旅行"}).getGroupId();
        // Decoding the parameter gives group_id, nickName and a UTF-8 URL-encoded groupName, in
        // that order.
        assertTrue(ToolUtil.parseGroupParam(link).startsWith("group_id=" + groupId + "&nickName=tester&groupName="
                + URLEncoder.encode("旅行", "UTF-8") + "&"));
        // 已是明文参数的链接原样返回
        String plain = "https://share.example/index.html?group_id=1&groupName=a";
        assertEquals(plain, ToolUtil.parseGroupParam(plain));
    }

    @Test
    public void favoriteFiledUnderAGroupByNameOnlyCountsInThatGroup() {
        // No activity is launched here, so PinkeProvider is registered under Contract.AUTHORITY
        // directly before DBManager is used.
        Robolectric.setupContentProvider(PinkeProvider.class, Contract.AUTHORITY);
        AppStarter.addGroup("旅行");
        ContentValues values = new ContentValues();
        values.put("favorites_url", "http://travel.example/");
        values.put("favorites_title", "旅行网");
        // The favorite names its group only by name, with no group id.
        values.put("favorites_group_name", "旅行");
        for (String column : new String[]{"favorites_date", "favorites_is_top", "favorites_is_all_top",
                "favorites_unique_number", "favorites_all_unique_number"}) {
            // The ordering and top columns are all set to 0.
            values.put(column, 0);
        }
        assertTrue(DBManager.getInstance().addFavorite(values));
        // The group's description counts the favorite even though it was filed by name.
        assertEquals("1个收藏", DBManager.getInstance().queryGroup("group_name=?", new String[]{"旅行"}).getDesc());
    }

    // ------------------------------------------------------------------ helpers

    /** 未登录时本地建的分组和其中一条收藏 */
    private static GroupItem localGroupWithFavorite(String name, String url, String title) {
        AppStarter.addGroup(name);
        GroupItem local = DBManager.getInstance().queryGroup("group_name=?", new String[]{name});
        // Added while logged out, so both the group and its favorite exist only locally.
        AppStarter.addFavorite(local, url, title);
        // Recomputes the group's description text so it includes the new favorite's count.
        DBManager.getInstance().updateGroupDesc(local.getGroupId());
        return local;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // Fails the test when the activity holds no fragment of that class.
        throw new AssertionError("no " + cls.getSimpleName() + " in " + activity);
    }

    /** 取下一个启动的页面（gmu://NAME 的页面在 FragmentWrapperActivity 里） */
    private static ActivityController<FragmentWrapperActivity> nextPage(Activity from) {
        // Takes the next started intent off the application's queue, so each call consumes one
        // started page.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page started", next);
        assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FragmentWrapperActivity> c = Robolectric.buildActivity(FragmentWrapperActivity.class, next);
        // setup() followed by idle() leaves the page resumed with its posted work already run.
        c.setup();
        idle();
        return c;
    }

    private static Fragment page(FragmentWrapperActivity page) {
        return page.getFragmentManager().findFragmentById(page.getmLayout().getContent().getId());
    }

    /** 在替身的登录页登录（AppStarter.logIn），等同步结束、登录页关闭、分组都已上传 */
    private void logIn() throws Exception {
        AppStarter.logIn(mHome, mServer, PHONE);
        waitUntil("groups uploaded", () -> {
            for (GroupItem g : DBManager.getInstance().queryAllGroups(true)) {
                // String.valueOf turns a null id into "null", which has length 4, so groups
                // without an id also count as not uploaded.
                if (String.valueOf(g.getGroupId()).length() != 24) {
                    return false;
                }
            }
            return true;
        });
    }

    /** 首页收藏夹标签标题栏右边的按钮：收藏夹编辑页 */
    private ActivityController<FragmentWrapperActivity> openGroupListEdit() throws Exception {
        // The right header button of GroupListFragment on the home activity opens the group list
        // edit page.
        fragment(mHome, GroupListFragment.class).getHeader().getRightBtn1().performClick();
        ActivityController<FragmentWrapperActivity> edit = nextPage(mHome);
        assertTrue(page(edit.get()) instanceof GroupListEditFragment);
        ListView rows = (ListView) edit.get().findViewById(R.id.group_list_edit_listview);
        // Waits until every adapter row has a child view, because row() searches only laid-out
        // children.
        waitUntil("rows", () -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getCount());
        return edit;
    }

    /** 收藏夹编辑页上名为 name 的一行 */
    private static View row(Activity edit, String name) {
        // Idles first so recent changes to the list are laid out before searching.
        idle();
        ListView rows = (ListView) edit.findViewById(R.id.group_list_edit_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tv = (TextView) rows.getChildAt(i).findViewById(R.id.group_name_tv);
            // contentEquals compares the name with the TextView's CharSequence directly.
            if (tv != null && name.contentEquals(tv.getText())) {
                return rows.getChildAt(i);
            }
        }
        // Throws rather than returning null when no row has that name.
        throw new AssertionError("no row " + name);
    }

    /** 确认框上点确认按钮 */
    private static void confirm(Activity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Clicks OK on the dialog's window, then idles so the action it posts runs.
        dialog.getDialog().findViewById(R.id.confirm_ok_btn).performClick();
        idle();
    }

    /** 分组在本地和服务端都已删除 */
    private boolean gone(String name) throws Exception {
        // Checks the local database first, then the server's groups array by name.
        if (DBManager.getInstance().queryGroup("group_name=?", new String[]{name}) != null) {
            return false;
        }
        JSONArray groups = store().getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (name.equals(groups.getJSONObject(i).getString("group_name"))) {
                return false;
            }
        }
        return true;
    }

    private static PopupWindow latestPopup() {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails when the most recent popup is no longer showing.
        assertTrue(popup.isShowing());
        return popup;
    }

    private JSONObject serverGroup(String id) throws Exception {
        JSONArray groups = store().getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            // Server groups are matched by "_id"; null is returned when none matches.
            if (id.equals(groups.getJSONObject(i).getString("_id"))) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject store() throws Exception {
        return AppStarter.store(mServer, PHONE);
    }
}
