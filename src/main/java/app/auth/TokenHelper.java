/*
 * Looks up the application id for the given context and passes it, along with the call id and
 * category, to the TokenService singleton to obtain a token, either returned directly or delivered
 * later.
 */
package app.auth;

import android.content.Context;

import appinfo.AppIdProvider;
import tokenservice.TokenService;

public class TokenHelper {

    public static String getAppId(Context context){
        return AppIdProvider.getAppId(context);
    }

    public static String requestToken(String callId, String category, Context context){
        return TokenService.getInstance(context).requestToken(callId, category, getAppId(context));
    }

    /**
     * The token arrives through the callback rather than as a return value.
     */
    public static void requestTokenAsync(String callId, String category, Context context, TokenCallback callback){
        TokenService.getInstance(context).requestTokenAsync(callId, category, getAppId(context), callback);
    }
}
