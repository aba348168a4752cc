/*
 * Holds a list of ProductCategory entries together with an id, a span count and an order value.
 * The constructor starts with an empty list, so getCategories does not return null until
 * setCategories replaces that list.
 */
package com.garnevex.chop.model.home;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {

    private int id;
    private List<ProductCategory> categories;
    private int spanCount;
    private int order;

    public CategoryGroup(int id) {
        this.id = id;
        this.categories = new ArrayList<>();
    }

    public List<ProductCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ProductCategory> categories) {
        // Stores the caller's list by reference rather than copying it.
        this.categories = categories;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
