package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.adapter.FavoritesListAdapter;
import com.wellebex.light.componentshow.adapter.GroupListAdapter;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.GroupPopupDialog;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.view.ImageSpanEx;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupListFragment extends GMUBaseFragment implements IFootDialogCallback {

	private static final String TAG = GroupListFragment.class.getSimpleName();

	private ViewFlipper mViewFlipper;

	private RelativeLayout mGroupAllLayout;
	private RelativeLayout mGroupDefaultLayout;
	private TextView mGroupAllCollectTv;
	private TextView mGroupAllNumTv;
	private ImageView mGroupAllCollectIv;
	private TextView mGroupDefaultCollectTv;
	private ImageView mGroupDefaultCollectIv;

	private ListView mGroupListView;

	private ListView mFavListView;
	private LinearLayout mBlankFavListLayout;
	private Button mGroupAddBtn;

	private GroupListAdapter mGroupListAdapter;
	private FavoritesListAdapter mFavListAdapter;
	private View mHeadView;

	// 判断分组页面是否可见
	private boolean mIsFirstRun = true;

	/**
	 * Static, so every instance shares one value; openGMU overwrites it only when the bundle
	 * carries "bundle_key_menu_fragment", and otherwise the last value stays in force.
	 */
	private static boolean isMenuFragment = false;

	private ArrayList<GroupItem> mGroupItems;

	private ConfirmDialogFragment mConfirmDialog;
	// 判断是跳转到 自选列表还是分组列表
	private static final int GROUP_LIST = 0;
	private static final int GROUP_DETAIL = 1;

	private GroupPopupDialog mGroupPopupDialog;

	// 分组列表listview 记录用户完整的滑动状态
	private int mPosition = 0;

	/**
	 * Count shown before "组": it starts at 1 and the groups-list handler adds the number of loaded
	 * groups, so 3 loaded groups show as 4.
	 */
	private int mAllGroupNum = 1;
	/**
	 * Kept in a field so the summary text can be rebuilt by whichever of the two queries answers
	 * last.
	 */
	private int mAllCollectNum = 0;

	/**
	 * Factory for create GroupFragment
	 */
	public static boolean openGMU(Context context, JSONObject jsonObject, Bundle bundle) {
		boolean result = false;
		if (jsonObject == null) {
			result = false;
		} else {

			if (bundle != null && bundle.containsKey("bundle_key_menu_fragment")) {
				isMenuFragment = bundle.getBoolean("bundle_key_menu_fragment");
			}

			FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			int containerId = jsonObject.optInt("containerId");
			String pageId = jsonObject.optString("pageid");

			// One fragment per pageid is cached in GmuManager. Only on the first open is a new one
			// created, registered, and given the bundle with the JSON input, and only in menu mode
			// is it added to the container here.
			GroupListFragment fragment = (GroupListFragment) GmuManager.getInstance().getPageObjectFromGmuHasMap(pageId);
			if (fragment == null) {
				fragment = new GroupListFragment();
				if (fragment != null) {
					GmuManager.getInstance().savePageObjectToGmuHashMap(pageId, fragment);
				} else {
					return result;
				}
				fragment.setPageId(pageId);
				bundle.putSerializable("bundle_key_gmu_input_params", jsonObject.toString());
				fragment.setArguments(bundle);
				if (isMenuFragment && containerId != 0) {
					trans.add(containerId, fragment);
				}
			}
			// With a container, menu mode hides the current page and shows the cached fragment so
			// its state survives, while otherwise the fragment replaces the container content.
			// With no container, FragmentWrapperActivity hosts the fragment and learns its class
			// name from the bundle.
			if (containerId != 0) {
				if (isMenuFragment) {
					if (PageManager.getInstance().getCurrentPage() instanceof Fragment) {
						trans.hide((Fragment) PageManager.getInstance().getCurrentPage());
					}
					trans.show(fragment);
				} else {
					trans.replace(containerId, fragment);
					trans.attach(fragment);
				}
				trans.commit();
			} else {
				Intent intent = new Intent();
				intent.setClass(context.getApplicationContext(), FragmentWrapperActivity.class);
				bundle.putString("bundle_key_fragment_class", GroupListFragment.class.getName());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			result = true;
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stores the first visible row so that the next groups reload, which calls setAdapter, can
		// scroll back to it through setSelection.
		mPosition = mGroupListView.getFirstVisiblePosition();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(inflater.getContext(), R.layout.fragment_group_list_viewflipper_layout, null);
	}

	@Override
	public void onVisible() {
		super.onVisible();

		// Setup runs on the first call whatever the visibility, and after that only while the page
		// is visible.
		if (mIsFirstRun || isVisible()) {
			mIsFirstRun = false;

			getHeader().setTitle(getString(R.string.app_name));
			getHeader().getBackBtn().setVisibility(View.GONE);
			getHeader().getRightBtn1().setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_add_icon, 0, 0, 0);
			getHeader().getRightBtn1().setContentDescription(getString(R.string.edit_grouplist));

			getHeader().getRightBtn1().setVisibility(View.VISIBLE);

			if ("true".equals(AppConfig.getRuntimeConfig("group_need_update"))) {

				// The flag is reset before the queries start, so each change flagged by addGroup
				// leads to one reload.
				AppConfig.setRuntimeConfig("group_need_update", "false");

				DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_COLLECT_COUNT).execute();
				DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_DEFAULT_COLLECT_COUNT).execute();
				DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_GROUPS_LIST).execute();

			}

			DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
			// Registers this page as DetectManager's callback after the clipboard check.
			DetectManager.getInstance().setCallback(this);
		}
	}

	@Override
	protected void onInitPage() {
		// 初始化分组列表页面
		super.onInitPage();

		initDialog();
		initGroupListViewListener();
	}

	@Override
	public void onRight1ButtonClicked(View v) {
		GmuManager.getInstance().openGmu(getActivity(), "gmu://group_list_edit", null, null);

	}

	@Override
	public void onLeft1ButtonClicked(View v) {
		// The confirm listener is set anew each time the popup opens.
		if (!mGroupPopupDialog.isShowing()) {
			mGroupPopupDialog.setConfirmBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.popup_confirm_btn:
						String groupNameString = mGroupPopupDialog.getInputGroupText();
						// A blank or whitespace-only name shows a warning and returns before the
						// fall-through, so the popup stays open for a new entry.
						if (StringUtil.isNullOrEmpty(groupNameString.trim())) {
							showWarningDialog(getActivity().getString(R.string.invalid_group_name), "", false, "InvalidGroupNameHint");
							return;
						}

						GroupItem groupItem = new GroupItem();
						groupItem.setName(groupNameString);
						groupItem.setDesc(String.format(getString(R.string.collects), 0));
						groupItem.setUpdateTime(System.currentTimeMillis());
						groupItem.setOperate("finish");// 将默认的属性更改为finish
						addGroup(groupItem);

						mGroupPopupDialog.clearInputGroupText();

					// Reached both by other buttons and by falling through after a successful add,
					// so the popup closes in both cases.
					default:
						mGroupPopupDialog.dismissPopupDialog();
						break;
					}
				}
			});
			mGroupPopupDialog.showAddGroup();
		}
	}

	public void addGroup(GroupItem item) {
		// Nothing is added until the groups query has filled mGroupItems.
		if (mGroupItems == null) {
			return;
		}
		// The trimmed name is checked against the localized "all" and "default" labels, then
		// against the database, so none of these names can be created twice.
		if (getActivity().getString(R.string.all).equals(item.getName().trim()) || getActivity().getString(R.string.defaults).equals(item.getName().trim())
				|| DBManager.getInstance().isGroupExist(item)) {
			showWarningDialog(getActivity().getString(R.string.group_exist), "", false, "GroupExitsHint");
		} else {
			// The item is appended in memory before the async insert. The DB_ADD_GROUP_ITEM result
			// then refreshes the adapter and reads back the new ID.
			mGroupItems.add(item);
			DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_GROUP_ITEM).execute(item);
			AppConfig.setRuntimeConfig("group_need_update", "true");
		}
	}

	private void initDialog() {
		mConfirmDialog = new ConfirmDialogFragment();
		mGroupPopupDialog = new GroupPopupDialog(getActivity());
	}

	private void initGroupListViewListener() {

		// The adapter is only attached to the list once the groups query answers in mHandler.
		mGroupListAdapter = new GroupListAdapter(getActivity());

		Context context = PinkeApplication.getInstance().getApplicationContext();
		mHeadView = LayoutInflater.from(context).inflate(R.layout.group_list_item_headview_layout, null);
		mGroupAllLayout = (RelativeLayout) mHeadView.findViewById(R.id.group_all_rl);
		mGroupAllCollectTv = (TextView) mHeadView.findViewById(R.id.group_all_collect_tv);
		mGroupAllCollectIv = (ImageView) mHeadView.findViewById(R.id.group_all_share_iv);

		mGroupDefaultLayout = (RelativeLayout) mHeadView.findViewById(R.id.group_default_rl);
		mGroupDefaultCollectTv = (TextView) mHeadView.findViewById(R.id.group_default_collect_tv);
		mGroupDefaultCollectIv = (ImageView) mHeadView.findViewById(R.id.group_default_share_iv);

		mGroupListView = (ListView) findViewById(R.id.group_list_listview);

		mGroupAllNumTv = (TextView) findViewById(R.id.group_all_num);

		// Header and footer are added before the handler calls setAdapter, as ListView requires on
		// older Android versions. The header takes position 0, which setGroupItemClickListener
		// allows for.
		mGroupListView.addHeaderView(mHeadView);

		View item = LayoutInflater.from(context).inflate(R.layout.group_list_item_footerview_layout, null);
		mGroupListView.addFooterView(item);
		setGroupHeadViewClickListener();

		// 获得分组信息
		DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_COLLECT_COUNT).execute();
		DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_DEFAULT_COLLECT_COUNT).execute();
		DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_GROUPS_LIST).execute();

	}

	private void setGroupHeadViewClickListener() {

		final Context context = PinkeApplication.getInstance().getApplicationContext();
		// 全部分组点击事件

		mGroupAllLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty tag stands for all collections. The default entry below stores the
				// localized default label instead, and list rows store a group ID.
				SharedPrefUtil.putString(context, "group_tag", "");
				GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_list", null, null);
			}

		});
		// 默认分组点击事件
		mGroupDefaultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefUtil.putString(context, "group_tag", getString(R.string.defaults));
				GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_list", null, null);
			}

		});
	}

	private void setGroupItemClickListener() {
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 列表第一项为头部视图
				if (mGroupItems != null && position > 0 && position <= mGroupItems.size()) {
					GroupItem groupItem = mGroupItems.get(position - 1);
					openGroupDetail(groupItem);
				}
			}

		});

	}

	private SpannableString drawTextViewBtn(int res, int type) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
		ImageSpanEx imageSpanEx = new ImageSpanEx(PinkeApplication.getInstance().getApplicationContext(), bitmap, type);

		SpannableString ss = new SpannableString("icon");
		ss.setSpan(imageSpanEx, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	public void openGroupDetail(GroupItem groupItem) {
		// 非默认分组且分组ID长度不为24时，按分组名从数据库查询ID
		if (!getActivity().getString(R.string.defaults).equals(groupItem.getName())) {
			// IDs exactly 24 characters long are kept as they are; any other ID is replaced by the
			// database ID found through the group name, turned into a string.
			if (groupItem.getGroupId().length() != 24) {
				String where = "group_name" + "=?";
				String where_args[] = { groupItem.getName() };
				groupItem.setGroupId(String.valueOf(DBManager.getInstance().queryGroup(where, where_args).getId()));
			}

		}
		SharedPrefUtil.putString(PinkeApplication.getInstance().getApplicationContext(), "group_tag", groupItem.getGroupId());
		GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_list", null, null);
	}

	private void showWarningDialog(String desc, String buttonText, boolean showBtn, String tag) {
		// Reuses the single dialog fragment and skips the call while that dialog is already
		// showing, so repeated warnings don't stack.
		if (mConfirmDialog.getDialog() == null || !mConfirmDialog.getDialog().isShowing()) {
			Bundle args = new Bundle();
			args.putString(ConfirmDialogFragment.KEY_DESC, desc);
			args.putString(ConfirmDialogFragment.KEY_BTN_TEXT, buttonText);
			args.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN, showBtn);
			mConfirmDialog.setArguments(args);
			mConfirmDialog.show(getActivity().getFragmentManager(), tag);
		}
	}

	@Override
	public void footCallbackOperate(Bundle bundle) {
		// Called through the DetectManager callback; it opens the add-favorite page with the
		// bundle it is given.
		GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
	}

	/**
	 * Created when the fragment is constructed, so the Handler is tied to the thread that builds
	 * the fragment. msg.what names the query and msg.obj carries its result, either a list of
	 * groups or an Integer count.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Consts.DB_QUERY_ALL_GROUPS_LIST:
				mGroupItems = (ArrayList<GroupItem>) msg.obj;
				mGroupListAdapter.setGroupItems(mGroupItems);
				mGroupListView.setAdapter(mGroupListAdapter);
				// Restores the row saved in onResume, because setAdapter resets the scroll
				// position.
				mGroupListView.setSelection(mPosition);
				mAllGroupNum = 1;
				if (mGroupItems != null) {
					mAllGroupNum = mAllGroupNum + mGroupItems.size();
				}
				// Rebuilt here and in the all-collect case, since either query may finish first;
				// each uses the other's latest value.
				mGroupAllNumTv.setText(mAllGroupNum + "组 | " + String.format(getString(R.string.collects), mAllCollectNum));
				setGroupItemClickListener();
				break;
			case Consts.DB_QUERY_DEFAULT_COLLECT_COUNT:
				Integer defaultNumInteger = (Integer) msg.obj;
				mGroupDefaultCollectTv.setText(String.format(getString(R.string.collects), defaultNumInteger.intValue()));

				break;
			case Consts.DB_ADD_GROUP_ITEM:
				GroupItem item;
				// The list already holds the new item from addGroup, so this only redraws it.
				mGroupListAdapter.setGroupItems(mGroupItems);
				mGroupListAdapter.notifyDataSetChanged();

				if (mGroupItems != null && !mGroupItems.isEmpty()) {
					// Takes the last element as the item addGroup just appended and gives it the
					// database ID looked up by its name.
					item = mGroupItems.get(mGroupItems.size() - 1);
					String where = "group_name" + "=?";
					String where_args[] = { item.getName() };
					item.setGroupId(String.valueOf(DBManager.getInstance().queryGroup(where, where_args).getId()));
				}
				break;
			case Consts.DB_QUERY_ALL_COLLECT_COUNT:
				mAllCollectNum = (Integer) msg.obj;
				mGroupAllNumTv.setText(mAllGroupNum + "组 | " + String.format(getString(R.string.collects), mAllCollectNum));
				break;

			}
			super.handleMessage(msg);
		}

	};

}
