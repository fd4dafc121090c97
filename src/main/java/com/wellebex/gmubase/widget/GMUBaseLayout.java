/*
 * Vertical LinearLayout that fills its parent and holds two containers, a content area above a
 * footer. Each container gets a generated id so fragment transactions can target it by id.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmubase.utils.ResUtil;

/*
 * 可用于Fragment or Activity的布局工具
 * 
 * */
public class GMUBaseLayout extends LinearLayout {
    protected final LinearLayout mContent;// 内容包装
    protected final LinearLayout mFooter;// 脚部包装
    protected Activity mActivity;

    public GMUBaseLayout(final Context context) {
        this(context, null);
    }

    protected GMUBaseLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 界面为纵向排列
        setOrientation(LinearLayout.VERTICAL);
        // 内容包装LinearLayout
        mContent = new LinearLayout(context);
        // Height MATCH_PARENT with weight 1, against the footer's weight 0, gives the content area
        // all the height the footer does not need.
        mContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        mContent.setId(ResUtil.generateId());
        // 脚部包装LinearLayout
        mFooter = new LinearLayout(context);
        // The footer wraps its own height, and its children stack vertically.
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
        mFooter.setOrientation(LinearLayout.VERTICAL);
        mFooter.setId(ResUtil.generateId());
        // 加入包装布局
        this.addView(mContent);
        this.addView(mFooter);
    }

    /**
     * 核心代码，返回内容布局
     * 
     * @return
     */
    public final LinearLayout getContent() {
        return mContent;
    }

    /**
     * 功能协助代码，返回脚部布局
     * 
     * @return
     */
    public final LinearLayout getFooter() {
        return mFooter;
    }

    /**
     * 非核心代码，设置宿主Activity，便于回调Activity的成员属性和方法
     * 
     * @param activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 非核心代码，隐藏脚部布局
     */
    public void hideFooter() {
        // GONE removes the footer from the layout, so the weighted content area takes the full
        // height.
        getFooter().setVisibility(View.GONE);
    }
}
