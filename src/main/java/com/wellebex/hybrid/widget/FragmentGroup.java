/*
 * Lays out a row of Button children that act as tabs, and swaps Fragments in one container when a
 * tab is clicked. Callers map each button to a FragmentSpec with addSpec, then call setup, which
 * clicks the default child to show the first page. The shared click listener installed in
 * onFinishInflate records the last and current buttons, asks the optional ITabBarCallback, and
 * calls onCheckedChanged, which detaches the old fragment and attaches the new one. Each spec
 * caches the Fragment it creates, so switching back reuses the same instance. Specs are kept in a
 * map keyed by the View objects themselves.
 */
package com.wellebex.hybrid.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.hybrid.Constants;

import java.util.HashMap;

/**
 * FragmentGroup是专门用来控制多个Fragment的导航的类<br>
 * <b>使用前提</b><br>
 * FragmentGroup实际是一个继承自LinearLayout的类，其中导航部分是内置Button的，内置的Button也必须({@link Button#setId(int) Button设置ID})，<br>
 * 所有被点击的Button都将被标记为选中状态，所有点击事件都将被{@link #listener}监听<br>
 * <br>
 * <b>基本用法</b><br>
 * 使用 {@link #addSpec(int, Class, Bundle) addSpec}将Button和Fragment配置在一起，再调用{@link #setup(FragmentManager, int) setup}
 * 
 * @see #addSpec(int, Class, Bundle)
 * @see #newFragment(FragmentSpec)
 * 
 */
public abstract class FragmentGroup extends LinearLayout {

	/**
	 * FragmentGroup被标记的Tag至Spec的Key
	 */
	public static final int TAG_KEY_CURRENT_SPEC = 2;

	/**
	 * FragmentGroup被标记的Tag至FragmentGroup的ID的Key
	 */
	public static final int TAG_KEY_FRAGMENTGROUP_ID = 3;

	/** 上次点击的Button */
	private Button lastCheckedView = null;

	/** 当前被选中的Button */
	private Button currentCheckedView = null;

	/** 用来查找Fragment的FragmentManager */
	private FragmentManager fragmentManager = null;

	/** Fragment的容器ID */
	private int containerId = 0;

	/** 父类Tab的View对象 */
	private View parentTabView = null;

	/**
	 * 是否显示
	 * 
	 * @see FragmentGroup#show()
	 * @see FragmentGroup#onCheckedChanged(Button, Button)
	 */
	private boolean shown = false;

	/**
	 * 默认的选中项，默认是0
	 */
	private int mDefaultSelectedIndex;

	/**
	 * 是否启用页面切换动画
	 */
	private boolean mEnableSwitchAnimation = true;

	/**
	 * 页面切换动画，入场
	 */
	protected int mAnimIn;

	/**
	 * 页面切换动画，离场
	 */
	protected int mAnimOut;

	public boolean isEnableSwitchAnimation() {
		return mEnableSwitchAnimation;
	}

	public void setEnableSwitchAnimation(boolean enable) {
		mEnableSwitchAnimation = enable;
	}

	/**
	 * 设置默认的选中项
	 * 
	 * @param selectedIndex
	 */
	public void setDefaultSelectedIndex(int selectedIndex) {
		// Read only by setup, which clicks getChildAt at this index, so it must be set before
		// setup and must name an existing child.
		mDefaultSelectedIndex = selectedIndex;
	}

	/**
	 * Button点击的默认监听
	 */
	private final DefaultOnCheckedChangeListener listener = new DefaultOnCheckedChangeListener();

	/** 缓存Spec */
	private HashMap<Object, FragmentSpec> mFragmentSpecMap = new HashMap<Object, FragmentGroup.FragmentSpec>();

	public FragmentGroup(Context context) {
		super(context);
	}

	public FragmentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置TabListener
	 * 
	 * @param l
	 */
	public void setOnCheckedChangeListener(ITabBarCallback l) {
		// Passing null clears the callback, and onClick then switches tabs without asking.
		listener.setListener(l);
	}

	/**
	 * 设置这个FragmentGroup所使用的{@link FragmentManager},<br>
	 * <b>注意：containerId不可以变来变去，只支持一到多的方式</b>
	 * 
	 * @param fragmentManager
	 *            查找Fragment的类
	 * @param containerId
	 *            View容器的ID
	 */
	public void setup(FragmentManager fragmentManager, int containerId) {
		// Must run after inflation and after the addSpec calls: the click below goes through the
		// listener installed in onFinishInflate, and it needs the specs to find a Fragment.
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;
		// 点击默认选中项，触发第一次切换
		getChildAt(mDefaultSelectedIndex).performClick();
	}

