/*
 * Static helpers that start activities carrying one value under a fixed extra key, and helpers
 * that read that value back in the started activity. Keys pair writers with readers:
 * "INTENT_TYPE_BOOLEAN" goes from startActivityWithBoolean to getBoolean, "INTENT_TYPE" from the
 * type starters to getIntType, "contant_type" from the content starters to getContentType, and
 * "INTENT_TYPE_PAR" from the parcelable starters to getParcelable or ParcelableExtras. Launches go
 * through an Activity, a support Fragment (the result then returns to the fragment) or a plain
 * Context. Most starters do nothing when the target class is null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * Activity跳转工具
 *
 */
public class ActivityIntents {

    /**
     * 获取布尔值
     */
    public static boolean getBoolean(Activity activity) {
        // A null activity gives false, and so does an intent without this extra, because false is
        // the lookup default.
        return activity != null && !TextUtils.isEmpty("INTENT_TYPE_BOOLEAN") && activity.getIntent().getBooleanExtra("INTENT_TYPE_BOOLEAN", false);
    }

    /**
     * Same lookup with a caller-chosen key; a null or empty key gives false without reading the
     * intent.
     */
    public static boolean getBooleanExtra(Activity activity,String code) {
        return activity != null && !TextUtils.isEmpty(code) && activity.getIntent().getBooleanExtra(code, false);
    }

    /**
     * 获取int类型
     */
    public static int getIntType(Activity activity) {
        // -1 comes back both for a null activity and for a missing extra, so callers cannot tell
        // these apart; startActivityWithType never stores 0, because it turns 0 into 200.
        return activity != null && !TextUtils.isEmpty("INTENT_TYPE") ? activity.getIntent().getIntExtra("INTENT_TYPE", -1) : -1;
    }

    /**
     * 获取int类型
     */
    public static int getIntExtra(Activity activity,String code) {
        // Caller-chosen key; a null activity, an empty key or a missing extra all give -1.
        return activity != null && !TextUtils.isEmpty(code) ? activity.getIntent().getIntExtra(code, -1) : -1;
    }

    /**
     * 获取内容
     */
    public static String getContentType(Activity activity) {
        // A null activity gives "", but a missing extra makes getStringExtra return null, so
        // callers may receive either "" or null.
        return activity != null && !TextUtils.isEmpty("contant_type") ? activity.getIntent().getStringExtra("contant_type") : "";
    }
    /**
     * 获取内容
     */
    public static String getStringExtra(Activity activity,String code) {
        // Same "" or null outcome as getContentType, with an empty key also giving "".
        return activity != null && !TextUtils.isEmpty(code) ? activity.getIntent().getStringExtra(code) : "";
    }

    public static Parcelable getParcelable(Activity activity) {
        // Reads what the parcelable starters stored; a null activity or a missing extra gives
        // null.
        return activity != null && !TextUtils.isEmpty("INTENT_TYPE_PAR") ? activity.getIntent().getParcelableExtra("INTENT_TYPE_PAR") : null;
    }

