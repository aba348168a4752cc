/*
 * Read-only view of a product: title, content, id, logo and category.
 */
package com.garnevex.chop.model.home;

public interface ProductItem {

    String getTitle();

    String getContent();

    long getId();

    String getLogo();

    String getCategory();
}
