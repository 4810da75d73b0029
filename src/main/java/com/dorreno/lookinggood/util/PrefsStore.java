package com.dorreno.lookinggood.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorreno.lookinggood.model.LGUser;
import com.google.gson.Gson;

/**
 * All values live in the single preferences file "ENOC_LG", opened in private mode. Every
 * reader and writer here must use that same name, or it works on a different store.
 */
public class PrefsStore {

    public static void saveUser(Context context, LGUser user) {
        putString(context, "LG_USER", new Gson().toJson(user));
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ENOC_LG", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setOffline(Context context, boolean value) {
        putBoolean(context,"offline", value);
    }

    public static void putBoolean(Context context,String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ENOC_LG", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean isOffline(Context context) {
        return getBoolean(context,"offline");
    }

    /**
     * A key that was never written reads as false, so isOffline is false until setOffline(true) is
     * called.
     */
    public static Boolean getBoolean(Context context,String key) {
        return context.getSharedPreferences("ENOC_LG", Context.MODE_PRIVATE).getBoolean(key,false);
    }

    public static void clearUser(Context context) {
        remove(context,"LG_USER");
    }

    /**
     * A missing key and a blank string both return null, because getString turns a missing key
     * into "".
     */
    public static LGUser getUser(Context context) {
        String value = getString(context,"LG_USER");
        if(value!=null && !"".equals(value.trim()))
            return new Gson().fromJson(value,LGUser.class);
        else
            return null;
    }

    public static String getString(Context context,String key) {
        return context.getSharedPreferences("ENOC_LG", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Removal uses commit, which writes synchronously before returning. The put methods use apply,
     * which writes in the background.
     */
    public static void remove(Context context,String key) {
        context.getSharedPreferences("ENOC_LG", Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
