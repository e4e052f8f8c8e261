/*
 * Implements the phone-and-password sign-in screen. A button tap checks the two fields and then
 * posts a login request through the shared ServiceFacade, with a blocking progress dialog shown
 * while it runs. On success the returned id is stored as ServiceFacade.tokenID, the credentials
 * and the auto-login choice are written to the "UserStorage" preferences, and BaseActivity
 * replaces this screen. Server error codes and network failures are shown in the same custom
 * message dialog.
 */
package ua.belnovik.androidapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DialogHelper;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class LoginActivity extends ActionBarActivity {

    protected EditText etPhoneNumber, etPassword;
    protected CheckBox cbAutoLogin, cbShowPassword;
    protected Button btLogin;
    /**
     * Assigned only in saveUserToPrefs, after a successful login.
     */
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    /**
     * Holds the most recent dialog from showLoading so hideLoading can dismiss it.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btLogin = (Button) findViewById(R.id.btLogin);
        cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
        cbShowPassword = (CheckBox) findViewById(R.id.cb_show_password);


        btLogin.setOnClickListener(loginListener);
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation shows the password as plain text; a new
                // PasswordTransformationMethod masks it again.
                etPassword.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
                // Moves the cursor back to the end of the password after the display mode changes.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is applied again on every resume, not only when the screen is created.
        new LocaleSetter(this).setLocale();
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Invalid input only shows error_0004; no request is sent and no progress dialog
            // appears.
            if (isDataValid()) {
                //prepare request
                loginSystem();
            } else {
                DialogHelper.getInstance().showInfoDialog(LoginActivity.this, getString(R.string.error_0004));
            }
        }
    };

    public boolean isDataValid() {
        // The phone is valid only at exactly 9 characters after trimming, so "  501234567 " passes
        // and "0501234567" (10 characters) fails.
        boolean isPhoneValid = getPhone().length() == 9;
        boolean isPasswordValid = !getPassword().isEmpty();

        return (isPhoneValid && isPasswordValid);
    }

    public String getPassword() {
        return etPassword.getText().toString().trim();
    }

    public String getPhone() {
        return etPhoneNumber.getText().toString().trim();
    }

    private void loginSystem() {
        //show progress dialog
        showLoading();

        // A RestApi client is built again for each login attempt.
        RestApi restService = ServiceFacade.getInstance().getRestAdapter("https://api.example").create(RestApi.class);

        //prepare request
        ServiceFacade.getInstance().setResp(null);
        ServiceFacade.getInstance().getResp().setPhone(getPhone());
        ServiceFacade.getInstance().getResp().setPass(getPassword());
        ServiceFacade.getInstance().getResp().setCode(Constants.LOGIN_CODE);
        // The Wi-Fi address is read once and sent as both ip and real_ip.
        String IP = getIP();
        ServiceFacade.getInstance().getResp().setIp(IP);
        ServiceFacade.getInstance().getResp().setReal_ip(IP);
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());


        // The request goes out as the string from Resp.toString(), and the callback runs once with
        // either a parsed body or a failure.
        restService.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {

            @Override
            public void success(Resp responseModel, Response response) {
                // Both callbacks dismiss the progress dialog first, so it is gone before any
                // message dialog or screen change.
                hideLoading();

                if (responseModel == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else if (responseModel.getError_code() != null && !responseModel.getError_code().equals("0")) {
                    if (Exceptions.debug)
                        Toast.makeText(getApplicationContext(), responseModel.getText(), Toast.LENGTH_SHORT).show();

                    //check error codes
                    if (Integer.valueOf(responseModel.getError_code()) == 631) {
                        showInfoDialog(responseModel.getText());
                    } else if (Integer.valueOf(responseModel.getError_code()) == 632) {
                        showInfoDialog(responseModel.getText());
                    } else if (Integer.valueOf(responseModel.getError_code()) == 635) {
                        showInfoDialog(responseModel.getText());
                    } else if (Integer.valueOf(responseModel.getError_code()) == 690) {
                        showInfoDialog(responseModel.getText());
                    } else if (responseModel.getError_code().equals("0631")) {
                        showInfoDialog(responseModel.getText());
                    } else {
                        showInfoDialog(new Exceptions(getApplicationContext()).errorCodeHandler(Integer.valueOf(responseModel.getError_code())));
                    }

                } else {
                    // The token is stored before BaseActivity starts so that the next screen can
                    // read it.
                    ServiceFacade.getInstance().tokenID = responseModel.getId();

                    saveUserToPrefs();

                    Intent intent = new Intent(LoginActivity.this, BaseActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack.
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoading();

                if (Exceptions.debug)
                    Toast.makeText(getApplicationContext(), retrofitError.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    public String getIP() {
        final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    private void saveUserToPrefs() {
        // Uses the same "UserStorage" file and keys that SplashActivity reads for auto-login.
        prefs = getSharedPreferences("UserStorage", MODE_PRIVATE);
        editor = prefs.edit();

        editor.putString("UserStoragePhone", getPhone());
        editor.putString("UserStoragePassword", getPassword());

        // This only ever sets the flag; leaving the box unchecked keeps a true value already
        // stored.
        if (cbAutoLogin.isChecked()) {
            editor.putBoolean("UserAutoLogin", true);
        }

        // commit() writes synchronously, so the values are saved before BaseActivity starts.
        editor.commit();
    }

    public void showLoading() {
        // Creates a new dialog on each call; it cannot be cancelled, so only hideLoading closes
        // it.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // The null check covers hideLoading running before any showLoading call.
        if (pd != null) pd.dismiss();
    }

    public void showInfoDialog(String infoText) {
        final Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        // The dialog closes with the back key or its OK text, but a tap outside it does not close
        // it.
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        // Views are looked up after setContentView, because the views exist only once the layout
        // is set.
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
