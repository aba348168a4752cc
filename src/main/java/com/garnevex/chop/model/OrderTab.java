/*
 * Pairs a caller-given tab name with status text taken by index from a five-entry table, so status
 * must be 0 to 4.
 */
package com.garnevex.chop.model;

public class OrderTab {
    public static enum OrderTabType {
        ALL, WAIT_PAID
    }
    
    private static final String[] STATUS_NAMES = { "全部", "已付款", "已发货", "已收货", "待评价" };
    public String name;
    public String statusText;
    
    public OrderTab(final String name, final int status) {
        this.name = name;
        statusText = STATUS_NAMES[status];
    }
}
