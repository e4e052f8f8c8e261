/*
 * Shows a one-button message window. A lazily created singleton builds a new dialog from the
 * window_message layout on each call, with no title and a transparent background, and the OK text
 * closes it.
 */
package ua.belnovik.androidapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ua.belnovik.androidapp.R;

public class DialogHelper {

    private static DialogHelper instance;

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showInfoDialog(Activity activity, String message) {
        // A new dialog is made on each call, so two calls stack two windows.
        final Dialog infoDialog = new Dialog(activity);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        // Back closes the dialog, but a tap outside it does not.
        infoDialog.setCanceledOnTouchOutside(false);
        // Replaces the window's default background with transparency, so only the layout's own
        // views are drawn.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        ((TextView) infoDialog.findViewById(R.id.message)).setText(message);
        infoDialog.findViewById(R.id.text_view_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }
}
