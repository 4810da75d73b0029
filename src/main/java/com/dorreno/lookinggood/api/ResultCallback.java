/*
 * Delivers one asynchronous outcome: a result on success, or a message, from server text or an
 * exception, on error.
 */
package com.dorreno.lookinggood.api;

public interface ResultCallback<T> {

    void onSuccess(T result);
    void onError(String message);
}
