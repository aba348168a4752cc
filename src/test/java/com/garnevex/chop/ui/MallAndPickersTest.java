/*
 * Opens real screens through the Screens.Fresh rule against the test server, and polls with
 * waitAsTimePasses until lists fill, since responses arrive asynchronously. Each mall test first
 * stores a mall index in the session, opens MallActivity and its filter screen, drives a picker,
 * and hands each finished screen's result back with Screens.answer. It then waits for the list to
 * show only matching rows. pick and pickSeries find rows by the model's name rather than by
 * position, and clickText finds a compound button by its label.
 */
package com.garnevex.chop.ui;

import static com.garnevex.chop.Screens.waitAsTimePasses;
import static com.garnevex.chop.ui.SearchAndPromotionsTest.listIn;
import static com.garnevex.chop.ui.SearchAndPromotionsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import apiserver.TestServer;
import app.area.AreaDao;
import app.bid2.WasteOrderListPresenter;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.Adapter.DicInfoActivity;
import com.garnevex.chop.ui.home.chop.CarTypeActivity;
import com.garnevex.chop.ui.home.component.ComponentCategoryActivity;
import com.garnevex.chop.ui.home.waste.WasteOrderActivity;
import com.garnevex.chop.ui.tab.MallFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mall list with its filter screen, and the area, brand, model and category pickers (jobs 23, 24, 98-100). */
@RunWith(RobolectricTestRunner.class)
public class MallAndPickersTest {

