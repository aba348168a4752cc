/*
 * Tests keyword search from the preview screen's hints into tabbed results, search within one
 * store, the request list's search, and promotion lists leading to their lots and parts, all
 * against the TestServer that is started once for the class. listIn finds the first ListView
 * depth-first under a view, rows keeps the items of that list that have a given type, and results
 * polls the SearchResultFragment in fl_content until its adapter has rows. Data arrives
 * asynchronously, so each check is wrapped in waitAsTimePasses with a Callable that recomputes its
 * answer on every call.
 */
package com.garnevex.chop.ui;

import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.waitAsTimePasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.FrameLayout;

import apiserver.TestServer;
import app.bid2.ChopSearchPresenter;
import app.chop.helper.SessionResolver;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.ActivitiesComponent;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.KeyAmount;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.Activities.PromotionDetailActivity;
import com.garnevex.chop.ui.Activities.PromotionListActivity;
import com.garnevex.chop.ui.Adapter.SearchPreviewAdapter;
import com.garnevex.chop.ui.home.component.ComponentOrderActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.tab.HomeFeedTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keyword search with hints, results in tabs and within a store; promotions (jobs 25, 27). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPromotionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned server is not kept; the call is made once, before any test, for its effect.
        TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    /**
     * The search is depth-first in child order and returns the first ListView it meets, or null
     * when there is none, which rows treats as no rows.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the first list of the screen that are of the type. */
    static <T> List<T> rows(Activity activity, Class<T> type) {
        List<T> rows = new ArrayList<T>();
        ListView list = listIn(activity.getWindow().getDecorView());
        // The guard re-checks for a missing list or adapter, so either case gives an empty result.
        // Positions cover the whole adapter, so isInstance drops header, footer and null items.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                rows.add(type.cast(list.getItemAtPosition(i)));
            }
        }
        return rows;
    }

    /** The result rows of the search tab that shows. */
    private static List<Object> results(final FragmentActivity search) throws Exception {
        final List<Object> rows = new ArrayList<Object>();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll starts from an empty list, so rows from an earlier poll are not
                // counted twice.
                rows.clear();
                // Only a SearchResultFragment counts; with no fragment or another one, rows stays
                // empty and the wait goes on.
                Fragment shown = search.getSupportFragmentManager().findFragmentById(R.id.fl_content);
                if (shown instanceof SearchResultFragment) {
                    // The adapter is reached through the fragment's store cast to
                    // ChopSearchPresenter; a store of any other type throws ClassCastException.
                    android.widget.BaseAdapter adapter = ((ChopSearchPresenter) ((SearchResultFragment) shown).getStore()).getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        rows.add(adapter.getItem(i));
                    }
                }
                // A tab with no results keeps the wait going, so an empty result cannot pass as
                // ready.
                return !rows.isEmpty();
            }
        });
        return rows;
    }

    @Test
    public void hintLeadsToTheResultsOfTheKeywordInTabs() throws Exception {
        // The current index is set in the session before the preview opens; the second search
        // below passes the same index 1 in its intent.
        SessionResolver.getSession(context).setCurrentIndex(context, 1);
        SearchPreviewActivity preview = screens.open(SearchPreviewActivity.class,
                new Intent(context, SearchPreviewActivity.class).putExtra("INTENT_TYPE", 1));
        ((EditText) preview.findViewById(R.id.et_content)).setText("audi a6");
        final SearchPreviewAdapter hints = (SearchPreviewAdapter)
                ((RecyclerView) preview.findViewById(R.id.recyclerview)).getAdapter();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hints.getItemCount() > 0;
            }
        });
        assertEquals(1, hints.getItemCount());
        // Row 0 is created and bound by hand with a throwaway parent, so its view_main and the
        // KeyAmount tag it carries can be read and clicked without relying on the RecyclerView's
        // own layout.
        SearchPreviewAdapter.SearchPreviewViewHolder row = hints.onCreateViewHolder(new FrameLayout(preview), 0);
        hints.onBindViewHolder(row, 0);
        View hint = row.itemView.findViewById(R.id.view_main);
        assertEquals("Audi A6L 2008, whole car", ((KeyAmount) hint.getTag()).getKey());
        hint.performClick();

        SearchActivity search = screens.follow(preview, SearchActivity.class);
        List<Object> cars = results(search);
        assertEquals(1, cars.size());
        assertEquals(503, ((ChopDetatils) cars.get(0)).getProductId());

        // A second SearchActivity, opened directly with the recycling type, lists stores rather
        // than cars, so its single row is read as a ChopStoreDetatils.
        search = screens.open(SearchActivity.class, new Intent(context, SearchActivity.class)
                .putExtra("contant_type", "recycling").putExtra("INTENT_CURRENT_INDEX", 1));
        List<Object> stores = results(search);
        assertEquals(1, stores.size());
        assertEquals("Haidian Auto Recycling", ((ChopStoreDetatils) stores.get(0)).getTitle());
    }

    @Test
    public void searchInAStoreListsOnlyThatStoresParts() throws Exception {
        // The boolean extra together with store 621 limits the results to that store's parts.
        SearchActivity search = screens.open(SearchActivity.class, new Intent(context, SearchActivity.class)
                .putExtra("INTENT_TYPE_BOOLEAN", true).putExtra("INTENT_TYPE", 2)
                .putExtra("INTENT_STOREID", 621).putExtra("INTENT_CURRENT_INDEX", 0));
        List<Long> parts = new ArrayList<Long>();
        for (Object part : results(search)) {
            parts.add(((ComponentDetails) part).getProductId());
        }
        // Both lists must match in order and in element type. The literals are longs because
        // Arrays.asList(701, 702) would hold Integers, which never equal the Longs collected here.
        assertEquals("the parts of store 621", Arrays.asList(701L, 702L), parts);
    }

    @Test
    public void theRequestListsSearchFindsAnOpenRequestByAWordOfItsTitle() throws Exception {
        SessionResolver.getSession(context).setCurrentIndex(context, 2);
        ComponentOrderActivity requests = screens.open(ComponentOrderActivity.class, new Intent(context, ComponentOrderActivity.class));
        requests.findViewById(R.id.ib_search).performClick();
        SearchPreviewActivity preview = screens.follow(requests, SearchPreviewActivity.class);
        EditText word = (EditText) preview.findViewById(R.id.et_content);
        word.setText("Buick");
        // The keyboard's search action submits the typed word directly, without picking a hint.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = screens.follow(preview, SearchActivity.class);
        assertEquals("求购", Screens.text(search, R.id.rbtn_1));
        List<Object> found = results(search);
        assertEquals(1, found.size());
        assertEquals(712, ((ComponentDetails) found.get(0)).getProductId());
    }

    @Test
    public void promotionListLeadsToTheItemsOfAnActivity() throws Exception {
        // A bare FragmentActivity is only a host to start the promotion list from; follow then
        // reads the intent it was sent.
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PromotionListActivity.start(home, null, 3);
        final PromotionListActivity list = screens.follow(home, PromotionListActivity.class);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(list, ActivitiesListInfo.class).isEmpty();
            }
        });
        List<ActivitiesListInfo> activities = rows(list, ActivitiesListInfo.class);
        assertEquals("the ended activity is not listed", 1, activities.size());
        assertEquals("Spring scrap bidding", activities.get(0).getTitle());
        ListView view = listIn(list.getWindow().getDecorView());
        // Every ActivitiesListInfo row is clicked, and since exactly one was asserted, that makes
        // a single click; the null view is allowed by performItemClick.
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i) instanceof ActivitiesListInfo) {
                view.performItemClick(null, i, 0);
            }
        }
        final PromotionDetailActivity lots = screens.follow(list, PromotionDetailActivity.class);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(lots, WasteDetails.class).isEmpty();
            }
        });
        List<Long> ids = new ArrayList<Long>();
        for (WasteDetails lot : rows(lots, WasteDetails.class)) {
            ids.add(lot.getProductId());
        }
        // The message prints the collected ids, so a failure shows which lots were listed.
        assertTrue(ids.toString(), ids.contains(801L) && ids.contains(803L) && !ids.contains(802L));
        ListView lotRows = listIn(lots.getWindow().getDecorView());
        for (int i = 0; i < lotRows.getCount(); i++) {
            // Only lot 801's row is clicked, so follow opens that lot's details.
            if (lotRows.getItemAtPosition(i) instanceof WasteDetails && ((WasteDetails) lotRows.getItemAtPosition(i)).getProductId() == 801) {
                lotRows.performItemClick(null, i, 0);
            }
        }
        final WasteBidDetailsActivity lot = screens.follow(lots, WasteBidDetailsActivity.class);
        waitAsTimePasses(new Callable<Boolean>() { // the lot counts down to the end of the running activity
            @Override
            public Boolean call() {
                // The match is on the resource string as a prefix, because the remaining time
                // follows it in the same text.
                return text(lot, R.id.tv_countDownTime).startsWith(context.getString(R.string.activity_count_down_time));
            }
        });
        assertEquals("Heavy steel scrap, 20 t", text(lot, R.id.cd_descirbe));
        assertTrue("ordering is open", lot.findViewById(R.id.wd_make_order).isEnabled());

        // The same host starts a second list with 2, which the check below expects to hold an
        // activity with parts rather than lots.
        PromotionListActivity.start(home, null, 2);
        final PromotionListActivity parts = screens.follow(home, PromotionListActivity.class);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(parts, ActivitiesListInfo.class).isEmpty();
            }
        });
        // The detail screen is opened directly, with the first listed activity as its extra,
        // instead of by clicking its row.
        final PromotionDetailActivity week = screens.open(PromotionDetailActivity.class,
                new Intent(context, PromotionDetailActivity.class)
                        .putExtra("INTENT_TYPE_PAR", rows(parts, ActivitiesListInfo.class).get(0)));
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is for exactly two product rows, and only then is the first one's id
                // checked.
                return rows(week, ActivitiesComponent.ProductItem.class).size() == 2;
            }
        });
        assertEquals(701, rows(week, ActivitiesComponent.ProductItem.class).get(0).getProductId());
    }
}
