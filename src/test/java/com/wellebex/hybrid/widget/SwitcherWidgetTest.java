/*
 * Checks swipe handling in SwitcherWidget and SwitchLinkedWidget, which hold a SwitchLayout of
 * pages and a bar of indicator dots. assemble builds a three-page SwitchLayout as layout inflation
 * would and adds it to the widget. onFinishInflate, called by hand, then sets the widget up, and
 * afterwards the tests read the indicator bar as the widget's child 1. layout() gives a fixed
 * 480×300 size, and swipeLeft drags across it with a slow release, so a page change comes from
 * distance rather than speed. The dot of the current page is the disabled one.
 */
package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitcherWidgetTest {

    private static final int WIDTH = 480;

    /** 组装 widget > SwitchLayout > 3页，如同从布局文件加载（LayoutInflater 以 (Context, AttributeSet) 构造） */
    private SwitchLayout assemble(ViewGroup widget, Activity activity) throws Exception {
        // createView runs the (Context, AttributeSet) constructor, as inflation from a layout file
        // would; the pages are plain ImageViews.
        SwitchLayout pages = (SwitchLayout) LayoutInflater.from(activity).createView(
                SwitchLayout.class.getName(), null, Robolectric.buildAttributeSet().build());
        for (int i = 0; i < 3; i++) {
            pages.addView(new ImageView(activity));
        }
        // The size matches the 480×300 pass in layout(), so the pages fill the widget.
        widget.addView(pages, new ViewGroup.LayoutParams(WIDTH, 300));
        return pages;
    }

    private void layout(ViewGroup widget) {
        widget.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, WIDTH, 300);
    }

    /** 手指从右向左拖过大半屏，慢速松开 */
    private void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Six points 400 ms apart: down at 460, moves through to 40, and up at 40. The drag covers
        // 420 px, more than half of 480. The last move and the up share an x, so the release speed
        // is about zero.
        float[] xs = {460, 400, 300, 150, 40, 40};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : (i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
            // The down time t stays fixed for the whole gesture while the event time grows by 400
            // ms per point; y stays at 150.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 400L, action, xs[i], 150, 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    private LinearLayout indicateBar(ViewGroup widget) {
        // Relies on onFinishInflate having placed the indicator bar as the widget's second child.
        return (LinearLayout) widget.getChildAt(1);
    }

    @Test
    public void switcherIndicatorFollowsSwipe() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitcherWidget widget = new SwitcherWidget(activity);
        assemble(widget, activity);
        widget.onFinishInflate();
        layout(widget);
        // Before any swipe dot 0 is disabled, so page 0 is current.
        assertFalse(indicateBar(widget).getChildAt(0).isEnabled());

        swipeLeft(widget);

        // After one left swipe page 1 is current: its dot is disabled, and dots 0 and 2 are
        // enabled.
        assertTrue(indicateBar(widget).getChildAt(0).isEnabled());
        assertFalse(indicateBar(widget).getChildAt(1).isEnabled());
        assertTrue(indicateBar(widget).getChildAt(2).isEnabled());
    }

    /** 去掉轮播页后再改指示器位置：两种控件都不崩溃，指示器为空 */
    @Test
    public void indicatorRuleChangesAfterThePagesAreRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchLinkedWidget linked = new SwitchLinkedWidget(activity);
        assemble(linked, activity);
        linked.onFinishInflate();
        // The pages are removed before the indicator rule changes. For both widget types the test
        // expects no exception and an empty bar; no layout pass is involved.
        linked.removeSwitchBG();
        linked.setIndecatorLayoutRule(RelativeLayout.ALIGN_PARENT_TOP);
        assertEquals(0, indicateBar(linked).getChildCount());

        SwitcherWidget switcher = new SwitcherWidget(activity);
        assemble(switcher, activity);
        switcher.onFinishInflate();
        switcher.removeSwitchBG();
        switcher.setIndecatorLayoutRule(RelativeLayout.ALIGN_PARENT_TOP);
        assertEquals(0, indicateBar(switcher).getChildCount());
    }

    @Test
    public void linkedWidgetOpensTheLinkOfTheSwipedPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchLinkedWidget widget = new SwitchLinkedWidget(activity);
        SwitchLayout pages = assemble(widget, activity);
        widget.onFinishInflate();
        // Holds the link and index of the last click. The index is boxed to an Integer, so
        // assertEquals(1, clicked[1]) compares two Integers.
        final Object[] clicked = new Object[2];
        widget.setLinks(new String[]{"http://a", "http://b", "http://c"}, new SwitchLinkedWidget.ISwitchItemClick() {
            @Override
            public void onClick(String link, int index) {
                clicked[0] = link;
                clicked[1] = index;
            }
        });
        layout(widget);

        // 页面可点击时，横向拖动仍由SwitchLayout接管
        swipeLeft(widget);
        assertFalse(indicateBar(widget).getChildAt(1).isEnabled());

        // After the swipe, a click on page 1 should report the second link with index 1.
        pages.getChildAt(1).performClick();
        assertEquals("http://b", clicked[0]);
        assertEquals(1, clicked[1]);
    }
}
