/*
 * Static helpers that keep no state. Connectivity checks ask ConnectivityManager for the active
 * network, and string checks test for null first. The password helpers work as a pair:
 * hashPassword stores a fresh salt with its PBKDF2 hash, and matchesPassword derives the hash
 * again from that stored salt. Both go through pbkdf2, so changing its iterations, key length or
 * algorithm makes every stored value stop matching.
 */
package com.dorreno.lookinggood.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Static helpers for connectivity, strings and the password encoding the token request expects.
 */
public class CommonUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True for null, empty or white space only.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Unlike isBlank, nothing is trimmed: " " is not empty, but it is blank.
     */
    public static boolean isEmpty(String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Base64 of the password's UTF-8 bytes, on one line.
     */
    public static String encodePassword(String password) {
        // A null password throws NullPointerException at getBytes.
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A random salt and the PBKDF2 hash of the password with it, as "salt:hash" in Base64. The
     * user table keeps it so that an offline login can check the password.
     */
    public static String hashPassword(String password) {
        // Each call makes a new 16-byte salt, so the same password hashed twice gives two
        // different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + pbkdf2(password, salt);
    }

    /**
     * False when nothing is stored, so a user stored before hashes were kept logs in online first.
     */
    public static boolean matchesPassword(String password, String stored) {
        if (isNullOrEmpty(stored) || !stored.contains(":")) return false;
        // Base64 output never contains ':', so the split gives exactly the salt and the hash.
        String[] parts = stored.split(":");
        String hash = pbkdf2(password, Base64.decode(parts[0], Base64.NO_WRAP));
        return MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8), parts[1].getBytes(StandardCharsets.UTF_8));
    }

    private static String pbkdf2(String password, byte[] salt) {
        try {
            // 10000 rounds and a 256-bit key give 32 bytes, which is 44 characters of Base64.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
