/*
 * Drives the screen for sending part of the user's balance to another number and for opening an
 * external payment page. onCreateView shows the balance from BaseActivity.profile, wires both
 * buttons, sets the action bar view and asks the server for the payment page URL and two button
 * labels. The transfer button runs four checks in a fixed order, then a confirmation dialog whose
 * OK button calls makePayment, which fills the shared ServiceFacade request and posts it. Results
 * and errors appear in an info dialog, and a progress dialog covers each request.
 */
package ua.belnovik.androidapp.fragments;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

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

public class PayTheBillFragment extends Fragment{

    private ProgressDialog pd;
    /**
     * Kept as a field so makePayment can dismiss it once OK is tapped.
     */
    private Dialog warningDialog;
    private Dialog infoDialog;
    private EditText phone,sum;
    private Button btPayTheBill, recharge;
    private TextView tvBalance,recharge_text,btPayTheBill_text;
    private PhoneNumDataModel profile;
    /**
     * Stays null until getPaymentURL succeeds with no error code; rechargeListener checks it
     * before use.
     */
    private String paymentURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pay_the_bill, container, false);
        profile= BaseActivity.profile;
        tvBalance=(TextView)v.findViewById(R.id.tvBalance);
        // The balance string is shown as the profile holds it; profile must already be loaded when
        // this view is created.
        tvBalance.setText(profile.getSaldo());

        recharge_text=(TextView)v.findViewById(R.id.recharge_text);
        recharge=(Button)v.findViewById(R.id.recharge);
        recharge.setOnClickListener(rechargeListener);
        btPayTheBill_text=(TextView)v.findViewById(R.id.btPayTheBill_text);
        phone=(EditText)v.findViewById(R.id.phone);
        sum =(EditText)v.findViewById(R.id.sum);
        btPayTheBill =(Button)v.findViewById(R.id.btPayTheBill);
        btPayTheBill.setOnClickListener(payListener);



        prepareNavBar();
        // The URL request is asynchronous, so the recharge button can be tapped before it answers;
        // rechargeListener handles that case.
        getPaymentURL();

        return v;
    };

    // NAV BAR ------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void prepareNavBar() {
        //init navbar
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        View mCustomView = LayoutInflater.from((BaseActivity) getActivity()).inflate(R.layout.menu_main, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        ((TextView) mCustomView.findViewById(R.id.title)).setText(getString(R.string.mm_pay_the_bill));
        ((ImageView) mCustomView.findViewById(R.id.icon_image)).setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
        ((LinearLayout) mCustomView.findViewById(R.id.menu_selector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.processDrawer();
            }
        });
    }

    // PREPARE URL WEB BANK ------------------------------------------------------------------------
    private void getPaymentURL() {

            showLoading();
            RestApi api = ServiceFacade.getInstance().getRestAdapter("https://api.carrier.example").create(RestApi.class);
            // Resets the shared request; this call sets only the code and the language, with no
            // token or phone.
            ServiceFacade.getInstance().setResp(null);
            ServiceFacade.getInstance().getResp().setCode(Constants.PAYMENT_SYSTEM);

            ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());

            api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
                @Override
                public void success(Resp resp, Response response) {
                    if (!isAdded()) return;
                    hideLoading();

                    if (resp == null) {
                        showInfoDialog(getString(R.string.error_0000));
                        return;
                    }
                    // Success stores the URL and replaces both button labels with server text; a
                    // nonzero error code leaves them unchanged and shows no dialog.
                    if (resp.getError_code() == null || resp.getError_code().equals("0")) {
                        paymentURL=resp.getUrl();
                        recharge_text.setText(resp.getPayme());
                        btPayTheBill_text.setText(resp.getPayfriend());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    hideLoading();
                    if (Exceptions.debug) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    showInfoDialog(getString(R.string.error_0000));
                }
            });

    }


    // LISTENERS ----------------------------------------------------------------------------------
    //GW URL
    private View.OnClickListener rechargeListener =new View.OnClickListener() {
        @Override public void onClick(View v) {

            // A null or empty URL, from a failed or unfinished request, shows url_unavailable
            // instead.
            if(paymentURL!=null && !paymentURL.equals("")){
                // ACTION_VIEW with the parsed URL lets the system choose an app, usually a
                // browser, to open the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentURL));
                startActivity(browserIntent);
            }else{
                showInfoDialog(getString(R.string.url_unavailable));
            }
        }
    };
    //GET PAY
    private View.OnClickListener payListener =new View.OnClickListener() {
        @Override public void onClick(View v) {
            // check current bill op
            if(!validateMyBill()){
                showInfoDialog(getString(R.string.sum_validation));
                return;
            }

            if(!validateSum()){
                showInfoDialog(getString(R.string.sum_validation_send));
                return;
            }
            //check phone number
            if(!validateNumber()){
                showInfoDialog(getString(R.string.number_validation));
                return;
            }
            if(!validateTransaction()){
                showInfoDialog(getString(R.string.my_sum_is_to_big));
                return;
            }
            //SET TEXT FOR WARNING
            String message=String.format(getResources().getString(R.string.payment_warning), phone.getText().toString(), sum.getText().toString());
            showWarning(message);
        }
    };

    // OTHER BILING OPERATION STUFF ---------------------------------------------------------------
    //VALIDATE MY BILL
    private Boolean validateMyBill() {
        // The balance string is parsed as a float, so "15" passes and "14.99" fails.
        if (Float.valueOf(profile.getSaldo())>=15) {
            return true;
        }
        return false;
    }
    //VALIDATE SUM
    private Boolean validateSum() {
        // An empty field and text that is not a number fail the check. The accepted range is 10
        // to 100 inclusive.
        if (!sum.getText().toString().equals("")) {
            try {
                float current=Float.valueOf(sum.getText().toString());
                // Both ends are inclusive: "10" and "100" pass, "9.5" and "100.01" fail.
                if(current>=10 && current<=100){
                    return  true;
                }
            } catch (NumberFormatException e) {
                // Text such as "abc" lands here and fails the check.
                return false;
            }
        }
        return false;
    }
    //VALIDATE NUMBER
    private Boolean validateNumber() {
        String current=phone.getText().toString();
        // Only the length is checked, not the characters; makePayment's substring(4) relies on
        // this length, leaving 9 characters to send.
        if (current.length()==13) {
            return true;
        }
        return false;
    }
    //VALIDATE BALANCE LEFT AFTER TRANSACTION
    private Boolean validateTransaction() {

        float my_current=Float.valueOf(profile.getSaldo());
        float total=Float.valueOf(sum.getText().toString());

        // At least 5 must remain: balance 50 with sum 45 leaves 5 and passes, sum 46 leaves 4 and
        // fails. With the 100 ceiling, the largest sum needs a balance of 105.
        if (my_current-total>=5) {
            return true;
        }
        return false;
    }

    //PAYMENT WARNING DIALOG
    public void showWarning(String message) {
        warningDialog =new Dialog(getActivity());
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setCancelable(true);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        warningDialog.setContentView(R.layout.window_warning);
        warningDialog.show();
        ((TextView)warningDialog.findViewById(R.id.message)).setText(message);
        TextView buttonOk=(TextView)warningDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the field texts as they are at the tap; the dialog stays open until
                // makePayment dismisses it.
                makePayment(phone.getText().toString(),sum.getText().toString());
            }
        });
        TextView buttonCancel=(TextView)warningDialog.findViewById(R.id.text_view_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; no request is sent.
                warningDialog.dismiss();
            }
        });
    }
    //MAKE PAYMENT REST CALL
    private void makePayment(String number, String sum) {
        //close warning
        warningDialog.dismiss();
        //RUN OPERATION TO SEND ORDER
        showLoading();
        // The request is rebuilt from scratch on the shared ServiceFacade object, so it must be
        // fully set before sendRequest serializes it with toString.
        RestApi api = ServiceFacade.getInstance().getRestAdapter("https://api.carrier.example").create(RestApi.class);
        ServiceFacade.getInstance().setResp(null);
        // A DataUtils is built with the activity before its static getters are read on the lines
        // below.
        new DataUtils(getActivity());
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setCode(Constants.SEND_TO_USER_BALANCE);
        // The sender's phone fills both phone and phone2v, and the same IP fills both ip and
        // real_ip.
        ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(DataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());
        // Drops the first four characters; validateNumber has ensured 13, so a 13-character entry
        // is sent as its last 9.
        ServiceFacade.getInstance().getResp().setNomer(number.substring(4,number.length()));
        // The sum goes out as the typed text, for example "25.5", not as a parsed number.
        ServiceFacade.getInstance().getResp().setSumma(sum);

        api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                if (!isAdded()) return;
                hideLoading();

                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                    return;
                }
                // A missing error code counts as success, the same as "0", and shows payment_ok.
                if (resp.getError_code() == null || resp.getError_code().equals("0")) {
                    showInfoDialog(getString(R.string.payment_ok));
                } else {
                    // Code 798 goes to Exceptions.authSession; every other code shows the single
                    // error_payment text rather than a code-specific message.
                    if (resp.getError_code().equals("798")) {
                        new Exceptions(getActivity());
                        Exceptions.authSession();
                    }else{
                        showInfoDialog(getString(R.string.error_payment));
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                hideLoading();
                // Transport failures show the generic error_0000 text with no debug toast here.
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    //SHOW INFO DIALOG
    public void showInfoDialog(String message) {
        // Stored in a field that each call overwrites; the OK listener dismisses the dialog from
        // the latest call.
        infoDialog =new Dialog(getActivity());
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        ((TextView)infoDialog.findViewById(R.id.message)).setText(message);
        TextView buttonOk=(TextView)infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
    }

    //SHOW LOADING
    public void showLoading() {
        // Each call builds a new non-cancelable dialog and overwrites pd, so only hideLoading
        // closes it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }
    //HIDE LOADING
    public void hideLoading() {
        // Guards a hideLoading call made before any showLoading.
        if(pd!=null){
            pd.dismiss();
        }
    }


}