	/**
	 * 设置这个FragmentGroup所使用的{@link FragmentManager},<br>
	 * <b>注意：containerId不可以变来变去，只支持一到多的方式</b>
	 * 
	 * @param fragmentManager
	 *            查找Fragment的类
	 * @param containerId
	 *            View容器的ID
	 * @param tabId
	 *            父类Tab的View的ID，为0时不设置
	 */
	public void setup(FragmentManager fragmentManager, int containerId, int tabId) {
		// parentTabView is assigned after this call, so the first switch made by setup is not
		// recorded under the tab view; only later switches are.
		this.setup(fragmentManager, containerId);
		// Looking up the tab view needs an Activity context; otherwise parentTabView stays null.
		if (tabId != 0 && Activity.class.isInstance(getContext())) {
			this.parentTabView = ((Activity) getContext()).findViewById(tabId);
		}
	}

	/**
	 * 设置并建立FragmentSpec,这里必须提供Class和Bundle,并不存在默认的实现
	 * 
	 * @param viewId
	 *            按钮对象的ID
	 * @param clazz
	 *            用来新建Fragment的类(请不要混淆java.lang.Class和android.app.Fragment)
	 * @param args
	 *            用来初始化Fragment的参数
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, Bundle args) {
		// Delegates with no URL, so the arguments get no URL entry.
		this.addSpec(viewId, clazz, (String) null, args);
	}

	/**
	 * 设置并建立FragmentSpec,这里必须提供Class和Bundle,并不存在默认的实现,并且可以另外定义起始URL
	 * 
	 * @param viewId
	 *            按钮对象的ID
	 * @param clazz
	 *            用来新建Fragment的类(请不要混淆java.lang.Class和android.app.Fragment)
	 * @param url
	 *            网页URL
	 * @param args
	 *            用来初始化Fragment的参数
	 * 
	 * @see #addSpec(FragmentSpec)
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, String url, Bundle args) {

		// A null args becomes an empty Bundle. A given Bundle is cloned so that putting the URL
		// does not change the caller's object, which matters when one Bundle is reused for several
		// specs.
		if (args == null) {
			args = new Bundle();
		} else {
			// 避免修改调用者传入的args对象
			args = (Bundle) args.clone();
		}

		if (url != null) {
			args.putString(Constants.BUNDLE_KEY_URL, url);
		}

		// 产生新的FragmentSpec
		FragmentSpec spec = new FragmentSpec(viewId, clazz, args);

		this.addSpec(spec);
	}

	/**
	 * 添加Spec
	 * 
	 * @param spec
	 *            FragmentSpec对象
	 */
	public void addSpec(FragmentSpec spec) {

		// A null spec, or one with view ID 0, is dropped silently.
		if (spec == null || spec.viewId == 0) {
			return;
		}

		// findViewById searches this group and its descendants. The spec is keyed by the View
		// found, so an ID not in the layout is dropped, and a second spec for the same ID replaces
		// the first.
		View view = findViewById(spec.viewId);
		if (view != null) {
			mFragmentSpecMap.put(view, spec);
		}
	}

	/**
	 * 显示，并至少重新显示一次页面
	 */
	public synchronized void show() {
		// Replays the current switch once. shown is never cleared in this class, so later calls do
		// nothing, and before any tab is clicked there is nothing to replay.
		if (!this.shown) {
			this.shown = true;
			if (this.currentCheckedView != null) {
				this.onCheckedChanged(this.lastCheckedView, this.currentCheckedView);
			}
		}
	}

