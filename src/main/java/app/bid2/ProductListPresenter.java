/*
 * Drives one of the user's own listing screens, chosen by the type string. A paged loader fetches
 * rows from the API that matches the type, appends them to the caller-supplied list and hands that
 * list to the adapter the type selected. Row actions arrive as events carrying a stock request
 * builder and become confirm dialogs, stop or republish calls, a permission check, or a jump to a
 * publish screen. Each background call is kept in the inherited task field, and a new call drops
 * the previous one first. Successful stops and republishes, and every onStop, trigger a loader
 * reload.
 */
package app.bid2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.Adapter.ComponentSupplyAdapter;
import com.garnevex.chop.ui.Adapter.PublishAdapter;
import com.garnevex.chop.ui.home.component.PublishComponentSupplyActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteActivity;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi;
import app.api.ChopApi2;
import app.api.MallApi;
import app.api.WasteRequests;
import app.area.AreaDao;
import app.bid.StockRequest;
import app.bid.StockSender;
import app.chop.helper.SessionResolver;
import app.loadmore.RefreshListController;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListPresenter extends BasePresenter {

    private Activity activity;
    private String type;
    /**
     * Owned by the caller and shared with the adapters: appendItems clears it on page 1 and
     * appends later pages, and the data source's isEmpty reads it.
     */
    private List<Parcelable> items;
    /**
     * Only one of the two adapters is created, depending on type, and the other stays null. Code
     * that uses them must pick one with the same type test.
     */
    private PublishAdapter productAdapter;
    private ComponentSupplyAdapter supplyAdapter;
    private StockSender listener;
    private PreferenceStore user;
    private RefreshListController loader;

    /**
     * 数据源
     */
    private final RefreshListController.DataSource pageSource = new RefreshListController.DataSource() {

        // Sent as the page size to every list API call. A page that returns fewer rows than this
        // ends paging.
        private static final int PAGE_SIZE = 10;


        @Override
        public RequestResult fetchPage(int page) {
            // An unrecognised type leaves the result null.
            RequestResult result = null;
            String uid = UserSession.getCurrentUserId(user);
            if ("component".equals(type)) {
                result = ChopApi2.searchUserProductParts(activity, uid, page, PAGE_SIZE);
            } else if ("waste".equals(type)) {
                result = WasteRequests.searchUserWasteBuying(activity, uid, page, PAGE_SIZE);
            } else if ("chop".equals(type)) {
                // For the chop type the rows are followed by a lookup of area names. That lookup
                // is attached to the result as its extra and later reaches appendItems.
                result = ChopApi.getProductCarListByUid(activity, uid, page, PAGE_SIZE);
                if (result != null && result.isSuccess()) {
                    List<ChopDetatils> items = (List<ChopDetatils>) result.getData();
                    if (items != null && !items.isEmpty()) {
                        // Codes are de-duplicated: three items in the same city with no county
                        // give one code, while an item with a county contributes its county code
                        // instead of its city.
                        List<String> areaCodes = new ArrayList<String>(items.size());
                        //build list of locations to query
                        for (ChopDetatils bean : items) {
                            if (bean.getCounty() == null) {//不区分区县则取市级
                                if (!areaCodes.contains(bean.getCity()))
                                    areaCodes.add(bean.getCity());
                            } else {
                                if (!areaCodes.contains(bean.getCounty()))
                                    areaCodes.add(bean.getCounty());
                            }
                        }
                        //resolve area names for the collected codes
                        result.setExtra(AreaDao.getFullNamesByCodes(activity, areaCodes));
                    }
                }
            } else if ("TYPE_COMPONENT_SUPPLY".equals(type)) {//供货
                uid = UserSession.getCurrentUserId(user);
                result = ChopApi2.searchUserProductPartsByWay(activity, uid, 8, page, PAGE_SIZE);
            } else if ("TYPE_COMPONENT_FLASH_SALE".equals(type)) {//限时抢购
                // The flash-sale query takes the user id as an int from the session resolver, not
                // from the stored user preference.
                result = ChopApi2.searchProductPartsFiltered(activity,
                        UserSession.getUserIdAsInt(SessionResolver.getSession(activity)), -1, 7, page, PAGE_SIZE);
            }
            return result;
        }

        @Override
        public boolean hasMorePages(Object items, Object extra, int page) {
            // Appends the page as a side effect, then reports more pages only when the page was
            // full: 10 rows returns true and 7 returns false. An exactly full last page therefore
            // leads to one more fetch.
            List<Parcelable> data = (List<Parcelable>) items;
            appendItems(data, extra, page);
            return data.size() >= PAGE_SIZE;
        }

        @Override
        public boolean isEmpty() {
            return ProductListPresenter.this.items.isEmpty();
        }
    };

    public ProductListPresenter(Activity activity, String type, Bundle savedInstanceState, StockSender listener,
                                PreferenceStore user, List<Parcelable> items) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
        this.user = user;
        this.items = items;
        this.loader = new RefreshListController(activity, savedInstanceState, pageSource);
        loader.bindViews();
        // Supply and flash-sale lists use the supply adapter, which starts with an empty list of
        // its own. Every other type uses PublishAdapter.
        if ("TYPE_COMPONENT_SUPPLY".equals(type)
                || "TYPE_COMPONENT_FLASH_SALE".equals(type)) {//供货列表------限时抢购列表
            supplyAdapter = new ComponentSupplyAdapter(activity, type, listener, new ArrayList<>());
        } else {
            productAdapter = new PublishAdapter(activity, type);
        }
        // Only a fresh start triggers the first load here. With saved state, the constructor
        // starts no load.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop of the host triggers a reload through the loader.
        refresh();
    }

    /**
     * 刷新
     */
    private void refresh() {
        if (loader != null) loader.reload();
    }

    /**
     * The tag is ignored. The adapter follows the same type test as the constructor.
     */
    public BaseAdapter getAdapter(String tag) {
        if ("TYPE_COMPONENT_SUPPLY".equals(type)
                || "TYPE_COMPONENT_FLASH_SALE".equals(type))
            return supplyAdapter;
        else
            return productAdapter;
    }

    public RefreshListController getLoader() {
        return loader;
    }

    @Override
    public Event createEvent(String type) {
        return null;
    }

    @Override
    public void handleEvent(Action action) {
        final Object data = action.getData();
        // Only actions whose payload is a stock request builder are handled. Other payloads and
        // unknown action types do nothing.
        if (data instanceof StockRequest.StockRequestBuilder) {
            final StockRequest.StockRequestBuilder builder = (StockRequest.StockRequestBuilder) data;
            switch (action.getType()) {
                //停止供货
                case "TYPE_STOP_SUPPLY":
                    // Stopping supply asks for confirmation and calls stopSale only from the OK
                    // button, while stopping a sale runs at once.
                    DialogHelper dialog = new DialogHelper(activity);
                    dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                        @Override
                        public void onAction(Context context, View v) {
                            stopSale(builder.getStockId());
                        }
                    });
                    dialog.showPromptWithTitle(activity.getString(R.string.confirm_stop_supply), null);
                    break;
                //停止销售
                case "TYPE_STOP_SALE":
                    stopSale(builder.getStockId());
                    break;
                //重新发布销售
                case "TYPE_REPUBLISH_SALE":
                    Parcelable bean = builder.getPayload();
                    // The payload must be ComponentDetails, and anything else is ignored. A sale
                    // is republished through the API, while a supply is republished by opening the
                    // supply publish screen prefilled with the item.
                    if (bean != null && bean instanceof ComponentDetails) {
                        republishComponent(activity, (ComponentDetails) bean);
                    }
                    break;
                //重新发布供货
                case "TYPE_REPUBLISH_SUPPLY":
                    bean = builder.getPayload();
                    if (bean != null && bean instanceof ComponentDetails) {
                        ActivityIntents.startActivityWithParcelableNoResult(activity,
                                PublishComponentSupplyActivity.class, bean);
                    }
                    break;
                case "TYPE_CHECK_PERMISSION":
                    //校验用户权限
                    sendPublishRequest(builder.getStockId(), builder.getCount());
                    break;
                case "TYPE_REFRESH":
                    break;
            }
        }
    }

    /**
     * 校验用户权限
     */
    private void sendPublishRequest(final long uid, final int type) {
        // Any running task is unsubscribed so that only the latest request delivers a result.
        if (task != null) {
            task.unsubscribe();
        }
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                int userId = UserSession.getUserIdAsInt(user);
                subscriber.onNext(MallApi.checkUserOperaAuth(activity, userId, type, uid));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null && result.isSuccess()) {
                    // The parameter type shadows the field, so the list type is read through
                    // ProductListPresenter.this. A granted check opens the waste publish screen
                    // only for the waste list and does nothing visible for other types.
                    if ("waste".equals(ProductListPresenter.this.type)) {
                        ActivityIntents.startActivityFromContext(activity, PublishWasteActivity.class);
                    }
                } else {
                    // Failures and a null result both go to ApiClient.handleResult.
                    ApiClient.handleResult(activity, result);
                }
            }
        });
    }

    /**
     * 停止供货/销售
     */
    private void stopSale(final long id) {
        // An id of 0 sends nothing.
        if (id == 0) return;
        if (task != null) {
            task.unsubscribe();
        }
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ChopApi2.terminateProductBuying(activity, id));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null && result.isSuccess()) {
                    // The server's own text is shown, then the list reloads.
                    ToastUtil.showToastText(activity, result.getText());
                    refresh();
                } else {
                    ApiClient.handleResult(activity, result);
                }
            }
        });
    }

    /**
     * 重新发布/供货
     */
    public void republishComponent(final Activity context, final ComponentDetails bean) {
        // The current task is cancelled through the inherited cancelLoad before the save starts.
        cancelLoad();
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ChopApi2.saveTimeLimitBuying(context, bean));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        String deadlineTime = null;
                        JSONObject jsonobject;
                        try {
                            // The deadline is found in a JSON string under data inside the result
                            // body. A parse error is printed and leaves the deadline null, so only
                            // the success text is shown.
                            jsonobject = new JSONObject(result.getData().toString());
                            JSONObject obj = new JSONObject(jsonobject.optString("data"));
                            // dead_line is read in seconds and multiplied by 1000L so the product
                            // is a long: 2,000,000 s becomes 2,000,000,000 ms, which would
                            // overflow an int.
                            deadlineTime = DateTimeUtil.formatMinuteDateTime(
                                    new Date(obj.optInt("dead_line") * 1000L));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StringBuilder message = new StringBuilder();
                        message.append(context.getString(R.string.publish_success));
                        // The deadline clause is added only when a formatted time exists.
                        if (!TextUtils.isEmpty(deadlineTime)) {
                            message.append(",").append(context.getString(R.string.time_limit, deadlineTime));
                        }
                        ToastUtil.showToastText(context, message.toString());
                        refresh();
                    } else {
                        ApiClient.handleResult(context, result);
                    }
                } else {
                    ApiClient.handleResult(context, result);
                }
            }
        });
    }

    /**
     * 添加列表并刷新列表
     */
    private void appendItems(List<Parcelable> data, Object extra, int page) {
        // Page 1 replaces the list, and any later page appends to it.
        if (page == 1)
            items.clear();
        items.addAll(data);
        if ("TYPE_COMPONENT_SUPPLY".equals(type)
                || "TYPE_COMPONENT_FLASH_SALE".equals(type)) {
            // The supply adapter resolves areas for the whole accumulated list, not just the new
            // page.
            supplyAdapter.resolveAreas(items);
        } else {
            // Only the chop fetch sets an extra, so the product adapter keeps the location map
            // from the last page that carried one.
            if (extra != null) {
                Map<String, String> area = (Map<String, String>) extra;
                productAdapter.setLocationMap(area);
            }
            productAdapter.setItems(items);
        }
    }
}
