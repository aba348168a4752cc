/*
 * A single test checks the defaults of a new filter, then sets one chosen item and two statuses,
 * writes it to a Parcel, rewinds and reads it back through CREATOR.
 */
package com.garnevex.chop.model.classify;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A filter is "not set" at -1 and keeps its shared and own fields through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ChopClassifyInfoTest {

    @Test
    public void unsetFiltersAndChosenItemsSurviveAParcel() {
        ChopClassifyInfo info = new ChopClassifyInfo();
        assertEquals(-1, info.getLocation());
        assertEquals(-1, info.getAccidentStatus());

        ClassifyItemInfo item = new ClassifyItemInfo();
        item.setId(4);
        item.setName("轿车");
        item.setPosition(1);
        info.setItemInfos(Arrays.asList(item));
        info.setTradeStatus(2);
        info.setOneKeyPost(1);

        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // Rewinding to 0 is needed; otherwise createFromParcel would start reading after the
        // written data.
        p.setDataPosition(0);
        ChopClassifyInfo back = ChopClassifyInfo.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(-1, back.getLocation());
        // The scrapped status was never set, so like the location its -1 must survive the parcel.
        assertEquals(-1, back.getScrappedStatus());
        assertEquals(2, back.getTradeStatus());
        assertEquals(1, back.getOneKeyPost());
        assertEquals("轿车", back.getItemInfos().get(0).getName());
        assertEquals(1, back.getItemInfos().get(0).getPosition());
    }
}
