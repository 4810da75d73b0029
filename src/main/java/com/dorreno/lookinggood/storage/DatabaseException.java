/*
 * Error raised by the storage classes, carrying either a caught cause or a message with an app
 * code, both handed to AppException.
 */
package com.dorreno.lookinggood.storage;

import com.dorreno.lookinggood.base.AppException;

public class DatabaseException extends AppException
{
    public DatabaseException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    public DatabaseException(String message, int app_code)
    {
        super(message, app_code);
    }
}
