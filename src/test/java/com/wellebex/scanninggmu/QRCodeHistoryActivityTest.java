/*
 * Checks the scan history screen, reached from the scanner's header button. freshApp supplies a
 * host activity, and the scanner's DBHelper singleton is filled directly through insertData. The
 * list has a header and a footer around the adapter, so child 1 is the first record and the record
 * count is the list count minus two. Tests cover newest-first order, swipe-to-delete, tap-to-open,
 * paging by pull-down and the empty view.
 */
package com.wellebex.scanninggmu;

import static com.wellebex.scanninggmu.ScanningTestSupport.freshApp;
import static com.wellebex.scanninggmu.ScanningTestSupport.openScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.scanninggmu.QRCodeResultActivity.ScanCodeCollect;
import com.wellebex.scanninggmu.candeleterefresh.SwipeBaseItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeHistoryActivityTest {

    private Activity host;
    /**
     * Kept so a test can pause and resume the history page.
     */
    private ActivityController<QRCodeHistoryActivity> historyPage;

    @Before
    public void setUp() throws Exception {
        host = freshApp();
    }

    /** 扫码页的“历史”按钮打开扫描历史 */
    private QRCodeHistoryActivity openHistory() {
        ScanningGMUActivity scanner = openScanner(host, null);
        // The scanner's first right header button opens history; the intent it starts is replayed
        // into a new activity.
        scanner.getHeader().getRightBtn1().performClick();
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        historyPage = Robolectric.buildActivity(QRCodeHistoryActivity.class, intent).setup();
        // Idling lets work posted during setup finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return historyPage.get();
    }

    private static String textOf(View item) {
        return ((TextView) item.findViewById(R.id.OrCodeTv)).getText().toString();
    }

    /**
     * Goes through dispatchTouchEvent, so the row and its children handle the event as a real
     * touch would; the event is recycled after use.
     */
    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** 列表在顶部收到一次向下拖动（列表自己处理的手势） */
    private static void pullDown(ListView list) {
        // One gesture of down at y 100, move to 160, and up, a 60 pixel downward drag, fed
        // straight to the list's onTouchEvent; the looper is then drained so posted paging work
        // completes.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 160, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 160, 0);
        for (MotionEvent e : new MotionEvent[] {down, move, up}) {
            list.onTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 列表当前显示的记录 */
    private static List<String> shown(ListView list) {
        // The header and footer make the ListView wrap the adapter in a HeaderViewListAdapter, so
        // the values are read from the wrapped one.
        OtherOrCodeListAdapter adapter = (OtherOrCodeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            values.add(((ScanCodeCollect) adapter.getItem(i)).value);
        }
        return values;
    }

    /** 最新的在前；左滑露出删除并删除；点一条打开结果页 */
    @Test
    public void historySwipesToDeleteAndOpensAResult() {
        ScanningGMUActivity.DBHelper db = ScanningGMUActivity.DBHelper.getInstance(host);
        db.insertData("first code", 1, "");
        db.insertData("second code", 1, "");
        QRCodeHistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.refresh_list);
        // The later insert appears first.
        assertEquals("second code", textOf(list.getChildAt(1)));
        assertEquals("first code", textOf(list.getChildAt(2)));

        // 左滑第一条
        SwipeBaseItem item = (SwipeBaseItem) list.getChildAt(1);
        // Half the row height keeps every event inside the row.
        float y = item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, then five moves of 40 pixels reaching x 100 at 200 ms, and up at 240 ms:
        // a 200 pixel drag to the left.
        touch(item, MotionEvent.ACTION_DOWN, 300, y, t, t);
        for (int i = 1; i <= 5; i++) {
            touch(item, MotionEvent.ACTION_MOVE, 300 - 40 * i, y, t, t + 40 * i);
        }
        touch(item, MotionEvent.ACTION_UP, 100, y, t, t + 240);
        OtherOrCodeListAdapter adapter = (OtherOrCodeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Adapter position 0 is the row at child 1.
        assertTrue(adapter.isOpen(0));
        View trash = item.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashLL);
        // When the row is open, the trash area sits flush with the row's right edge.
        assertEquals(item.getWidth() - trash.getWidth(), trash.getLeft());

        trash.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount() - 2);// 去掉 header 与 footer
        assertEquals("first code", textOf(list.getChildAt(1)));

        // 轻点剩下的一条
        View left = list.getChildAt(1);
        t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart count as a tap, not a swipe.
        touch(left, MotionEvent.ACTION_DOWN, 100, y, t, t);
        touch(left, MotionEvent.ACTION_UP, 100, y, t, t + 50);
        Intent result = shadowOf(history).getNextStartedActivity();
        assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
        // The result page gets the record's text in the JSON_KEY_SCAN_BAR_CODE_RESULT extra.
        assertEquals("first code", result.getStringExtra(ScanningGMUConsts.JSON_KEY_SCAN_BAR_CODE_RESULT));
    }

    /** 四十条记录：底部有“查看更多”；下拉一次翻一页，每页十条；回到页面时从全部记录重新翻 */
    @Test
    public void longHistoryTurnsPagesOfTen() {
        ScanningGMUActivity.DBHelper db = ScanningGMUActivity.DBHelper.getInstance(host);
        // Forty records, "code 0" to "code 39".
        for (int i = 0; i < 40; i++) {
            db.insertData("code " + i, 1, "");
        }
        ListView list = openHistory().findViewById(R.id.refresh_list);
        TextView footer = list.findViewById(R.id.CanDeleteRefreshFooterLableTv);
        assertEquals("查看更多", footer.getText().toString());
        // The first open shows all 40 records at once.
        assertEquals(40, shown(list).size());

        // The first pull shows 10 records starting at code 29, and the second shows 10 starting at
        // code 19.
        pullDown(list);
        assertEquals("查看第2页数据", footer.getText().toString());
        assertEquals(10, shown(list).size());
        assertEquals("code 29", shown(list).get(0));
        pullDown(list);
        assertEquals(10, shown(list).size());
        assertEquals("code 19", shown(list).get(0));

        // Pausing and resuming reloads all 40 and resets paging, so the next pull starts at code
        // 29 again.
        historyPage.pause().resume();
        assertEquals(40, shown(list).size());
        pullDown(list);
        assertEquals("code 29", shown(list).get(0));
    }

    /** 没有扫描记录时显示空视图 */
    @Test
    public void emptyHistoryShowsTheEmptyView() {
        QRCodeHistoryActivity history = openHistory();
        // With no records, the empty view is visible and the list is gone.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.refresh_list).getVisibility());
    }
}
