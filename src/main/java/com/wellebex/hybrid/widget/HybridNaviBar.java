/*
 * Builds a title bar in code with a left button and a right button pinned to the parent's edges
 * and a title centred between them. Clicks on either button go to one INavibarButtonEventListener,
 * or are only logged while none is set. The colour setters cache the last value in mBkColor and
 * mTextColor and push any change to all three children, so the parts stay in one colour as long as
 * callers use these setters and not the children.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HybridNaviBar extends RelativeLayout {
    public static final String TAG = HybridNaviBar.class.getSimpleName();

    //按钮事件监听器
    public interface INavibarButtonEventListener {
        void onLeftButtonPressed();

        void onRightButtonPressed();
    }

    //左侧返回按钮  标识为LeftButton
    private final Button leftButton;

    //右侧关闭按钮  标识为RightButton
    private final Button rightButton;

    //标题，标识为NavigationTitle
    private TextView naviTitle = null;

    //背景颜色
    private int mBkColor ;

    //按钮字体颜色
    private int mTextColor;

    //导航栏默认背景
    public static final String BAR_BACKGROUNP = "hl_bg_navi_bar";

    //左按钮默认背景
    public static final String LEFT_BUTTON_BACKGROUNP = "hl_navi_button1";

    //右按钮默认背景
    public static final String RIGHT_BUTTON_BACKGROUNP = "hl_navi_button2";

    //默认字体颜色
    public static final String BUTTON_COLOR = "hl_white";

    /**
     * Only one listener is held. setButtonEventListener replaces it, and setting null makes both
     * buttons fall back to the debug log.
     */
    private INavibarButtonEventListener mButtonEventListener = null;

    public HybridNaviBar(Context context) {
        super(context);
        // 左按钮
        RelativeLayout.LayoutParams leftLpLeftButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Layout margins are raw pixels, not dp, so the 5 px outer gap and the 3 px inner gap look
        // smaller on denser screens.
        leftLpLeftButton.leftMargin = 5;
        leftLpLeftButton.rightMargin = 3;
        leftLpLeftButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLpLeftButton.addRule(RelativeLayout.CENTER_VERTICAL);

        leftButton = new Button(context);
        leftButton.setLayoutParams(leftLpLeftButton);
        //设置NavibarButton采用sp作为text单位自适应
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The string tags let other code find each child with findViewWithTag("LeftButton"),
        // "RightButton" or "NavigationTitle" without holding a reference.
        leftButton.setTag("LeftButton");
        leftButton.setText("Back");
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mButtonEventListener) {
                    mButtonEventListener.onLeftButtonPressed();
                } else {
                    Log.d("HybridNaviBar", "!!!Warning: LeftButton is pressed, event need be processed.");
                }

            }
        });
        this.addView(leftButton);
        // 右按钮
        RelativeLayout.LayoutParams rightLpRightButton =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLpRightButton.rightMargin = 5;//px
        rightLpRightButton.leftMargin = 3;
        rightLpRightButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLpRightButton.addRule(RelativeLayout.CENTER_VERTICAL);

        rightButton = new Button(context);
        rightButton.setLayoutParams(rightLpRightButton);
        //设置NavibarButton采用sp作为text单位自适应
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rightButton.setTag("RightButton");
        rightButton.setText("Close");
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mButtonEventListener) {
                    mButtonEventListener.onRightButtonPressed();
                } else {
                    Log.d("HybridNaviBar", "!!!Warning: RightButton is pressed, event need be processed.");
                }
            }
        });
        this.addView(rightButton);

        // 标题
        naviTitle = new TextView(getContext());

        // The title uses dip while the buttons use sp, so only the buttons follow the user's font
        // scale.
        naviTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        naviTitle.setTag("NavigationTitle");

        RelativeLayout.LayoutParams titleLp =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        naviTitle.setLayoutParams(titleLp);
        this.addView(naviTitle);
        // 背景
        setBackgroundColor(Color.RED);
        // Goes through the overriding setter so mTextColor records white. The field starts at 0,
        // so this first non-zero colour passes the change check and reaches all three children.
        setTextColor(Color.WHITE);
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        // getText() returns a CharSequence, so this compares references. An equal string held in a
        // different object is still set again.
        if (naviTitle.getText() != title) {
            naviTitle.setText(title);
        }
    }

    /**
     * 设置左按钮
     * @param title null：隐藏左按钮  非null：有指定文字的左按钮
     */
    public void setLeftButtonText(String title) {
        // null hides the button with GONE, so it gives up its layout space. Any non-null text
        // makes it VISIBLE again, which undoes an earlier null.
        if (null == title) {// 是否显示左侧布局
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            if (leftButton.getText() != title) {
                leftButton.setText(title);
            }
        }
    }

    /**
     * 设置右按钮
     * @param title null：隐藏右按钮  非null：有指定文字的右按钮
     */
    public void setRightButtonText(String title) {
        // Works like setLeftButtonText, but for the right button.
        if (null == title) {// 是否显示右按钮
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            if (rightButton.getText() != title) {
                rightButton.setText(title);
            }
        }
    }

    /**
     * 获取标题对象
     * @return 返回TextView类型的标题
     */
    public TextView getTitle() {
        return naviTitle;
    }

    /**
     * 使用color设置背景
     * @param color 背景色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Only a changed colour is applied. It is also set on the title and both buttons, and on
        // each button it replaces any drawable background with a flat colour.
        if (mBkColor != color) {
            this.mBkColor = color;
            super.setBackgroundColor(mBkColor);
            this.naviTitle.setBackgroundColor(mBkColor);
            this.leftButton.setBackgroundColor(mBkColor);
            this.rightButton.setBackgroundColor(mBkColor);
        }
    }

    /**
     * 设置文字颜色
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        // Colours set directly on a child through getTitle or the button getters are not seen
        // here. Passing the cached value again leaves those children unchanged.
        if (mTextColor != color) {
            this.mTextColor = color;
            //赋值给标题、左按钮、右按钮
            leftButton.setTextColor(mTextColor);
            rightButton.setTextColor(mTextColor);
            naviTitle.setTextColor(mTextColor);
        }
    }

    public int getBackgroundColor() {
        return mBkColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * 返回左按钮，用于事件处理
     * @return 返回左按钮
     */
    public Button getLeftNaviButton() {
        // The returned button still carries this bar's click listener. Setting a new
        // OnClickListener on it cuts that button off from INavibarButtonEventListener.
        return this.leftButton;
    }

    /**
     * 返回右按钮，用于事件处理
     * @return 返回右按钮
     */
    public Button getRightNaviButton() {
        return this.rightButton;
    }

    public void setButtonEventListener(INavibarButtonEventListener listener) {
        mButtonEventListener = listener;
    }
}
