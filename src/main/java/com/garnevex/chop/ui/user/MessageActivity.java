/*
 * Shows the signed-in user's messages in a paged, refreshable list and opens an order or product
 * screen for a tapped message. onCreate reads optional filter extras, builds a
 * RefreshListController around pageCallback, restores any saved rows, and loads the first page
 * only on a fresh start. pageCallback fetches each page through MessageApi and, in hasMorePages,
 * merges the returned list into the shared messages list that MessageAdapter renders. Taps on a
 * row's go icon or content text are throttled, then routed by message type, order type and product
 * type.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.UserMessage;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentWantBuyDetailActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.api.MessageApi;

import app.loadmore.RefreshListController;

import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util.AppUtils;

import http2.RequestResult;

import app.session.PreferenceStore;
import app.session.UserSession;
import app.chop.helper.SessionResolver;
import app.util2.ToastUtil;
import app.util2.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * TYPE_NONE is the default when no type extra is passed; TYPE_BID and TYPE_PRICE both switch
	 * the screen title.
	 */
	static final int TYPE_NONE = 0;
	public static final int TYPE_BID = 2;
	public static final int TYPE_PRICE = 3;
	// 网址匹配正则表达式
	public static final String URL_PATTERN = "(http://|ftp://|https://|www){0,1}[^\u3000-\u303F\u3200-\u32FF\u4E00-\u9FA5\uFF00-\uFF1A\\s]*?\\.(com|net|cn|me|tw|fr)[^\u3000-\u303F\u3200-\u32FF\u4E00-\u9FA5\uFF00-\uFF1A\\s]*";

	/**
	 * Holds paging state, which onSaveInstanceState writes into the Bundle and the constructor
	 * receives back.
	 */
	private RefreshListController listPageLoader;
	private PreferenceStore currentUser;

	private TopTitleView titleView;
	private QLXListView listView;

	private MessageAdapter adapter;
	/**
	 * MessageAdapter keeps this same list, so changing it and then calling notifyDataSetChanged
	 * updates the rows; final so that reference never changes.
	 */
	private final List<UserMessage> messages = new ArrayList<UserMessage>();

	/**
	 * constantId and constantType are sent with every page request; constantKey changes what back
	 * does.
	 */
	private long constantId;
	private int constantType;
	private boolean constantKey;

	public static void startFromActivity(Activity context, int requesCode) {
		Intent intent = new Intent(context, MessageActivity.class);
		context.startActivityForResult(intent, requesCode);
	}

	public static void startFromFragment(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				MessageActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);

		// Missing extras fall back to 0, TYPE_NONE and false; the type key is read as
		// "contant_type", so callers must use that exact key.
		constantId = getIntent().getLongExtra("constant_id",
				0);
		constantType = getIntent().getIntExtra(
				"contant_type", TYPE_NONE);
		constantKey = getIntent().getBooleanExtra(
				"constant_key", false);

		// 配置选项
		currentUser = SessionResolver.getSession(this);

		listPageLoader = new RefreshListController(this, savedInstanceState,
				pageCallback);
		// 配置样式
		initViews();
		setTitleForType();
		// Saved rows go back into the list before the adapter is created, so the first render
		// shows them without a network reload.
		if (null != savedInstanceState) {
			// 获取上次列表数据
			List<UserMessage> savedData = savedInstanceState
					.getParcelableArrayList("state_listdata");
			if (null != savedData && !savedData.isEmpty()) {
				messages.addAll(savedData);
			}
		}

		listPageLoader.bindViews();

		// 加载数据
		adapter = new MessageAdapter(messages);
		listView.setAdapter(adapter);

		// A recreated screen relies on the restored rows and controller state instead of
		// refetching page 1.
		if (savedInstanceState == null) {
			// 首次进入时加载第一页
			listPageLoader.reload();
		}
	}

	private void setTitleForType() {
		if (constantType == TYPE_BID || constantType == TYPE_PRICE) {
			titleView.setTitle(getString(R.string.message_bid_list));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because messages is always an ArrayList; an empty list is not saved, and
		// restoring then adds nothing.
		if (!messages.isEmpty()) {
			outState.putParcelableArrayList(
					"state_listdata",
					(ArrayList<UserMessage>) messages);
		}
		listPageLoader.saveState(outState);
	}

	@Override
	protected void onStart() {
		// After the base call, every notification this app has posted is cancelled each time the
		// screen becomes visible.
		super.onStart();
		// 取消消息通知
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancelAll();
	}

	/**
	 * Must run before setTitleForType, because it assigns titleView and sets the default title
	 * that setTitleForType may replace.
	 */
	private void initViews() {
		titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);
		titleView.setTitle(R.string.message_list);

		listView = (QLXListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listPageLoader.bindViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When constantKey is set and MainActivity is not found running by class name,
		// MainActivity is started and this screen finishes; in every other case back behaves
		// normally.
		if (constantKey) {
			if (!ToastUtil.isActivityRunning(MessageActivity.this, MainActivity.class.getName())) {
				Intent intent = new Intent(MessageActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Page 1 replaces the list and later pages append, e.g. 20 rows then 5 rows gives 25. A null
	 * or empty page adds nothing but still notifies the adapter, so an empty page 1 clears the
	 * list.
	 */
	private void appendMessages(List<UserMessage> messages, int page) {
		if (page == 1) {
			this.messages.clear();
		}
		if (null != messages && !messages.isEmpty()) {
			this.messages.addAll(messages);

		}

		adapter.notifyDataSetChanged();

	}

	private final RefreshListController.DataSource pageCallback = new RefreshListController.DataSource() {

		// Sent to the API as the page size and also used to decide whether another page may
		// follow.
		private static final int PAGE_SIZE = 20;

		@Override
		public RequestResult fetchPage(int page) {
			// The user id is read from the session on every fetch, not cached.
			final String userId = UserSession
					.getCurrentUserId(MessageActivity.this.currentUser);
			RequestResult res = MessageApi.getUserMessages(MessageActivity.this, userId,
					constantId, constantType, page, PAGE_SIZE);
			if (res != null && res.isSuccess()) {
			}
			return res;
		}

		@Override
		public boolean hasMorePages(Object pageData, Object resultObject,
				int page) {
			// Appends the page first, then reports more pages only for a full page: 20 rows
			// returns true, 7 returns false.
			final List<UserMessage> messages = (List<UserMessage>) pageData;
			appendMessages(messages, page);
			return messages.size() >= PAGE_SIZE;
		}

		@Override
		public boolean isEmpty() {
			// Tests the accumulated list, not the last page.
			return messages.isEmpty();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Object item = parent.getItemAtPosition(position);
	}

	private class MessageAdapter extends BaseAdapter implements View.OnClickListener {

		private final List<UserMessage> messages;

		/**
		 * One timestamp for the whole adapter, so the click throttle applies across all rows.
		 */
		private long lastClickTime;

		private MessageAdapter(List<UserMessage> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when none is recycled and caches its child views in the row tag
			// for reuse.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(MessageActivity.this,
						R.layout.item_message, null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.goButton = (ImageView) convertView.findViewById(R.id.go);
				holder.numberText = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tv_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserMessage message = messages.get(position);

			// The tag carries the message so onClick can read it from the clicked view.
			holder.goButton.setTag(message);

			// The entry shows when the order id is set and not "0", or the product id is positive;
			// otherwise listeners are cleared, because a recycled row may still hold them.
			if ((null != message.getOrderId() && !message.getOrderId().equals("0"))
					|| message.getProductId() > 0) {
				holder.goButton.setVisibility(View.VISIBLE);
				holder.goButton.setOnClickListener(this);

				holder.contentText.setTag(message);
				holder.contentText.setOnClickListener(this);
			} else {
				holder.goButton.setVisibility(View.GONE);
				holder.goButton.setOnClickListener(null);
				holder.contentText.setOnClickListener(null);
			}

			// 不支持跳转的消息类型不显示入口
			if (!message.isJumpable(message.getMessageType())) {
				// Even if the check above enabled the entry, a type that isJumpable rejects turns
				// it off again.
				holder.goButton.setVisibility(View.GONE);
				holder.goButton.setOnClickListener(null);
				holder.contentText.setOnClickListener(null);
			}

			// Sender "10000" gets the system portrait; other senders get the default portrait with
			// no avatar, or a transparent placeholder before the async load so a recycled row does
			// not keep the previous image.
			if (message.getSenderId().equals("10000")) {
				holder.icon.setImageResource(R.drawable.system_msg_portrait);
			} else {
				if (TextUtils.isEmpty(message.getAvatar())) {
					holder.icon.setImageResource(R.drawable.default_portrait);
				} else {
					holder.icon.setImageResource(R.color.trans);
					ImageLoader.load(MessageActivity.this, holder.icon,
							message.getAvatar());

				}
			}

			holder.numberText.setText(message.getNumber());
			holder.timeText.setText(DateTimeUtil.formatMinuteDateTime(message
					.getTime()));

			String csStr = message.getContent();
			if (!TextUtils.isEmpty(csStr)) {
				// 匹配包含网址域名的字符串
				Pattern p = Pattern.compile(URL_PATTERN);
				Matcher m = p.matcher(csStr);
				while (m.find()) {
					csStr = csStr.replace(m.group(), " " + m.group() + " ");
				}
			}
			holder.contentText.setText(csStr);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The first click only records the time. A later click less than 3000 ms after the
			// last accepted one is dropped: accepted at t, a click at t+2000 is ignored, and one
			// at t+3500 is accepted.
			if (lastClickTime > 0) {
				long now = System.currentTimeMillis();
				if (now - lastClickTime < 3000) {
					return;
				}
				lastClickTime = now;
			} else {
				lastClickTime = System.currentTimeMillis();
			}
			switch (v.getId()) {
			case R.id.go:
			case R.id.tv_content:
				final UserMessage message = (UserMessage) v.getTag();
				int type = message.getMessageType();

				// Messages with an order id other than "0" and a positive order type take the
				// order branch; all others go to the product branch.
				if ((null != message.getOrderId() && !message.getOrderId().equals("0"))
						&& message.getOrderType() > 0) {
					// These types open OrderDetailActivity with the order id under "contant_type"
					// and the order type under "INTENT_TYPE".
					if (type == 13 || type == 23 || type == 20 || type == 21
							|| type == 22) {
						Intent intent = new Intent(MessageActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("contant_type",
								message.getOrderId());
						intent.putExtra("INTENT_TYPE",
								message.getOrderType());
						startActivity(intent);
					} else if (type == 12) {
						// Type 12 depends on order type: 1 opens a detail screen chosen by sale
						// type (1 or 0, other values do nothing), 2 opens the order detail with
						// the user id, and 3 shows a prompt.
						if (message.getOrderType() == 1) {
							if (message.getSaleType() == 1) {// 拍卖
								startDetailActivity(WholeChopDetailsActivity.class,
										message.getProductId());
							} else if (message.getSaleType() == 0) {// 议价
								startDetailActivity(ChopPriceDetailsActivity.class,
										message.getProductId());
							}
						} else if (message.getOrderType() == 2) {
							String userId = UserSession.getCurrentUserId(SessionResolver.getSession(MessageActivity.this));
							Intent intent = new Intent(MessageActivity.this,
									OrderDetailActivity.class);
							intent.putExtra("contant_type",
									message.getOrderId());
							intent.putExtra("INTENT_TYPE",
									message.getOrderType());
							// userId must be a decimal integer string here; otherwise
							// Integer.parseInt throws NumberFormatException.
							intent.putExtra("INTENT_UID", Integer.parseInt(userId));
							MessageActivity.this.startActivity(intent);

						} else if (message.getOrderType() == 3) {
							DialogHelper dialog = new DialogHelper(
									MessageActivity.this);
							dialog.setCancelable(false);
							dialog.showPrompt(getString(R.string.message_deliver_intheweb));
						}
					} else if (type == 39) {
						// 确认真实收货提示
						DialogHelper dialog = new DialogHelper(
								MessageActivity.this);
						dialog.setCancelable(false);
						dialog.showPrompt(getString(R.string.waste_bid_real_receipt));
					} else {
						// Any other order-linked type hands the whole message to
						// MessageOrderHandleActivity.
						MessageOrderHandleActivity.start(MessageActivity.this, message);
					}
				} else {
					// Without an order, a message with no positive product id does nothing on tap.
					if (message.getProductId() > 0) {
						// Product type 4 only shows a prompt and opens no screen.
						if (message.getProductType() == 4) {
							DialogHelper dialog = new DialogHelper(
									MessageActivity.this);
							dialog.setCancelable(false);
							dialog.showPrompt(getString(R.string.message_see_intheweb));
						} else {
							// Each remaining type maps to a fixed detail screen; type 29 opens one
							// only for product type 1.
							if (type == 24 || type == 25) {
								AppUtils.startProductActivity(
										MessageActivity.this,
										WholeChopDetailsActivity.class,
										message.getProductId());
							} else if (type == 29) {
								if (message.getProductType() == 1) {
									Intent intent = new Intent(
											MessageActivity.this,
											WasteBidDetailsActivity.class);
									intent.putExtra(
											"INTENT_PRODUCT_ID",
											(long) message.getProductId());
									startActivity(intent);
								}
							} else if (type == 34) {
								Intent intent = new Intent(MessageActivity.this,
										WasteBidDetailsActivity.class);
								intent.putExtra("INTENT_PRODUCT_ID",
										(long) message.getProductId());
								startActivity(intent);
							} else if (type == 40 || type == 41) {
								ComponentWantBuyDetailActivity
										.start(MessageActivity.this,
												message.getProductId());
							} else if (type == 42 || type == 43) {
								Intent intent = new Intent(MessageActivity.this,
										WasteBidDetailsActivity.class);
								intent.putExtra("INTENT_PRODUCT_ID",
										(long) message.getProductId());
								startActivity(intent);
							} else if (type == 48) {
								AppUtils.startProductActivity(
										MessageActivity.this,
										ChopPriceDetailsActivity.class,
										message.getProductId());
							} else if (type == 49) {
								AppUtils.startProductActivity(
										MessageActivity.this,
										WholeChopDetailsActivity.class,
										message.getProductId());
							} else {
								// For any other type, the product screen chosen by product type
								// opens only if a user id is present.
								String userId = UserSession.getCurrentUserId(currentUser);
								if (userId != null) {
									AppUtils.openProductByType(
											MessageActivity.this, (long) message.getProductId(),
											message.getProductType(), Integer.parseInt(userId));
								}
							}
						}
					}
				}

				break;
			default:
				break;
			}
		}

		class ViewHolder {
			ImageView icon;
			ImageView goButton;
			TextView numberText;
			TextView timeText;
			TextView contentText;
		}

	}

	/**
	 * Passes productId as a long, so int product ids from callers are widened, and marks
	 * INTENT_TYPE as the string "chop".
	 */
	public void startDetailActivity(Class<?> clazz, long productId) {
		Intent intent = new Intent(MessageActivity.this, clazz);
		intent.putExtra("INTENT_PRODUCT_ID", productId);
		intent.putExtra("INTENT_TYPE", "chop");
		startActivity(intent);
	}
}
