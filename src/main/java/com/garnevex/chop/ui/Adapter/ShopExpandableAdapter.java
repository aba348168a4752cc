/*
 * Backs the shopping-cart expandable list. Each group is a ChopOrderList (one shop) with a check
 * box, and each child is a CartItem row with image, title, price, quantity and check box. Checked
 * state lives in checkedMap, keyed by item id and shared with the GroupCheckListener and
 * ProductCheckListener built in the constructor. setShops seeds that map from each item, and
 * checkAll and uncheckAll rewrite it. The mode comes from the session's current index and decides
 * both the child-row controls and which detail screen a row tap opens. Quantity changes are handed
 * to the CartController rather than applied here.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.model.ChopOrderList;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.shoppingcar.QuantityDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.bid.CartController;
import app.bid2.CartPresenter;
import app.chop.helper.SessionResolver;
import app.home.cart.GroupCheckListener;
import app.home.cart.ProductCheckListener;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.NumberUtils;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

public class ShopExpandableAdapter extends BaseExpandableListAdapter {

	private PreferenceStore appConfig;

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Controls child-row layout and the tap target. It starts as defaultMode and changes only
	 * through setMode.
	 */
	private int mode;

	private List<ChopOrderList> shops = new ArrayList<ChopOrderList>();

	private CartPresenter tracker;

	private GroupCheckListener parentClickListener;

	private ProductCheckListener childClickListener;

	private CartController cartListener;

	/**
	 * Shared with both check listeners and the caller, and maps item id to checked state.
	 * getGroupView unboxes its values, so every shown item needs an entry.
	 */
	private Map<Integer, Boolean> checkedMap;

	/**
	 * Session index captured at construction. setDefaultMode changes only this stored value, never
	 * mode.
	 */
	private int defaultMode;

	private ShopClickListener clickListener;

	private static final String COMPONENT_TYPE = "2";

	// the view holder
	static class ShopViewHolder {
		/**
		 * One holder type serves both rows. Group rows fill shopName, parentCheck and childLayout,
		 * and child rows fill the rest. childLayout holds the group's check area and parentLayout
		 * the child's.
		 */
		public TextView shopName;
		public ImageView imageLogo;
		public TextView price;
		public TextView goodsName;
		public TextView wasteText;
		public TextView count;
		public CheckBox parentCheck;
		public CheckBox childCheck;
		private LinearLayout parentLayout;
		private LinearLayout childLayout;
		private RelativeLayout childRow;
		private TextView otherText;
		private ImageView divider;
		private ImageView addButton;
		private ImageView subtractButton;
	}

	/**
	 * A single listener handles shop names, child rows and the quantity controls. It branches on
	 * the clicked view's id and reads the data that the bind step stored in that view's tags.
	 */
	class ShopClickListener implements View.OnClickListener {

		private long productId;

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.tvshopname) {
				ChopOrderList tag = (ChopOrderList) view.getTag();
				// A shop of type 0 opens nothing. Other types open a store detail built from the
				// type and the shop's page size.
				if (tag != null && tag.getType() != 0) {
					AppUtils.startStoreDetail(context,
							createStoreDetail(tag.getType(), tag.getPageSize()));
				}
			} else if (view.getId() == R.id.rl_child) {
				// The row tag holds the item's timestamp as a Long, set in getChildView, and that
				// value is sent as the product id extra.
				productId = ((Long) view.getTag(R.id.rl_child))
						.longValue();
				// Mode 2 opens component details, mode 1 opens chop price details, and any other
				// mode opens waste bid details, all with the same extra key.
				if (mode == 2) {
					Intent intent = new Intent(context,
							ComponentDetailsActivity.class);
					intent.putExtra("INTENT_PRODUCT_ID",
							productId);
					context.startActivity(intent);
				} else if (mode == 1) {
					Intent intent = new Intent(context,
							ChopPriceDetailsActivity.class);
					intent.putExtra("INTENT_PRODUCT_ID",
							productId);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							WasteBidDetailsActivity.class);
					intent.putExtra(
							"INTENT_PRODUCT_ID",
							productId);
					context.startActivity(intent);
				}
			} else if (view.getId() == R.id.iv_count_add) {
				// The quantity buttons act only for a logged-in user; otherwise the tap does
				// nothing.
				if (UserSession.isLoggedIn(context)) {
					CartItem bodyBean = (CartItem) view
							.getTag(R.id.iv_count_add);
					int no = bodyBean.getQuantity();
					// The item's status is used as the upper limit. With quantity 5 and status 5,
					// 5 >= 5, so the toast shows and no change is sent.
					if (no >= bodyBean.getStatus()) {
						// 产品数量超出最大库存
						ToastUtil.show(context, R.string.num_more_than_quantity);
						return;
					}
					no++;
					int productId = bodyBean.getItemId();
					// The adapter does not change the quantity itself. The controller receives the
					// new number, the item id and the change type.
					cartListener.changeProductNum(no, productId,
							"TYPE_ADD");
				}
			} else if (view.getId() == R.id.iv_count_subtract) {
				if (UserSession.isLoggedIn(context)) {
					CartItem bodyBean = (CartItem) view
							.getTag(R.id.iv_count_subtract);
					// With quantity 1 the new value is 0, which is below 1, so the toast shows and
					// nothing is sent.
					int noSun = bodyBean.getQuantity() - 1;
					if (noSun < 1) {
						// 产品数量不能小于1
						ToastUtil.show(context, R.string.num_less_than_one);
						return;
					}
					int productId = bodyBean.getItemId();
					cartListener.changeProductNum(noSun, productId,
							"TYPE_REMOVE");
				}
			} else if (view.getId() == R.id.tv_count) {
				// Tapping the count opens a dialog given the current quantity and the status
				// limit. Whatever number and type string it reports go straight to the controller.
				final CartItem bodyBean = (CartItem) view
						.getTag(R.id.tv_count);
				new QuantityDialog(context,bodyBean.getQuantity(),
						bodyBean.getStatus(),
						new QuantityDialog.QuantityChangeListener() {

							@Override
							public void onNumChanged(String content, int num) {
								cartListener.changeProductNum(num,
										bodyBean.getItemId(),
										content);
							}
						}).show();
			}
		}
	}

	/**
	 * Both check listeners share this adapter, the presenter and checkedMap, so all three see the
	 * same checked states.
	 */
	public ShopExpandableAdapter(Activity context, CartPresenter tracker,
			CartController cartListener, Map<Integer, Boolean> checkedMap) {
		this.context = context;
		this.tracker = tracker;
		this.cartListener = cartListener;
		this.checkedMap = checkedMap;
		this.parentClickListener = new GroupCheckListener(context, this,
				tracker, checkedMap);
		this.childClickListener = new ProductCheckListener(context, this,
				tracker, checkedMap);
		inflater = LayoutInflater.from(context);
		appConfig = SessionResolver.getSession(context);
		defaultMode = appConfig.getCurrentIndex();
		clickListener = new ShopClickListener();
		mode = defaultMode;
	}

	/**
	 * Stores the list by reference and copies every item's isChecked() into checkedMap under its
	 * item id; a later duplicate id overwrites an earlier one. A null list leaves the map
	 * untouched and gives zero groups. No redraw is requested.
	 */
	public void setShops(List<ChopOrderList> shops) {
		this.shops = shops;
		if (checkedMap != null) {
			if (null != shops) {
				for (ChopOrderList shop : shops) {
					List<CartItem> products = shop.getItems();
					for (CartItem item : products) {
						checkedMap
								.put(item.getItemId(),
										item.isChecked());
					}
				}
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public List<ChopOrderList> getShops() {
		return shops;
	}

	/**
	 * Takes effect on the next bind, because no notify is issued here.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getGroupCount() {
		return shops != null ? shops.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getGroupCount, this has no null guard; it relies on the list view asking only
		// while groups exist.
		return shops.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shops.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shops.get(groupPosition).items.get(childPosition);
	}

	public int getDefaultMode() {
		return defaultMode;
	}

	public void setDefaultMode(int defaultMode) {
		this.defaultMode = defaultMode;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns false at the first shop whose isChecked() is false, and true otherwise, so an empty
	 * list counts as all checked.
	 */
	public boolean isAllChecked() {
		boolean checked = false;
		for (int i = 0; i < getGroupCount(); i++) {
			ChopOrderList shop = shops.get(i);
			checked = shop.isChecked();
			if (!checked) {
				return checked;
			}
		}
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ShopViewHolder holder;

		final ChopOrderList shop = shops.get(groupPosition);

		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_parent, null);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tvshopname);
			holder.parentCheck = (CheckBox) convertView
					.findViewById(R.id.cb_parent);
			holder.childLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_cb_parent);

			convertView.setTag(holder);
		} else {
			holder = (ShopViewHolder) convertView.getTag();
		}

		if (null != holder) {
			holder.shopName.setText(shops.get(groupPosition).getTitle());
			// The shop name is tappable only when its page size is non-zero. Otherwise the
			// listener is cleared, so a recycled row does not keep an old one.
			if ((shop.getPageSize() != 0)) {
				holder.shopName.setTag(shop);
				if (clickListener == null) {
					clickListener = new ShopClickListener();
				}
				holder.shopName.setOnClickListener(clickListener);
			} else {
				holder.shopName.setOnClickListener(null);
			}

			// The check area carries the group position under the cb_parent key for
			// GroupCheckListener.
			holder.childLayout.setTag(R.id.cb_parent, groupPosition);

			holder.childLayout.setOnClickListener(parentClickListener);
			// The group box is checked only when every item's map entry is true. For entries true
			// and false, the loop stops at the second and leaves the box unchecked. A shop with no
			// items shows checked.
			int i = 0;
			int size = shops.get(groupPosition).getItems().size();
			boolean checked = true;
			for (i = 0; i < size; i++) {
				if (!checkedMap.get(
						shops.get(groupPosition).getItems()
								.get(i).getItemId())
						.booleanValue()) {
					checked = false;
					break;
				}
			}
			holder.parentCheck.setChecked(checked);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final CartItem bodyBean = (CartItem) shops.get(groupPosition)
				.getItems().get(childPosition);
		ShopViewHolder holder;

		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_children, null);
			holder.imageLogo = (ImageView) convertView
					.findViewById(R.id.ivgoods);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.tvgoodsname);
			holder.price = (TextView) convertView.findViewById(R.id.tvprice);
			holder.wasteText = (TextView) convertView.findViewById(R.id.tv_laji);
			holder.childCheck = (CheckBox) convertView
					.findViewById(R.id.cb_child);
			if (checkedMap != null) {
				if (checkedMap.get(bodyBean.getItemId()) != null) {
					holder.childCheck.setChecked(
							checkedMap
									.get(bodyBean.getItemId())
									.booleanValue());
				}
			}
			holder.otherText = (TextView) convertView.findViewById(R.id.tv_other);
			holder.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_cb_child);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.childRow = (RelativeLayout) convertView
					.findViewById(R.id.rl_child);
			holder.divider = (ImageView) convertView.findViewById(R.id.iv_divider);
			holder.addButton = (ImageView) convertView.findViewById(R.id.iv_count_add);
            holder.subtractButton = (ImageView) convertView.findViewById(R.id.iv_count_subtract);
			convertView.setTag(holder);
		} else {
			holder = (ShopViewHolder) convertView.getTag();
		}

		if (null != holder) {
			holder.goodsName.setText(bodyBean.getTitle());
			holder.price.setText("¥"
					+ NumberUtils.formatMoney(bodyBean.getPrice()));
			// Both positions are stored under separate keys so ProductCheckListener can locate the
			// item.
			holder.parentLayout.setTag(
					R.id.cb_parent, groupPosition);
			holder.parentLayout.setTag(
					R.id.cb_child, childPosition);
			holder.parentLayout.setOnClickListener(childClickListener);
			// Check state is reapplied on every bind because a recycled row's box still shows the
			// previous item. An item without a map entry keeps whatever the box already showed.
			if (checkedMap != null) {
				if (checkedMap.get(bodyBean.getItemId()) != null) {
					holder.childCheck.setChecked(
							checkedMap
									.get(bodyBean.getItemId())
									.booleanValue());
				}
			}
			holder.childRow.setTag(R.id.rl_child, bodyBean.getTimestamp());
			if (clickListener == null) {
				clickListener = new ShopClickListener();
			}
			holder.childRow.setOnClickListener(clickListener);
			// In mode 2 the controls carry the CartItem itself as their tag, so ShopClickListener
			// reads the current quantity and limit. Other modes hide the buttons and show a plain
			// count such as X2.
			if (mode == 2) {
				holder.addButton.setVisibility(View.VISIBLE);
				holder.subtractButton.setVisibility(View.VISIBLE);
				holder.addButton.setTag(R.id.iv_count_add, bodyBean);
				holder.addButton.setOnClickListener(clickListener);
				holder.subtractButton.setTag(R.id.iv_count_subtract, bodyBean);

				holder.subtractButton.setOnClickListener(clickListener);
				holder.count.setText(String.valueOf(bodyBean.getQuantity()));
				holder.count.setTag(R.id.tv_count, bodyBean);
				holder.count.setOnClickListener(clickListener);
			} else {
				holder.addButton.setVisibility(View.GONE);
				holder.subtractButton.setVisibility(View.GONE);
				holder.count.setText("X" + String.valueOf(bodyBean.getQuantity()));
			}
			// Mode 2 hides the date line. Mode 1 and every other mode show getCreateTime formatted
			// through order_deline.
			if (mode == 2) {
				holder.otherText.setVisibility(View.GONE);
			} else if (mode == 1) {
				holder.otherText.setVisibility(View.VISIBLE);
				holder.otherText.setText(context.getString(R.string.order_deline,
						DateTimeUtil.formatDatePattern(bodyBean.getCreateTime())));
			} else {
				holder.otherText.setVisibility(View.VISIBLE);
				holder.otherText.setText(context.getString(R.string.order_deline,
						DateTimeUtil.formatDatePattern(bodyBean.getCreateTime())));
			}
			ImageLoader.loadWithSmallPlaceholder(context,
					holder.imageLogo,
					bodyBean.getInfo());
			// The divider appears only under the last item of each shop.
			if (childPosition == shops.get(groupPosition).getItems().size() - 1) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Marks every shop and item selected and sets each shop's count to its item count. It reports
	 * each count to the presenter as TYPE_GROUPADD and copies each item's isChecked() into
	 * checkedMap. It returns early with no shops, does nothing with a null map, and does not
	 * redraw.
	 */
	public void checkAll() {
		if (shops == null || shops.size() == 0) {
			return;
		}
		if (checkedMap != null) {
			for (int i = 0; i < getShops().size(); i++) {
				ChopOrderList shop = getShops().get(i);
				shop.setSelected(true);
				List<CartItem> products = shop.getItems();
				shop.setCount(products.size());
				tracker.adjustCount("TYPE_GROUPADD",
						products.size());
				for (int j = 0; j < products.size(); j++) {
					products.get(j).setSelected(true);
					checkedMap
							.put(products.get(j).getItemId(),
									products.get(j).isChecked());
				}
			}
		}

	}

	/**
	 * Mirrors checkAll without a presenter call. Each shop gets count 0, its items are deselected,
	 * and their isChecked() values go into checkedMap.
	 */
	public void uncheckAll() {
		if (shops == null || shops.size() == 0) {
			return;
		}
		if (checkedMap != null) {
			for (int i = 0; i < getShops().size(); i++) {
				((ChopOrderList) getShops().get(i)).setSelected(false);
				((ChopOrderList) getShops().get(i)).setCount(0);
				for (int j = 0; j < ((ChopOrderList) getShops().get(i)).getItems().size(); j++) {
					((CartItem) (((ChopOrderList) getShops().get(i)).getItems().get(j))).setSelected(false);
					checkedMap
							.put(((CartItem) (((ChopOrderList) getShops().get(i)).getItems().get(j))).getItemId(),
									((CartItem) (((ChopOrderList) getShops().get(i)).getItems().get(j))).isChecked());
				}
			}
		}
	}

	/**
	 * Type 1 builds ChopStoreDetatils, type 2 builds ComponentStoreDetails, and anything else
	 * builds WasteStoreDetails. The index is the value passed in, which the click handler takes
	 * from the shop's page size.
	 */
	private StoreDetail createStoreDetail(int type, int index) {
		StoreDetail detail = null;
		if (type == 1) {
			detail = new ChopStoreDetatils();
		} else if (type == 2) {
			detail = new ComponentStoreDetails();
		} else {
			detail = new WasteStoreDetails();
		}
		detail.setIndex(index);
		return detail;
	}
}
