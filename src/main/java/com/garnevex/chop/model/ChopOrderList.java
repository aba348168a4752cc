/*
 * One store in the shopping cart, with its lines, store id, seller uid, name, type, checked count
 * and checked flag. The store id is kept in pageSize and the seller uid in pageIndex, so those
 * accessors must be read by that meaning. getTotal sums each line's computeTotal to give the store
 * subtotal.
 */
package com.garnevex.chop.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车中的一个店铺: its products (items), the store id and seller uid (kept in pageSize and
 * pageIndex), name, type, how many items are checked and whether the store row is checked.
 */
public class ChopOrderList {
    private int pageSize;//店铺id
    private int pageIndex;//卖家uid
    private String title;//店铺名
    private int type;//店铺类型
    private int count;//已选商品数
    private boolean selected;//是否选中
    /** The store's cart lines; the adapter reads the field directly. */
    public List<CartItem> items;

    public ChopOrderList() {
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    /**
     * Flips only the store's own flag; the lines' checked state and the count are left as they
     * are.
     */
    public void toggleSelected() {
        selected = !selected;
    }

    /** The sum of the store's lines (price times quantity), added exactly. */
    public double getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        // A null item list gives a total of 0.
        if (items != null) {
            for (CartItem item : items) {
                // Going through Double.toString makes each BigDecimal hold the short decimal form,
                // so 0.1 plus 0.2 sums to exactly 0.3 instead of carrying binary error. The
                // conversion back to double happens once, at the end.
                total = total.add(new BigDecimal(Double.toString(item.computeTotal())));
            }
        }
        return total.doubleValue();
    }

}
