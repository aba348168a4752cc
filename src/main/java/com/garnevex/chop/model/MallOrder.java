/*
 * Models one mall order: its parties, money amounts, shipping details, status flags and product
 * list. JSON_PARSER builds an order from a server JSON object, turning int codes into OrderStatus
 * and OrderFlag values and each product_list entry into a MallOrderProduct. writeToParcel and
 * readFromParcel then carry it between Android components in one shared field order. Equality and
 * hashing use only orderId and orderNo. Some values, such as content and extraInfo, are set only
 * through setters and are not parcelled.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrder implements Parcelable, ResultItem {

    /**
     * Stays null when the JSON has no product_list array; hasSpecialProduct and getProductId check
     * for null and empty before use, while getProducts hands back the field as it is, null
     * included.
     */
    private ArrayList<MallOrderProduct> products;
    private int expressWay;
    private int bailRate;
    private int produreFeeRate;
    private double bail;
    private double produreFee;
    private double balanceDue;
    private String url;
    private double balance;
    private int expectedDate;
    private String collectCompanyName;
    private String collectAccount;
    private String accountAddress;
    private String orderDetailUrl;
    
    private String orderId;
    private String orderNo;
    private int storeId;
    private int storeType;
    private String seller;
    private String sellerPhone;
    private String uid;
    private String sellUid;
    private String buyer;
    private String buyerPhone;
    private double subTotal;
    private double total;
    private double orderProductNum;
    /**
     * Both enum fields come from fromValue, which returns null for an unlisted code, so either can
     * be null after parsing or unparcelling.
     */
    private OrderStatus status;    
    private boolean isCommented;    
    private OrderFlag suspendState;
    private boolean isCanceled;
    private boolean isAppealed;
    private boolean isRefundAppealed;
    private double postage;
    private String expressCompany;    
    private String expressNo;
    private String address;
    private String addressUser;
    private String addressTel;
    /**
     * paidTime and sentTime keep the raw ints from JSON, 0 when the key is missing, and unlike
     * addTime are not turned into a Date.
     */
    private int paidTime;
    private int sentTime;
    
    /**
     * Parsing always creates a Date here, while a parcel round trip turns any non-positive time
     * into null.
     */
    private Date addTime;
    private int remindPaySeconds;
    private double originalPrice;
    private int isBidOrder;
    private int isTradingDay;
    private int isOfflineReceipt;
    private String payType;
    private int nextTradingDeadline;
    /**
     * extraInfo is neither parsed nor parcelled, so an unparcelled copy has it as null.
     */
    private String extraInfo;
    /**
     * sortIndex is parcelled but never read from JSON, so a parsed order holds 0 until
     * setSortIndex is called.
     */
    private int sortIndex;
    private int priceChangeCount;
    private boolean isRefundFailed;
    private String content;

    
    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getCollectCompanyName() {
        return collectCompanyName;
    }

    public void setCollectCompanyName(String collectCompanyName) {
        this.collectCompanyName = collectCompanyName;
    }

    public String getCollectAccount() {
        return collectAccount;
    }

    public void setCollectAccount(String collectAccount) {
        this.collectAccount = collectAccount;
    }

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public int getExpectedDate() {
        return expectedDate;
    }

    public void setExpectedDate(int expectedDate) {
        this.expectedDate = expectedDate;
    }

    public int getExpressWay() {
        return expressWay;
    }

    public void setExpressWay(int expressWay) {
        this.expressWay = expressWay;
    }

    public int getBailRate() {
        return bailRate;
    }

    public void setBailRate(int bailRate) {
        this.bailRate = bailRate;
    }

    public int getProdureFeeRate() {
        return produreFeeRate;
    }

    public void setProdureFeeRate(int produreFeeRate) {
        this.produreFeeRate = produreFeeRate;
    }

    public double getBail() {
        return bail;
    }

    public void setBail(double bail) {
        this.bail = bail;
    }

    public double getBalanceDue() {
        return balanceDue;
    }

    public void setBalanceDue(double balanceDue) {
        this.balanceDue = balanceDue;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Android calls createFromParcel to rebuild an order written by writeToParcel, and newArray to
     * allocate a typed array.
     */
    public static final Parcelable.Creator<MallOrder> CREATOR = new Parcelable.Creator<MallOrder>() {
        @Override
        public MallOrder createFromParcel(Parcel in) {
            return new MallOrder(in);
        }

        @Override
        public MallOrder[] newArray(int size) {
            return new MallOrder[size];
        }
    };

    /**
     * Leaves every field at its Java default; JSON_PARSER uses it and then assigns the fields
     * directly rather than through setters.
     */
    public MallOrder() {

    }
    
    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Delegates to readFromParcel; fields not in the stream, such as content and extraInfo, keep
     * their Java defaults.
     */
    protected MallOrder(Parcel in) {
        readFromParcel(in);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getStoreType() {
        return storeType;
    }

    /** The appeal request sends the store type (car, part or waste) as the order type. */
    public int getOrderType() {
        return storeType;
    }

    public String getSeller() {
        return seller;
    }

    public int getRemindPaySeconds() {
        return remindPaySeconds;
    }

    public void setRemindPaySeconds(int remindPaySeconds) {
        this.remindPaySeconds = remindPaySeconds;
    }

    /**
     * isTradingDay, isOfflineReceipt and isBidOrder return the raw ints from JSON, 0 when a key is
     * missing, rather than booleans, unlike isCanceled and the other flags the parser reduces to
     * value == 1.
     */
    public int isTradingDay() {
        return isTradingDay;
    }
    
    public int isOfflineReceipt() {
        return isOfflineReceipt;
    }

    public String getPayType() {
        return payType;
    }

    public int getNextTradingDeadline() {
        return nextTradingDeadline;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public String getUid() {
        return uid;
    }

    public String getBuyer() {
        return buyer;
    }

    public int getSentTime() {
        return sentTime;
    }

    public void setSentTime(int sentTime) {
        this.sentTime = sentTime;
    }

    public int getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(int paidTime) {
        this.paidTime = paidTime;
    }

    public String getAddressTel() {
        return addressTel;
    }

    public void setAddressTel(String addressTel) {
        this.addressTel = addressTel;
    }

    public String getAddressUser() {
        return addressUser;
    }

    public void setAddressUser(String addressUser) {
        this.addressUser = addressUser;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public double getPostage() {
        return postage;
    }

    public void setPostage(double postage) {
        this.postage = postage;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getOrderProductNum() {
        return orderProductNum;
    }

    public OrderStatus getStatus() {
        return status;
    }

    /**
     * Reads isCommented, which the parser sets only when is_comment is exactly 1.
     */
    public boolean isComment() {
        return isCommented;
    }

    public OrderFlag getSuspendState() {
        return suspendState;
    }

    public void setSuspendState(OrderFlag suspendState) {
        this.suspendState = suspendState;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public boolean isAppealed() {
        return isAppealed;
    }

    public void setAppealed(boolean isAppealed) {
        this.isAppealed = isAppealed;
    }

    public boolean isRefundAppealed() {
        return isRefundAppealed;
    }

    public double getProdureFee() {
        return produreFee;
    }

    public void setProdureFee(double procedureFee) {
        this.produreFee = procedureFee;
    }

    public String getOrderDetailUrl() {
        return orderDetailUrl;
    }

    public void setOrderDetailUrl(String orderDetailUrl) {
        this.orderDetailUrl = orderDetailUrl;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSellUid() {
        return sellUid;
    }

    public void setSellUid(String sellUid) {
        this.sellUid = sellUid;
    }

    public int isBidOrder() {
        return isBidOrder;
    }

    public void setBidOrder(int isBidOrder) {
        this.isBidOrder = isBidOrder;
    }

    /**
     * Returns true as soon as one product has sale way 2, and false for a null or empty list or
     * when none does; for sale ways [1, 2, 1] the loop stops at the second product.
     */
    public boolean hasSpecialProduct() {
        if(products == null || products.isEmpty()) {
            return false;
        }
        boolean result = false;
        for(MallOrderProduct product : products) {
            if(product.getSaleWay() == 2) {
                result = true;
                break;
            }
        }
        return result;
    }

    public List<MallOrderProduct> getProducts() {
        return products;
    }

    /** The id of the order's first product, or 0 when it has none. */
    public long getProductId() {
        return products == null || products.isEmpty() ? 0 : products.get(0).getProductId();
    }

    public int getPriceChangeCount() {
        return priceChangeCount;
    }

    public boolean isRefundFailed() {
        return isRefundFailed;
    }

    /** The appeal text that defaultAppeal sends; it is not parsed or parcelled. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Two orders count as equal when both orderId and orderNo match, so sharing just one of the
     * two identifiers is not enough.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof MallOrder) {
            MallOrder order = (MallOrder)o;
            // Both ids are compared with String.equals; a parsed order always has both set because
            // optString returns an empty string for a missing key, so two orders parsed without
            // either id compare equal.
            return orderId.equals(order.orderId) && orderNo.equals(order.orderNo);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes the two ids joined by a hyphen, so orders equal under equals share a hash code;
        // orderId "12" and orderNo "A7" hash the string "12-A7".
        return new String(orderId + "-" + orderNo).hashCode();
    }
    
    /**
     * Reads by position in exactly writeToParcel's order, so a field read out of place shifts
     * every later value. Each boolean travels as one byte, and any nonzero byte reads back as
     * true.
     */
    private void readFromParcel(Parcel in) {
        products = in.createTypedArrayList(MallOrderProduct.CREATOR);
        expressWay = in.readInt();
        bailRate = in.readInt();
        produreFeeRate = in.readInt();
        bail = in.readDouble();
        produreFee = in.readDouble();
        balanceDue = in.readDouble();
        url = in.readString();
        balance = in.readDouble();
        expectedDate = in.readInt();
        collectCompanyName = in.readString();
        collectAccount = in.readString();
        accountAddress = in.readString();
        orderDetailUrl = in.readString();
        
        orderId = in.readString();
        orderNo = in.readString();
        storeId = in.readInt();
        storeType = in.readInt();
        seller = in.readString();
        sellerPhone = in.readString();
        uid = in.readString();
        sellUid = in.readString();
        buyer = in.readString();
        buyerPhone = in.readString();
        subTotal = in.readDouble();
        total = in.readDouble();
        orderProductNum = in.readDouble();
        isCommented = in.readByte() != 0;
        // suspendState is read before the three boolean bytes and status after them, matching the
        // write side, even though status is declared first.
        suspendState = OrderFlag.fromValue(in.readInt());
        isCanceled = in.readByte() != 0;
        isAppealed = in.readByte() != 0;
        isRefundAppealed = in.readByte() != 0;
        status = OrderStatus.fromValue(in.readInt());
        postage = in.readDouble();
        expressCompany = in.readString();
        expressNo = in.readString();
        address = in.readString();
        addressUser = in.readString();
        addressTel = in.readString();
        paidTime = in.readInt();
        sentTime = in.readInt();
        // Only a positive time becomes a Date; the 0 that writeToParcel stores for a null addTime,
        // or any negative value, gives null.
        long time = in.readLong();
        if(time > 0) {
            addTime = new Date(time);
        } else {
            addTime = null;
        }
        remindPaySeconds = in.readInt();
        originalPrice = in.readDouble();
        isBidOrder = in.readInt();
        isTradingDay = in.readInt();
        isOfflineReceipt = in.readInt();
        payType = in.readString();
        nextTradingDeadline = in.readInt();
        sortIndex = in.readInt();
        priceChangeCount = in.readInt();
        isRefundFailed = in.readByte() != 0;
    }



    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each product through its own writeToParcel, and writes a null list
        // as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(products);
        dest.writeInt(expressWay);
        dest.writeInt(bailRate);
        dest.writeInt(produreFeeRate);
        dest.writeDouble(bail);
        dest.writeDouble(produreFee);
        dest.writeDouble(balanceDue);
        dest.writeString(url);
        dest.writeDouble(balance);
        dest.writeInt(expectedDate);
        dest.writeString(collectCompanyName);
        dest.writeString(collectAccount);
        dest.writeString(accountAddress);
        dest.writeString(orderDetailUrl);
        
        dest.writeString(orderId);
        dest.writeString(orderNo);
        dest.writeInt(storeId);
        dest.writeInt(storeType);
        dest.writeString(seller);
        dest.writeString(sellerPhone);
        dest.writeString(uid);
        dest.writeString(sellUid);
        dest.writeString(buyer);
        dest.writeString(buyerPhone);
        dest.writeDouble(subTotal);
        dest.writeDouble(total);
        dest.writeDouble(orderProductNum);
        dest.writeByte((byte) (isCommented ? 1 : 0));
        // A null suspendState or status is written as -1, which fromValue turns back into null.
        dest.writeInt(suspendState == null ? -1 : suspendState.getValue());
        dest.writeByte((byte) (isCanceled ? 1 : 0));        
        dest.writeByte((byte) (isAppealed ? 1 : 0));
        dest.writeByte((byte) (isRefundAppealed ? 1 : 0));
        dest.writeInt(status == null ? -1 : status.getValue());        
        dest.writeDouble(postage);
        dest.writeString(expressCompany);
        dest.writeString(expressNo);
        dest.writeString(address);
        dest.writeString(addressUser);
        dest.writeString(addressTel);
        dest.writeInt(paidTime);
        dest.writeInt(sentTime);
        // A null addTime is still written as a long, 0, so the slot count stays fixed for
        // readFromParcel.
        if(addTime == null) {
            dest.writeLong(0);
        } else {
            dest.writeLong(addTime.getTime());
        }
        dest.writeInt(remindPaySeconds);
        dest.writeDouble(originalPrice);
        dest.writeInt(isBidOrder);
        dest.writeInt(isTradingDay);
        dest.writeInt(isOfflineReceipt);
        dest.writeString(payType);
        dest.writeInt(nextTradingDeadline);
        dest.writeInt(sortIndex);
        dest.writeInt(priceChangeCount);
        dest.writeByte((byte) (isRefundFailed ? 1 : 0));
    }


    /**
     * parser
     */
    public static final ItemParser JSON_PARSER = new ItemParser() {
        
        // Assigns fields directly on the new order; each scalar key is read with an opt method, so
        // a missing key yields a default instead of a JSONException.
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            MallOrder order = new MallOrder();
            
            order.collectCompanyName = json.optString("collect_company_name");
            order.collectAccount = json.optString("collect_account");
            order.accountAddress = json.optString("account_address");
            order.orderDetailUrl = json.optString("order_detail_url");
            
            order.orderId = json.optString("order_id");
            order.orderNo = json.optString("order_no");
            order.storeId = json.optInt("store_id");
            order.storeType = json.optInt("store_type");
            order.seller = json.optString("seller");
            // From here to buyer_phone a missing key leaves the field null, rather than the empty
            // string the other optString calls give.
            order.sellerPhone = json.optString("seller_phone", null);
            order.uid = json.optString("uid", null);
            order.sellUid = json.optString("sell_uid", null);
            order.buyer = json.optString("buyer", null);
            order.buyerPhone = json.optString("buyer_phone", null);
            order.subTotal = json.optDouble("sub_total", 0);
            order.total = json.optDouble("total", 0);
            // optDouble without a default returns NaN for a missing or non-numeric value, so
            // order_pro_num and original_price can be NaN, unlike the amounts read with a default
            // of 0.
            order.orderProductNum = json.optDouble("order_pro_num");
            // Only exactly 1 counts as true here and for the other flag keys below; 0, 2 or a
            // missing key all give false.
            order.isCommented = json.optInt("is_comment") == 1;         
            // A missing status reads as 0 and so maps to DRAFT, and a missing is_suspend maps to
            // Normal; an unlisted code such as 9 gives null.
            order.status = OrderStatus.fromValue(json.optInt("status"));
            order.suspendState = OrderFlag.fromValue(json.optInt("is_suspend"));
            order.isCanceled = json.optInt("is_canceled") == 1;
            order.isAppealed = json.optInt("is_appealed") == 1;
            order.isRefundAppealed = json.optInt("is_refund_appealed") == 1;
            order.postage = json.optDouble("postage", 0);
            order.expressNo = json.optString("express_no");
            order.expressCompany = json.optString("express_company");
            order.address = json.optString("address");
            order.addressUser = json.optString("address_user");
            order.addressTel = json.optString("address_tel");
            order.paidTime = json.optInt("paid_time");
            order.sentTime = json.optInt("sent_time");
            // add_time is given in seconds
            order.addTime = new Date(json.optLong("add_time") * 1000);
            order.remindPaySeconds = json.optInt("remind_pay_seconds");
            order.expressWay = json.optInt("express_way");
            order.bailRate = json.optInt("bail_rate");
            order.produreFeeRate = json.optInt("produre_fee_rate");
            order.bail = json.optDouble("bail", 0);
            order.produreFee = json.optDouble("produre_fee", 0);
            order.balanceDue = json.optDouble("balance_due", 0);
            order.url = json.optString("url");
            order.balance = json.optDouble("balance", 0);
            order.expectedDate = json.optInt("expected_date");
            order.originalPrice = json.optDouble("original_price");
            order.isBidOrder = json.optInt("is_bid_order");
            order.isTradingDay = json.optInt("is_trading_day");
            order.isOfflineReceipt = json.optInt("is_offline_receipt");
            // payType is assigned only when the key exists, so it stays null rather than empty
            // when pay_type is absent.
            if(json.has("pay_type")) {
                order.payType = json.optString("pay_type");
            }
            order.nextTradingDeadline = json.optInt("next_trading_deadline");
            order.priceChangeCount = json.optInt("price_change_count");
            order.isRefundFailed = json.optInt("is_refund_failed") == 1;
            
            // product list
            JSONArray proList = json.optJSONArray("product_list");
            // Without a product_list array, products stays null; with one, the list is presized to
            // its length. getJSONObject throws JSONException for a non-object entry, which ends
            // the whole parse.
            if(proList != null) {
                int len = proList.length();
                order.products = new ArrayList<MallOrderProduct>(len);
                for(int i = 0; i < len; i++) {
                    JSONObject proJson = proList.getJSONObject(i);
                    // Each entry goes through MallOrderProduct's parser, and its result is cast
                    // back to MallOrderProduct; list order follows the JSON array.
                    order.products.add((MallOrderProduct) MallOrderProduct.jsonCreator.parse(proJson));
                }
            }
            return order;
        }
    };
    
    /**
     * Maps is_suspend codes 0 to 3 to constants; getValue gives the code back for parcelling.
     */
    public static enum OrderFlag {
        Normal(0),//正常
        Appeal(1),//申诉中
        Canceled(2),// 退订
        Refund(3);//退款中
        
        private int value;
        
        OrderFlag(int val) {
            value = val;
        }
        
        public int getValue() {
            return value;
        }
        
        /**
         * Checks each constant in turn and returns null for any other code, such as -1 or 4, so
         * the result can be null.
         */
        public static OrderFlag fromValue(int value) {
            OrderFlag orderFlag = null;
            if(value == Canceled.value) {
                orderFlag = Canceled;
            } else if(value == Appeal.value) {
                orderFlag = Appeal;
            } else if(value == Refund.value) {
                orderFlag = Refund;
            } else if(value == Normal.value) {
                orderFlag = Normal;
            }            
            
            return orderFlag;
        }
    }
    
    
    /**
     * Maps the status code to a constant; the codes run from 0 to 8 plus 10, with no constant for
     * 9.
     */
    public static enum OrderStatus {
        //草稿
        DRAFT(0),
        NoPaid(1),
        NoShipped(2),
        Shipped(3),
        Delivered(4),
        Closed(5),
        Refunding(6),
        DeliveredCar(7),
        DeliveryCertificate(8),
        //完成
        Done(10);
        
        private int value;
        
        OrderStatus(int val) {
            value = val;
        }
        
        public int getValue() {
            return value;
        }
        
        /**
         * Returns the constant whose value equals the code, or null when none does; fromValue(10)
         * gives Done and fromValue(9) gives null.
         */
        public static OrderStatus fromValue(int value) {
            OrderStatus orderStatus = null;
            if(value == DRAFT.value) {
                orderStatus = DRAFT;
            } else if(value == NoPaid.value) {
                orderStatus = NoPaid;
            } else if(value == NoShipped.value) {
                orderStatus = NoShipped;
            } else if(value == Shipped.value) {
                orderStatus = Shipped;
            } else if(value == Delivered.value) {
                orderStatus = Delivered;
            } else if(value == Closed.value) {
                orderStatus = Closed;
            } else if(value == Refunding.value) {
                orderStatus = Refunding;
            } else if(value == DeliveredCar.value) {
                orderStatus = DeliveredCar;
            } else if(value == DeliveryCertificate.value) {
                orderStatus = DeliveryCertificate;
            } else if(value == Done.value) {
                orderStatus = Done;
            }            
            
            return orderStatus;
        }
    }


}
