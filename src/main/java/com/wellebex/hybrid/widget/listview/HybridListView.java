/*
 * Places the horizontally scrolling list in a vertical layout under a title row, which stays
 * hidden until titles are set. The title row holds a fixed label for the first title and a
 * horizontal group for the rest. The list scrolls that group together with each row's second
 * child, so the headings stay over their columns. Column width, text size, color and padding are
 * kept here and pushed to the title views, the list and the DataAdapter; most list methods simply
 * forward to the inner list.
 */
package com.wellebex.hybrid.widget.listview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HybridListView extends LinearLayout {

    /**
     * Default title size, passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    private static final float DEFALUT_TITLE_SIZE = 16;
    private int mColumnWidth = 120;
    /**
     * A single LayoutParams instance shared by every title TextView that setTitle creates, so a
     * change to its width applies to all of them.
     */
    private LinearLayout.LayoutParams layoutParams;
    LinearLayout titleLayout;
    private float textSize;
    HybridListContainner myContainner;
    private int textColor;

    public HybridListView(Context context) {
        this(context, null);
    }

    public HybridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = DEFALUT_TITLE_SIZE;
        textColor = context.getResources().getColor(android.R.color.black);
        layoutParams = new LinearLayout.LayoutParams(mColumnWidth, LayoutParams.MATCH_PARENT);
        myContainner = new HybridListContainner(context, attrs);
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The title row has a fixed height of 40 pixels.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40));
        // Hands the title row to the list, so that alignItem can scroll its child 1.
        myContainner.setTitle(titleLayout);
        titleLayout.setVisibility(GONE);
        myContainner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        addView(titleLayout);
        addView(myContainner);
        // Horizontal margins go to the list, which subtracts them from its scroll limit; while
        // there are no params yet, the margin stays 0.
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) getLayoutParams();
        if (l != null) {
            myContainner.setMargin(l.leftMargin + l.rightMargin);
        }
    }

    public void setTitleTextSize(float textSize) {
        this.textSize = textSize;
        refreshTextSize(titleLayout);
    }

    public void setTitleTextColor(int textColor) {
        this.textColor = textColor;
        refreshColor(titleLayout);
    }

    public View getTitleView(int pos) {
        // pos counts all titles, so pos 1 maps to child 0 of the scrolling group.
        return ((ViewGroup) titleLayout.getChildAt(1)).getChildAt(pos - 1);
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        // Forwarded so the listener sits on the inner list, whose createContextMenu only builds
        // the menu after a long press.
        myContainner.setOnCreateContextMenuListener(l);
    }

    public void setContentPadding(int top, int bottom, int left, int right) {
        titleLayout.setPadding(left, top, right, bottom);
        // Example: a column width of 120 with left and right padding of 8 gives 120 - 16/4 - 1 =
        // 115 pixels per title. The change lands on the shared instance that the title views use.
        layoutParams.width = mColumnWidth - (left + right) / 4 - 1;
        myContainner.setContentPadding(top, bottom, left, right);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setTitleBackgroud(int id) {
        titleLayout.setBackgroundResource(id);
    }

    public void setTitleBackgroudColor(int color) {
        titleLayout.setBackgroundColor(color);
    }

    public void setTitleBackgroud(Drawable d) {
        titleLayout.setBackgroundDrawable(d);
    }

    private DataAdapter mAdapter;

    public void setColumnWidth(int columnWidth) {
        mColumnWidth = columnWidth;
        // A new instance is made, so titles that already exist keep the old width until setTitle
        // runs again. The adapter, if one is set, gets the new width at once.
        layoutParams = new LinearLayout.LayoutParams(mColumnWidth, LayoutParams.MATCH_PARENT);
        if (mAdapter != null) {
            mAdapter.setColumnWidth(columnWidth);
        }
    }

    public void setTitle(String[] titles) {
        setTitle(titles, null);
    }

    public void setTitle(String[] titles, OnClickListener onClickListener) {
        // Rebuilds the title row: child 0 is the first title as a left-aligned label and child 1
        // is the group holding the other titles. A null or empty array hides the row.
        titleLayout.removeAllViews();
        if (titles != null && titles.length > 0) {
            if (GONE == titleLayout.getVisibility()) {
                titleLayout.setVisibility(VISIBLE);
            }
            Context mContext = getContext();
            linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(textColor);
            textView.setTextSize(textSize);
            textView.setText(titles[0]);
            titleLayout.addView(textView);
            boolean hasListener = false;
            // The click listener goes only on titles from index 1 on, never on the fixed first
            // label.
            if (onClickListener != null) {
                hasListener = true;
            }
            for (int i = 1; i < titles.length; i++) {
                TextView textView1 = new TextView(mContext);
                textView1.setEllipsize(TextUtils.TruncateAt.END);
                textView1.setSingleLine(true);
                textView1.setLayoutParams(layoutParams);
                textView1.setGravity(Gravity.CENTER);
                textView1.setText(titles[i]);
                textView1.setTextColor(textColor);
                textView1.setTextSize(textSize);
                if (hasListener) {
                    textView1.setOnClickListener(onClickListener);
                }
                linearLayout.addView(textView1);
            }

            titleLayout.addView(linearLayout);
        } else {
            titleLayout.setVisibility(GONE);
        }
    }

    /**
     * Recurses into nested LinearLayouts and recolors every other child, which must be a TextView.
     */
    private void refreshColor(LinearLayout l) {
        if (l != null) {
            for (int i = 0; i < l.getChildCount(); i++) {
                View v = l.getChildAt(i);
                if (v instanceof LinearLayout) {
                    refreshColor((LinearLayout) v);
                } else {
                    ((TextView) v).setTextColor(textColor);
                }
            }
        }
    }

    /**
     * Walks the views the same way as refreshColor, but applies textSize.
     */
    private void refreshTextSize(LinearLayout l) {
        if (l != null) {
            for (int i = 0; i < l.getChildCount(); i++) {
                View v = l.getChildAt(i);
                if (v instanceof LinearLayout) {
                    refreshTextSize((LinearLayout) v);
                } else {
                    ((TextView) v).setTextSize(textSize);
                }
            }
        }
    }

    /**
     * The group holding titles 1 onward; it stays null until setTitle gets a non-empty array.
     */
    private LinearLayout linearLayout;

    public void selectColumn(int column) {
        // column indexes the group, so column 0 clicks the second title overall.
        linearLayout.getChildAt(column).performClick();
    }

    public int getItems() {
        // Counts the title row's direct children, which setTitle leaves at 2 for any non-empty
        // array and at 0 otherwise.
        return titleLayout.getChildCount();
    }

    public TextView getTitleByPos(int i) {
        // 第0个标题在titleLayout中，其余在linearLayout中
        return (TextView) (i == 0 ? titleLayout.getChildAt(0) : linearLayout.getChildAt(i - 1));
    }

    public void setAdapter(DataAdapter adapter) {
        // The list checks the adapter and resets the offset first; the column width is then pushed
        // only when it is positive.
        myContainner.setAdapter(adapter);
        mAdapter = adapter;
        if (mColumnWidth > 0) {
            mAdapter.setColumnWidth(mColumnWidth);
        }
    }

    public void setEmptyView(View emptyView) {
        myContainner.setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mOnClickListener) {
        myContainner.setOnItemClickListener(mOnClickListener);

    }

    public void setSelection(int position) {
        myContainner.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return myContainner.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return myContainner.getSelectedItemId();
    }

    public void setTextFilterEnabled(boolean b) {
        myContainner.setTextFilterEnabled(b);
    }

    public void replaceTitle(int index, String text) {
        // Index 0 is the fixed label, and any other index maps to the group's child index - 1. The
        // underline flag is OR-ed in, so other paint flags are kept.
        if (index >= 0 && text != null) {
            if (index == 0) {
                int paintFlags = ((TextView) titleLayout.getChildAt(index)).getPaintFlags();
                paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
                ((TextView) titleLayout.getChildAt(index)).setText(text);
                ((TextView) titleLayout.getChildAt(index)).setPaintFlags(paintFlags);
            } else {
                int paintFlags = ((TextView) linearLayout.getChildAt(
                        index - 1)).getPaintFlags();
                paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
                ((TextView) linearLayout.getChildAt(
                        index - 1)).setText(text);
                ((TextView) linearLayout.getChildAt(index - 1)).setPaintFlags(paintFlags);
            }
        }
    }

    public void replaceTitleWithNoUnderLine(final int index, final String text) {
        // Uses the same lookup as replaceTitle but clears the underline bit.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (index >= 0 && text != null) {
                    if (index == 0) {
                        int paintFlags = ((TextView) titleLayout.getChildAt(index)).getPaintFlags();
                        paintFlags &= ~Paint.UNDERLINE_TEXT_FLAG;
                        ((TextView) titleLayout.getChildAt(index)).setText(text);
                        ((TextView) titleLayout.getChildAt(index)).setPaintFlags(paintFlags);
                    } else {
                        int paintFlags = ((TextView) linearLayout.getChildAt(
                                index - 1)).getPaintFlags();
                        paintFlags &= ~Paint.UNDERLINE_TEXT_FLAG;
                        ((TextView) linearLayout.getChildAt(
                                index - 1)).setText(text);
                        ((TextView) linearLayout.getChildAt(index - 1)).setPaintFlags(paintFlags);
                    }
                }
            }
        };
        // On the main thread the change runs at once; from any other thread it is posted to this
        // view's queue, because views may only be changed on the main thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static interface PagerListener {
        void up();

        void down();
    }


}
