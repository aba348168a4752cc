/*
 * Stand-in for the Hyphenate help desk SDK's Callback (served by no registry): told how an account
 * call (create, log in, log out) ended.
 */
package com.hyphenate.helpdesk.callback;

public interface Callback {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
