/*
 * Feeds literal JSON shaped like server responses to each model's static BUILDER or PARSER and
 * checks the typed getters. This pins the key names and any conversion or formatting done while
 * parsing.
 */
package com.garnevex.chop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The static parsers read the keys the server sends into the getters the screens read. */
@RunWith(RobolectricTestRunner.class)
public class ModelParserTest {

    @Test
    public void productBuildersReadServerKeys() throws Exception {
        ComponentDetails c = (ComponentDetails) ComponentDetails.BUILDER.parse(new JSONObject(
                "{\"product_id\":12,\"title\":\"大灯\",\"price\":\"30\",\"dead_line\":1500000000,"
                        + "\"if_pending\":1,\"share_image\":\"s.png\",\"category_name\":\"灯具\","
                        + "\"product_images\":[{\"image_id\":3,\"image_url\":\"a.jpg\",\"small_url\":\"b.jpg\"}]}"));
        assertEquals(12, c.getId());
        assertEquals("大灯", c.getTitle());
        // The plain price string "30" comes back with the ￥ sign in front, so parsing formats the
        // price for display.
        assertEquals("￥30", c.getContent());
        // dead_line is read as seconds: 1500000000 becomes the Date at 1500000000000 ms.
        assertEquals(new Date(1500000000000L), c.getDeadLine());
        assertEquals(1, c.getPendingStatus());
        assertEquals("s.png", c.getShareImgUrl());
        assertEquals("灯具", c.getCategory());
        // getLogo gives the first product image's image_url, while small_url stays on the image
        // entries.
        assertEquals("a.jpg", c.getLogo());
        assertEquals("b.jpg", c.getImages().get(0).getSmallUrl());

        WasteDetails w = (WasteDetails) WasteDetails.BUILDER.parse(new JSONObject(
                "{\"product_id\":8,\"title\":\"废钢\",\"spec\":\"A\",\"date_end\":200,\"cur_timestamp\":100,"
                        + "\"auction_status\":2,\"produre_fee_rate\":3,\"is_trading_day\":1}"));
        assertEquals("废钢", w.getTitle());
        assertEquals("A", w.getSpecifications());
        // Unlike dead_line, date_end and cur_timestamp are not scaled: the getters return 200 and
        // 100 as sent.
        assertEquals(200, w.getBidTimeEnd());
        assertEquals(100, w.getServiceCurrentTime());
        assertEquals(2, w.getStatus());
        assertEquals(3, w.getProdureFeeRate());
        assertEquals(1, w.isTradingDay());
    }

    @Test
    public void smallParsersReadServerKeys() throws Exception {
        PayInfo pay = (PayInfo) PayInfo.BUILDER.parse(new JSONObject(
                "{\"order_id\":77,\"peerpay_no\":\"P1\",\"price\":12.5}"));
        assertEquals(77, pay.getOrderId());
        assertEquals("P1", pay.getPeerpayNo());
        assertEquals(12.5, pay.getPrice(), 0);

        UserMessage m = (UserMessage) UserMessage.PARSER.parse(new JSONObject(
                "{\"type\":1,\"message_type\":13,\"sender_id\":\"10000\",\"order_id\":\"5\",\"time\":1500000000}"));
        // The JSON type value 1 comes back as UserMessage.TYPE_SYSTEM.
        assertEquals(UserMessage.TYPE_SYSTEM, m.getType());
        assertEquals("10000", m.getSenderId());
        assertEquals(new Date(1500000000000L), m.getPublishTime());
        // isJumpable takes the type as an argument: the parsed message_type 13 passes and 1 does
        // not.
        assertTrue(m.isJumpable(m.getMessageType()));
        assertFalse(m.isJumpable(1));

        OrderImmediatelyInfo o = (OrderImmediatelyInfo) OrderImmediatelyInfo.BUILDER.parse(new JSONObject(
                "{\"pro_num\":2,\"pro_price\":9.5,\"address_user\":\"张三\",\"postage\":\"5\"}"));
        // pro_num and pro_price keep their numeric types, while postage stays the string "5".
        assertEquals(2, o.getProNum());
        assertEquals(9.5, o.getProPrice(), 0);
        assertEquals("张三", o.getAddressUser());
        assertEquals("5", o.getPostage());
    }
}