    /**
     * The Robolectric application, used for session preferences, string resources and intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the whole class, before any test opens a screen.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    /**
     * An instance rule, so each test gets its own Screens.Fresh for open and follow.
     */
    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    /**
     * Recursive search that clicks every CompoundButton whose label matches exactly, not only the
     * first one. contentEquals compares the String with the CharSequence label. Views that are
     * neither a matching button nor a group are skipped.
     */
    private static void clickText(View view, String text) {
        if (view instanceof CompoundButton && text.contentEquals(((CompoundButton) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Clicks the row of the list that shows the item with the name (areas and brands). */
    private static void pick(final ListView list, final String name) throws Exception {
        // A one-element array lets the anonymous Callable store the found index; it stays -1 until
        // a row matches.
        final int[] at = {-1};
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll rescans all rows and keeps the last match. A row counts only when its
                // item is an Area or a Car with exactly that name; other item types are passed
                // over.
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof Area && name.equals(((Area) item).getName())
                            || item instanceof Car && name.equals(((Car) item).getName())) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        // A null view is allowed here; the position alone is handed to the list's item click
        // listener.
        list.performItemClick(null, at[0], 0);
    }

    @Test
    public void mallWasteListIsNarrowedToTheLocalAreaByTheFilterScreen() throws Exception {
        // Session state is set before the screen opens: mall index 3 and a current region with
        // city code 510100, which the rows are compared against after filtering.
        PreferenceStore session = SessionResolver.getSession(context);
        session.setMallIndex(context, 3);
        Region chengdu = new Region();
        chengdu.setCity("510100");
        chengdu.setCityName("成都市");
        session.setCurrentRegion(context, chengdu);

        final MallActivity mall = screens.open(MallActivity.class, new Intent(context, MallActivity.class));
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least three lots must show before the filter opens.
                return rows(mall, WasteDetails.class).size() >= 3;
            }
        });
        mall.findViewById(R.id.ll_classify).performClick();
        final ClassifyActivty filter = screens.follow(mall, ClassifyActivty.class);
        // The local area option is found by the app's own string resource, not by a literal label.
        clickText(filter.findViewById(R.id.rl_place), context.getString(R.string.local_area));
        filter.findViewById(R.id.ll_done).performClick();
        // Done makes the filter set its result and finish; polling isFinishing waits for both.
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.isFinishing();
            }
        });
        // The filter's result intent is handed by hand to the MallFragment in fl_content, with
        // request code 3 and RESULT_OK.
        Fragment fragment = mall.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        ((MallFragment) fragment).onActivityResult(3, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Passes only when every row is in city 510100. An empty list does not count, so the wait
        // cannot pass while the filtered response is still loading.
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<WasteDetails> lots = rows(mall, WasteDetails.class);
                boolean local = !lots.isEmpty();
                for (WasteDetails lot : lots) {
                    local &= "510100".equals(lot.getCity());
                }
                return local;
            }
        });
        // After the wait, every row is checked again and the ids collected; id 803 must be among
        // them.
        List<Long> ids = new ArrayList<Long>();
        for (WasteDetails lot : rows(mall, WasteDetails.class)) {
            assertEquals("510100", lot.getCity());
            ids.add(lot.getProductId());
        }
        assertTrue(ids.toString(), ids.contains(803L));
    }

    @Test
    public void mallPartsComeCheapestFirstFromTheServerOnceThatSortIsPicked() throws Exception {
        // Index 2 makes the mall show ComponentDetails rows, four of them before sorting.
        SessionResolver.getSession(context).setMallIndex(context, 2);
        final MallActivity mall = screens.open(MallActivity.class, new Intent(context, MallActivity.class));
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(mall, ComponentDetails.class).size() == 4;
            }
        });
        mall.findViewById(R.id.ll_sort).performClick();
        // ll_sort opens a popup window; the test takes the latest one from the application shadow
        // and clicks its btn_2.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Long> ids = new ArrayList<Long>();
                for (ComponentDetails part : rows(mall, ComponentDetails.class)) {
                    ids.add(part.getProductId());
                }
                // The wait passes only when the rows come back in exactly this id order.
                return Arrays.asList(704L, 703L, 701L, 702L).equals(ids);
            }
        });
    }

    @Test
    public void provinceCityAndDistrictArePickedInTurn() throws Exception {
        AreaDao.copyDatabaseIfNeeded(context); // as the start (SplashActivity) does before any screen
        CityAreaActivity picker = screens.open(CityAreaActivity.class, new Intent(context, CityAreaActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.listview);
        // Each pick moves the same ListView to the next level, so province, city and district must
        // be picked in this order. pick waits until the named row has loaded.
        pick(list, "广东省");
        pick(list, "深圳市");
        pick(list, "南山区");
        // Picking the district finishes the picker, with the three chosen Areas as extras.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("440000", ((Area) result.getParcelableExtra(CityAreaActivity.EXTRA_PROVINCE_NAME_KEY)).getCode());
        assertEquals("440300", ((Area) result.getParcelableExtra(CityAreaActivity.EXTRA_CITY_NAME_KEY)).getCode());
        assertEquals("440305", ((Area) result.getParcelableExtra(CityAreaActivity.EXTRA_AREA_NAME_KEY)).getCode());
    }

    @Test
    public void brandThenModelArePickedFromTheCarDatabase() throws Exception {
        // The brand picker is opened with INTENT_TYPE 200 and answers with the chosen Car under
        // INTENT_TYPE_PAR.
        BrandActivity brands = screens.open(BrandActivity.class,
                new Intent(context, BrandActivity.class).putExtra("INTENT_TYPE", 200));
        pick((ListView) brands.findViewById(R.id.lv_brand), "大众");
        Car brand = shadowOf(brands).getResultIntent().getParcelableExtra("INTENT_TYPE_PAR");
        assertEquals(4, brand.getId());

        // The chosen brand Car is passed to the series picker together with INTENT_TYPE 12.
        BrandModelActivity models = screens.open(BrandModelActivity.class, new Intent(context, BrandModelActivity.class)
                .putExtra("INTENT_TYPE_PAR", brand).putExtra("INTENT_TYPE", 12));
        pickSeries(models, "途观L");
        Car model = shadowOf(models).getResultIntent().getParcelableExtra("INTENT_TYPE_PAR");
        assertEquals("途观L", model.getName());
    }

    /** Clicks the series of the name in the series picker, once it lists the groups of its brand. */
    private static void pickSeries(BrandModelActivity models, String name) throws Exception {
        final ExpandableListView groups = (ExpandableListView) models.findViewById(R.id.elv);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the adapter and exactly two groups; any other count keeps the wait
                // going.
                return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        android.widget.ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Every group's children are searched because the series' group is not known in advance.
        // The group is expanded first, so getFlatListPosition can turn the packed group and child
        // position into a clickable list position.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((Car) adapter.getChild(g, c)).getName())) {
                    groups.expandGroup(g);
                    groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
    }

    /** The mall's filter screen, from its classify button once the list shows. */
    private ClassifyActivty filterOf(final MallActivity mall, final Class<?> rowType) throws Exception {
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list must show rows of the given type before the classify button is clicked.
                return !rows(mall, rowType).isEmpty();
            }
        });
        mall.findViewById(R.id.ll_classify).performClick();
        return screens.follow(mall, ClassifyActivty.class);
    }

    /** Done on the filter screen, its answer handed to the list that opened it. */
    private static void done(Activity list, final ClassifyActivty filter) throws Exception {
        filter.findViewById(R.id.ll_done).performClick();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.isFinishing();
            }
        });
        // The answer is handed over only after isFinishing, so the filter's result intent is
        // already set.
        Screens.answer(list, filter);
    }

    @Test
    public void carTypeAndSeriesPickedOnTheFilterScreenNarrowTheMallCarsToThatType() throws Exception {
        // Index 1 makes the mall list ChopDetatils rows.
        SessionResolver.getSession(context).setMallIndex(context, 1);
        final MallActivity mall = screens.open(MallActivity.class, new Intent(context, MallActivity.class));
        ClassifyActivty filter = filterOf(mall, ChopDetatils.class);
        List<Long> before = new ArrayList<Long>();
        for (ChopDetatils car : rows(mall, ChopDetatils.class)) {
            before.add(car.getProductId());
        }
        assertTrue("the light truck is listed before the filter: " + before, before.contains(524L));
        ListView rows = (ListView) filter.findViewById(R.id.listView);
        // Row 0 of the filter list opens the car type picker and row 1 opens the series picker, as
        // the follow calls show.
        rows.performItemClick(null, 0, 0);
        CarTypeActivity types = screens.follow(filter, CarTypeActivity.class);
        final ListView typeList = listIn(types.getWindow().getDecorView());
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for four type entries. The items are compared to a plain String, so the
                // adapter holds the type names themselves.
                return typeList.getCount() == 4;
            }
        });
        for (int i = 0; i < typeList.getCount(); i++) {
            if ("轿车".equals(typeList.getItemAtPosition(i))) {
                typeList.performItemClick(null, i, 0);
            }
        }
        Screens.answer(filter, types);
        rows.performItemClick(null, 1, 0);
        BrandModelActivity series = screens.follow(filter, BrandModelActivity.class);
        pickSeries(series, "途观L");
        Screens.answer(filter, series);
        // Row 1's item is a Map whose TYPE_VALUE shows the picked series, so the filter took the
        // series answer before Done is pressed.
        assertEquals("途观L", ((java.util.Map<?, ?>) rows.getItemAtPosition(1)).get("TYPE_VALUE"));
        done(mall, filter);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ChopDetatils> cars = rows(mall, ChopDetatils.class);
                boolean saloons = !cars.isEmpty();
                for (ChopDetatils car : cars) {
                    // Every remaining car must have CAR_TYPE_CAR, and an empty list keeps the wait
                    // going.
                    saloons &= car.getCarType() == ChopDetatils.CAR_TYPE_CAR;
                }
                return saloons;
            }
        });
    }

    @Test
    public void partCategoryPickedOnTheFilterScreenNarrowsTheMallParts() throws Exception {
        SessionResolver.getSession(context).setMallIndex(context, 2);
        final MallActivity mall = screens.open(MallActivity.class, new Intent(context, MallActivity.class));
        ClassifyActivty filter = filterOf(mall, ComponentDetails.class);
        ((ListView) filter.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Row 0 of the parts filter opens the part category picker.
        ComponentCategoryActivity picker = screens.follow(filter, ComponentCategoryActivity.class);

        final ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.com_elv);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        groups.expandGroup(0);
        // The child view is built from the adapter so the click carries a real view. Child 1 of
        // group 0 is the category the picker must answer with.
        View child = groups.getExpandableListAdapter().getChildView(0, 1, true, null, groups);
        groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        ClassifyItemInfo category = shadowOf(picker).getResultIntent().getParcelableExtra("INTENT_TYPE_PAR");
        assertEquals("Turbocharger", category.getName());
        Screens.answer(filter, picker);
        done(mall, filter);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ComponentDetails> parts = rows(mall, ComponentDetails.class);
                // The narrowed list must hold exactly one part, id 702.
                return parts.size() == 1 && parts.get(0).getProductId() == 702;
            }
        });
    }

    @Test
    public void wasteCategoryPickedOnTheFilterScreenNarrowsThePurchaseRequests() throws Exception {
        final WasteOrderActivity requests = screens.open(WasteOrderActivity.class, new Intent(context, WasteOrderActivity.class));
        // Rows are read from the presenter's adapter rather than from a ListView, which needs
        // getStore to be a WasteOrderListPresenter.
        final android.widget.BaseAdapter rows = ((WasteOrderListPresenter) requests.getStore()).getAdapter();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() >= 2;
            }
        });
        requests.findViewById(R.id.ll_classify).performClick();
        ClassifyActivty filter = screens.follow(requests, ClassifyActivty.class);
        ((ListView) filter.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        DicInfoActivity categories = screens.follow(filter, DicInfoActivity.class);
        final ListView list = (ListView) categories.findViewById(R.id.listview);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        for (int i = 0; i < list.getCount(); i++) {
            // Items are ClassifyItemInfo; only the row named Batteries is clicked.
            if ("Batteries".equals(((ClassifyItemInfo) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, 0);
            }
        }
        Screens.answer(filter, categories);
        done(requests, filter);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The narrowed list must be exactly one request, product 812.
                return rows.getCount() == 1 && ((WasteDetails) rows.getItem(0)).getProductId() == 812;
            }
        });
    }
}
