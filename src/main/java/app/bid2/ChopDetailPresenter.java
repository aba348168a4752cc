package app.bid2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.AddressManagerActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.action.Action;
import app.api.ApiClient;
import app.api.CartOrderApi;
import app.api.ChopApi;
import app.api.ChopApi2;
import app.api.CollectionApi;
import app.api.MallApi;
import app.api.OrderApi;
import app.area.AreaDao;
import app.area.CarDatabase;
import app.bid.DeliveryRequest;
import app.chop.helper.BannerView;
import app.chop.helper.DetailsMenuPopup;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.NumberUtils;
import app.util2.ToastUtil;
import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChopDetailPresenter extends BasePresenter implements View.OnClickListener {
    private Intent intent;
    /**
     * Last successfully loaded product, set in bindDetails; it stays null until the first load
     * succeeds, which several handlers check before reading it.
     */
    private ChopDetatils details;
    /**
     * Session store resolved from the activity in the constructor; read for the current user id in
     * handleEvent and confirmDeliverCar.
     */
    private PreferenceStore user;
    private BannerView titleBar;
    /**
     * Reassigned by both loadChopDetails and addToCart, so it refers to whichever of the two
     * started last.
     */
    LoadDetailTask loadTask;
    private OrderActionTask actionTask;
    private PublishTask publishTask;
    private BaseFluxActivity activity;
    public MakeOrder order;
    private DetailsMenuPopup bottomBar;
    /**
     * Bank input dialog created by showBankDialog; OrderActionTask dismisses it after a successful
     * TASK_DELIVER_CAR request.
     */
    private Dialog dialog;
    /**
     * A single DeliverCar reused for every delivery request: confirmDeliverCar and showBankDialog
     * overwrite its user and order ids, onClick adds card number and name, so values from an
     * earlier request remain until overwritten.
     */
    private DeliverCar car;
    /**
     * These point at the inputs of the latest bank dialog and are only set once showBankDialog has
     * run; onClick reads them.
     */
    private EditText nameInput;
    private EditText cardInput;

    private StoreTask storeTask;
    /**
     * Action keys that select which request OrderActionTask makes and which message it shows on
     * success.
     */
    private static final String TASK_SIGN_UP = "SIGN_UP";
    private static final String TASK_DELIVER_CAR = "DELIVER_CAR";
    private static final String TASK_IS_RECEIPT = "IS_RECEIPT";
    private static final String TASK_RECEIPT_MONEY = "RECEIPT_MONEY";

    /**
     * Builds the banner and the bottom popup up front, so getTitleBar, getHeaderView and the
     * bottom-bar methods work before any details are loaded; the popup gets the launching intent
     * and the constant 1.
     */
    public ChopDetailPresenter(BaseFluxActivity activity, Intent intent) {
        this.activity = activity;
        user = SessionResolver.getSession(activity);
        this.intent = intent;
        titleBar = new BannerView(activity);
        titleBar.initHomeBanner();
        bottomBar = new DetailsMenuPopup(activity, intent, 1);

        order = new MakeOrder();
        car = new DeliverCar();
    }

    public BannerView getTitleBar() {
        return titleBar;
    }

    public ChopDetatils getDetails() {
        return details;
    }

    @Override
    public void onResume() {
        // On resume the banner is released and the bottom popup dismissed; refreshBottomBar shows
        // the popup again.
        if (null != titleBar) titleBar.release();
        if (null != getHeaderView()) ;
        if (null != bottomBar) {
            bottomBar.dismiss();
        }
    }

    /**
     * Returns the banner's own view, or null when titleBar is null.
     */
    public View getHeaderView() {
        return titleBar != null ? titleBar.getBannerView() : null;
    }

    public void refreshBottomBar() {
        if (null != bottomBar) {
            bottomBar.show();
        }
    }

    public void showBottomBar(ChopDetatils details, int viewType) {
        if (null != bottomBar) {
            bottomBar.showDetailsMenu(details, viewType);
        }
    }

    /**
     * 获取车辆类型
     */
    public String getCarTypeName(int carType) {
        // Maps type codes 1 to 4 to localized names; any other code, including 0, returns null, so
        // callers must handle a missing name.
        String carTypeName = null;
        switch (carType) {
            case 1:
                carTypeName = this.activity.getString(R.string.car_type_other);

                break;
            case 2:
                carTypeName = this.activity.getString(R.string.car_type_truck);
                break;
            case 3:
                carTypeName = this.activity.getString(R.string.car_type_coach);
                break;
            case 4:
                carTypeName = this.activity.getString(R.string.car_type_car);
                break;
        }
        return carTypeName;
    }

    @Override
    public void handleEvent(Action action) {
        // Only DeliveryRequest actions are handled; each carries a DeliveryRequestBuilder whose
        // fields take a different meaning per type, and other actions or unknown type strings are
        // ignored.
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder builder = (DeliveryRequest.DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_ADDSHOPPINGCAR":
                    // 加入车源到购物车
                    addToCart((MakeOrder) builder.getTarget());
                    break;
                // The session user id is parsed with Integer.valueOf, which throws
                // NumberFormatException if it is not a decimal int; the builder's count and
                // timestamp become the publish type and product id.
                case "TYPE_CHECK_PERMISSION":
                    //发布
                    startPublish(Integer.valueOf(UserSession.getCurrentUserId(user)), builder.getCount(), builder.getTimestamp());
                    break;
                // Pay type "2" skips the bank dialog and asks to confirm delivery directly; any
                // other pay type, or no details yet, collects name and card through
                // showBankDialog, with the builder's sort order used as the user id.
                case "TYPE_PAY_NUMBER":
                    if (null != details) {
                        if ("2".equals(details.getPayType())) {
                            confirmDeliverCar(builder.getTimestamp());
                        } else {
                            showBankDialog(builder.getSortOrder(), builder.getTimestamp());
                        }
                    } else showBankDialog(builder.getSortOrder(), builder.getTimestamp());
                    break;
                // The sort order goes in as the receipt state code and the timestamp as the order
                // id.
                case "TYPE_ISRECEIPT":
                    confirmIsReceipt(builder.getSortOrder(), builder.getTimestamp());

                    break;
                // The timestamp is the product id; TYPE_STORE passes true to collect,
                // TYPE_CANCEL_STORE passes false to remove.
                case "TYPE_STORE":
                    //收藏
                    changeStore(true, builder.getTimestamp());
                    break;
                case "TYPE_CANCEL_STORE":
                    //取消收藏
                    changeStore(false, builder.getTimestamp());
                    break;
                case "TYPE_SIGN_UP":
                    //报名
                    signUp(builder.getTimestamp());
                    break;
                // Here the builder's state is the order id and its quantity the receipt code sent
                // to mallReceiptPayment.
                case "TYPE_RECEIPT_MONEY":
                    //确认收款(线下支付)
                    confirmReceiptOffline(builder.getState(), builder.getQuantity());
                    break;
                // The timestamp is the product id passed to terminateProductBuying once the prompt
                // is confirmed.
                case "TYPE_END":
                    // 终止发布
                    confirmFinish(builder.getSortOrder(), builder.getTimestamp());
                    break;
            }
        }
    }

    /**
     * Fills the shared car with the session user id, the order id narrowed to int, the product's
     * pay type and type 1, then asks for confirmation; nothing is sent unless OK is pressed.
     * details must be non-null here, which handleEvent checks before calling.
     */
    private void confirmDeliverCar(long orderId) {

        car.setUserId(UserSession.getUserIdAsInt(user));
        car.setOrderId((int) orderId);
        car.setPayType(details.getPayType());
        car.setType(1);
        DialogHelper helper = new DialogHelper(activity);
        helper.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                // Unsubscribing the previous subscription keeps a late reply to an earlier request
                // from toasting or reloading after this one starts; task is the subscription field
                // shared by all three confirm methods.
                if (null != task) {
                    task.unsubscribe();
                }
                task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
                    @Override
                    public void call(Subscriber<? super RequestResult> subscriber) {
                        // The blocking API call runs on the IO scheduler and its single result,
                        // possibly null, is emitted to the main-thread subscriber.
                        subscriber.onNext(ChopApi.sendOutProducts(activity, car));
                    }
                })
                        // 在IO线程中执行
                        .subscribeOn(Schedulers.io())
                        // 在主线程中更新
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RequestResult>() {
                            @Override
                            public void call(RequestResult result) {
                                // Success toasts and reloads the details as an update so the
                                // action button reflects the new status; a null or failed result
                                // goes to ApiClient.handleResult.
                                if (result != null && result.isSuccess()) {
                                    ToastUtil.showToast(activity, "交车成功");
                                    if (null != details)
                                        loadChopDetails(details.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0l);
                                } else ApiClient.handleResult(activity, result);
                            }
                        });

            }
        });
        helper.showPrompt(activity.getString(R.string.confirm_deliver_car));

    }


    /**
     * Same prompt-then-request flow as confirmDeliverCar, but the request stops the listing of the
     * product identified by timestamp.
     */
    private void confirmFinish(int finish, long timestamp) {
        DialogHelper helper = new DialogHelper(activity);
        helper.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                //终止发布
                if (null != task) {
                    task.unsubscribe();
                }
                task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
                    @Override
                    public void call(Subscriber<? super RequestResult> subscriber) {
                        subscriber.onNext(ChopApi2.terminateProductBuying(activity, timestamp));
                    }
                })
                        // 在IO线程中执行
                        .subscribeOn(Schedulers.io())
                        // 在主线程中更新
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RequestResult>() {
                            @Override
                            public void call(RequestResult result) {
                                if (result != null && result.isSuccess()) {
                                    ToastUtil.showToast(activity, "终止发布成功");
                                    if (null != details)
                                        loadChopDetails(details.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0l);
                                } else ApiClient.handleResult(activity, result);
                            }
                        });
            }
        });
        helper.showPrompt(activity.getString(R.string.confirm_stop_publish));
    }

    /**
     * Confirms an offline payment: orderId is sent as a string together with rece to
     * mallReceiptPayment, and the details reload on success.
     */
    private void confirmReceiptOffline(int orderId, int rece) {

        DialogHelper helper = new DialogHelper(activity);
        helper.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                if (null != task) {
                    task.unsubscribe();
                }
                task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
                    @Override
                    public void call(Subscriber<? super RequestResult> subscriber) {
                        subscriber.onNext(OrderApi.mallReceiptPayment(activity, String.valueOf(orderId), rece));
                    }
                })
                        // 在IO线程中执行
                        .subscribeOn(Schedulers.io())
                        // 在主线程中更新
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RequestResult>() {
                            @Override
                            public void call(RequestResult result) {
                                if (result != null && result.isSuccess()) {
                                    ToastUtil.showToast(activity, "收款成功");
                                    if (null != details)
                                        loadChopDetails(details.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0l);
                                } else ApiClient.handleResult(activity, result);
                            }
                        });
            }
        });
        helper.showPrompt(activity.getString(R.string.confirm_receipt_offline));
    }

    @Override
    public Event createEvent(String type) {
        return new ChopDetailPresenter.ActionItem(type);
    }

    /**
     * 加载车在线详情
     */
    public void loadChopDetails(long id, String isEdit, long dealerUid) {
        // isEdit becomes the task's source, which bindDetails later uses as the type of the posted
        // ActionItem; dealerUid is sent as the user id of the detail request.
        loadTask = new ChopDetailPresenter.LoadDetailTask(activity, id, isEdit, dealerUid);
        loadTask.executeTask();
    }

    /**
     * One task class serves two jobs: the four-argument constructor leaves mode at 0 and fetches
     * product details, the three-argument one sets mode 1 and adds an order to the cart. Fields
     * the chosen constructor does not set stay at Java defaults.
     */
    private class LoadDetailTask extends DialogAsyncTask<Void, Void, Object> {
        private long productId;
        private String source;
        private int mode;
        /**
         * Shadows the presenter's public order field inside this task.
         */
        private MakeOrder order;
        private long userId;

        public LoadDetailTask(Activity activity, long productId, String source, long userId) {
            super(activity);
            this.productId = productId;
            this.source = source;
            this.userId = userId;
        }

        public LoadDetailTask(Activity activity, MakeOrder order, int mode) {
            super(activity);
            this.order = order;
            this.mode = mode;
        }

        @Override
        protected Object doInBackground(Void... vals) {
            return loadDetails(vals);
        }

        protected Object loadDetails(Void... vals) {
            try {
                RequestResult result = null;
                // Any mode other than 1 takes the detail path; the whole body runs on the
                // background thread, so the area and car-name lookups also stay off the main
                // thread.
                if (mode != 1) {

                    result = ChopApi.getProductCarInfo(activity, productId, userId);

                    if (result != null && result.isSuccess()) {
                        ChopDetatils details = (ChopDetatils) result.getData();
                        if (details != null) {
                            // Unknown codes give empty names, so the concatenations never see
                            // null. For a municipality city code the province is left out: with
                            // names P, C and D the whole address is CD instead of PCD.
                            String provinceName = getAreaName(details.getProvince());
                            String cityName = getAreaName(details.getCity());
                            String countyName = getAreaName(details.getCounty());
                            if (AreaDao.isMunicipalityCode(details.getCity())) {
                                details.setWholeAddressName(cityName.concat(countyName));
                            } else {
                                details.setWholeAddressName(provinceName.concat(cityName).concat(countyName));
                            }

                            // cityName always joins city and county, whether or not the city is a
                            // municipality.
                            details.setCityName(cityName.concat(countyName));

                            // The plate location follows the same rule, using the license-plate
                            // codes.
                            String licensePlateProvinceName = getAreaName(details.getLicensePlateProvince());
                            String licensePlateCityName = getAreaName(details.getLicensePlateCity());
                            String licensePlateCountyName = getAreaName(details.getLicensePlateCounty());
                            if (AreaDao.isMunicipalityCode(details.getLicensePlateCity())) {
                                details.setWholeLicenseName(licensePlateCityName.concat(licensePlateCountyName));
                            } else {
                                details.setWholeLicenseName(licensePlateProvinceName.concat(licensePlateCityName).concat(licensePlateCountyName));
                            }

                            details.setLicenseName(licensePlateCityName.concat(licensePlateCountyName));


                            int brandId = details.getBrandId();
                            int modelId = details.getModelId();

                            // Brand and model ids are looked up by their string form; both names
                            // are written only when both are found, otherwise the brand and model
                            // name fields are left unchanged.
                            String brandName = CarDatabase.getBrandName(activity, String.valueOf(brandId));
                            String modelName = CarDatabase.getModelName(activity, String.valueOf(modelId));
                            if (brandName != null && modelName != null) {
                                details.setBrandName(brandName);
                                details.setModelName(modelName);
                            }
                            // Writes the completed details back onto the result so onPostExecute
                            // reads the enriched object.
                            result.setData(details);
                        }
                    }
                    return result;
                } else {

                    // Cart mode returns the API result as is; a null result falls through to
                    // return null.
                    result = CartOrderApi.addToCart(activity, order);

                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                // Any exception, in either mode, is printed and turned into a null result, which
                // onPostExecute handles by finishing the activity.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Returns an empty string for codes with no matching area.
         */
        private String getAreaName(String areaCode) {
            Area area = AreaDao.getAreaByCode(activity, areaCode);
            return area == null ? "" : area.getName();
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Base handling runs before the result is inspected.
            super.onPostExecute(obj);
            if (obj != null) {
                RequestResult result = (RequestResult) obj;
                // Cart mode: success posts TYPE_ADDSHOPPINGCAR; a failure with no text toasts
                // system busy, otherwise its text is shown in a dialog without cancel.
                if (mode == 1) {
                    if (result.isSuccess()) {
                        postType("TYPE_ADDSHOPPINGCAR");
                    } else {
                        if (TextUtils.isEmpty(result.getText())) {
                            ToastUtil.showToast(this.taskActivity, R.string.system_is_busy);
                        } else {
                            DialogHelper.showMessageNoCancel(this.taskActivity, result.getText());
                        }
                    }
                } else {
                    // Detail mode: success binds the details; a failure text is shown with
                    // showMessageFinish, and an empty text only toasts.
                    if (result.isSuccess()) {
                        ChopDetatils details = (ChopDetatils) result.getData();
                        if (details != null) {
                            bindDetails(details, source);
                        }
                    } else {
                        if (TextUtils.isEmpty(result.getText())) {
                            ToastUtil.showToast(activity, activity.getString(R.string.system_is_busy));
                        } else {
                            DialogHelper.showMessageFinish(activity, result.getText());
                        }
                    }
                }


            } else {
                // A null result, from an exception or a null reply, closes the screen, also when
                // adding to the cart.
                activity.finish();
            }
        }
    }


    /**
     * Runs LoadDetailTask in mode 1 with the given order, storing it in loadTask.
     */
    public void addToCart(MakeOrder order) {
        loadTask = new ChopDetailPresenter.LoadDetailTask(activity, order, 1);
        loadTask.executeTask();
    }

    /**
     * The field is set before updateActionButtons runs because one branch there reads this.details
     * rather than its parameter; here both are the same object.
     */
    private void bindDetails(ChopDetatils details, String source) {
        this.details = details;
        ActionItem actionItem = new ActionItem(source);
        actionItem.setDetails(details);

        // The banner only starts its timed image rotation when at least one image is present;
        // otherwise it is not touched.
        if (details.getImageInfoList() != null
                && details.getImageInfoList().size() > 0 && null != titleBar) {
            titleBar.setImagesWithTimer(details.getImageInfoList());
        }

        updateActionButtons(details, actionItem);
        // The item is an Event, so BasePresenter.handleEvent(Event) posts it on the EventBus to
        // the screen; handleEvent(Action) never sees it.
        handleEvent(actionItem);
    }

    /**
     * Chooses the button label and whether it is enabled from the product status, and for status 1
     * also from sale way, bid status, sold-out flag, price and pay type. Statuses without a case,
     * such as 5 or 6, leave the item's message null and enabled false.
     */
    public void updateActionButtons(ChopDetatils details, ActionItem actionItem) {
        switch (details.getStatus()) {
            // Status 0 only gets the enabled choice label when bid status is 1; otherwise the item
            // stays unlabeled.
            case 0:
                    if (null != details) {
                        if (details.getBidStatus() == 1) {
                            setAction(actionItem, this.activity.getString(R.string.choice_bussiness), true);
                        }
                    } else {
                        setAction(actionItem, this.activity.getString(R.string.choice_bussiness), true);
                    }


                break;
            // Status 1 needs a non-null sale way, since equals is called on it. Example: sale way
            // "0", bid status 1, sold out 1 and pay type "2" yield the enabled confirm-receipt
            // label; the same with pay type null or "1" yields the disabled buyer-pay label.
            case 1:
                    if (details != null) {
                        // Sale way "0": bid status 1 picks stop-publish while not sold out and the
                        // payment labels once sold; any other bid status offers publishing again.
                        if (details.getSaleWay().equals("0")){
                                if (details.getBidStatus() == 1) {
                                    if (details.getSoldOut() == 0) {
                                        setAction(actionItem, this.activity.getString(R.string.stop_publish), true);

                                    } else {
                                        if (details.getPayType() != null) {
                                            if (details.getPayType().equals("2")) {
                                                setAction(actionItem, this.activity.getString(R.string.order_confirm_receipt), true);
                                            } else {
                                                setAction(actionItem, this.activity.getString(R.string.buyer_pay), false);
                                            }
                                        } else {
                                            setAction(actionItem, this.activity.getString(R.string.buyer_pay), false);
                                        }
                                    }
                                } else {
                                    setAction(actionItem, this.activity.getString(R.string.again_publish), true);

                                }
                            }
                            else {
                                // Other sale ways with a price offer choice while not sold out,
                                // then the payment labels; without a price, the bid status read
                                // from the field picks stop-publish or publish again.
                                if (!TextUtils.isEmpty(details.getPrice())) {
                                    if (details.getSoldOut() == 0) {
                                        setAction(actionItem, this.activity.getString(R.string.choice_bussiness), true);

                                    } else {
                                        if (details.getPayType() != null) {
                                            if (details.getPayType().equals("2")) {
                                                setAction(actionItem, this.activity.getString(R.string.order_confirm_receipt), true);
                                            } else {
                                                setAction(actionItem, this.activity.getString(R.string.buyer_pay), false);
                                            }
                                        } else {
                                            setAction(actionItem, this.activity.getString(R.string.buyer_pay), false);
                                        }
                                    }
                                } else {
                                    if (this.details.getBidStatus() == 1) {
                                        setAction(actionItem, this.activity.getString(R.string.stop_publish), true);

                                    } else {
                                        setAction(actionItem, this.activity.getString(R.string.again_publish), true);

                                    }
                                }

                            }
                    }
                break;
            // Status 2 always offers delivering the car, enabled.
            case 2:
                if (null != details) {
                    setAction(actionItem, this.activity.getString(R.string.deliver_car), true);
                } else {
                    setAction(actionItem, this.activity.getString(R.string.deliver_car), true);
                }


                break;
            case 3:
                setAction(actionItem, this.activity.getString(R.string.buyer_close_car), false);
                break;
            // Status 4 with isCancel 0 shows the disabled platform-pay label; any other isCancel
            // value shows send-receipt, also disabled.
            case 4:
                if (null != details && details.getIsCancel() == 0) {
                    setAction(actionItem, this.activity.getString(R.string.platform_pay), false);
                } else {
                    setAction(actionItem, this.activity.getString(R.string.send_receipt), false);

                }


                break;
            // Status 7 enables receiving the receipt, 8 and 9 show platform-pay disabled, and 10
            // enables evaluation only while isComment is 0, otherwise it shows finished, disabled.
            case 7:
                setAction(actionItem, this.activity.getString(R.string.receive_receipt), true);
                break;
            case 8:
                setAction(actionItem, this.activity.getString(R.string.platform_pay), false);

                break;
            case 9:
                setAction(actionItem, this.activity.getString(R.string.platform_pay), false);

                break;
            case 10:
                if (null != details && details.getIsComment() == 0) {
                    setAction(actionItem, this.activity.getString(R.string.evaluate), true);
                } else {
                    setAction(actionItem, this.activity.getString(R.string.finish), false);

                }
                break;
        }
    }

    /**
     * msgId holds the already localized label text, not a resource id.
     */
    public void setAction(ActionItem actionItem, String msgId, boolean enable) {
        actionItem.setMessage(msgId);
        actionItem.setEnabled(enable);
    }

    /**
     * Collects a product or removes it from the collection in the background.
     */
    protected class StoreTask extends DialogAsyncTask {
        long orderId;
        boolean isStore;

        @Override
        protected Object doInBackground(Object[] os) {
            // The params array is cast to Void[]; requestTask does not read it.
            return requestTask((Void[]) os);
        }

        /**
         * Hands over to handleResult, which calls the base onPostExecute itself so the base
         * handling still runs.
         */
        @Override
        protected void onPostExecute(Object o) {
            handleResult((RequestResult) o);
        }

        public StoreTask(Activity activity, boolean isStore, long orderId) {
            super(activity);
            this.isStore = isStore;
            this.orderId = orderId;
        }

        protected RequestResult requestTask(Void... vals) {
            // A null activity skips the request and yields null, which handleResult turns into the
            // network-error toast. isStore maps to 1 to collect and 0 to remove; the constant 1 is
            // passed as is.
            return activity == null ? null : CollectionApi.collectProduct(activity, orderId, 1, isStore ? 1 : 0);
        }

        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    // Success posts TYPE_STORE or TYPE_CANCEL_STORE according to isStore; the
                    // server text is toasted whether or not the request succeeded.
                    postType(isStore ? "TYPE_STORE" : "TYPE_CANCEL_STORE");
                }

                ToastUtil.showToast(this.taskActivity, result.getText());
            } else {
                //系统异常
                ToastUtil.showToast(this.taskActivity, R.string.network_error);
            }
        }
    }

    /**
     * Runs one of three order requests chosen by the action key; each constructor fills only the
     * fields its action needs, so the key must match the constructor used by signUp, deliverCar or
     * confirmReceipt.
     */
    private class OrderActionTask extends DialogAsyncTask {
        private String action;
        private DeliverCar car;
        private int receiptCode;
        private long orderId;

        @Override
        protected Object doInBackground(Object[] os) {
            return requestTask((Void[]) os);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((RequestResult) o);
        }

        /**
         * state is stored as the receipt code sent with TASK_IS_RECEIPT.
         */
        public OrderActionTask(Activity activity, int state, long orderId, String action) {
            super(activity);
            this.receiptCode = state;
            this.action = action;
            this.orderId = orderId;
        }

        public OrderActionTask(Activity activity, DeliverCar car, String action) {
            super(activity);
            this.car = car;
            this.action = action;
        }

        public OrderActionTask(Activity activity, long orderId, String action) {
            super(activity);
            this.orderId = orderId;
            this.action = action;
        }

        /**
         * Dispatches on the action key; a null reply, an unknown key or an exception all yield
         * null.
         */
        protected RequestResult requestTask(Void... vals) {
            try {
                RequestResult result = null;
                if (this.action.equals(TASK_DELIVER_CAR)) {
                    result = ChopApi.sendOutProducts(activity, car);
                    if (result != null) {
                        return result;
                    }
                } else if (this.action.equals(TASK_IS_RECEIPT)) {
                    result = ChopApi.receiveCarReceipt(activity, receiptCode, orderId);
                    if (result != null) {
                        return result;
                    }
                } else if (this.action.equals(TASK_SIGN_UP)) {
                    //报名
                    result = ChopApi.auctionCarApplying(activity, orderId);
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(RequestResult result) {
            // Base onPostExecute runs first; a null result ends here without any message.
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    // Delivery success also dismisses the bank dialog, which showBankDialog must
                    // have created; sign-up toasts the server text.
                    if (this.action.equals(TASK_DELIVER_CAR)) {
                        ToastUtil.showToast(activity, activity.getString(R.string.success_delivercar));
                        dialog.dismiss();
                    } else if (this.action.equals(TASK_IS_RECEIPT)) {
                        ToastUtil.showToast(activity, activity.getString(R.string.success_receipt));
                    } else if (this.action.equals(TASK_SIGN_UP)) {
                        ToastUtil.showToast(activity, result.getText());
                    }
                    // Every successful action reloads the details as an update, which needs
                    // details to be loaded already.
                    loadChopDetails(details.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0l);


                } else {
                    // Failures with no text toast system busy; otherwise the server text is shown
                    // in a dialog without cancel.
                    if (TextUtils.isEmpty(result.getText())) {
                        ToastUtil.showToast(this.taskActivity, R.string.system_is_busy);
                    } else {
                        //如果请求失败，直接提示文本信息
                        DialogHelper.showMessageNoCancel(this.taskActivity, result.getText());
                    }
                }
            }
        }
    }

    /**
     * Checks whether the user may publish; unlike the other tasks it extends RecyclableAsyncTask
     * and shows its toasts and dialogs through the task's own activity field.
     */
    private class PublishTask extends RecyclableAsyncTask {
        private int type;
        private int status;
        private long productId;

        @Override
        protected Object doInBackground(Object[] os) {
            return requestTask((Void[]) os);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((RequestResult) o);
        }

        public PublishTask(Activity activity, int type, int status, long productId) {
            super(activity);
            this.type = type;
            this.status = status;
            this.productId = productId;
        }

        protected RequestResult requestTask(Void... vals) {
            try {
                RequestResult result = null;
                // type, status and productId go to checkUserOperaAuth in that order.
                result = MallApi.checkUserOperaAuth(activity, type, status, productId);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                // Success posts TYPE_SUCCESS; failures are handled in order: empty text toasts
                // system busy, error number -416 shows the text as a prompt whose OK opens the
                // address manager in MODE_LAST, and anything else shows the text without cancel. A
                // null result shows nothing.
                if (result.isSuccess()) {
                    postType("TYPE_SUCCESS");
                } else {
                    if (TextUtils.isEmpty(result.getText())) {
                        ToastUtil.showToast(this.activity, R.string.system_is_busy);
                    } else if (result.getErrorNo() == -416) {
                        DialogHelper helper = new DialogHelper(activity);
                        helper.setOkListener(new DialogHelper.DialogButtonListener() {
                            @Override
                            public void onAction(Context context, View view) {
                                // 设置默认地址
                                ActivityIntents.startActivityWithTypeNoResult(activity, AddressManagerActivity.class, AddressManagerActivity.MODE_LAST);
                            }
                        });
                        helper.showPrompt(result.getText());
                    } else {
                        //如果请求失败，直接提示文本信息
                        DialogHelper.showMessageNoCancel(this.activity, result.getText());
                    }
                }
            }
        }
    }

    //报名
    public void signUp(long productId) {
        // The product id travels in OrderActionTask's orderId field for the sign-up request.
        actionTask = new OrderActionTask(activity, productId, TASK_SIGN_UP);
        actionTask.executeTask();
    }

    //发布
    public void startPublish(int user, int type, long carId) {
        // Arguments are passed by position, so user becomes the task's type, type its status and
        // carId its productId.
        publishTask = new PublishTask(activity, user, type, carId);
        publishTask.executeTask();
    }

    /**
     * Sends the shared car as filled by onClick; starting any other order action replaces
     * actionTask.
     */
    public void deliverCar(DeliverCar car) {
        actionTask = new OrderActionTask(activity, car, TASK_DELIVER_CAR);
        actionTask.executeTask();
    }

    public void confirmReceipt(int state, long orderId) {
        actionTask = new OrderActionTask(activity, state, orderId, TASK_IS_RECEIPT);
        actionTask.executeTask();
    }

    /**
     * Prepares delivery with bank details: the ids go into the shared car, then a dialog that
     * ignores outside touches is inflated and its OK and cancel buttons call this presenter's
     * onClick. Each call creates a new dialog and replaces dialog, nameInput and cardInput.
     */
    public void showBankDialog(int userId, long orderId) {
        car.setUserId(userId);
        car.setOrderId((int) orderId);
        dialog = new Dialog(activity, R.style.MyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        nameInput = view.findViewById(R.id.et_user_name);
        // Card input keys are limited to digits, lowercase letters, '@' and '.'; uppercase letters
        // cannot be typed.
        cardInput = view.findViewById(R.id.et_card_num);
        //设置输入框格式（全数字或数字字母结合）
        cardInput.setKeyListener(DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyz@."));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // OK needs both fields non-empty and a name that NumberUtils.isAllChinese accepts; a
        // rejected name toasts and keeps the dialog open with the typed values. Only then is the
        // car completed with type 1 and sent, and the dialog closes on a successful reply.
        if (view.getId() == R.id.ok) {
            String name = nameInput.getText().toString();
            String cardNum = cardInput.getText().toString();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cardNum)) {
                if (!NumberUtils.isAllChinese(name)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.real_name_ten));
                    return;
                }
                car.setCardNum(cardNum);
                car.setUserName(name);
                car.setType(1);
                deliverCar(car);
            } else {
                ToastUtil.showToast(activity, activity.getString(R.string.name_bank_null));
            }
        } else if (view.getId() == R.id.cancel) {
            // Cancel only dismisses; the ids already written into car stay there.
            dialog.dismiss();
        }
    }

    /**
     * Asks first and only on OK starts the TASK_IS_RECEIPT request with the captured state and
     * orderId.
     */
    public void confirmIsReceipt(int state, long orderId) {

        DialogHelper helper = new DialogHelper(activity);
        helper.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                confirmReceipt(state, orderId);
            }
        });
        helper.showPrompt(activity.getResources().getString(R.string.is_receipt));
    }

    @Override
    public void onDestroy() {
        // Each task is cancelled with interruption allowed and its reference cleared.
        super.onDestroy();
        if (null != titleBar) titleBar.stopAutoScroll();
        if (null != titleBar) titleBar.stopAutoScroll();
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (publishTask != null) {
            publishTask.cancel(true);
            publishTask = null;
        }
        if (actionTask != null) {
            actionTask.cancel(true);
            actionTask = null;
        }
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
    }

    /**
     * Compiles the pattern on each call and requires a full match. The local part allows letters,
     * digits, underscore, hyphen and dot; the domain is either a bracket followed by three numeric
     * dot groups or one or more dotted labels, and it ends in 2 to 4 letters or 1 to 3 digits with
     * an optional closing bracket. A null email throws NullPointerException from matcher.
     */
    public boolean isValidEmail(String email) {
        Pattern p;
        Matcher m;
        String EmailExpr = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        p = Pattern.compile(EmailExpr);
        m = p.matcher(email);
        if (m.matches())
            return true;
        else
            return false;
    }


    /**
     * Cancels any collect request still held before starting a new one, so storeTask refers only
     * to the latest request.
     */
    private void changeStore(boolean isStore, long id) {
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StoreTask(activity, isStore, id);
        storeTask.executeTask();
    }

    /**
     * Event carrying the action-button state for the screen: the loaded details, the label text
     * and the enabled flag. Until set, details and message are null and enabled is false.
     */
    public class ActionItem extends Event {
        public ChopDetatils getDetails() {
            return details;
        }

        public void setDetails(ChopDetatils details) {
            this.details = details;
        }

        private ChopDetatils details;

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        private String message;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        private boolean enabled;

        public ActionItem(String type) {
            super(type);
        }
    }
}
