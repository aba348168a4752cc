/*
 * Routes messages posted to this Handler into the owning a_2 object, but only while f_2.isServing
 * is true. The int in msg.what picks the target, and msg.obj carries either a Location or a String
 * for it.
 */
package com.baidu.location.h;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

class i_2 extends Handler {

    final a_2 a;

    i_2(a_2 outer) {
        a = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while not serving are dropped, not kept for later.
        if (com.baidu.location.f_2.isServing) {
            switch (msg.what) {
                case 1:
                    a.case_((Location) msg.obj);
                    return;
                case 2:
                    // Case 2 is ignored without error when jC has not been set.
                    if (a.jC != null) {
                        a.jC.a((String) msg.obj);
                        return;
                    }
                    return;
                // Cases 3 and 4 pass the same kind of Location to if__5 and differ only in the
                // query fragment they add.
                case 3:
                    a.if__5("&og=1", (Location) msg.obj);
                    return;
                case 4:
                    a.if__5("&og=2", (Location) msg.obj);
                    return;
                default:
                    return;
            }
        }
    }

}
