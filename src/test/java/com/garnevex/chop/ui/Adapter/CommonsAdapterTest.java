/*
 * Checks that CommonsAdapter rebinds a recycled row. The first car's auction status 2 shows the
 * bidding text, and the same view reused for a car with no status set shows an empty status.
 */
package com.garnevex.chop.ui.Adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonsAdapterTest {

    @Test
    public void aRecycledRowDropsTheAuctionStatusOfItsLastCar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChopDetatils bidding = new ChopDetatils();
        bidding.setAuctionStatus(2);
        ChopDetatils plain = new ChopDetatils();
        CommonsAdapter adapter = new CommonsAdapter(activity, new ArrayList<Parcelable>(Arrays.asList(bidding, plain)));
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals(activity.getString(R.string.status_biding), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // Passing the first row back as convertView reuses that view, so an empty string here
        // means getView clears the status instead of keeping the previous car's text.
        assertEquals("", ((TextView) adapter.getView(1, row, parent).findViewById(R.id.tv_status)).getText().toString());
    }
}
