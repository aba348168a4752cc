/*
 * Runs the home trade marquee and the number view fed by bindNumber. loadAll starts a TypeLoadTask
 * for types 1 to 3 while the current type has no list. Each task stores its reply in itemsByType
 * as pairs of lines, or a placeholder on failure, and then calls loadAll again. Once the current
 * type has data, loadAll schedules message 0 on scrollHandler. That handler advances marqueeIndex
 * every scrollDelay ms and redraws both marquees through updateMarquee. Tapping either marquee
 * opens the web page built from url_trade for currentType.
 */
package home;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.TradeContentInfo;
import com.garnevex.chop.model.TotalAmountUnit;
import com.garnevex.chop.model.NamedDescription;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.widget.VerticalMarqueeView;
import com.chaichewang.lib.widget.MultiScrollNumber;

import app.api.MallApi;
import app.api.ApiClient;

import http2.RequestResult;

import app.util2.ToastUtil;
import app.session.SharedPreferenceStore;
import app.chop.helper.SessionResolver;
import app.task.ActivityAsyncTask;
import app.task.WeakActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeInfoView implements View.OnClickListener {

    private Fragment fragment;

    private VerticalMarqueeView topMarquee;

    private VerticalMarqueeView bottomMarquee;

    private TypeLoadTask typeOneTask;

    private TypeLoadTask typeTwoTask;

    private TypeLoadTask typeThreeTask;

    List<NamedDescription> marqueeItems;

    /**
     * Keyed by trade type; each list holds pairs for the top and bottom marquee lines.
     */
    SparseArray<List<NamedDescription>> itemsByType = new SparseArray<>();

    /**
     * Static, so the position is shared by every instance; setCurrentType and each finished load
     * reset it to 0.
     */
    private static int marqueeIndex = 0;

    /**
     * Milliseconds between marquee steps.
     */
    private long scrollDelay = 5000;

    private boolean scrolling = false;

    private final int initialType = 0;

    /**
     * Replaced in the constructor by the session's current index.
     */
    private int currentType = 1;

    private LayoutInflater inflater;

    private View rootView;

    private TextView unitView;

    private MultiScrollNumber numberView;

    private boolean hasNumber;

    private WeakActivityHandler scrollHandler;

    public HomeInfoView(Fragment fragment) {
        this.fragment = fragment;

        inflater = LayoutInflater.from(fragment.getActivity());
        rootView = inflater.inflate(R.layout.home_information, null);
        topMarquee = (VerticalMarqueeView) rootView.findViewById(R.id.vm_view1);
        bottomMarquee = (VerticalMarqueeView) rootView.findViewById(R.id.vm_view2);
        topMarquee.setOnClickListener(this);
        bottomMarquee.setOnClickListener(this);
        unitView = (TextView) rootView.findViewById(R.id.tv_unit);
        numberView = (MultiScrollNumber) rootView.findViewById(R.id.multiScrollNumber);
        numberView.setTextSize(18);
        numberView.setDrawableId(R.drawable.numberbg);
        numberView.setNumber("9999");
        currentType = ((SharedPreferenceStore) SessionResolver.getSession(fragment.getActivity())).getCurrentIndex();
        scrollHandler = new WeakActivityHandler(fragment.getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A tick works only while scrolling is on and the current list is non-empty; it
                // steps the index with wrap-around (size 3 gives 0, 1, 2, 0) and reschedules
                // itself, so clearing scrolling or removing message 0 ends the loop.
                if (scrolling && itemsByType.get(currentType) != null &&
                        itemsByType.get(currentType).size() > 0) {
                    topMarquee.useForwardAnimations();
                    marqueeIndex += 1;
                    if (marqueeIndex >= itemsByType.get(currentType).size()) {
                        marqueeIndex = 0;
                    }
                    updateMarquee();
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), scrollDelay);
                }
            }
        };
    }

    public void setScrolling(boolean scroll) {
        scrolling = scroll;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isNumberReady() {
        return hasNumber;
    }

    /**
     * The channel id is formatted into the url_trade string, which ApiClient turns into the web
     * URL.
     */
    public static void openTradeOnline(Activity activity, int channelId) {
        String configUrl = activity.getString(R.string.url_trade, channelId);
        String url = ApiClient.toWebUrl(configUrl);
        WebActivity.startWithOperation(activity, activity.getString(R.string.trade_online), url, true);

    }

    /**
     * Tasks 2 and 3 are only considered when task 1 is started here, so a running type 1 task also
     * keeps the other two from starting.
     */
    public void loadAll() {
        if (itemsByType == null || itemsByType.size() <= 0 ||
                itemsByType.get(currentType) == null || itemsByType.get(currentType).size() <= 0) {
            if (typeOneTask == null || !typeOneTask.isAlive()) {
                typeOneTask = new TypeLoadTask(fragment.getActivity(), 1);
                typeOneTask.executeTask(new Void[0]);

                if (typeTwoTask == null || !typeTwoTask.isAlive()) {
                    typeTwoTask = new TypeLoadTask(fragment.getActivity(), 2);
                    typeTwoTask.executeTask(new Void[0]);

                    if (typeThreeTask == null || !typeThreeTask.isAlive()) {
                        typeThreeTask = new TypeLoadTask(fragment.getActivity(), 3);
                        typeThreeTask.executeTask(new Void[0]);
                    }
                }
            }

        } else {
            // Any pending tick is removed first so only one scroll message is queued.
            setScrolling(true);
            if (scrollHandler.hasMessages(0)) {
                scrollHandler.removeMessages(0);
            }
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), scrollDelay);
        }
    }

    private class TypeLoadTask extends ActivityAsyncTask<Void, Void, RequestResult> {

        int type;

        public TypeLoadTask(Activity activity, int type) {
            super(activity);
            this.type = type;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            setRunning(true);
            RequestResult result = null;
            try {
                // Tries the no-cache request first, then getTraderMessageList only when that fails
                // and the network is reported available; exceptions leave the result null.
                result = MallApi.getTraderMessageListNoCache(taskActivity, type);
                if (result == null || !result.isSuccess()) {
                    if (ToastUtil.isNetworkAvailable(taskActivity)) {
                        result = MallApi.getTraderMessageList(taskActivity, type);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // Each finished load stops scrolling and clears its own task; loadAll below restarts
            // scrolling if the current type now has a list.
            stopLoading(type);
            marqueeIndex = 0;
            // A failed or empty reply still stores a one-entry placeholder, so each finished type
            // has a non-empty list.
            if (result != null && result.isSuccess()) {
                List<TradeContentInfo> items = (List<TradeContentInfo>) result.getData();
                if (items != null && items.size() != 0) {
                    storeItems(items, type);
                } else {
                    fillPlaceholder(type);
                }
            } else {
                fillPlaceholder(type);
            }
            // Only a reply for the visible type redraws the marquee.
            if (currentType == type) {
                updateMarquee();
            }
            loadAll();
            setRunning(false);
        }
    }

    public void updateMarquee() {
        // Requires at least currentType stored types and a list for the current type; marqueeIndex
        // must lie within that list.
        if (itemsByType.size() >= currentType && itemsByType.get(currentType) != null) {
            topMarquee.setText(itemsByType.get(currentType).get(marqueeIndex).getName());
            bottomMarquee.setText(itemsByType.get(currentType).get(marqueeIndex).getDescription());
        }
    }

    public void setCurrentType(int type) {
        currentType = type;
        marqueeIndex = 0;
    }

    public void bindNumber(TotalAmountUnit totalAmountUnit) {
        if (totalAmountUnit != null) {
            hasNumber = true;
            numberView.setNumber(totalAmountUnit.getTotalAmount());
            // Codes 0, 1 and 2 pick unit_yuan, unit_wan and unit_yi; any other code leaves the
            // unit text unchanged.
            switch (totalAmountUnit.getUnit()) {
                case 0:
                    unitView.setText(fragment.getString(R.string.unit_yuan));
                    break;
                case 1:
                    unitView.setText(fragment.getString(R.string.unit_wan));
                    break;
                case 2:
                    unitView.setText(fragment.getString(R.string.unit_yi));
                    break;
            }
        }
    }

    public void stopLoading(int type) {
        // Scrolling always stops, but only the task of the given type is cancelled.
        setScrolling(false);
        if (scrollHandler.hasMessages(0)) {
            scrollHandler.removeMessages(0);
        }
        if (typeOneTask != null && type == 1) {
            typeOneTask.cancel(true);
            typeOneTask = null;
        }
        if (typeTwoTask != null && type == 2) {
            typeTwoTask.cancel(true);
            typeTwoTask = null;
        }
        if (typeThreeTask != null && type == 3) {
            typeThreeTask.cancel(true);
            typeThreeTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        openTradeOnline(fragment.getActivity(), currentType);
    }

    private void storeItems(List<TradeContentInfo> items, int type) {
        if (items != null && items.size() > 0) {
            // 每两条合并为一项，条数为奇数时补上最后一条
            if (items.size() % 2 != 0) {
                // Changes the caller's list: A, B, C becomes A, B, C, C and yields two pairs.
                items.add(items.get(items.size() - 1));
            }
            NamedDescription mNamedDescription = null;
            marqueeItems = new ArrayList<NamedDescription>();
            for (int i = 0; i < items.size(); i++) {
                TradeContentInfo item = items.get(i);

                // Even indices start a pair and set its description (bottom line); odd indices set
                // its name (top line) and close the pair.
                if (i == 0 || i % 2 == 0) {
                    mNamedDescription = new NamedDescription();
                    mNamedDescription.setDescription(item.getContent());
                } else {
                    mNamedDescription.setName(item.getContent());
                    marqueeItems.add(mNamedDescription);
                }
            }
            // Replaces any earlier list for this type; marqueeItems keeps the list built last.
            itemsByType.put(type, marqueeItems);
        }
    }

    private void fillPlaceholder(int type) {
        // One fixed entry stands in for data when a load fails or comes back empty.
        List<NamedDescription> list = new ArrayList<NamedDescription>();
        NamedDescription item = new NamedDescription();
        item.setName("陈先生：奥迪A4\u00a02008款 交易中");
        item.setDescription("刘小姐：广汽本田 飞度 成交价600元");
        list.add(item);
        itemsByType.put(type, list);
    }
}
