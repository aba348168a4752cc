/*
 * Base class whose methods return neutral defaults (false, null, -1 or no action) for subclasses
 * to override. Only D and do__3 compute anything.
 */
package com.baidu.location.h;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public abstract class k_2 {

    /**
     * Matches "wpa" or "wep" anywhere in the string; flag 2 is Pattern.CASE_INSENSITIVE, so
     * "[WPA2-PSK]" gives true and "[ESS]" gives false. A null or empty string gives false.
     */
    public boolean D(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return Pattern.compile("wpa|wep", 2).matcher(str).find();
    }

    public boolean c0() {
        return false;
    }

    public void c1() {
    }

    public f_2 c2() {
        return null;
    }

    public boolean c3() {
        return false;
    }

    public synchronized void c4() {
    }

    public String c5() {
        return null;
    }

    public f_2 c6() {
        return null;
    }

    public String c7() {
        return null;
    }

    public boolean c8() {
        return false;
    }

    public boolean c9() {
        return false;
    }

    public boolean cY() {
        return false;
    }

    public boolean cZ() {
        return false;
    }

    /**
     * -1 is the default value for a subclass that reports nothing here.
     */
    public int da() {
        return -1;
    }

    public synchronized void db() {
    }

    public f_2 dc() {
        return null;
    }

    /**
     * Wraps the list in a new f_2 with 0L as the second argument; a null list yields null instead
     * of an f_2.
     */
    public f_2 do__3(List list) {
        return list == null ? null : new f_2(list, 0L);
    }
}
