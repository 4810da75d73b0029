package com.dorreno.lookinggood.api;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import android.content.Context;

import retrofit2.Retrofit;

public class ApiFactory {

        /**
         * Built lazily on the first call; every later call ignores the context it is given.
         */
        private static ApiService service = null;
        private static CookieJar cookieJar = null;

        public static ApiService getService(Context context){
            if(service == null){

                    service = new Retrofit.Builder()
                            .baseUrl("https://api.example/")
                            .a(c.a.b.c_2.a())
                            .a(c.a.a.a_2.a())
                            .a(buildClient(context.getApplicationContext()))
                            .build()
                            .create(ApiService.class);

            }
            return service;
        }



        private static OkHttpClient buildClient(Context appContext){

            // A new jar for each client. Because the client is built only once, cookies last as
            // long as the process.
            cookieJar = new MemoryCookieJar();

            return new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .a(new AuthInterceptor(appContext))
                    .build();
        }

    }
