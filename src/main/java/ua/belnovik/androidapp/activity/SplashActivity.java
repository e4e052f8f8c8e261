/*
 * Shows the splash screen for two seconds, then either opens LoginActivity or, when the
 * "UserAutoLogin" flag is set, signs in again with the phone and password stored by LoginActivity.
 * The login request uses the shared ServiceFacade as LoginActivity does, but without a language or
 * progress dialog. A server error clears the auto-login flag and falls back to LoginActivity,
 * success stores ServiceFacade.tokenID and opens BaseActivity, and a network failure shows a
 * message and leaves the splash screen open.
 */
package ua.belnovik.androidapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class SplashActivity extends ActionBarActivity {

    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    /**
     * Posts the delayed start through a WeakHandler rather than a plain Handler.
     */
    private WeakHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        // getPhone and getPassword read from this instance, so it must be set before the delayed
        // runnable fires.
        prefs = getSharedPreferences("UserStorage", MODE_PRIVATE);

        mHandler = new WeakHandler();
        // 2 * 1000 gives a delay of 2000 ms before the next screen is chosen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the flag is missing it defaults to false, so a first launch always goes to
                // LoginActivity.
                if (!prefs.getBoolean("UserAutoLogin", false)) {
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    loginSystem();
                }
            }
        }, 2 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        new LocaleSetter(this).setLocale();
    }

    private void loginSystem() {
        RestApi restService = ServiceFacade.getInstance().getRestAdapter("https://api.example").create(RestApi.class);

        //prepare request
        ServiceFacade.getInstance().setResp(null);
        ServiceFacade.getInstance().getResp().setPhone(getPhone());
        ServiceFacade.getInstance().getResp().setPass(getPassword());
        ServiceFacade.getInstance().getResp().setCode(Constants.LOGIN_CODE);
        String IP = getIP();
        ServiceFacade.getInstance().getResp().setIp(IP);
        ServiceFacade.getInstance().getResp().setReal_ip(IP);


        restService.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {

            @Override
            public void success(Resp responseModel, Response response) {
                // A null body shows error_0000, and the app stays on the splash screen.
                if (responseModel == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else if (responseModel.getError_code() != null && !responseModel.getError_code().equals("0")) {
                    if (Exceptions.debug)
                        Toast.makeText(getApplicationContext(), responseModel.getText(), Toast.LENGTH_SHORT).show();
                    resetAutoLogin();
                    //launch login activity
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // The token is stored before BaseActivity starts so that the next screen can
                    // read it.
                    ServiceFacade.getInstance().tokenID = responseModel.getId();
                    Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failure shows only error_0000; there is no retry and no navigation, so the
                // user stays on the splash screen.
                if (Exceptions.debug)
                    Toast.makeText(getApplicationContext(), retrofitError.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });

    }

    /**
     * Writes only when the flag is currently true, so a stored value that is already false causes
     * no write.
     */
    private void resetAutoLogin() {
        SharedPreferences prefs = getSharedPreferences("UserStorage", MODE_PRIVATE);
        if (prefs.getBoolean("UserAutoLogin", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UserAutoLogin", false);
            editor.commit();
        }
    }

    public String getIP() {
        final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }


    public String getPassword() {
        // If nothing was stored, this returns "", so the request would carry empty credentials.
        return prefs.getString("UserStoragePassword", "");
    }

    public String getPhone() {
        return prefs.getString("UserStoragePhone", "");
    }

    /**
     * Builds the same untitled message dialog that LoginActivity uses, on a transparent background
     * and closed by its OK text.
     */
    public void showInfoDialog(String infoText) {
        final Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        TextView mInfoText = (TextView) infoDialog.findViewById(R.id.message);
        mInfoText.setText(infoText);

        TextView mButtonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

}
