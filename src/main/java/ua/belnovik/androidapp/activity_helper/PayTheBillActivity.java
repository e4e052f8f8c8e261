/*
 * Shows the customer's balance, asks the billing server for a recharge URL and two button labels
 * when the screen opens, opens that URL in a browser on request, and lets the user send part of
 * the balance to another 13-character number. The send path runs from payListener through four
 * checks in a fixed order, then a confirmation dialog from showWarning, then makePayment, which
 * fills the shared ServiceFacade request and posts it. Both server calls clear and refill that
 * same ServiceFacade request object. Each network call shows a non-cancelable progress dialog that
 * its callback hides, and results reach the user through showInfoDialog.
 */
package ua.belnovik.androidapp.activity_helper;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

/**
 * Pay the bill activity
 * Payment is made here
 */
public class PayTheBillActivity extends ActionBarActivity {

    /**
     * Taken from BaseActivity's static field, so it must be set before this screen opens; its
     * saldo string is parsed as a float by the balance checks, and a non-numeric value throws
     * there.
     */
    private PhoneNumDataModel profile;
    private TextView tvBalance;
    private TextView btPayTheBill_text;
    private TextView recharge_text;
    private Button btPayTheBill;
    private Button recharge;
    /**
     * Stays null until the URL request succeeds with no error code, and the recharge button treats
     * null or empty as unavailable.
     */
    private String paymentURL;
    private EditText phone;
    private EditText sum;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_the_bill);

        // onCreate reads the balance right away, so a null profile fails here.
        profile = BaseActivity.profile;

        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvBalance.setText(profile.getSaldo());

        recharge_text = (TextView)findViewById(R.id.recharge_text);
        recharge = (Button)findViewById(R.id.recharge);
        recharge.setOnClickListener(rechargeListener);

        btPayTheBill_text = (TextView) findViewById(R.id.btPayTheBill_text);
        phone = (EditText) findViewById(R.id.phone);
        sum = (EditText) findViewById(R.id.sum);

        btPayTheBill = (Button) findViewById(R.id.btPayTheBill);
        btPayTheBill.setOnClickListener(payListener);

        // Runs after the views are bound because the callback writes the server's texts into
        // recharge_text and btPayTheBill_text.
        getPaymentURL();
    }

    @Override
    @TargetApi(11)
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View mCustomView = LayoutInflater.from(this).inflate(R.layout.menu_main, null);

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        ImageView bannerImg = (ImageView) mCustomView.findViewById(R.id.left_drawer);
        // The left image shows a back arrow, and tapping the menu_selector area below goes back.
        bannerImg.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));

        ImageView iconImg = (ImageView) mCustomView.findViewById(R.id.icon_image);
        iconImg.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));

        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText(getString(R.string.mm_pay_the_bill));

        LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);
        menu_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        return true;
    }

    /**
     * Making connection to the server for getting the payment URL
     */
    private void getPaymentURL(){
        showLoading();
        RestApi apiService = ServiceFacade.getInstance().getRestAdapter("https://billing.example").create(RestApi.class);
        ServiceFacade.getInstance();
        // Clears the shared request object before this call sets only its code and language on it.
        ServiceFacade.setResp(null);
        ServiceFacade.getInstance().getResp().setCode(Constants.PAYMENT_SYSTEM);
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(this).getLocale());
        // The request body is the toString form of the shared request object.
        apiService.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, retrofit.client.Response response) {
                hideLoading();
                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    // A missing error code counts as success, as does "0"; any other code leaves
                    // paymentURL null and shows nothing, so the recharge button later reports the
                    // URL as unavailable.
                    if (resp.getError_code() == null || resp.getError_code().equals("0")) {
                        paymentURL = resp.getUrl();
                        recharge_text.setText(resp.getPayme());
                        btPayTheBill_text.setText(resp.getPayfriend());
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                // The raw Retrofit error text appears only in debug builds; users always get the
                // generic error dialog.
                if(Exceptions.debug){
                    Toast.makeText(PayTheBillActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /**
     * Here is the button listener to call URL for balance recharging
     */
    private View.OnClickListener rechargeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty URL is handled the same as no URL.
            if(paymentURL != null && !paymentURL.equals("")){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentURL));
                startActivity(browserIntent);
            } else {
                showInfoDialog(getString(R.string.url_unavailable));
            }
        }
    };

    /**
     * Here is the method for data validation and call payment warning window for user confirm
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The order of checks matters. validateTransaction parses the sum field, so it runs
            // only after validateSum has confirmed the field holds a number. The first failing check
            // picks the message shown.
            if(!validateMyBill()){
                showInfoDialog(getString(R.string.sum_validation));
            } else if(!validateSum()){
                showInfoDialog(getString(R.string.sum_validation_send));
            } else if(!validateNumber()){
                showInfoDialog(getString(R.string.number_validation));
            } else if(!validateTransaction()){
                showInfoDialog(getString(R.string.my_sum_is_to_big));
            } else {
                // The warning text is formatted with the phone first and the sum second, both
                // exactly as typed.
                String message = String.format(getResources().getString(R.string.payment_warning), phone.getText().toString(), sum.getText().toString());
                showWarning(message);
            }

        }
    };

    /**
     * Here is the minimal limitation on customer balance validation
     * @return true if pass
     */
    private Boolean validateMyBill(){
        // Inclusive threshold: a balance of "15" passes and "14.99" fails.
        if(Float.valueOf(profile.getSaldo()) >= 15){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validation of the sum to send
     * @return true if pass
     */
    private Boolean validateSum(){
        // Empty text is rejected before parsing, so Float.valueOf never sees an empty string here.
        if(!sum.getText().toString().equals("")){
            try {
                float current = Float.valueOf(sum.getText().toString());
                // Both bounds are inclusive: "10" and "100" pass, "100.5" and "9.99" fail.
                if(current >= 10 && current <= 100){
                    return true;
                }
            } catch (NumberFormatException e) {
                // text that is not a number, such as a lone ".", fails the check
                return false;
            }
        }
        return false;
    }

    /**
     * Validation of the user number
     * @return true if pass
     */
    private Boolean validateNumber(){
        String current = phone.getText().toString();
        // Only the length is checked, not the characters; makePayment relies on this length when
        // it cuts the first four characters.
        if(current.length() == 13){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Allowed value difference between my bill and sending sum
     * @return true if pass
     */
    private Boolean validateTransaction(){
        float my_current = Float.valueOf(profile.getSaldo());
        float total = Float.valueOf(sum.getText().toString());
        // At least 5 must remain after sending. For example, a balance of 50 with a sum of 45
        // leaves 5 and passes, while a sum of 46 leaves 4 and fails.
        if(my_current - total >= 5){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kept in a field so makePayment can dismiss the confirmation before sending.
     */
    private Dialog warningDialog;

    public void showWarning(String message){
        warningDialog = new Dialog(this);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setCancelable(true);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        warningDialog.setContentView(R.layout.window_warning);
        warningDialog.show();

        TextView messagetext = (TextView) warningDialog.findViewById(R.id.message);
        messagetext.setText(message);

        TextView buttonOk = (TextView) warningDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone and sum fields at the moment OK is tapped, not the values used
                // to format the message.
                makePayment(phone.getText().toString(), sum.getText().toString());
            }
        });

        TextView buttonCancel = (TextView) warningDialog.findViewById(R.id.text_view_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
    }

    /**
     * Making connection to the server for a sending payment
     * @param number customer number to pay bill for
     * @param sum number sum
     */
    private void makePayment(String number, String sum){
        // Depends on showWarning having run first, since warningDialog is only assigned there.
        warningDialog.dismiss();
        showLoading();
        RestApi apiService = ServiceFacade.getInstance().getRestAdapter("https://billing.example").create(RestApi.class);
        ServiceFacade.getInstance();
        ServiceFacade.setResp(null);

        // The DataUtils instance is built with this activity before its static getters supply the
        // sender's phone, IP and password below.
        new DataUtils(this);

        // The session token from ServiceFacade identifies the sender; the same phone fills both
        // phone fields and the same IP fills both IP fields.
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setCode(Constants.SEND_TO_USER_BALANCE);
        ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(DataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(this.getApplicationContext()).getLocale());
        // Drops the first four characters of the 13-character input, so "ABCD123456789" is sent as
        // "123456789".
        ServiceFacade.getInstance().getResp().setNomer(number.substring(4, number.length()));
        // The sum goes as the raw typed string, not the parsed float.
        ServiceFacade.getInstance().getResp().setSumma(sum);

        apiService.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, retrofit.client.Response response) {
                hideLoading();
                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    // As with the URL request, a missing error code or "0" means success; any
                    // other code is treated as a failure.
                    if (resp.getError_code() != null && !resp.getError_code().equals("0")) {
                        // Code "798" hands off to Exceptions.authSession, built with the
                        // application context, instead of showing the payment error.
                        if(resp.getError_code().equals("798")){
                            new Exceptions(getApplicationContext());
                            Exceptions.authSession();
                        } else {
                            showInfoDialog(getString(R.string.error_payment));
                        }
                    } else {
                        showInfoDialog(getString(R.string.payment_ok));
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Unlike the URL request, a failure here shows no debug toast, only the generic
                // error dialog.
                hideLoading();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /**
     * Replaced on every call, and its OK button dismisses whichever dialog was created last.
     */
    private Dialog infoDialog;

    /**
     * Shows information window with text and dismiss button
     * @param message information message
     */
    public void showInfoDialog(String message){
        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        TextView messagetext = (TextView) infoDialog.findViewById(R.id.message);
        messagetext.setText(message);

        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

    /**
     * Showing loading dialog
     */
    public void showLoading(){
        // A new dialog on every call; because it is non-cancelable, only hideLoading in a request
        // callback removes it.
        pd = new ProgressDialog(PayTheBillActivity.this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * Hiding loading dialog
     */
    public void hideLoading(){
        // Guards the case where hideLoading runs before any progress dialog was created.
        if (pd != null){
            pd.dismiss();
        }
    }

}
