/*
 * Stand-in for the WeChat SDK's BaseReq (served by no registry): the common part of a request
 * that IWXAPI.sendReq hands to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The caller's id for this request, handed back with the answer. */
    public String transaction;
}
