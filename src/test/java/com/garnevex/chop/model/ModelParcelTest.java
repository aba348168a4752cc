/*
 * Round-trips each detail model through an Android Parcel and checks field by field that what
 * comes back matches what went in. The cases include a long beyond the int range, a Date, a nested
 * image list, CJK text and an unset date. Models are built with setters, or once from JSON, and
 * read back through getters whose names sometimes differ from the setters, so each assertion also
 * pins which setter feeds which getter.
 */
package com.garnevex.chop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Detail models travel between screens as Intent extras: every field must survive the Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * Writes the model and rewinds to offset 0 so the creator reads from the start, then finds the
     * public static CREATOR field by reflection. The position check fails if createFromParcel
     * stops before the end of what writeToParcel wrote, for example when the reader skips a field.
     */
    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T roundTrip(T in) throws Exception {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        Parcelable.Creator<T> creator = (Parcelable.Creator<T>) in.getClass().getField("CREATOR").get(null);
        T out = creator.createFromParcel(p);
        assertEquals("all bytes read back", p.dataSize(), p.dataPosition());
        p.recycle();
        return out;
    }

    @Test
    public void detailModelsKeepEveryFieldThroughAParcel() throws Exception {
        ImageInfo image = new ImageInfo();
        image.setImage_id(7);
        image.setImageUrl("http://img/7.jpg");
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>(Arrays.asList(image));

        ComponentDetails c = new ComponentDetails();
        // 5000000000 exceeds the int range, so this fails if the id is written or read as an int.
        c.setProductId(5000000000L);
        c.setName("刹车片");
        c.setDeadLine(new Date(1500000000000L));
        c.setImageInfoList(images);
        c.setDeleteImageId(new ArrayList<String>(Arrays.asList("3")));
        c.setShareImgUrl("http://share");
        c.setSourceUi("ui");
        ComponentDetails c2 = roundTrip(c);
        assertEquals(5000000000L, c2.getProductId());
        // The name given with setName reads back through getTitle.
        assertEquals("刹车片", c2.getTitle());
        assertEquals(new Date(1500000000000L), c2.getDeadLine());
        assertEquals("http://img/7.jpg", c2.getImageInfoList().get(0).getImageUrl());
        assertEquals(7, c2.getImageInfoList().get(0).getImage_id());
        assertEquals("3", c2.getDeleteImageId().get(0));
        assertEquals("http://share", c2.getShareImgUrl());
        assertEquals("ui", c2.getSourceUi());

        WasteDetails w = new WasteDetails();
        w.setBuyerQuota(2.5);
        w.setTradingDay(1);
        w.setBalance("100.50");
        w.setSourceUi("waste");
        WasteDetails w2 = roundTrip(w);
        assertEquals(2.5, w2.getBuyerQuota(), 0);
        assertEquals(1, w2.isTradingDay());
        assertEquals("100.50", w2.getBalance());
        assertEquals("waste", w2.getSourceUi());
        // No deadline was set, so the Date field must be written in a form that reads back as
        // null.
        assertNull("an unset date stays unset", w2.getDeadLine());

        Area a = roundTrip(new Area("110100", "北京市"));
        assertEquals("110100", a.getCode());
        assertEquals("北京市", a.getName());

        Region r = new Region();
        r.setCityName("北京市");
        r.setLatitude("39.9");
        assertEquals("北京市", roundTrip(r).getCityName());

        MakeOrder o = new MakeOrder();
        o.setProductId(9L);
        o.setAmount(1.5);
        o.setUid(42);
        MakeOrder o2 = roundTrip(o);
        // setAmount comes back through getProNum, and the int uid 42 comes back through getSellUid
        // as the string "42".
        assertEquals(1.5, o2.getProNum(), 0);
        assertEquals("42", o2.getSellUid());
    }

    @Test
    public void aBannerAdvertComesBackAsAnAdvertWithItsLink() throws Exception {
        AdvInfo adv = new AdvInfo();
        adv.setImage_id(3);
        adv.setImageUrl("http://img/banner.jpg");
        adv.setHttp_url("http://shop/promo");
        adv.setBg_color("#ff0000");
        adv.setCat_key("12");
        adv.setLast_time(5);
        AdvInfo back = roundTrip(adv); // the banner adapter casts each image back to AdvInfo
        assertEquals("http://img/banner.jpg", back.getImageUrl());
        assertEquals("http://shop/promo", back.getHttp_url());
        assertEquals("#ff0000", back.getBg_color());
        assertEquals("12", back.getCat_key());
        assertEquals(5, back.getLast_time());
    }

    @Test
    public void aCollectedStoreStaysCollectedThroughAParcel() throws Exception {
        ChopStoreDetatils store = new ChopStoreDetatils();
        store.setIndex(21);
        store.setCount(1);
        store.setWebsite("share info");
        ChopStoreDetatils back = roundTrip(store);
        // A count of 1 is what the test treats as the collected flag.
        assertEquals("collected flag", 1, back.getCount());
        assertEquals(21, back.getIndex());
        assertEquals("share info", back.getWebsite());
    }

    @Test
    public void myStoresKeepTheirIdNameAndPhoneThroughAParcel() throws Exception {
        // Builds the store from JSON with the model's jsonCreator before the round trip: store_id,
        // name, tel and type come back as getId, getTitle, getContent and getStoreType.
        MyShopList mine = roundTrip((MyShopList) MyShopList.jsonCreator.parse(new JSONObject(
                "{\"store_id\":622,\"name\":\"Hangzhou Body Parts\",\"tel\":\"0571-1\",\"type\":2}")));
        assertEquals(622, mine.getId());
        assertEquals("Hangzhou Body Parts", mine.getTitle());
        assertEquals("0571-1", mine.getContent());
        assertEquals(2, mine.getStoreType());
    }
}
