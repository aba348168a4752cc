/*
 * Shows the shopping cart tab: a pull-to-refresh expandable list grouped by section, a select-all
 * box, a running total and one action button that either checks out or deletes, depending on the
 * presenter's mode. User actions go to CartController, and CartPresenter reports back through
 * onStoreChanged with SummaryEvent types that drive view visibility, button text and group
 * expansion. Each onStart re-checks login, clears the selection and restores one of three category
 * tabs. The chosen tab is stored in the session, so it survives leaving the tab.
 */
package com.garnevex.chop.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.LoginActivity;

import app.bid.CartController;

import app.bid2.BasePresenter;
import app.bid2.CartPresenter;

import app.chop.helper.SessionResolver;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.util.DialogHelper;

import app.util2.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class CartFragment extends BaseTabFragment implements View.OnClickListener {

	/**
	 * 购物车Controller
	 */
	private CartController cartController;
	/**
	 * Presenter built around the same controller; getStore returns it, and it supplies the
	 * adapter, the mode, the selected count and the select-all state that the UI reads.
	 */
	private CartPresenter cartModel;

	/**
	 * 用户会话信息
	 */
	private PreferenceStore userSession;

	private ExpandableListView expandableListView;
	private PtrClassicFrameLayout refreshLayout;

	// 总价
	private TextView totalMoneyView;
	// 确定按钮
	private TextView payButton;

	/**
	 * 全选框
	 */
	private CheckBox selectAllBox;

	// 编辑/完成切换
	private LinearLayout deleteLayout, doneLayout;

	/**
	 * 分类切换按钮
	 */
	private RadioButton chopRadio, componentRadio, wasteRadio;

	// 确定按钮上显示的文字及总价文字
	private String payText, totalMoneyText;

	/**
	 * 购物车为空时显示的背景
	 */
	private TextView emptyView;

	private RelativeLayout totalLayout;

	// 加载中
	private RelativeLayout loadingLayout;

	private DialogHelper dialogHelper;

	/**
	 * Current category tab, 1 to 3, written to the session on each tab click.
	 */
	private int selectedType;
	/**
	 * False until restoreSelection first runs, so the first onStart uses the default category
	 * instead of the stored one.
	 */
	private boolean initialized;
	/**
	 * Default category taken from the session's current index; it is used when no tab was stored
	 * and on first entry.
	 */
	private int defaultType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Controller and presenter are made once per fragment instance, before any view exists;
		// the view callbacks below assume both are set.
		cartController = new CartController(dispatcher);
		cartModel = new CartPresenter(this,cartController);
		userSession = SessionResolver.getSession(getActivity());
		initialized = false;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is cached in rootView, so a recreated view reuses the same widgets and
		// listeners instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shopping_cart, null);

			// 编辑/完成切换
			deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
			doneLayout = (LinearLayout) rootView.findViewById(R.id.ll_done);
			doneLayout.setOnClickListener(this);
			deleteLayout.setOnClickListener(this);

			// 确定按钮
			payButton = (TextView) rootView.findViewById(R.id.btn_pay);
			totalMoneyView = (TextView) rootView.findViewById(R.id.tvtotal_money);
			selectAllBox = (CheckBox) rootView.findViewById(R.id.cball_choose);
			expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandablelistview);
			// No group arrows are drawn; groups are expanded in code, and the group click listener
			// below keeps them from collapsing.
			expandableListView.setGroupIndicator(null);
			expandableListView.setOnGroupClickListener(groupClickListener);

			payButton.setOnClickListener(this);
			selectAllBox.setOnClickListener(this);

			totalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_total);

			chopRadio = (RadioButton) rootView.findViewById(R.id.rbtn_chop);
			componentRadio = (RadioButton) rootView.findViewById(R.id.rbtn_component);
			wasteRadio = (RadioButton) rootView.findViewById(R.id.rbtn_waste);
			chopRadio.setOnClickListener(this);
			componentRadio.setOnClickListener(this);
			wasteRadio.setOnClickListener(this);

			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.common_pulltorefresh_layout);

			emptyView = (TextView) rootView.findViewById(R.id.tv_bg_shoppingcar);
			loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);

			// The header stays visible while refreshing, and horizontal drags don't start a pull,
			// so sideways swipes never trigger a reload.
			refreshLayout.setKeepHeaderWhenRefresh(true);
			refreshLayout.disableWhenHorizontalMove(true);
		} else {
			// 把当前的视图从父控件中移除
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The loading overlay is shown here and hidden only when a TYPE_REFRESH event arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		// Order matters: checkLogin binds the adapter and starts the refresh, then the selection
		// is cleared and the stored tab is clicked again to switch category.
		checkLogin();
		loadCartList();
		restoreSelection();
	}

	private void setRefreshEnabled(boolean state) {
		if (state) {
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}
	}

	private void checkLogin() {
		// When logged out, a login prompt is shown: OK opens LoginActivity, cancel switches the
		// main tab bar back to tab 0, and the list is left unbound.
		if (!UserSession.isLoggedIn(userSession)) {

			/* 让用户去登录页登录 */
			if (dialogHelper != null) {
				dialogHelper.dismissDialog();
			} else {
				dialogHelper = new DialogHelper(getActivity());
			}
			dialogHelper.setOkListener(new DialogHelper.DialogButtonListener() {
				@Override
				public void onAction(Context context, View v) {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			});
			dialogHelper.setCancelListener(new DialogHelper.DialogButtonListener() {
				@Override
				public void onAction(Context context, View v) {
					((MainActivity) getActivity()).getTabManager().selectTab(0);
				}
			});

			dialogHelper.showPrompt(getActivity().getString(R.string.pls_login));
		} else {
			// When logged in, the pull handler and adapter are attached before the refresh, so the
			// result has a list to fill.
			refreshLayout.setPtrHandler(refreshHandler);
			expandableListView.setAdapter(cartModel.getAdapter());
			cartController.refresh();
		}
	}

	private void loadCartList() {

		// Deselects every item through the controller; it runs on each onStart and after each
		// refresh, so no selection carries over a reload.
		cartController.selectAll(false);
	}

	@Override
	protected int getPageType() {
		// 标记为这个tab的类型
		return 2;
	}

	/**
	 * 更新UI
	 */
	@Override
	public void onStoreChanged(Object obj) {
		// Anything other than a SummaryEvent, including null, is ignored.
		if (obj == null || !(obj instanceof CartPresenter.SummaryEvent)) {
			return;
		}
		if (((CartPresenter.SummaryEvent) obj).getType().equals("TYPE_CHANGE_MODEL")) {
			// Mode 1 is delete mode: refresh is turned off, the done link and a delete-style
			// button replace the edit link and the total, and the button shows the delete count.
			if (cartModel.getMode() == 1) {
				setRefreshEnabled(false);

				doneLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);
				totalLayout.setVisibility(View.GONE);
				payButton.setBackgroundResource(R.color.test_test);

				// A negative count is shown as 0; for example, a getCount() of -1 gives the 0 form
				// of the string.
				if (cartModel.getCount() < 0) {
					payButton.setText(getString(R.string.shopping_del, 0));
				} else {
					payButton.setText(getString(R.string.shopping_del, cartModel.getCount()));
				}
			} else {
				// Any other mode is checkout mode, which reverses each of those view changes and
				// shows the checkout count.
				setRefreshEnabled(true);

				deleteLayout.setVisibility(View.VISIBLE);
				doneLayout.setVisibility(View.GONE);
				totalLayout.setVisibility(View.VISIBLE);
				payButton.setBackgroundResource(R.color.main_title_bg);

				if (cartModel.getCount() < 0) {
					payButton.setText(getString(R.string.shopping_count, 0));
				} else {
					payButton.setText(getString(R.string.shopping_count, cartModel.getCount()));
				}
			}
		} else if (((CartPresenter.SummaryEvent) obj).getType().equals("TYPE_UPDATE")) {
			CartPresenter.SummaryEvent summaryModel = (CartPresenter.SummaryEvent) obj;
			if (summaryModel != null) {
				// TYPE_UPDATE carries the button title and total price already formatted by the
				// presenter; the select-all box is synced to the presenter's state.
				payText = summaryModel.getTitle();
				totalMoneyText = summaryModel.getPrice();
				payButton.setText(payText);
				totalMoneyView.setText(totalMoneyText);
				selectAllBox.setChecked(cartModel.isSelectAll());
			}
		} else if ("TYPE_CHANGE_INDEX".equals(((CartPresenter.SummaryEvent) obj).getType())) {
			// After a category switch, an empty group list replaces the list with the empty
			// background; otherwise every group is expanded, since clicks can't expand them.
			int count = cartModel.getAdapter().getGroupCount();
			if (count == 0) {
				refreshLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				refreshLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				for (int i = 0; i < count; i++) {
					expandableListView.expandGroup(i);
				}
			}
		} else if ("TYPE_REFRESH".equals(((CartPresenter.SummaryEvent) obj).getType())) {
			int count = cartModel.getAdapter().getGroupCount();

			// End of a load: the overlay is hidden, the same empty or expand handling applies, the
			// selection is cleared and the pull-to-refresh animation ends.
			loadingLayout.setVisibility(View.GONE);

			if (count == 0) {
				refreshLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				refreshLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				for (int i = 0; i < count; i++) {
					expandableListView.expandGroup(i);
				}
			}
			loadCartList();
			refreshLayout.refreshComplete();
		}
	}

	@Override
	public BasePresenter getStore() {
		return cartModel;
	}

	private PtrDefaultHandler refreshHandler = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// A pull only asks the controller to reload; the result comes back as a TYPE_REFRESH
			// event.
			cartController.refresh();
		}
	};
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// 通过返回true来屏蔽点击事件
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		// The edit and done links both toggle the mode; the presenter then sends
		// TYPE_CHANGE_MODEL.
		if (v.getId() == R.id.ll_delete || v.getId() == R.id.ll_done) {
			cartController.changeModel();
		} else if (v.getId() == R.id.btn_pay) {
			// 按钮，去结算还是删除操作
			if (cartModel.getCount() <= 0) {
				// Reached when no item is selected (a count of zero or below); no action is sent
				// to the controller.
				ToastUtil.showToast(getActivity(), R.string.pls_select_product);
			} else {
				// Mode 0 checks out at once, mode 1 asks for confirmation before deleting, and any
				// other mode does nothing.
				if (cartModel.getMode() == 0) {
					/* 结算操作 */
					cartController.goOrderPay();
				} else if (cartModel.getMode() == 1) {
					/* 删除操作 */
					DialogHelper dialog = new DialogHelper(getActivity());
					dialog.setOkListener(new DialogHelper.DialogButtonListener() {

						@Override
						public void onAction(Context context, View v) {
							cartController.delete();
						}
					});
					dialog.showPrompt(getActivity().getString(R.string.is_del));
				}
			}
		} else if (v.getId() == R.id.cball_choose) {
			/* 全选操作 */
			cartController.selectAll(selectAllBox.isChecked());
		} else if (v.getId() == R.id.rbtn_chop) {
			/* 切换到第一个分类 */
			selectedType = 1;
			// Each tab click saves its category to the session before switching, so
			// restoreSelection can bring it back.
			userSession.setShoppingCarIndex(getActivity(), selectedType);
			cartController.changeIndex(selectedType);
		} else if (v.getId() == R.id.rbtn_component) {
			/* 切换到第二个分类 */
			selectedType = 2;
			userSession.setShoppingCarIndex(getActivity(), selectedType);
			cartController.changeIndex(selectedType);
		} else if (v.getId() == R.id.rbtn_waste) {
			/* 切换到第三个分类 */
			selectedType = 3;
			userSession.setShoppingCarIndex(getActivity(), selectedType);
			cartController.changeIndex(selectedType);
		}
	}

	/**
	 * 恢复购物车上次的页签状态
	 */
	private void restoreSelection() {
		// The stored tab wins unless it is -1 (none stored) or this is the first entry. For
		// example, with stored 3 and default 1, the first onStart picks 1 and later ones pick 3.
		defaultType = userSession.getCurrentIndex();
		selectedType = userSession.getShoppingCarIndex(getActivity());
		if (selectedType == -1) {
			selectedType = defaultType;
		}
		// 首次进入时使用默认分类
		if (!initialized) {
			selectedType = defaultType;
		}
		// callOnClick runs onClick, which saves the category and calls changeIndex; a value other
		// than 1, 2 or 3 leaves the category unchanged.
		if (selectedType == 2) {
			componentRadio.setChecked(true);
			componentRadio.callOnClick();
		} else if (selectedType == 1) {
			chopRadio.setChecked(true);
			chopRadio.callOnClick();
		} else if (selectedType == 3) {
			wasteRadio.setChecked(true);
			wasteRadio.callOnClick();
		}
		initialized = true;
	}

	/**
	 * 返回键切换回首页。
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back switches to tab 0 and is consumed; other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MainActivity) getActivity()).getTabManager().selectTab(0);
			return true;
		} else {
			return false;
		}
	}

}
