/*
 * Opens the area, car and waste databases copied from the assets and checks names, codes, order
 * and copied file sizes. The Screens.Fresh rule clears the static open helpers before each test,
 * so each test copies and opens the files anew in its own data folder. The tests run under a plain
 * Application instead of the app's own application class.
 */
package app.area;

import com.garnevex.chop.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.model.dictionnary.CarGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The databases shipped in the assets answer the queries that the area, car and waste jobs make. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundledDatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    /**
     * Reads the name of each Area, Car or CarGroup; any other element type falls through to the
     * CarGroup cast and throws ClassCastException.
     */
    private static List<String> names(List<? extends Object> items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            names.add(item instanceof Area ? ((Area) item).getName()
                    : item instanceof Car ? ((Car) item).getName() : ((CarGroup) item).getName());
        }
        return names;
    }

    @Test
    public void areaDatabaseListsCitiesAndResolvesCodes() {
        // the city list shows level 2 rows, the area picker walks province > city > district
        List<String> cities = names(AreaDao.getProvinces(context));
        assertTrue(cities.containsAll(Arrays.asList("北京市", "广州市", "深圳市", "苏州市")));
        // Parent code "0" lists the top level.
        assertTrue(names(AreaDao.getChildAreas(context, "0")).containsAll(Arrays.asList("广东省", "江苏省")));
        // Comparing whole lists also fixes the order that the query returns.
        assertEquals(Arrays.asList("荔湾区", "天河区", "越秀区"), names(AreaDao.getChildAreas(context, "440100")));
        assertTrue(names(AreaDao.searchAreas(context, "苏州")).contains("苏州市"));

        // Resolving a district gives its parent code. The full name joins city and district with
        // one space.
        Area district = AreaDao.getAreaByCode(context, "440106");
        assertEquals("天河区", district.getName());
        assertEquals("440100", district.getPid());
        assertEquals("广州市 天河区", AreaDao.getFullNameByCode(context, "440106"));
        assertEquals("深圳市", AreaDao.getNameByCode(context, "440300"));
        assertEquals("440300", AreaDao.getCodeByName(context, "深圳市"));
        assertEquals("440305", AreaDao.findAreaByPrefix(context, "南山区").getCode());
        // The batch lookups return maps keyed by the codes asked for, so each answer is read back
        // by its own code.
        Map<String, String> full = AreaDao.getFullNamesByCodes(context, Arrays.asList("440305", "330106"));
        assertEquals("深圳市 南山区", full.get("440305"));
        assertEquals("杭州市 西湖区", full.get("330106"));
        assertEquals("西湖区", AreaDao.getAreasByCodes(context, Arrays.asList("330106")).get("330106").getName());
        assertTrue("the copied file passes the size check", AreaDao.isDatabaseReady(context));
    }

    @Test
    public void carDatabaseListsBrandsSeriesAndParts() {
        List<Car> brands = CarDatabase.getCarList(context, 0);
        // With 0 as the list argument there are five brands and a fixed first one, so the query's
        // order matters. A brand's getModel ends in its image path.
        assertEquals(5, brands.size());
        assertTrue(names(brands).containsAll(Arrays.asList("奥迪", "宝马", "本田", "大众", "丰田")));
        assertEquals("奥迪", brands.get(0).getName());
        assertTrue(brands.get(0).getModel().endsWith("/images/brand/aodi.png"));

        // Brand id "4" is the same id that getBrandName resolves below. Both the groups and the
        // cars of the second group are compared in order.
        List<CarGroup> groups = CarDatabase.getTypesByBrand(context, "4");
        assertEquals(Arrays.asList("上汽大众", "一汽-大众"), names(groups));
        assertEquals(Arrays.asList("宝来", "迈腾", "速腾"), names(groups.get(1).getCars()));

        assertEquals("大众", CarDatabase.getBrandName(context, "4"));
        assertEquals("速腾", CarDatabase.getModelName(context, "17"));
        assertEquals(10, CarDatabase.getCarTypes(context).size());
        assertTrue(names(CarDatabase.getCarList(context, 3)).contains("博世"));
        assertEquals("the copy keeps the size the freshness check expects",
                2142208L, context.getDatabasePath(CarDatabase.DB_NAME).length());
    }

    @Test
    public void wasteDatabaseNamesCategories() {
        assertEquals("废钢铁", WasteDatabase.getWasteName(context, 1));
        assertEquals("废有色金属", WasteDatabase.getWasteName(context, 2));
        // An unknown category id gives null rather than an exception.
        assertNull(WasteDatabase.getWasteName(context, 999));
        // The same length check is made for the copied file named DataBase.db, after the lookups
        // above have run.
        assertEquals(1363968L, context.getDatabasePath("DataBase.db").length());
    }
}
