/*
 * Builds and fills a store header. The constructor inflates view_store and, depending on type, one
 * of two optional sections plus an owner section. setDetail later binds a StoreDetail subclass
 * into those views. Type 1 uses the chop section; any other type uses the common section with
 * online and order rows, and type 3 hides the phone. Click handling covers collecting, sharing,
 * recent sales and jumps to search or the owner's own lists, with network work in inner async
 * tasks. storeId, ownerId, detail and type are shared by setDetail and these handlers, so clicks
 * before setDetail run with storeId 0 and ownerId -1.
 */
package app.chop.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.SearchActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.user.myProductManager.MyProductManageActivity;

import app.api.ApiClient;
import app.api.CollectionApi;
import app.api.UserApi;
import app.area.AreaDao;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.ActivityAsyncTask;
import app.task.DialogAsyncTask;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util2.ToastUtil;
import http2.RequestResult;

public class StoreView implements View.OnClickListener {

	private Activity activity;
	private LayoutInflater inflater;

	private View rootView;
	/* 店铺详情 */
	private TextView tvTitle;
	private ImageView ivLogo;
	private TextView tvContent;
	private TextView tvCollect;
	private TextView tvEvaluateCount;
	private TextView tvGoodRateCount;
	private LinearLayout llGoodRate;
	private TextView tvNoData;
	private View viewLine;

	private TextView tvPhone;
	private RelativeLayout rlStore;
	private TextView tvAccessCount;
	private TextView tvGoodRate;
	private RelativeLayout rlStoreType;

	/**
	 * Reused across share taps; onClick overwrites its fields each time before handing it to
	 * ShareUtils.
	 */
	private ChopSearchFilter shareContent;

	private View storeChopView;
	private TextView tvCompanyIdentification;
	private TextView tvAptitudeDelete;
	private TextView tvServiceLimit;

	/* 通用信息 */
	private View storeCommonView;

	private TextView tvOnlineCount;
	private TextView tvOrderCount;
	private TextView tvOnline;
	private RelativeLayout rlOnline;
	private RelativeLayout rlOrder;

	private View storePersonView;
	private int storeId;
	private StoreDetail detail;

	/**
	 * The -1 default stands for no owner yet, and setDetail's owner check skips it explicitly.
	 */
	private int ownerId = -1;
	private CollectTask collectTask;
	private int type;

	private RecentSalesTask recentSalesTask;

	
	public View getView() {
		return rootView;
	}

