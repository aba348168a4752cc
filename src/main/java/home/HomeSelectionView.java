/*
 * Builds the home screen's grid of eight icon-and-label shortcuts inside a fragment and sends each
 * tap to a screen. The constructor inflates the layout, picks the active section from the saved
 * session (section 1 when there is none), then calls setSelection. setSelection fills every slot
 * from the matching provider and tags each icon with its SelectionItem. onClick reads that tag and
 * compares its text with string resources: section titles store a mall index in the session before
 * opening the mall, and other entries open their screens, some only after a login check. One entry
 * runs StoreDetailTask, which fetches the user's store in the background and opens it when one is
 * found.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.ui.MallActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.home.chop.ChopCompanysActivity;
import com.garnevex.chop.ui.home.chop.PublishChopActivity;
import com.garnevex.chop.ui.home.component.ComponentCompanyActivity;
import com.garnevex.chop.ui.home.component.ComponentOrderActivity;
import com.garnevex.chop.ui.home.component.ComponentSupplyListActivity;
import com.garnevex.chop.ui.home.waste.WasteCompanyActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;

import app.api.ChopApi;
import app.api.ChopApi2;
import app.api.WasteRequests;
import app.api.ApiClient;
import app.chop.helper.SessionResolver;
import app.constants.IndexValues;
import app.home.selection.SelectionFactory;
import app.home.selection.SelectionItem;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import http2.RequestResult;

public class HomeSelectionView implements View.OnClickListener {

    private LayoutInflater inflater;
    private Fragment fragment;
    private View rootView;
    /**
     * Parallel to iconViews: slot i of both arrays shows item i of the current provider, eight
     * slots in all.
     */
    private TextView[] textViews;
    private ImageView[] iconViews;
    private SelectionFactory catalog;
    /**
     * Last value passed to setSelection. For the grid, 2 and 3 pick their own providers and any
     * other value behaves as 1. The raw value is still kept and used in the web URL, the publish
     * list call and the section tests in onClick.
     */
    private int selection;
    /**
     * Text of the three section-title entries (chop, component, waste); isTitle matches a tapped
     * item against these to decide whether the tap switches the mall section.
     */
    private String[] titles = new String[3];
    /**
     * Holds the running store lookup so that a second tap while it is alive does not start
     * another.
     */
    private StoreDetailTask loadTask;

    public int getSelection() {
        return selection;
    }

    public HomeSelectionView(Fragment fragment) {
        this.fragment = fragment;
        this.titles[0] = this.fragment.getString(R.string.chop_selection_2);
        this.titles[1] = this.fragment.getString(R.string.component_selection_0);
        this.titles[2] = this.fragment.getString(R.string.waste_selection_0);
        this.inflater = LayoutInflater.from(fragment.getActivity());
        // Inflated without a parent, so the view is not attached until the caller adds
        // getRootView() to a container.
        this.rootView = inflater.inflate(R.layout.home_selection, null);
        this.textViews = new TextView[8];
        this.textViews[0] = (TextView) this.rootView.findViewById(R.id.tv_0);
        this.textViews[1] = (TextView) this.rootView.findViewById(R.id.tv_1);
        this.textViews[2] = (TextView) this.rootView.findViewById(R.id.tv_2);
        this.textViews[3] = (TextView) this.rootView.findViewById(R.id.tv_3);
        this.textViews[4] = (TextView) this.rootView.findViewById(R.id.tv_4);
        this.textViews[5] = (TextView) this.rootView.findViewById(R.id.tv_5);
        this.textViews[6] = (TextView) this.rootView.findViewById(R.id.tv_6);
        this.textViews[7] = (TextView) this.rootView.findViewById(R.id.tv_7);

        this.iconViews = new ImageView[8];
        this.iconViews[0] = (ImageView) this.rootView.findViewById(R.id.iv_logo0);
        this.iconViews[1] = (ImageView) this.rootView.findViewById(R.id.iv_logo1);
        this.iconViews[2] = (ImageView) this.rootView.findViewById(R.id.iv_logo2);
        this.iconViews[3] = (ImageView) this.rootView.findViewById(R.id.iv_logo3);
        this.iconViews[4] = (ImageView) this.rootView.findViewById(R.id.iv_logo4);
        this.iconViews[5] = (ImageView) this.rootView.findViewById(R.id.iv_logo5);
        this.iconViews[6] = (ImageView) this.rootView.findViewById(R.id.iv_logo6);
        this.iconViews[7] = (ImageView) this.rootView.findViewById(R.id.iv_logo7);

        this.catalog = new SelectionFactory(fragment.getActivity());
        // With no session there is no saved section, so the grid falls back to section 1.
        PreferenceStore session = SessionResolver.getSession(fragment.getActivity());
        if (session == null) {
            setSelection(1);
        } else {
            setSelection(session.getCurrentIndex());
        }
    }

    public void setSelection(int selection) {
        this.selection = selection;
        // Example: 3 and 2 pick their own providers, while 0, 1 or 5 all pick provider 1;
        // this.selection still records the value passed in.
        SelectionItem[] items = (selection == 3 ? catalog.getProvider(3)
                : selection == 2 ? catalog.getProvider(2) : catalog.getProvider(1)).getSelections();
        // The loop runs over the eight views, so the provider's array must hold at least eight
        // items or items[i] throws. Each icon gets its item as tag and this object as listener,
        // and onClick depends on both.
        for (int i = 0; i < this.textViews.length; i++) {
            this.textViews[i].setText(items[i].getText());
            this.iconViews[i].setImageResource(items[i].getResId());
            this.iconViews[i].setTag(items[i]);
            this.iconViews[i].setOnClickListener(this);
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    @Override
    public void onClick(View v) {
        // Icons carry the SelectionItem set in setSelection; a view without a tag is ignored.
        SelectionItem item = (SelectionItem) v.getTag();
        if (item != null) {
            // Title entries change the section. The waste title stores mall index 3, the component
            // title stores 2 and resets GOOD_SOURCE to INDEX_START, and the remaining title (chop)
            // stores 1. Without a session nothing is stored, but the mall still opens with the
            // tapped text as its content.
            if (isTitle(item.getText())) {
                PreferenceStore session = SessionResolver.getSession(fragment.getActivity());
                if (fragment.getResources().getString(R.string.waste_selection_0).equals(item.getText())) {
                    if (session != null) {
                        session.setMallIndex(fragment.getActivity(), 3);
                    }
                } else if (fragment.getResources().getString(R.string.component_selection_0).equals(item.getText())) {
                    if (session != null) {
                        session.setMallIndex(fragment.getActivity(), 2);
                        session.setCustomInt("GOOD_SOURCE", IndexValues.INDEX_START);
                    }
                } else {
                    if (session != null) {
                        session.setMallIndex(fragment.getActivity(), 1);
                    }
                }
                ActivityIntents.startActivityWithContentFromContext(fragment.getActivity(), MallActivity.class, item.getText());
            } else {
                // Non-title entries are matched by text in order and the first match wins.
                // Branches that also test selection fall through to later checks when the section
                // differs, ending in the generic launch of item.getActivityClass().
                if (fragment.getActivity().getResources().getString(R.string.component_selection_3).equals(item.getText())) {
                    // Opens the transaction page with the section number appended to its URL; for
                    // example, section 2 gives the url_transaction address followed by "2".
                    WebActivity.startWithOperation(fragment.getActivity(),
                            fragment.getActivity().getString(R.string.component_selection_3),
                            ApiClient.toWebUrl(fragment.getString(R.string.url_transaction)).concat(String.valueOf(selection)), true);
                } else if (fragment.getActivity().getResources().getString(R.string.waste_selection_3).equals(item.getText())) {
                    AppUtils.startMyPublishList(fragment.getActivity(), selection);
                } else if (fragment.getActivity().getResources().getString(R.string.chop_selection_0).equals(item.getText())) {
                    // Started through the fragment with request code 7; the company and order
                    // screens below use 8.
                    ActivityIntents.startFragmentForResult(fragment.getActivity(), fragment, item.getActivityClass(), 7);
                } else if (fragment.getActivity().getResources().getString(R.string.component_selection_5).equals(item.getText())) {
                    if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
                        // Only one store lookup runs at a time: a new task starts when none exists
                        // or the previous one is no longer alive.
                        if (loadTask == null || !loadTask.isAlive()) {
                            loadTask = new StoreDetailTask(fragment.getActivity());
                            loadTask.executeTask();
                        }
                    }
                } else if (fragment.getActivity().getResources().getString(R.string.schedule_status).equals(item.getText())) {
                    if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
                        ActivityIntents.startActivityWithContentFromContext(fragment.getActivity(), MyPublishListActivity.class, "chop");
                    }
                } else if (fragment.getString(R.string.publish_info).equals(item.getText())) {
                    if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
                        ActivityIntents.startActivityFromContext(fragment.getActivity(), PublishChopActivity.class);
                    }
                } else if (fragment.getString(R.string.waste_selection_2).equals(item.getText()) && selection == 3) {
                    if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
                        ActivityIntents.startActivityFromContext(fragment.getActivity(), item.getActivityClass());
                    }
                } else if (fragment.getString(R.string.component_selection_4).equals(item.getText())) {
                    // Section 2 opens component companies; any other section, including 1, opens
                    // waste companies.
                    if (selection == 2) {
                        ActivityIntents.startFragmentForResult(fragment.getActivity(), fragment, ComponentCompanyActivity.class, 8);
                    } else {
                        ActivityIntents.startFragmentForResult(fragment.getActivity(), fragment, WasteCompanyActivity.class, 8);
                    }
                } else if (fragment.getString(R.string.component_selection_1).equals(item.getText()) && selection == 2) {
                    ActivityIntents.startFragmentForResult(fragment.getActivity(), fragment, ComponentOrderActivity.class, 8);
                } else if (fragment.getString(R.string.chop_selection_4).equals(item.getText()) && selection == 1) {
                    ActivityIntents.startFragmentForResult(fragment.getActivity(), fragment, ChopCompanysActivity.class, 8);
                } else if (fragment.getString(R.string.trade_online).equals(item.getText())) {
                    HomeInfoView.openTradeOnline(fragment.getActivity(), getSelection());
                } else if (fragment.getString(R.string.component_supply).equals(item.getText())) {
                    ActivityIntents.startActivityFromContext(fragment.getActivity(), ComponentSupplyListActivity.class);
                } else if (fragment.getString(R.string.myWant).equals(item.getText()) && selection == 2) {
                    if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
                        Intent intent = new Intent(fragment.getActivity(), MyPublishListActivity.class);
                        // Tells the publish list to show component entries.
                        intent.putExtra("contant_type", "component");
                        fragment.startActivity(intent);
                    }
                } else if (fragment.getString(R.string.sourceNew).equals(item.getText())) {
                    // Both source entries select mall section 2 and differ only in GOOD_SOURCE:
                    // INDEX_DEFAULT here, INDEX_START for second-hand.
                    PreferenceStore session = SessionResolver.getSession(fragment.getActivity());
                    if (session != null) {
                        session.setMallIndex(fragment.getActivity(), 2);
                        session.setCustomInt("GOOD_SOURCE", IndexValues.INDEX_DEFAULT);
                    }
                    ActivityIntents.startActivityWithContentFromContext(fragment.getActivity(), MallActivity.class, item.getText());
                } else if (fragment.getString(R.string.second_hand).equals(item.getText())) {
                    PreferenceStore session = SessionResolver.getSession(fragment.getActivity());
                    if (session != null) {
                        session.setMallIndex(fragment.getActivity(), 2);
                        session.setCustomInt("GOOD_SOURCE", IndexValues.INDEX_START);
                    }
                    ActivityIntents.startActivityWithContentFromContext(fragment.getActivity(), MallActivity.class, item.getText());
                } else {
                    // Any entry without a special case opens the activity class its item carries.
                    ActivityIntents.startActivityFromContext(fragment.getActivity(), item.getActivityClass());
                }
            }
        }
    }

    /**
     * Linear search over the three titles; a null text never matches because equals is called on
     * the title, which comes from getString.
     */
    private boolean isTitle(String text) {
        boolean found = false;
        for (String title : titles) {
            if (title.equals(text)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Looks up the signed-in user's store off the UI thread, then opens it or reports the outcome
     * once the result is back.
     */
    private class StoreDetailTask extends DialogAsyncTask<Void, Void, RequestResult> {

        public StoreDetailTask(Activity activity) {
            super(activity);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {

            return loadStoreDetail(params);
        }

        /**
         * Returns null when there is no activity or no signed-in user id, or when the lookup or
         * request throws; a thrown exception is only printed.
         */
        private RequestResult loadStoreDetail(Void... params) {
            RequestResult results = null;
            if (taskActivity != null) {
                if (UserSession.getCurrentUserId(SessionResolver.getSession(taskActivity)) != null) {
                    try {
                        // The request is chosen from the session's current index, not from this
                        // view's selection field, so the two can differ. Index 2 loads the
                        // component store, 3 the supplying list, and anything else the default
                        // chop list.
                        int current = SessionResolver.getSession(taskActivity).getCurrentIndex();
                        if (current == 2) {
                            results = ChopApi2.loadComponentStore(taskActivity);
                        } else if (current == 3) {
                            results = WasteRequests.loadSupplyingList(taskActivity);
                        } else {
                            results = ChopApi.getDefaultChopList(taskActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // Does nothing if the fragment has left its activity while the request ran.
            if (fragment.getActivity() != null) {
                if (result != null && result.isSuccess()) {
                    // A successful result is expected to carry a StoreDetail.
                    StoreDetail detail = (StoreDetail) result.getData();
                    // A missing detail or index 0 means there is no store to open. The server text
                    // is shown instead, and nothing happens when that text is empty.
                    if (detail != null && detail.getIndex() != 0) {
                        AppUtils.startStoreDetail(fragment.getActivity(), detail);
                    } else if (!TextUtils.isEmpty(result.getText())) {
                        ToastUtil.showToast(fragment.getActivity(), result.getText());
                    }
                } else {
                    // Failed results, and the null returned by skipped or failed loads, both go to
                    // the shared handler.
                    ApiClient.handleResult(fragment.getActivity(), result);
                }
            }
        }
    }
}
