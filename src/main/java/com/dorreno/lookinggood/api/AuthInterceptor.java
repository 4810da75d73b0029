/*
 * Adds the stored user's authorization and request verification headers to every request the
 * shared client sends; when no user is stored, the request goes out without them.
 */
package com.dorreno.lookinggood.api;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import com.dorreno.lookinggood.model.LGUser;
import com.dorreno.lookinggood.util.PrefsStore;

import java.io.IOException;

public class AuthInterceptor implements Interceptor {

    private final Context appContext;

    public AuthInterceptor(Context context) {

        // Only the application context is kept, because the interceptor lives as long as the
        // shared client.
        appContext = context.getApplicationContext();
    }

    /**
     * Intercept web service call to add authorization and request verification tokens to header
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // The user is read on every request, so logging in or out changes the headers without
        // rebuilding the client.
        LGUser userInfo = PrefsStore.getUser(appContext);

        if(userInfo != null){
            return chain.proceed(
                request.newBuilder()
                        .addHeader("authorization", "bearer " + userInfo.getAuthorizationToken())
                        .addHeader("RequestVerificationToken", userInfo.getRequestVerificationToken())
                        .build()
            );
        }
        else{
            // Forwards a rebuilt but unchanged copy of the request.
            return chain.proceed(request.newBuilder().build());
        }
    }
}
