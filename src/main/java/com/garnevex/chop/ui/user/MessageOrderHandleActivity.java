/*
 * Shows one order that a user message points to, and lets the current user answer a pending cancel
 * request or refund appeal. The message arrives as a parcelable extra. onCreate either restores a
 * saved order and product list or, on a fresh start, runs LoadOrderTask, which fetches the order
 * detail and hands it to bindOrder. bindOrder fills the header and footer views, refills the
 * products list that ProductAdapter reads, and tags the handle buttons. onClick reads those tags
 * to pick an OrderActionTask action, and a successful action closes the screen. Pull-to-refresh
 * and a successful result from REQUEST_OTHER or REQUEST_COMMENT load the order again.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.model.UserMessage;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.OrderApi;

import app.util.ImageLoader;

import http2.RequestResult;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.chop.helper.SessionResolver;

import app.task.DialogAsyncTask;

import app.thread.ThreadPools;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the title bar's left button and both handle buttons. The item click callback
 * has an empty body.
 */
public class MessageOrderHandleActivity extends BaseActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener{

	/**
	 * Button tags that tell onClick which request the handle buttons answer. bindOrder resets them
	 * to null when neither case applies, so an untagged cancel button only closes the screen.
	 */
	private static final String AGREE_CANCEL_TAG = "agree_cancel";
	private static final String REFUND_APPEAL_TAG = "refund_appeal";

	private ListView listView;
	private View orderHeader;
	private View orderFooter;
	private View handleFooter;
	private View messageHeader;
	private ProductAdapter adapter;
	/**
	 * ProductAdapter holds this same list instance. It is refilled in place with clear then
	 * addAll, so the adapter sees new rows after notifyDataSetChanged.
	 */
	private final List<MallOrderProduct> products = new ArrayList<MallOrderProduct>();

	private PtrClassicFrameLayout refreshLayout;

	private PreferenceStore userAccount;
	private UserMessage message;
	/**
	 * Non-null while a load is running. loadOrder checks it to refuse a second concurrent load,
	 * and LoadOrderTask.handleResult sets it back to null.
	 */
	private LoadOrderTask loadTask;

	private MallOrder order;
	private OrderViewHelper.OrderClickListener orderHelper;
	private OrderViewHelper.OrderViewHolder orderViewHolder;

	/**
	 * Stores the message under the key that onCreate reads back with getParcelableExtra.
	 */
	public static void start(Activity activity, UserMessage message){
		Intent intent = new Intent(activity, MessageOrderHandleActivity.class);
		intent.putExtra("constant_data", message);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refreshlist_normal);

		userAccount = SessionResolver.getSession(this);
		message = getIntent().getParcelableExtra("constant_data");
		// Without a message there is no order id to fetch, so the activity closes before any view
		// is built.
		if (message == null){
			finish();
			return;
		}

		// Restores what onSaveInstanceState wrote, so a recreated screen shows the order without
		// fetching it again; no load is started in this case.
		if (savedInstanceState != null){
			order = savedInstanceState.getParcelable("state_data");
			List<MallOrderProduct> oldProducts = savedInstanceState.getParcelableArrayList("state_listdata");
			if (oldProducts != null && !oldProducts.isEmpty()){
				products.addAll(oldProducts);
			}
		}

		orderHelper = new OrderViewHelper.OrderClickListener(this, null);

		// initViews adds the header and footer views before setAdapter is called. It may also call
		// bindOrder while adapter is still null, which bindOrder checks for.
		initViews();

		adapter = new ProductAdapter(products);
		listView.setAdapter(adapter);

