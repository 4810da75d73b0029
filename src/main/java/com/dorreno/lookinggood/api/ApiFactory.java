/*
 * Builds the app's single Retrofit ApiService lazily and keeps it in a static field, so every
 * caller shares one OkHttp client, one cookie jar and one interceptor chain. Each request first
 * passes the portal-rewriting interceptor, so a URL naming the default portal is redirected when
 * the lookinggood.portal property is set. It then passes AuthInterceptor, which adds the stored
 * user's headers.
 */
package com.dorreno.lookinggood.api;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.content.Context;

import java.io.IOException;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiFactory {

        /**
         * Created on the first getService call and reused afterwards; later calls ignore the
         * context they pass.
         */
        private static ApiService service = null;
        private static CookieJar cookieJar = null;

        /**
         * ApiService and the captcha name the portal by this address; the system property
         * lookinggood.portal points them at another one, as lookinggood.api does for the api.
         */
        private static final String DEFAULT_PORTAL_URL = "https://portal.example/";

        /**
         * Read on every call, so a property set after the client is built still applies to the
         * next request.
         */
        public static String getPortalUrl() {
            return System.getProperty("lookinggood.portal", DEFAULT_PORTAL_URL);
        }

        public static ApiService getService(Context context){
            // The client gets only the application context, so the static singleton does not keep
            // the caller's screen alive.
            if(service == null){

                    // Converter order matters: Retrofit asks the scalars converter first, so
                    // String and Boolean bodies are read as raw text, and only other types such as
                    // AssessmentWrap go to Gson. The api property is read only here, once.
                    service = new Retrofit.Builder()
                            .baseUrl(System.getProperty("lookinggood.api", "https://api.example/"))
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(buildClient(context.getApplicationContext()))
                            .build()
                            .create(ApiService.class);

            }
            return service;
        }



        private static OkHttpClient buildClient(Context appContext){

            // The jar is fresh for each client build, and the service is built once, so cookies
            // from one response are sent with every later request until the process ends.
            cookieJar = new MemoryCookieJar();

            return new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Plain text replacement on the whole URL; with lookinggood.portal
                            // unset, the default is replaced by itself and the URL is unchanged.
                            String url = chain.request().url().toString().replace(DEFAULT_PORTAL_URL, getPortalUrl());
                            return chain.proceed(chain.request().newBuilder().url(url).build());
                        }
                    })
                    .addInterceptor(new AuthInterceptor(appContext))
                    .build();
        }

    }