    public static Parcelable getParcelableExtra(Activity activity,String code) {
        // The caller must ask for the same key the sender used; an empty key gives null.
        return activity != null && !TextUtils.isEmpty(code) ? activity.getIntent().getParcelableExtra(code) : null;
    }
    /**
     * 带返回结果关闭
     */
    public static void finishWithResult(Activity activity, Intent data, boolean resultOk) {
        // A null activity is ignored; a RESULT_CANCELED result is only set and the activity stays
        // open, because only the OK branch calls finish.
        if (activity != null) {
            if (resultOk) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                activity.setResult(Activity.RESULT_CANCELED, data);
            }
        }
    }

    /**
     * fragment跳转
     */
    public static void startFragmentForResult(Activity activity, Fragment fragment, Class<?> tClass, int requestCode) {
        // The activity only supplies the Context for the explicit intent; the result goes to the
        // fragment's onActivityResult, so fragment must be non-null.
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void startFragmentIntentForResult(Fragment fragment, int requestCode, Intent intent) {
        // A null intent is skipped, so nothing is started and no result arrives.
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 带Intent跳转
     */
    public static void startFragmentIntentWithRequest(Activity activity, Fragment fragment, Intent intent,
                                                      int requestCode) {
        // Unlike startFragmentIntentForResult, the intent is passed on without a null check.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 带数据跳转
     */
    public static void startFragmentWithBundle(Activity activity, Fragment fragment, Class<?> tClass,
                                               int requestCode, Bundle bundle) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            // The bundle is nested as one extra named "BUNDLE", so the receiver must read it with
            // getBundleExtra("BUNDLE"), not from getExtras() directly.
            intent.putExtra("BUNDLE", bundle);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 带实现Parcelable对象
     */

    public static void startFragmentWithParcelable(Activity activity, Fragment fragment, Class<?> tClass,
                                                   int requestCode, Parcelable parcelable) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            // Stored under the same key that getParcelable and ParcelableExtras read.
            intent.putExtra("INTENT_TYPE_PAR", parcelable);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 普通跳转
     */
    public static void startActivityForResult(Activity activity, Class<?> tClass, int requestCode) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            // No extras are added; the result returns to this activity under requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * 跳转带布尔
     */
    public static void startActivityWithBoolean(Activity activity, Class<?> tClass, int requestCode, boolean state) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            // The receiver reads this with getBoolean.
            intent.putExtra("INTENT_TYPE_BOOLEAN", state);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 携带Bundle参数
     */
    public static void startActivityWithBundle(Activity activity, Class<?> tClass, int requestCode, Bundle bundle) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            intent.putExtra("BUNDLE", bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 携带默认参数
     */
    public static void startActivityDefaultType(Activity activity, Class<?> tClass, int requestCode) {
        // Passing 0 makes startActivityWithType store 200 as the type.
        startActivityWithType(activity, tClass, requestCode, 0);
    }

    /**
     * 带Intent
     */
    public static void startIntentForResult(Activity activity, Intent intent, int requestCode) {
        // No null checks are made on the activity or the intent.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 携带一个int值
     */
    public static void startActivityWithType(Activity activity, Class<?> tClass, int requestCode, int type) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            // A type of 0 is replaced by 200, so 0 can never be delivered; for example,
            // startActivityDefaultType(a, X.class, 5) sends INTENT_TYPE=200 with request code 5,
            // and any other type such as 3 is sent as 3.
            if (type == 0) {
                intent.putExtra("INTENT_TYPE", 200);
            } else {
                intent.putExtra("INTENT_TYPE", type);
            }

            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 不是从Activity中跳转
     */
    public static void startActivityWithTypeFromContext(Context context, Class<?> tClass, int type) {
        if (tClass != null) {
            Intent intent = new Intent(context, tClass);
            intent.putExtra("INTENT_TYPE", type);
            // Called on a plain Context, so no result can come back. A non-Activity context
            // gets the new-task flag.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // No result can come back, because startActivity is called on a Context rather than
            // startActivityForResult.
            context.startActivity(intent);
        }
    }

    /**
     * 不是从Activity中跳转
     */
    public static void startActivityWithParcelableFromContext(Context context, Class<?> tClass, Parcelable pair) {
        if (tClass != null) {
            Intent intent = new Intent(context, tClass);
            // Unlike startActivityWithTypeFromContext, no new-task flag is added here for
            // non-Activity contexts.
            intent.putExtra("INTENT_TYPE_PAR", pair);
            context.startActivity(intent);
        }
    }

    /**
     * 不是从Activity中跳转
     */
    public static void startActivityWithContentFromContext(Context context, Class<?> tClass, String type) {
        if (tClass != null) {
            Intent intent = new Intent(context, tClass);
            // The receiver reads this with getContentType.
            intent.putExtra("contant_type", type);
            context.startActivity(intent);
        }
    }

    /**
     * 携带字符串
     */
    public static void startActivityWithContent(Activity activity, Class<?> tClass, String type) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            intent.putExtra("contant_type", type);
            // The request code is fixed at 200, so onActivityResult has to check for 200.
            activity.startActivityForResult(intent, 200);
        }
    }

    public static void startActivityWithParcelable(Activity activity, Class<?> tClass, Parcelable parcelable) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            intent.putExtra("INTENT_TYPE_PAR", parcelable);
            // Same fixed request code 200 as startActivityWithContent; use
            // startActivityWithParcelableForResult to pick the code.
            activity.startActivityForResult(intent, 200);
        }
    }

    public static void startActivityWithParcelableForResult(Activity activity, Class<?> tClass, Parcelable parcelable, int requestCode) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            intent.putExtra("INTENT_TYPE_PAR", parcelable);
            // Same extra as startActivityWithParcelable, but with a request code the caller
            // chooses.
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * 不需要返回结果
     */
    public static void startActivityWithParcelableNoResult(Activity activity, Class<?> tClass, Parcelable parcelable) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            intent.putExtra("INTENT_TYPE_PAR", parcelable);
            // Plain startActivity, so the activity receives no result.
            activity.startActivity(intent);
        }
    }

    public static void startActivityWithTypeNoResult(Context context, Class<?> tClass, int type) {
        if (tClass != null) {
            Intent intent = new Intent(context, tClass);
            // The type is stored as given, including 0, and no new-task flag is added.
            intent.putExtra("INTENT_TYPE", type);
            context.startActivity(intent);
        }
    }

    /**
     * fragment中跳转
     */
    public static void startFragmentWithType(Activity activity, Fragment fragment, Class<?> tClass, int requestCode, int type) {
        if (tClass != null) {
            Intent intent = new Intent(activity, tClass);
            // Unlike startActivityWithType, a type of 0 is stored as 0 rather than 200.
            intent.putExtra("INTENT_TYPE", type);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 不是从Activity中跳转
     */
    public static void startActivityFromContext(Context context, Class<?> tClass) {
        if (tClass != null) {
            Intent intent = new Intent(context, tClass);
            // Starts the activity with no extras and no flags.
            context.startActivity(intent);
        }
    }
    public static void startActivityWithBundleFromContext(Context context, Class<?> tClass,Bundle bundle) {
        if (tClass != null) {
            Intent intent = new Intent(context, tClass);
            // Nested under "BUNDLE" like startActivityWithBundle, but without a result.
            intent.putExtra("BUNDLE",bundle);
            context.startActivity(intent);
        }
    }

}
