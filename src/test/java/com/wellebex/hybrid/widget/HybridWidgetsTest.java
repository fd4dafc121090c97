/*
 * Exercises the framework's widgets as an app would use them. Each widget is built either with new
 * or through LayoutInflater.createView with an empty attribute set, which runs the (Context,
 * AttributeSet) constructor the way layout inflation does. The tests then drive the widgets with
 * clicks, touch events or measure and layout passes. The main looper is idled by hand wherever the
 * widgets post work. The cases cover menu expansion, the search box's popup keyboard and its
 * shuffled keys, a table built in code, a draggable-list row, and the width of navigation bar
 * buttons.
 */
package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.widget.listview.DataAdapter;
import com.wellebex.hybrid.widget.listview.HybridListView;
import com.wellebex.hybrid.widget.sortlist.DropListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 框架控件：如同从布局文件加载（LayoutInflater 以 (Context, AttributeSet) 构造）或在代码中创建 */
@RunWith(RobolectricTestRunner.class)
public class HybridWidgetsTest {

    /**
     * createView does not call onFinishInflate, so tests that need it call it themselves after
     * adding children.
     */
    private static <T extends View> T inflate(Activity activity, Class<T> type) throws Exception {
        return type.cast(LayoutInflater.from(activity).createView(type.getName(), null,
                Robolectric.buildAttributeSet().build()));
    }

    /**
     * Walks the keyboard as rows of buttons and returns the first button whose text matches. Every
     * row child is cast to Button. It returns null when no key matches, so a missing key fails
     * with a NullPointerException at the click.
     */
    private static Button key(ViewGroup keyboard, String text) {
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                Button button = (Button) row.getChildAt(k);
                if (text.equals(button.getText().toString())) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void menuWidgetOpensItsButtons() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuWidget menu = inflate(activity, MenuWidget.class);
        // The menu gets a wrapper holding a hidden item button, then the main button last.
        // onFinishInflate runs only after all children are added.
        FrameLayout wrapper = new FrameLayout(activity);
        ImageButton item = new ImageButton(activity);
        item.setVisibility(View.GONE);
        wrapper.addView(item);
        menu.addView(wrapper);
        ImageButton main = new ImageButton(activity);
        menu.addView(main);
        menu.onFinishInflate();

        // Clicking the main button is expected to reveal the hidden item.
        main.performClick();
        assertEquals(View.VISIBLE, item.getVisibility());
    }

    /** 点搜索框弹出自定义键盘，按键输入到搜索框 */
    @Test
    public void geniusesShowsItsKeyboardOnTap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridGeniuses geniuses = inflate(activity, HybridGeniuses.class);
        // The widget is attached to the activity's window, and the looper idled, so posted setup
        // work has run before the tap.
        activity.setContentView(geniuses);
        geniuses.setKeyBoard(activity);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (20, 20) is sent; the test expects the tap to act on release.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0);
        geniuses.mSearchEditText.dispatchTouchEvent(up);
        up.recycle();

        // Robolectric records the most recently shown popup window on the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        key((ViewGroup) popup.getContentView(), "k").performClick();
        assertEquals("k", geniuses.mSearchEditText.getText().toString());
    }

    /** 打乱后任何字母都可能在最后一个字母键上，不只是 a 到 j */
    @Test
    public void keyboardShuffleReachesEveryKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean beyondJ = false;
        // Builds up to 30 keyboards and stops at the first whose ninth key in the third row is
        // after "j". For single lowercase letters compareTo is alphabetical, so "k" passes and "a"
        // does not. With real shuffling, all 30 tries landing on a–j is very unlikely.
        for (int n = 0; n < 30 && !beyondJ; n++) {
            ViewGroup thirdRow = (ViewGroup) new HybridKeyBoard(activity, true).getChildAt(2);
            String last = ((Button) thirdRow.getChildAt(8)).getText().toString();
            beyondJ = last.compareTo("j") > 0;
        }
        assertTrue(beyondJ);
    }

    /** 代码创建的表格：标题按位置取得，字符串数据的单元格用表格的字号 */
    @Test
    public void listViewCreatedInCodeShowsTitlesAndCells() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridListView list = new HybridListView(activity);
        list.setTitle(new String[]{"名称", "价格", "数量"});
        assertEquals("价格", list.getTitleByPos(1).getText().toString());
        assertEquals("数量", list.getTitleByPos(2).getText().toString());

        DataAdapter adapter = new DataAdapter(activity, 3);
        adapter.setDatas(new String[][]{{"苹果", "5", "2"}});
        list.setAdapter(adapter);
        // Each row holds one container per column, with the cell's TextView at index 0; column 1
        // holds "5".
        ViewGroup row = (ViewGroup) adapter.getView(0, null, list);
        TextView cell = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("5", cell.getText().toString());
        // 18 sp converted with the device's display metrics; for example, a scaled density of 1.5
        // gives 27 px. The tolerance is 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                activity.getResources().getDisplayMetrics()), cell.getTextSize(), 0.01f);
    }

    /** 可拖动列表的一行：文字从删除按钮右侧开始 */
    @Test
    public void dropListRowTextStartsRightOfTheDeleteIcon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropListAdapter adapter = new DropListAdapter(activity);
        adapter.setDeleteIconRes(android.R.drawable.ic_delete);
        adapter.setData(new String[]{"收藏夹"});
        RelativeLayout row = (RelativeLayout) adapter.getView(0, null, null);
        // An exact 480×56 measure and layout gives the children real positions to compare.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 480, 56);
        View icon = row.getChildAt(0);
        // The icon must have been laid out with its right edge past 6 px. Child 2, the text, must
        // start at or after that edge.
        assertTrue(icon.getRight() > 6);
        assertTrue(row.getChildAt(2).getLeft() >= icon.getRight());
    }

    /** 标题栏按钮的文字改长后，页面再布局时按钮放得下新文字 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void navBarButtonWidensForLongerText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavBarLayout bar = new NavBarLayout(activity);
        LinearLayout page = new LinearLayout(activity);
        page.addView(bar);
        activity.setContentView(page);
        bar.setTitle("收藏");
        bar.getBackBtn().setVisibility(View.VISIBLE);
        Button right = bar.getRightBtn1();
        right.setText("分享");
        right.setVisibility(View.VISIBLE);
        // The first idle lays the bar out with the short button text.
        shadowOf(Looper.getMainLooper()).idle();

        right.setText("分享到朋友圈");
        // Changing the second title as well, and idling, makes the bar lay out again; the button
        // must then be at least as wide as its new text measures.
        bar.setSecondTitle("3个收藏");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(right.getWidth() >= right.getPaint().measureText("分享到朋友圈"));
    }
}