	/**
	 * 用户按后退键的回调方法
	 */
	public void onBackPressed(Object sender) {
		// The sender is not used; only an Activity context that is not already finishing gets
		// finished.
		if (Activity.class.isInstance(getContext())) {
			Activity activity = Activity.class.cast(getContext());
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 创建新的Fragment的回调方法，默认不做任何处理
	 * 
	 * @param extras
	 * @param token
	 */
	public void onCreateFragment(Bundle extras, Object token) {
	}

	/**
	 * @see android.widget.LinearLayout#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Every direct child gets the shared listener, and onClick casts the clicked view to
		// Button, so all children must be Buttons.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.setOnClickListener(this.listener);
		}
	}

	/**
	 * 设置了选中的Button后插入正确的Fragment;<br>
	 * 由{@link #listener}和{@link #show()}调用该方法
	 * 
	 * @see #listener
	 * 
	 * @param lastView
	 *            上次选择的Button
	 * @param currentView
	 *            本次选择的Button
	 */
	protected void onCheckedChanged(Button lastView, Button currentView) {
		// Before setup no transaction is made, although the listener still updates the selection.
		if (this.fragmentManager != null) {
			Fragment oldFragment = null;

			// Example: tab A is showing and B is clicked, so oldFragment is A's cached fragment.
			// If B has no spec, A is only detached and the container is left empty.
			FragmentSpec spec = this.getSpec(lastView);

			if (spec != null) {
				oldFragment = spec.getFragment();
			}

			spec = this.getSpec(currentView);

			if (spec == null) {
				if (oldFragment != null) {
					this.fragmentManager.beginTransaction().detach(oldFragment).commit();
				}
				return;
			}

			// Also stores the current spec under the parent tab view, so getSpec(parentTabView)
			// returns the page last switched to.
			if (this.parentTabView != null) {
				this.mFragmentSpecMap.put(this.parentTabView, spec);
			}

			Bundle args = spec.getArguments();

			// newFragment creates a spec's fragment once and stores it in the spec. Arguments are
			// set only on that new instance, because a reused one already holds them.
			Fragment fragment = spec.getFragment();

			// 使用缓存的Fragment，没有时新建
			if (fragment == null) {

				fragment = this.newFragment(spec);

				// If creation failed, nothing is committed and the old fragment stays shown.
				if (fragment == null) {
					return;
				}

				fragment.setArguments(args);
			}

			FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();

			// 不使用切换动画
			mAnimIn = 0;
			mAnimOut = 0;

			// The old fragment is detached rather than removed, so its cached instance can be
			// attached again later. replace then puts the new fragment in the container, and
			// attach re-attaches it if it had been detached before.
			if (oldFragment != null) {
				fragmentTransaction.detach(oldFragment);
			}

			mCurrentFragment = fragment;
			fragmentTransaction.replace(this.containerId, fragment);
			fragmentTransaction.attach(fragment);

			// commit is asynchronous, so the container changes only when the main thread runs the
			// transaction.
			fragmentTransaction.commit();
		}
	}

	/**
	 * The last fragment handed to a transaction by onCheckedChanged; it is null until the first
	 * switch.
	 */
	private Fragment mCurrentFragment;

	public Fragment getmCurrentFragment() {
		return mCurrentFragment;
	}

	/**
	 * 根据View返回对应的FragmentSpec
	 * 
	 * @param view
	 *            Button对象
	 * @return 对应的FragmentSpec，没有配置或view为null的情况下为null
	 * @see #getRadioButtonAt(int)
	 */
	protected FragmentSpec getSpec(View view) {

		FragmentSpec result = null;

		if (view != null) {
			// The lookup uses the View object itself as the key, so a null view or an unregistered
			// view yields null.
			Object tag = this.mFragmentSpecMap.get(view);
			if (tag != null && FragmentSpec.class.isInstance(tag)) {
				result = FragmentSpec.class.cast(tag);
			}
		}
		return result;
	}

	/**
	 * 根据Tag查找Fragment
	 * 
	 * @param tag
	 * @return
	 */
	protected Fragment findFragmentByTag(String tag) {
		// Uses the FragmentManager stored by setup, so setup must have run first.
		return fragmentManager.findFragmentByTag(tag);
	}

	/**
	 * 创建Fragment对象
	 * 
	 * @param spec
	 * @return
	 */
	protected Fragment newFragment(FragmentSpec spec) {

		Fragment result = null;

		if (spec == null) {
			return result;
		}

		Class<? extends Fragment> clazz = spec.getClazz();

		if (clazz == null) {
			return result;
		}

		try {
			// newInstance needs a public no-argument constructor. On failure the stack trace is
			// printed, null is returned and the spec keeps no fragment.
			result = clazz.newInstance();
			spec.fragment = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * SPEC默认的监听类
	 * 
	 */
	private class DefaultOnCheckedChangeListener implements OnClickListener {
		private ITabBarCallback listener;

		public void setListener(ITabBarCallback listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {

			Button button = (Button) v;
			// Clicking the current button, or a button already marked selected, does nothing.
			if (FragmentGroup.this.currentCheckedView == button || button.isSelected()) {
				return;
			}

			// lastId is 0 when no button has been chosen yet, as on the click made by setup.
			int lastId = 0;
			if (FragmentGroup.this.currentCheckedView == null) {
				lastId = 0;
			} else {
				lastId = FragmentGroup.this.currentCheckedView.getId();
			}

			int currentId = v.getId();

			// 纯上层处理，不影响View变化
			if (this.listener != null && !this.listener.beforeTabChange(lastId, currentId)) {
				// On a veto the clicked button still becomes current, but no fragment changes, the
				// selected states stay as they were and afterTabChanged is not called. Clicking
				// that button again is then ignored by the first check.
				FragmentGroup.this.lastCheckedView = FragmentGroup.this.currentCheckedView;
				FragmentGroup.this.currentCheckedView = button;
				return;
			}

			FragmentGroup.this.lastCheckedView = FragmentGroup.this.currentCheckedView;
			FragmentGroup.this.currentCheckedView = button;

			// The fragment switch runs before the selected states change, and the states are
			// updated even when no fragment could be created.
			FragmentGroup.this.onCheckedChanged(FragmentGroup.this.lastCheckedView, FragmentGroup.this.currentCheckedView);

			if (FragmentGroup.this.lastCheckedView != null) {
				FragmentGroup.this.lastCheckedView.setSelected(false);
			}

			if (FragmentGroup.this.currentCheckedView != null) {
				FragmentGroup.this.currentCheckedView.setSelected(true);
			}
			if (this.listener != null) {
				this.listener.afterTabChanged(FragmentGroup.this);
			}
		}

	}

	/**
	 * FragmentSpec用来描述：<br>
	 * 一个Button点击以后要显示的Fragment是什么
	 * 
	 * @see FragmentGroup#addSpec(int, Class, Bundle)
	 * 
	 */
	public static final class FragmentSpec {

		/**
		 * 相应Button的ID
		 */
		private final int viewId;

		/**
		 * 用来新建Fragment的类
		 */
		private final Class<? extends Fragment> clazz;

		/**
		 * 在创建Fragment时使用的参数
		 * 
		 * @see Bundle
		 */
		private final Bundle arguments;

		/**
		 * 缓存的Fragment
		 */
		private Fragment fragment;

		/**
		 * 注意，该字段可能是null，根据实际配置而定
		 */
		private String fragmentTag = null;

		/**
		 * @param viewId
		 *            相应Button的ID
		 * @param clazz
		 *            相应Fragment,而不是Activity
		 * @param arguments
		 *            被创建Fragment时使用的参数
		 */
		public FragmentSpec(int viewId, Class<? extends Fragment> clazz, Bundle arguments) {
			// Arguments are stored as given; addSpec passes its own copy.
			super();
			this.viewId = viewId;
			this.clazz = clazz;
			this.arguments = arguments;
		}

		public int getViewId() {
			return this.viewId;
		}

		public Class<? extends Fragment> getClazz() {
			return this.clazz;
		}

		public Bundle getArguments() {
			return this.arguments;
		}

		public Fragment getFragment() {
			return this.fragment;
		}

		public String getFragmentTag() {
			return this.fragmentTag;
		}

		public void setFragmentTag(String fragmentTag) {
			this.fragmentTag = fragmentTag;
		}
	}

	/**
	 * 根据索引拿到正确的Button对象
	 * 
	 * @param index
	 *            索引
	 * @return 指定索引的子View对象，错误索引返回null
	 */
	public View getRadioButtonAt(int index) {
		// Returns null for an index outside the children.
		return this.getChildAt(index);
	}

	@Override
	public void addView(View button) {
		// Only forwards to LinearLayout. A button added this way gets no click listener, because
		// listeners are set only in onFinishInflate.
		super.addView(button);
	}

	/**
	 * TAB的变换监听
	 * 
	 * @see #beforeTabChange(int, int)
	 * @see #afterTabChanged(FragmentGroup)
	 */
	public interface ITabBarCallback {

		/**
		 * TAB变换前回调方法;<br>
		 * 返回false，则只记录选中的Button，不切换Fragment;<br>
		 * 返回true，则tab正常切换
		 * 
		 * @param lastId
		 * @param currentId
		 */
		public boolean beforeTabChange(int lastId, int currentId);

		/**
		 * TAB变换后回调方法
		 * 
		 * @param sender
		 *            这次切换的FragmentGroup对象
		 */
		public void afterTabChanged(FragmentGroup sender);
	}
}
