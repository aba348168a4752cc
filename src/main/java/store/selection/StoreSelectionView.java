/*
 * Builds a six-icon store management menu plus a publish button into a layout supplied by the
 * caller, and handles their taps. bindDetail stores the latest StoreDetail and adds the menu only
 * to an empty wrapper. onClick routes by view id, and most actions need that detail, so those taps
 * do nothing before the first bind. The store link is fetched on an IO thread by loadStoreUrl and
 * opened in a web page on the main thread. The type-change, load and update callbacks do nothing
 * here.
 */
package store.selection;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.home.component.PublishComponentActivity;
import com.garnevex.chop.ui.user.MyOrderActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.user.myProductManager.MyProductManageActivity;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.AppUtils;
import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StoreSelectionView extends StoreSelectionBase implements View.OnClickListener {

    private LinearLayout container;
    private TextView[] labels;
    private ImageView[] icons;
    /**
     * Last detail passed to bindDetail. It is null until then, which disables the publish,
     * product, store-detail and web-link actions.
     */
    private StoreDetail detail;
    private TextView publishButton;

    @Override
    public void onDetailLoaded(StoreDetail detail) {

    }

    @Override
    public void bindDetail(StoreDetail detail, LinearLayout wrapper) {
        this.detail = detail;
        // The menu is added only when the wrapper has no children, so binding a new detail reuses
        // the existing menu rather than stacking another. A wrapper that already holds other views
        // never gets the menu.
        if (wrapper.getChildCount() == 0) {
            addStoreMenu(wrapper);
        }
    }

    @Override
    public void onTypeChanged(int type) {

    }

    @Override
    public void onDetailUpdated(StoreDetail detail) {

    }

    @Override
    public void onClick(View v) {
        // The first icon and the publish button both open the publish screen for the current store
        // index.
        if (v.getId() == R.id.iv_logo0) {
            if (detail != null) {
                ActivityIntents.startActivityWithTypeNoResult(activity, PublishComponentActivity.class, detail.getIndex());
            }
        } else if (v.getId() == R.id.iv_logo2) {
            Intent intent = new Intent(activity, MyOrderActivity.class);
            // The stored user id is parsed as a decimal int, so it must be present and numeric or
            // parseInt throws. This entry does not wait for a detail.
            intent.putExtra("INTENT_UID", Integer.parseInt(UserSession.getCurrentUserId(SessionResolver.getSession(activity))));
            intent.putExtra("INTENT_TYPE", 2);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.iv_logo1) {
            if (detail != null) {
                MyProductManageActivity.start(activity, detail.getIndex());
            }
        } else if (v.getId() == R.id.iv_logo3) {
            if (detail != null) {
                AppUtils.startStoreDetailForResult(activity, detail.getIndex(), 2, 8);
            }
        } else if (v.getId() == R.id.iv_logo4) {
            // Opens the user's publish list filtered to component supply entries; no detail is
            // needed.
            Intent intent = new Intent(activity, MyPublishListActivity.class);
            intent.putExtra("contant_type", "TYPE_COMPONENT_SUPPLY");
            activity.startActivity(intent);
        } else if (v.getId() == R.id.iv_logo5) {
            if (detail != null) {
                loadStoreUrl(detail.getIndex(), detail.getStoreType());
            }
        } else if (v.getId() == R.id.tv_publish) {
            if (detail != null) {
                ActivityIntents.startActivityWithTypeNoResult(activity, PublishComponentActivity.class, detail.getIndex());
            }
        }
    }

    /**
     * The request runs on an IO thread, and its result is delivered on the main thread, where UI
     * work such as starting a WebActivity belongs.
     */
    private void loadStoreUrl(final int index, final int type) {
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                RequestResult result = UserApi.getUserStoreWebUrl(activity, Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(activity))), index, type);
                // Only onNext is emitted; the stream is never completed.
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        if (result != null) {
                            // Success alone is not enough: the data must be a non-empty URL
                            // string, otherwise the result goes to the shared handler. A null
                            // result is dropped without any message.
                            if (result.isSuccess() && !TextUtils.isEmpty((String) result.getData())) {
                                WebActivity.start(activity, activity.getString(R.string.mystores), (String) result.getData());
                            } else {
                                ApiClient.handleResult(activity, result);
                            }
                        }
                    }
                });
    }

    public StoreSelectionView(Activity activity, int type) {
        super(activity, type);
    }

    public void addStoreMenu(LinearLayout wrapper) {
        // Inflated with no parent and attached at the end through addView.
        View menu = LayoutInflater.from(activity).inflate(R.layout.mystore_selection, null);
        labels = new TextView[6];
        labels[0] = (TextView) menu.findViewById(R.id.tv_0);
        labels[1] = (TextView) menu.findViewById(R.id.tv_1);
        labels[2] = (TextView) menu.findViewById(R.id.tv_2);
        labels[3] = (TextView) menu.findViewById(R.id.tv_3);
        labels[4] = (TextView) menu.findViewById(R.id.tv_4);
        labels[5] = (TextView) menu.findViewById(R.id.tv_5);

        icons = new ImageView[6];
        icons[0] = (ImageView) menu.findViewById(R.id.iv_logo0);
        icons[1] = (ImageView) menu.findViewById(R.id.iv_logo1);
        icons[2] = (ImageView) menu.findViewById(R.id.iv_logo2);
        icons[3] = (ImageView) menu.findViewById(R.id.iv_logo3);
        icons[4] = (ImageView) menu.findViewById(R.id.iv_logo4);
        icons[5] = (ImageView) menu.findViewById(R.id.iv_logo5);

        publishButton = (TextView) menu.findViewById(R.id.tv_publish);
        publishButton.setOnClickListener(this);

        // Slot i takes its text and icon from entry i of two resource arrays, so both arrays need
        // at least six entries. The publish button is wired separately above because it is not one
        // of the slots.
        for (int i = 0; i < labels.length; i++) {
            icons[i].setOnClickListener(this);
            labels[i].setText(activity.getResources().getStringArray(R.array.my_component_store_selection_text)[i]);
            icons[i].setImageResource(activity.getResources().obtainTypedArray(R.array.my_component_store_selection_drawable).getResourceId(i, 0));
        }
        wrapper.addView(menu);
    }
}