	/**
	 * The activity's own layout must already contain ib_share, because the share button is found
	 * on the activity rather than on rootView. Fields belonging to the stub that is not inflated
	 * stay null, so setDetail must later be given a detail that matches type.
	 */
	public StoreView(Activity activity, final int type, boolean showPerson) {
		this.activity = activity;
		this.type = type;
		shareContent = new ChopSearchFilter();
		inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(R.layout.view_store, null);
		
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
		ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
		tvContent = (TextView) rootView.findViewById(R.id.tv_content);
		tvCollect = (TextView) rootView.findViewById(R.id.tv_collect);
		tvCollect.setOnClickListener(this);

		tvEvaluateCount = (TextView) rootView
				.findViewById(R.id.tv_evaluate_count);
		tvGoodRateCount = (TextView) rootView.findViewById(R.id.tv_goodrate_count);
		llGoodRate = (LinearLayout) rootView.findViewById(R.id.ll_goodrate);
		tvNoData = (TextView) rootView.findViewById(R.id.tv_nodata_tip);
		viewLine = rootView.findViewById(R.id.view_line);
 		rlStore = (RelativeLayout) rootView.findViewById(R.id.rl_mystore);
 		tvAccessCount = (TextView) rootView.findViewById(R.id.tv_access_count);
 		tvGoodRate = (TextView) rootView.findViewById(R.id.tv_good_rate);

		rlStoreType = (RelativeLayout) rootView.findViewById(R.id.rl_store_type);
		View share = activity.findViewById(R.id.ib_share);
		share.setOnClickListener(this);
		if (type == 1) {
			ViewStub vsChop = (ViewStub) rootView
					.findViewById(R.id.vs_store_chop);
			storeChopView = vsChop.inflate();
			tvCompanyIdentification = (TextView) storeChopView
					.findViewById(R.id.tv_company_identification);
			tvAptitudeDelete = (TextView) storeChopView
					.findViewById(R.id.tv_aptitude_delete);
			tvServiceLimit = (TextView) storeChopView
					.findViewById(R.id.tv_service_limit);

		} else {
			ViewStub vsCommon = (ViewStub) rootView
					.findViewById(R.id.vs_store_common);
			storeCommonView = vsCommon.inflate();
			tvOnlineCount = (TextView) storeCommonView
					.findViewById(R.id.tv_online_count);
			tvOrderCount = (TextView) storeCommonView
					.findViewById(R.id.tv_order_count);
			tvOnline = (TextView) storeCommonView.findViewById(R.id.tv_online);
			storeCommonView.findViewById(R.id.rl_online)
					.setOnClickListener(this);
			storeCommonView.findViewById(R.id.rl_order)
					.setOnClickListener(this);
			rlOnline = (RelativeLayout) storeCommonView.findViewById(R.id.rl_online);
			rlOrder = (RelativeLayout) storeCommonView.findViewById(R.id.rl_order);
			rlOnline.setOnClickListener(this);
			rlOrder.setOnClickListener(this);
			if (type == 3) {
				tvPhone.setVisibility(View.GONE);
			} 
		}

		// The owner section is inflated up front when showPerson is set; type 2 also reveals the
		// store-type and my-store rows and hides the phone.
		if (showPerson) {
			ViewStub vsPerson = (ViewStub) rootView
					.findViewById(R.id.vs_store_person);
			storePersonView = vsPerson.inflate();
			
			storePersonView.findViewById(R.id.rl_recent_sales).setOnClickListener(this);
			if (type == 2) {
				rlStoreType.setVisibility(View.VISIBLE);
				rlStore.setVisibility(View.VISIBLE);
				tvPhone.setVisibility(View.GONE);
			}
		}
	}
	
	public StoreView(Activity activity, int type) {
		this(activity, type, false);
		shareContent = new ChopSearchFilter();
	}
	
