/*
 * Gives the app one checked error type and logs each time one is produced. getException(Exception)
 * passes an AppException through unchanged or wraps any other exception with its cause.
 * getException(int, String) logs the code but keeps only the message.
 */
package co.bralevo.caribbean.help;

import android.util.Log;

/**
 * Checked application error; getException wraps any other error and logs it.
 */
public class AppException extends Exception {

    private static final String TAG = "AppException";

    public AppException(String msg) {
        super(msg);
    }

    public AppException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public static AppException getException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
        if (e instanceof AppException) {
            return (AppException) e;
        }
        // toString stands in when the message is null, so the wrapper always carries text.
        return new AppException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }

    public static AppException getException(int codigo, String msg) {
        Log.e(TAG, codigo + " " + msg);
        return new AppException(msg);
    }
}
