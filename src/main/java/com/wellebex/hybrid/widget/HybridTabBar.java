/*
 * Horizontal container that, once inflated from XML, moves its RadioButton children into an
 * internal TabBarGroup and appends that group as its last child. The group is created in the
 * constructor but added only in onFinishInflate, so a bar built only in code never shows it.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class HybridTabBar extends LinearLayout {
	public static final int HYBRID_TAB_CONTAINER = 0x1;
	public static final int HYBRID_TAB_BAR_GROUP = 0x2;

	private TabBarGroup tabBar;

	public HybridTabBar(Context context) {
		this(context, null);
	}

	public HybridTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		renderView(attrs);
	}

	private void renderView( AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		tabBar = new TabBarGroup(getContext());
		LinearLayout.LayoutParams linaerParams =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
		tabBar.setLayoutParams(linaerParams);
		tabBar.setId(R.id.hl_hybrid_tab_host);
		tabBar.setOrientation(HORIZONTAL);
	}

	public final TabBarGroup getTabBar() {
		return tabBar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 将子view中的RadioButton移入tabBar
		int childCount=getChildCount();
		// Walking backwards keeps the indices of children not yet visited valid after removeView.
		// For example, children [A radio, T text, B radio] give tabBar [A, B], and T stays in this
		// layout ahead of tabBar.
		for (int i = childCount-1; i >-1; i--) {
			Class<RadioButton> type=RadioButton.class;
			View instance = getChildAt(i);
			if(type.isInstance(instance)){
				RadioButton radio=type.cast(instance);//类型转换
				removeView(radio);
				// 倒序遍历，插到最前以保持布局中的顺序
				tabBar.addView(radio, 0);
			}
		}
		// tabBar是代码创建的，不会回调onFinishInflate，由此给移入的按钮设置点击监听
		tabBar.onFinishInflate();
		addView(tabBar);
	}
}
