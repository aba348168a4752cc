/*
 * Contract between a screen and its store: the screen supplies the store and receives each payload
 * the store emits.
 */
package com.garnevex.chop.ui.base;

import app.bid2.BasePresenter;

public interface FluxView {
    void onStoreChanged(Object payload);
    BasePresenter getStore();
}