		if (savedInstanceState == null){
			loadOrder(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads only when a screen started with one of the two OrderViewHelper request codes
		// reports RESULT_OK.
		if (resultCode == RESULT_OK && (requestCode == OrderViewHelper.REQUEST_OTHER || requestCode == OrderViewHelper.REQUEST_COMMENT)){
			loadOrder(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if (order != null){
			outState.putParcelable("state_data", order);
		}
		if (!products.isEmpty()){
			// The cast holds because products is always the ArrayList created in its field
			// initializer.
			outState.putParcelableArrayList("state_listdata", (ArrayList<MallOrderProduct>) products);
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews(){

		TopTitleView title = (TopTitleView) findView(R.id.rl_title);
		title.setTopTitleViewClickListener(this);
		title.setTitle(R.string.order_handle);

		listView = (ListView) findView(R.id.listview);

		// The rows appear in this order: message header, order header, product rows, order footer,
		// handle footer.
		messageHeader = View.inflate(this, R.layout.item_message, null);
		listView.addHeaderView(messageHeader);
		bindMessage(messageHeader, message);

		orderHeader = View.inflate(this, R.layout.list_order_item_header, null);
		listView.addHeaderView(orderHeader);

		orderFooter = View.inflate(this, R.layout.list_order_item_footer, null);
		listView.addFooterView(orderFooter);

		handleFooter = View.inflate(this, R.layout.list_order_item_handle, null);
		listView.addFooterView(handleFooter);
		listView.setOnItemClickListener(this);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.common_pulltorefresh_layout);
		// If a load is already running, loadOrder returns false and the refresh indicator stops at
		// once. Otherwise LoadOrderTask.handleResult stops it.
		refreshLayout.setPtrHandler(new PtrDefaultHandler(){
			@Override
			public void onRefreshBegin(PtrFrameLayout frame){
				if (!loadOrder(false)){
					refreshLayout.refreshComplete();
				}
			}
		});

		// A restored order is bound right away. Otherwise the order views stay hidden until a
		// successful load makes the header and footer visible.
		orderViewHolder = new OrderViewHelper.OrderViewHolder(orderHeader, orderFooter);
		if (order != null){
			bindOrder(order);
		} else{
			orderHeader.setVisibility(View.GONE);
			orderFooter.setVisibility(View.GONE);
			handleFooter.setVisibility(View.GONE);
		}
	}


	// Shows the order and, depending on the message, the buttons to answer a cancel request or a refund appeal
	private void bindOrder(MallOrder order){

		// Stored so that onClick and onSaveInstanceState use the latest order.
		this.order = order;

		OrderViewHelper.bindOrderInfo(this, orderViewHolder, order);

		// The state text and the footer's own buttons are hidden because the handle footer takes
		// their place on this screen.
		orderHeader.findViewById(R.id.tv_state).setVisibility(View.GONE);
		orderFooter.findViewById(R.id.ll_button).setVisibility(View.GONE);
		products.clear();
		products.addAll(order.getProducts());
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}

		handleFooter.setVisibility(View.GONE);
		// With no logged-in user id the handle footer stays hidden, because buyer and seller
		// cannot be told apart.
		String userId = UserSession.getCurrentUserId(userAccount);
		if (userId == null) return;

		boolean isMine;

		TextView idText = (TextView) handleFooter.findViewById(R.id.tv_id);
		TextView contactText = (TextView) handleFooter.findViewById(R.id.tv_contact);
		// isMine means the current user is the buyer (the order uid). The footer then shows the
		// seller's id and phone; otherwise it shows the buyer's.
		if (userId.equals(order.getUid())){
			isMine = true;
			idText.setText(getString(R.string.order_other_id, order.getSellUid()));
			contactText.setText(getString(R.string.order_contact, order.getSellerPhone()));
		} else{
			isMine = false;
			idText.setText(getString(R.string.order_other_id, order.getUid()));
			contactText.setText(getString(R.string.order_contact, order.getBuyerPhone()));
		}

		handleFooter.setVisibility(View.VISIBLE);

		View confirmLayout = handleFooter.findViewById(R.id.ll_confirm);
		confirmLayout.setVisibility(View.GONE);

		TextView contentText = (TextView) handleFooter.findViewById(R.id.tv_content);
		contentText.setVisibility(View.GONE);

		// Handle type 1 is answered only by the buyer and type 4 only by the seller; in those
		// mismatched cases the footer keeps just the id and contact lines.
		if ((message.getHandleType()==1 && !isMine) ||(message.getHandleType()==4 && isMine)){
			return;
		}

		Button cancelbtn = (Button) handleFooter.findViewById(R.id.btn_cancel);
		Button confirmbtn = (Button) handleFooter.findViewById(R.id.btn_confirm);
		// Tags are cleared on every bind so that a button cannot keep an action from an earlier
		// state of the order.
		cancelbtn.setTag(null);
		confirmbtn.setTag(null);

		cancelbtn.setOnClickListener(this);
		confirmbtn.setOnClickListener(this);

		// Types 1 and 4 are cancel requests. While the order is suspended as Canceled, the user
		// may agree or disagree. After that only the outcome is shown: agreed if the order is
		// Closed, otherwise not agreed.
		if (message.getHandleType() == 1 ||message.getHandleType()==4) {
			if (order.getSuspendState() == MallOrder.OrderFlag.Canceled) {
				cancelbtn.setText(R.string.dontagree);
				confirmbtn.setText(R.string.agree);
				cancelbtn.setTag(AGREE_CANCEL_TAG);
				confirmbtn.setTag(AGREE_CANCEL_TAG);
				confirmLayout.setVisibility(View.VISIBLE);
				contentText.setVisibility(View.VISIBLE);
			} else {
				if (order.getStatus() == MallOrder.OrderStatus.Closed){
					contentText.setText(R.string.order_cancel_agreed);
				} else{
					contentText.setText(R.string.order_cancel_dontagreed);
				}
				contentText.setVisibility(View.VISIBLE);
			}
		} else if ((message.getHandleType() == 6 && isMine) || (message.getHandleType() == 3 && !isMine)) {
			if(order.getSuspendState() == MallOrder.OrderFlag.Normal && order.isRefundFailed()){
				if(order.getStatus()!= MallOrder.OrderStatus.Closed){

					if (!order.isRefundAppealed()){
						cancelbtn.setText(R.string.giveup);
						confirmbtn.setText(R.string.appeal);
						contentText.setText(R.string.order_refund_appeal);
						cancelbtn.setTag(REFUND_APPEAL_TAG);
						confirmbtn.setTag(REFUND_APPEAL_TAG);

						confirmLayout.setVisibility(View.VISIBLE);
						contentText.setVisibility(View.VISIBLE);
					}else{
						contentText.setText(R.string.order_giveup_refund_appeal);
						contentText.setVisibility(View.VISIBLE);
					}
				}
			}else if (order.getSuspendState()==MallOrder.OrderFlag.Refund){
				contentText.setText(R.string.order_refunding);
				contentText.setVisibility(View.VISIBLE);
			}

		}

	}


	@Override
	public void onClick(View v){
		if (v.getId() == R.id.btn_left){
			finish();
		} else if (v.getId() == R.id.btn_cancel){
			// A tagged cancel button sends the negative reply to its request. An untagged one just
			// closes the screen.
			if (AGREE_CANCEL_TAG.equals(v.getTag())){
				new OrderActionTask(this, order, OrderActionTask.ACTION_DISAGREE_CANCEL).executeTask(new Void[0]);
			} else if (REFUND_APPEAL_TAG.equals(v.getTag())){
				new OrderActionTask(this, order, OrderActionTask.ACTION_REFUSE_REFUND).executeTask(new Void[0]);
			}else{
				finish();
			}
		} else if (v.getId() == R.id.btn_confirm){
			// A tagged confirm button sends the positive reply. An untagged confirm button does
			// nothing, and its layout is hidden in that case anyway.
			if (AGREE_CANCEL_TAG.equals(v.getTag())){
				new OrderActionTask(this, order, OrderActionTask.ACTION_AGREE_CANCEL).executeTask(new Void[0]);
			} else if (REFUND_APPEAL_TAG.equals(v.getTag())){
				new OrderActionTask(this, order, OrderActionTask.ACTION_AGREE_REFUND).executeTask(new Void[0]);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Returns true only when a new LoadOrderTask was started; false means one is already running.
	 * On API 11 and above the task runs on ThreadPools' executor.
	 */
	private boolean loadOrder(boolean cancelable){
		boolean loading = false;
		if (loadTask == null){
			loadTask = new LoadOrderTask(false);
			if (Build.VERSION.SDK_INT >= 11){
				loadTask.executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
			} else{
				loadTask.execute(new Void[0]);
			}
			loading = true;
		}
		return loading;
	}

	/**
	 * Reads the activity's products list directly, so any change must be made to that list and
	 * followed by notifyDataSetChanged.
	 */
	class ProductAdapter extends BaseAdapter{

		private final List<MallOrderProduct> products;

		public ProductAdapter(List<MallOrderProduct> products){
			this.products = products;
		}

		@Override
		public int getCount(){
			return products.size();
		}

		@Override
		public Object getItem(int position){
			return products.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			View view = convertView;
			ProductViewHolder holder;
			// Recycled rows reuse the ProductViewHolder kept in the view tag, so child views are
			// looked up once per inflated row.
			if (view == null){
				view = View.inflate(MessageOrderHandleActivity.this, R.layout.list_order_product_item, null);
				holder = new ProductViewHolder(view);
				view.setTag(holder);
			} else{
				holder = (ProductViewHolder) view.getTag();
			}

			MallOrderProduct product = products.get(position);
			holder.title.setText(product.getTitle());
			// A product with a deadline shows it formatted to the minute. A product without one
			// shows its sales count and rating instead.
			if (product.getDeadLine() != null){
				holder.subtitle.setText(getString(R.string.order_deline, DateTimeUtil.formatMinuteDateTime(product.getDeadLine())));
			} else{
				holder.subtitle.setText(getString(R.string.company_count_goodrate, product.getSales(), product.getRate()));
			}
			holder.price.setText(OrderViewHelper.PRICE_FORMAT.format(product.getPrice()));
			// Shows the quantity as X followed by the count, for example X3.
			holder.count.setText("X" + String.valueOf(product.getProNum()));

			ImageLoader.loadPlain(MessageOrderHandleActivity.this, holder.image, product.getImage());

			return view;
		}

	}

	private static class ProductViewHolder{

		private TextView title;
		private TextView subtitle;
		private TextView price;
		private TextView count;
		private ImageView image;

		ProductViewHolder(View view){

			title = (TextView) view.findViewById(R.id.tv_title);
			subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
			price = (TextView) view.findViewById(R.id.tv_price);
			count = (TextView) view.findViewById(R.id.tv_count);
			image = (ImageView) view.findViewById(R.id.image);
		}

	}
	/**
	 * System messages get a fixed portrait and a fixed label. Other messages use the sender's
	 * avatar when present, or a default portrait, and show their number.
	 */
	private void bindMessage(View view, UserMessage message) {

		ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
		ImageView verifiedView = (ImageView) view.findViewById(R.id.go);
		TextView numberView = (TextView) view.findViewById(R.id.tv_number);
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		TextView contentView = (TextView) view.findViewById(R.id.tv_content);

		verifiedView.setVisibility(View.GONE);

		if (message.getType() == UserMessage.TYPE_SYSTEM) {
			iconView.setImageResource(R.drawable.system_msg_portrait);
		} else if (!TextUtils.isEmpty(message.getAvatar())) {
			// Sets a transparent placeholder before ImageLoader loads the avatar.
			iconView.setImageResource(R.color.trans);
			ImageLoader.load(this, iconView, message.getAvatar());
		} else {
			iconView.setImageResource(R.drawable.default_portrait);
		}

		if (message.getType() == UserMessage.TYPE_SYSTEM) {
			numberView.setText(R.string.system_message);
		} else {
			numberView.setText(message.getNumber());
		}
		timeView.setText(DateTimeUtil.formatMinuteDateTime(message.getTime()));
		contentView.setText(message.getContent());
	}

	/**
	 * Fetches the order detail for the message's order id and order type. doInBackground and
	 * onPostExecute only forward to doRequest and handleResult.
	 */
	private class LoadOrderTask extends DialogAsyncTask{

		public LoadOrderTask(boolean cancelable){
			super(MessageOrderHandleActivity.this, cancelable);
		}

		@Override
		protected Object doInBackground(Object[] params){
			return doRequest((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result){
			handleResult((RequestResult) result);
		}

		@Override
		protected void onProgressUpdate(Object... values){
			super.onProgressUpdate(values);
		}

		protected RequestResult doRequest(Void... params){
			String userId = UserSession.getCurrentUserId(userAccount);
			return OrderApi.getMallOrderDetail(MessageOrderHandleActivity.this, userId, message.getOrderId(), message.getOrderType());
		}

		protected void handleResult(RequestResult result){
			// Runs DialogAsyncTask's post-execute step first. It then clears loadTask so a later
			// refresh can start, and stops the refresh indicator whether or not the request
			// succeeded.
			super.onPostExecute(result);

			loadTask = null;
			refreshLayout.refreshComplete();

			// A successful result that carries an order makes the header and footer visible and
			// binds the order. Errors are reported only when no order is shown yet, so a failed
			// refresh quietly keeps the old data.
			if (result != null && result.isSuccess()){
				final MallOrder order = (MallOrder) result.getData();
				if (order != null){
					orderHeader.setVisibility(View.VISIBLE);
					orderFooter.setVisibility(View.VISIBLE);
					bindOrder(order);
				}

			} else{
				if (MessageOrderHandleActivity.this.order == null){
					ApiClient.handleResult(MessageOrderHandleActivity.this, result);
				}
			}
		}
	}

	/**
	 * Sends the user's answer to a cancel request or a refund appeal. The class is static, so it
	 * gets the user id again from the session through the activity it holds.
	 */
	static class OrderActionTask extends DialogAsyncTask{

		/**
		 * onClick picks one of these codes from the button and its tag. Cancel codes call
		 * replyCancelOrder and refund codes call refundAppeal, with true for agree and false for
		 * refuse.
		 */
		private static final int ACTION_AGREE_CANCEL = 0;
		private static final int ACTION_DISAGREE_CANCEL = 1;
		private static final int ACTION_AGREE_REFUND = 2;
		private static final int ACTION_REFUSE_REFUND = 3;

		private final Activity activity;
		private final MallOrder order;
		private final int action;

		public OrderActionTask(final Activity activity, MallOrder order, int action){
			super(activity, true);
			this.activity = activity;
			this.order = order;
			this.action = action;
		}

		@Override
		protected Object doInBackground(Object[] params){
			return doRequest((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result){
			handleResult((RequestResult) result);
		}

		@Override
		protected void onProgressUpdate(Object... values){
			super.onProgressUpdate(values);
		}

		protected RequestResult doRequest(Void... params){
			final String userId = UserSession.getCurrentUserId(SessionResolver.getSession(activity));
			// Stays null for an action code that matches no branch. handleResult then passes that
			// null to ApiClient.handleResult.
			RequestResult result = null;
			if (action == ACTION_DISAGREE_CANCEL){
				result = OrderApi.replyCancelOrder(activity, userId, order.getOrderId(), order.getStoreType(), false);
			} else if (action == ACTION_AGREE_CANCEL){
				result = OrderApi.replyCancelOrder(activity, userId, order.getOrderId(), order.getStoreType(), true);
			} else if (action == ACTION_AGREE_REFUND){
				result = OrderApi.refundAppeal(activity, userId, order.getStoreId(), order.getOrderId(), order.getOrderNo(), order.getStoreType(), true);
			} else if (action == ACTION_REFUSE_REFUND){
				result = OrderApi.refundAppeal(activity, userId, order.getStoreId(), order.getOrderId(), order.getOrderNo(), order.getStoreType(), false);
			}
			return result;
		}

		protected void handleResult(RequestResult result){
			super.onPostExecute(result);
			// On success it shows the server's text, or a generic success message, and finishes
			// the activity. On failure the screen stays open.
			if (result != null && result.isSuccess()){
				if (!TextUtils.isEmpty(result.getText())){
					ToastUtil.showText(activity, result.getText());
				} else{
					ToastUtil.show(activity, R.string.submit_success);
				}
				activity.finish();
			} else{
				ApiClient.handleResult(activity, result);
			}
		}
	}



}
