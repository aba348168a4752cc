/*
 * Shows a home-screen activity entrance banner for the current channel and opens its target on
 * tap. The constructor inflates the banner, sizes its image and calls show, which hides the banner
 * and starts loadActivity. That fetches and parses the entrance on an IO thread and fills the
 * views on the main thread. channelId is shared between the load, which drops replies for a
 * superseded channel, and onClick, which passes it to the promotion list; the parsed info travels
 * to onClick as the container's tag.
 */
package home;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.home.HomeActivityEntranceInfo;
import com.garnevex.chop.ui.Activities.PromotionListActivity;
import com.garnevex.chop.ui.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import http2.RequestResult;

import app.util2.ToastUtil;
import app.util.ImageLoader;
import app.session.UserSession;
import app.session.SharedPreferenceStore;
import app.chop.helper.SessionResolver;
import app.api.ActivityApi;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.functions.Func1;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEntranceView implements View.OnClickListener {

    private Fragment fragment;

    private View rootView;

    private View containerView;

    private TextView titleView;

    private TextView infoView;

    private ImageView imageView;

    private int channelId;

    /**
     * Kept so a new load can unsubscribe the previous one.
     */
    private Subscription loadSubscription;

    public ActivityEntranceView(Fragment fragment) {
        this.fragment = fragment;

        rootView = LayoutInflater.from(fragment.getActivity()).inflate(
                R.layout.home_activities_entrance, null);

        titleView = (TextView) rootView.findViewById(R.id.tv_activities_title);
        infoView = (TextView) rootView.findViewById(R.id.tv_activities_info);
        imageView = (ImageView) rootView.findViewById(R.id.iv_activities_img);
        containerView = rootView.findViewById(R.id.ll_container);

        // The image is the screen width minus 20dp wide with height in ratio 45:173; e.g. 1020 px
        // wide gives 1020*45/173 = 265 px after integer division.
        int width = ToastUtil.getScreenWidth(fragment.getActivity())
                - ToastUtil.dip2px(fragment.getActivity(), 20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 45 / 173);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams);
        containerView.setOnClickListener(this);
        // The cast assumes the session is a SharedPreferenceStore.
        channelId = ((SharedPreferenceStore) SessionResolver.getSession(fragment.getActivity())).getCurrentIndex();
        show(channelId);
    }

    public View getView() {
        return rootView;
    }

    public void show(int type) {
        // Hidden until a valid entrance arrives, so the previous channel's banner does not linger.
        containerView.setVisibility(View.GONE);

        channelId = type;

        loadActivity(type);
    }

    private void loadActivity(final int id) {

        // Cancels a load still in flight so only the newest request can reach the views.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // Without a current user id no request is made and null is emitted, which leaves
                // the banner hidden.
                if (ToastUtil.isNotEmpty(UserSession.getCurrentUserId(SessionResolver.getSession(fragment.getActivity())))) {
                    subscriber.onNext(ActivityApi.getActivityEntrance(fragment.getActivity(), id, null));
                } else {
                    subscriber.onNext(null);
                }
            }
        }).map(new Func1<RequestResult, HomeActivityEntranceInfo>() {
            @Override
            public HomeActivityEntranceInfo call(RequestResult requestResult) {
                if (requestResult != null && requestResult.isSuccess()) {
                    try {
                        // The entrance sits in data.activity_info as a JSON string; comparing id
                        // with channelId drops a reply for a channel that show has since replaced,
                        // and parse errors also yield null.
                        JSONObject jsonObject = new JSONObject(requestResult.getData().toString());
                        // 只处理当前频道的结果
                        if (id == channelId && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                            JSONObject object = new JSONObject(jsonObject.optString("data"));

                            String activityInfo = object.optString("activity_info");

                            Gson gson = new Gson();
                            HomeActivityEntranceInfo info = gson
                                    .fromJson(activityInfo, HomeActivityEntranceInfo.class);

                            return info;
                        } else {
                            return null;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<HomeActivityEntranceInfo>() {
                    @Override
                    public void call(HomeActivityEntranceInfo info) {
                        // An activity id of zero or less counts as no entrance.
                        if (info != null && info.getActivityId() > 0) {
                            containerView.setVisibility(View.VISIBLE);
                            titleView.setText(info.getTitle());
                            infoView.setText(info.getInfo());
                            ImageLoader.displayImage(fragment.getContext(), imageView, info.getImageUrl());
                            containerView.setTag(info);
                        } else {
                            containerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_container && view.getTag() instanceof HomeActivityEntranceInfo) {
            HomeActivityEntranceInfo info = (HomeActivityEntranceInfo) view.getTag();
            // A non-empty URL opens the web screen only when it is http or https, and any other
            // scheme does nothing; with no URL, the promotion list for the activity key and
            // current channel opens.
            if (!TextUtils.isEmpty(info.getHttpUrl())) {
                if (URLUtil.isHttpUrl(info.getHttpUrl()) ||
                        URLUtil.isHttpsUrl(info.getHttpUrl())) {
                    WebActivity.start(fragment.getActivity(), info.getTitle(), info.getHttpUrl());
                }

            } else {
                PromotionListActivity.start(fragment.getActivity(), info.getActivityKey(), channelId);
            }
        }
    }
}
