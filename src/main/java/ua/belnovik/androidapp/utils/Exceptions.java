package ua.belnovik.androidapp.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.LoginActivity;

/**
 * Turns server error codes into the user's messages and handles an expired session (code 798).
 */
public class Exceptions {

    public static boolean debug = false;

    private static Context context;

    public Exceptions(Context context) {
        Exceptions.context = context.getApplicationContext();
    }

    /**
     * The session is gone: the user logs in again.
     */
    public static void authSession() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The message named error_NNNN for the code, or error_0000 when there is none.
     */
    public static String errorCodeHandler(int code) {
        int id = context.getResources().getIdentifier(String.format(Locale.US, "error_%04d", code),
                "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.error_0000);
    }

    public static String errorCodeASSAHandler(int code) {
        return errorCodeHandler(code);
    }
}