	/**
	 * A null detail leaves the views untouched. storeId comes from getIndex and ownerId from
	 * getSales, and both feed the click handlers and async tasks.
	 */
	public void setDetail(StoreDetail sdetail) {
		if (sdetail != null) {
			storeId = sdetail.getIndex();
			ownerId = sdetail.getSales();
			this.detail = sdetail;
			// The owner section is added lazily when the logged-in user's id equals ownerId.
			PreferenceStore session = SessionResolver.getSession(activity);
			if (session != null && ownerId != -1
					&& ownerId == UserSession.getUserIdAsInt(session)) {
				// A ViewStub can be inflated only once and leaves the tree afterwards. This null
				// check stops a repeated setDetail call, or a constructor that already inflated
				// it, from looking the stub up again.
				if (storePersonView == null) {
					ViewStub vsPerson = (ViewStub) rootView
							.findViewById(R.id.vs_store_person);
					storePersonView = vsPerson.inflate();
					storePersonView.findViewById(R.id.rl_recent_sales).setOnClickListener(this);
					if (sdetail.getStoreType() == 2) {
						rlStoreType.setVisibility(View.VISIBLE);
						rlStore.setVisibility(View.VISIBLE);
						tvPhone.setVisibility(View.GONE);
					}
				}
			}
			
			ImageLoader.loadPlain(activity, ivLogo, sdetail.getLogo());
			tvTitle.setText(sdetail.getTitle());
			tvPhone.setText(sdetail.getPhone());// 联系方式
			tvContent.setText(sdetail.getStoreName());// 店铺名称
			// The good-rate figure is read from getDistance and suffixed with a percent sign, e.g.
			// 98 becomes 98%.
			tvGoodRateCount.setText(String.valueOf(sdetail.getDistance()).concat("%"));//好评率
			// A score of 0 counts as no ratings: the rate block and divider are hidden and the
			// no-data tip is shown.
			if (sdetail.getScore() == 0) {//评分
				llGoodRate.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.GONE);
			} else {
				llGoodRate.setVisibility(View.VISIBLE);
				tvNoData.setVisibility(View.GONE);
				viewLine.setVisibility(View.VISIBLE);
			}
			tvEvaluateCount.setText(String.valueOf(sdetail.getScore()));//评分
			// A count of 1 marks the store as collected; the selected state set here is what
			// onClick reads to choose the next toggle.
			tvCollect.setSelected(sdetail.getCount() == 1);// 是否收藏
			tvCollect.setText(sdetail.getCount() == 1 ? R.string.collected : R.string.collect);
			// getLoginUser() is called only when a session exists, like the session check above.
			User user = session != null ? session.getLoginUser() : null;// 判断如果是自己不显示收藏按钮
			// The collect button is hidden when the user's uid string equals the sales value; with
			// no logged-in user it keeps its current visibility.
			if (user != null) {
				tvCollect.setVisibility(user.getUid().equals(
						"" + sdetail.getSales()) ? View.GONE : View.VISIBLE);
			}
			if (type == 1) {
				// The cast requires sdetail to be a ChopStoreDetatils whenever type is 1,
				// otherwise a ClassCastException is thrown.
				ChopStoreDetatils chopStoreDetatils = (ChopStoreDetatils) sdetail;
				// isPersonal() equal to 2 reads yes and any other value no, while isChopCar()
				// reads no only at 0.
				if (chopStoreDetatils != null) {
					// 公司身份验证
					if (chopStoreDetatils.isPersonal() == 2) {
						tvCompanyIdentification.setText(activity
								.getString(R.string.yes));
					} else {
						tvCompanyIdentification.setText(activity
								.getString(R.string.no));
					}
					if (chopStoreDetatils.isChopCar() == 0) {
						tvAptitudeDelete.setText(activity
								.getString(R.string.no));
					} else {
						tvAptitudeDelete.setText(activity
								.getString(R.string.yes));
					}
					// 服务范围
					String area = StringCache.get(chopStoreDetatils.getCounty());
					if (TextUtils.isEmpty(area)) {
						loadArea(chopStoreDetatils.getCity(), chopStoreDetatils.getCounty());
					} else {
						tvServiceLimit.setText(area);
					}
				}
			} else if (type == 2) {
				// Type 2 needs a ComponentStoreDetails; it also fills the access count from getUv
				// and the second good-rate view.
				ComponentStoreDetails componentStoreDetails = (ComponentStoreDetails) sdetail;
				if (componentStoreDetails != null) {
					tvOnlineCount.setText(activity.getString(R.string.kuohao_count, componentStoreDetails.getOnSaleSum()));
					tvOrderCount.setText(activity.getString(R.string.kuohao_count, componentStoreDetails.getBuySum()));
					tvAccessCount.setText(""+componentStoreDetails.getUv());
					tvGoodRate.setText(String.valueOf(componentStoreDetails.getDistance()).concat("%"));
				}
			} else {
				// Every type other than 1 and 2 lands here: the phone is hidden, the online row is
				// relabelled as supply and the cast expects a WasteStoreDetails.
				tvPhone.setVisibility(View.GONE);
				tvOnline.setText(activity.getString(R.string.supply_online));
				WasteStoreDetails wasteStoreDetails = (WasteStoreDetails) sdetail;
				if (wasteStoreDetails != null) {
					tvOnlineCount.setText(activity.getString(R.string.kuohao_count, wasteStoreDetails.getSupplySum()));
					tvOrderCount.setText(activity.getString(R.string.kuohao_count, wasteStoreDetails.getBuySum()));
				}
			}
		}
	}
	
	/**
	 * params[0] is the city code and params[1] the county code, matching the array passed to
	 * executeTask.
	 */
	private void loadArea(String cityCode, String countyCode) {
		new RecyclableAsyncTask(activity) {

			@Override
			protected Object doInBackground(Object[] params) {
				return resolveAreaName((String[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				showAreaName((String) result);
			}

			protected String resolveAreaName(String... params) {
				// Lookup order: cached county name, county full name from AreaDao, cached city
				// name, then the city Area's name. Only a county name found through AreaDao is
				// added to the cache. If every step misses, an empty or null name is returned.
				String areaName = StringCache.get(params[1]);
				if (TextUtils.isEmpty(areaName)) {
					areaName = AreaDao.getFullNameByCode(activity, params[1]);
					if (TextUtils.isEmpty(areaName)) {
						areaName = StringCache.get(params[0]);
						if (TextUtils.isEmpty(areaName)) {
							Area area = AreaDao.getAreaByCode(activity, params[0]);
							if (area != null) {
								areaName = area.getName();
							}
						} else {
							if (!TextUtils.isEmpty(areaName)) {
								StringCache.put(params[0], areaName);
							}
						}
					} else {
						if (!TextUtils.isEmpty(areaName)) {
							StringCache.put(params[1], areaName);
						}
					}
				}
				return areaName;
			}

			// An empty result leaves the service-area text as it was.
			protected void showAreaName(String areaName) {
				super.onPostExecute(areaName);
				if (!TextUtils.isEmpty(areaName)) {
					tvServiceLimit.setText(areaName);
				}
			}
		}.executeTask(new String[]{cityCode, countyCode});
	}

	@Override
	public void onClick(View v) {
		// A new recent-sales request starts only when none is alive, so repeated taps don't stack
		// requests.
		if (v.getId() == R.id.rl_recent_sales) {
			if (recentSalesTask == null || !recentSalesTask.isAlive()) {
				recentSalesTask = new RecentSalesTask(activity);
				recentSalesTask.executeTask(new String[0]);
			}
		} else if (v.getId() == R.id.rl_online) {
			// rl_online opens the search with index 0 and rl_order with index 1, both for this
			// storeId and with request code 8.
			Intent intent = new Intent(activity, SearchActivity.class);
			intent.putExtra("INTENT_TYPE_BOOLEAN", true);
			intent.putExtra("INTENT_TYPE", type);
			intent.putExtra("INTENT_STOREID", storeId);
			intent.putExtra("INTENT_CURRENT_INDEX", 0);
			if (type == 2) {
				// Only type 2 checks ownership on this row; for other types the owner gets the
				// search screen too.
				if (UserSession.getUserIdAsInt(SessionResolver.getSession(activity)) == ownerId) {// 如果是自己查看自己的,跳转到自己的商品列表
					MyProductManageActivity.start(activity, storeId);
				} else {
					ActivityIntents.startIntentForResult(activity, intent, 8);
				}
			} else {
				ActivityIntents.startIntentForResult(activity, intent, 8);
			}
		} else if (v.getId() == R.id.rl_order) {
			// For the owner of any type, the publish list replaces the search screen.
			if (UserSession.getUserIdAsInt(SessionResolver.getSession(activity)) == ownerId) {// 如果是自己查看自己的
				AppUtils.startMyPublishList(activity, type);
			} else {
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("INTENT_TYPE_BOOLEAN", true);
				intent.putExtra("INTENT_TYPE", type);
				intent.putExtra("INTENT_STOREID", storeId);
				intent.putExtra("INTENT_CURRENT_INDEX", 1);
				ActivityIntents.startIntentForResult(activity, intent, 8);
			}
		} else if (v.getId() == R.id.tv_collect) {
			// Collecting needs a login; the button's selected state picks the request, so tapping
			// a collected store uncollects it.
			if (DialogHelper.checkLoginOrPrompt(activity)) {
				if (v.isSelected()) {
					setCollected(false);
				} else {
					setCollected(true);
				}
			}
		} else if (v.getId() == R.id.ib_share) {
			// Sharing needs detail from setDetail. The filter carries the share data: min count 2,
			// max count the store index, unit the description, and max price the type for types 1
			// to 3. Other types keep the previous max price.
			if (detail != null && shareContent != null) {
				String url = detail.getWebsite();
				String desc = detail.getDescription();
				shareContent.setMinCount(2);
				shareContent.setMaxCount(detail.getIndex());
				shareContent.setUnit(desc);
				if (type == 1) {
					shareContent.setMaxPrice(1);
				} else if (type == 2) {
					shareContent.setMaxPrice(2);
				} else if (type == 3) {
					shareContent.setMaxPrice(3);
				}
				// Double taps are ignored, and website and description must both be non-empty or
				// an error toast is shown.
				if (!AppUtils.isDoubleClick()) {
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(desc)) {
						ShareUtils.showShareDialog(activity, detail.getUrl()
								, url, desc, detail.getOpenHours(), shareContent);
					} else {
						ToastUtil.showToast(activity, R.string.share_error);
					}
				}
			}
		}
	}

	/**
	 * Cancels any earlier collect task before starting the new one, so at most one collect task is
	 * held at a time.
	 */
	private void setCollected(final boolean collect) {
		if (collectTask != null) {
			collectTask.cancel(true);
			collectTask = null;
		}
		collectTask = new CollectTask(activity, collect);
		collectTask.executeTask(new Void[0]);
	}
	
	/**
	 * Inner class so it can read storeId and update tvCollect of the enclosing view.
	 */
	private class CollectTask extends DialogAsyncTask {

		/**
		 * Target state: true sends 1 to the API and false sends 0, and the same flag updates the
		 * button on success.
		 */
		boolean collected;

		public CollectTask(Activity activity, final boolean collected) {
			super(activity);
			this.collected = collected;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doCollect((Void[]) params);
		}

		protected RequestResult doCollect(Void... params) {
			if (activity == null) {
				return null;
			}
			return CollectionApi.collectStore(activity, storeId, collected ? 1 : 0);
		}

		/**
		 * On success the button takes the requested state. The server's text is toasted either
		 * way, and a null result shows a fixed network-error message.
		 */
		protected void showCollectResult(RequestResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isSuccess()) {
					tvCollect.setSelected(collected);
					tvCollect.setText(collected ? R.string.collected : R.string.collect);
				}
				ToastUtil.showToast(activity, result.getText());
			} else {
				ToastUtil.showToast(activity, "网络错误");
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			showCollectResult((RequestResult) result);
		}
	}
	
	/**
	 * Fetches a web URL for the store's recent sales using ownerId, storeId and type.
	 */
	private class RecentSalesTask extends ActivityAsyncTask {

		public RecentSalesTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestRecentSales((String[]) params);
		}

		/**
		 * Marks the task running for its duration; any exception is printed and becomes a null
		 * result.
		 */
		protected RequestResult requestRecentSales(String... params) {
			setRunning(true);
			RequestResult result = null;
			try {
				result = UserApi.getUserStoreWebUrl(activity, ownerId, storeId, type);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
		
		/**
		 * A null result shows nothing. Success with a non-empty URL opens it in WebActivity under
		 * the recent-sales title; anything else goes to ApiClient.handleResult. setRunning(false)
		 * ends the busy state in every case.
		 */
		protected void showRecentSales(RequestResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isSuccess() && !TextUtils.isEmpty((String)result.getData())) {
					WebActivity.start(activity, activity.getString(R.string.recent_sales), (String) result.getData());
				} else {
					ApiClient.handleResult(activity, result);
				}
			}
			setRunning(false);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showRecentSales((RequestResult) result);
		}
	}
}
