/*
 * Shows the user's balance history for one day in a list. onCreate sets the day to today and calls
 * getBalanceData. That method fills the request object shared through ServiceFacade with the
 * request code, token, stored phone and password, Wi-Fi IP, the day and the locale, sends it, and
 * fills the list from the callback. The search icon in the custom action bar opens a date picker
 * dialog whose OK button rewrites the day and sends the request again. A progress dialog covers
 * each request and is closed on success and on failure. Errors end in a message dialog, or in a
 * session re-auth for code 798.
 */
package ua.belnovik.androidapp.activity_helper;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.adapters.BalanceListAdaptor;
import ua.belnovik.androidapp.models.BalanceModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class BalansHistoryActivity extends ActionBarActivity {

    private ListView balans_list;
    private BalanceListAdaptor adaptor;
    /**
     * Replaced by the balance list of each successful response; it starts empty.
     */
    private ArrayList<BalanceModel> items;
    /**
     * Holds only the most recently shown progress dialog, which is the one hideLoading dismisses.
     */
    private ProgressDialog pd;
    /**
     * Day sent as the request date, always in dd.MM.yyyy form, both from onCreate and from the
     * date dialog.
     */
    private String data;
    private Dialog dataDialog;
    private DatePicker date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balans_history);
        balans_list = (ListView) findViewById(R.id.balans_list);
        // Created once; each successful response is passed to it through addItems.
        adaptor = new BalanceListAdaptor(this);
        items = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        // Today's date in the device's default time zone gives the first day shown.
        data = df.format(c.getTime());
        // The first load starts here, before the action bar menu exists.
        getBalanceData();
    }

    /**
     * Replaces the action bar with a custom view: tapping the back area calls onBackPressed, and
     * the search icon opens the date dialog.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflate the custom view
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View mCustomView = inflater.inflate(R.layout.menu_search, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        ImageView arrow_back = (ImageView) mCustomView.findViewById(R.id.left_drawer);
        arrow_back.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));

        ImageView logo = (ImageView) mCustomView.findViewById(R.id.icon_image);
        logo.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));

        TextView menu_title = (TextView) mCustomView.findViewById(R.id.title);
        menu_title.setText(getString(R.string.title_balance_history));

        LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);

        menu_selector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView search = (ImageView) mCustomView.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataDialog();
            }
        });
        // Returning true keeps the menu, and with it the custom bar, shown.
        return true;
    }

    /**
     * Builds and sends the balance request for the day held in data; the answer arrives in the
     * callback below.
     */
    private void getBalanceData() {
        showLoading();
        RestApi api = ServiceFacade.getInstance().getRestAdapter("https://service.example")
                .create(RestApi.class);

        // The previous request kept in ServiceFacade is cleared before the new request's fields
        // are set through getResp.
        ServiceFacade.getInstance().setResp(null);
        ServiceFacade.getInstance().getResp().setCode(Constants.USER_BALANCE_INFO_CODE);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setPhone(getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(getPhone());
        // The same Wi-Fi address goes into both IP fields, just as the stored phone fills both
        // phone fields above.
        ServiceFacade.getInstance().getResp().setIp(getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(getIP());
        ServiceFacade.getInstance().getResp().setPass(getPassword());
        ServiceFacade.getInstance().getResp().setDate(data);
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());

        ServiceFacade.getInstance().getResp().toString();
        // The body is the text form of the filled request, and the result is handled in the
        // anonymous callback.
        api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                hideLoading();
                // A missing body is treated like a network failure and shows the generic error
                // text.
                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    // A null or "0" error code counts as success; any other code is an error.
                    if ((resp.getError_code() == null) || resp.getError_code().equals("0")) {
                        ServiceFacade.getInstance().getResp().setBalanceModel(resp.getBalanceModel());
                        items = ServiceFacade.getInstance().getResp().getBalanceModel();
                        // With no entries, the balance_null text is shown in place of rows.
                        if (items.size() == 0) {
                            ((TextView) findViewById(R.id.balance_null)).setVisibility(View.VISIBLE);
                            adaptor.addItems(items);
                        } else {
                            ((TextView) findViewById(R.id.balance_null)).setVisibility(View.GONE);
                            adaptor.addItems(items);
                            balans_list.setAdapter(adaptor);
                        }
                    } else {
                        if (Exceptions.debug)
                            Toast.makeText(BalansHistoryActivity.this, resp.getText(), Toast.LENGTH_SHORT).show();
                        // Code "798" starts re-authentication. Any other code is parsed with
                        // Integer.valueOf and mapped to a message, so a non-numeric code would
                        // throw NumberFormatException.
                        if (resp.getError_code().equals("798")) {
                            new Exceptions(getApplicationContext());
                            Exceptions.authSession();
                        } else
                            showInfoDialog(new Exceptions(getApplicationContext()).errorCodeHandler(Integer.valueOf(resp.getError_code())));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion failures close the loader and show the generic error.
                hideLoading();
                if (Exceptions.debug) Toast.makeText(BalansHistoryActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    private String getIP() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    private String getPhone() {
        // Both credentials come from the private "UserStorage" preferences and fall back to an
        // empty string when absent.
        return getSharedPreferences("UserStorage", Context.MODE_PRIVATE).getString("UserStoragePhone", "");
    }

    private String getPassword() {
        return getSharedPreferences("UserStorage", Context.MODE_PRIVATE).getString("UserStoragePassword", "");
    }

    /**
     * A new dialog is built on each open. The back key closes it, but a touch outside does not.
     */
    private void dataDialog() {
        dataDialog = new Dialog(this);
        dataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataDialog.setCancelable(true);
        dataDialog.setCanceledOnTouchOutside(false);
        dataDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dataDialog.setContentView(R.layout.window_data);
        dataDialog.show();

        // The views are looked up after setContentView and show, so the picker and button exist.
        date = ((DatePicker) dataDialog.findViewById(R.id.data));
        TextView buttonOk = (TextView) dataDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(resultDataListener);
    }

    /**
     * Turns the picked date into dd.MM.yyyy and reloads. Day 7 becomes "07". getMonth is
     * zero-based, so month index 2 becomes "03".
     */
    private View.OnClickListener resultDataListener = new View.OnClickListener() {
        public void onClick(View v) {
            String day, mounth;

            if (String.valueOf(date.getDayOfMonth()).length() == 1)
                day = "0" + String.valueOf(date.getDayOfMonth());
            else
                day = String.valueOf(date.getDayOfMonth());

            if (String.valueOf(date.getMonth() + 1).length() == 1)
                mounth = "0" + String.valueOf(date.getMonth() + 1);
            else
                mounth = String.valueOf(date.getMonth() + 1);

            dataDialog.dismiss();
            // The year is taken as is, with four digits.
            data = day + "." + mounth + "." + String.valueOf(date.getYear());
            if (Exceptions.debug) Toast.makeText(BalansHistoryActivity.this, data, Toast.LENGTH_SHORT).show();
            // The new day replaces the old one before the request is sent.
            getBalanceData();
        }
    };

    /**
     * The loader cannot be cancelled, so the user waits until a callback dismisses it.
     */
    public void showLoading() {
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // The null check covers a call made before any loader was created.
        if (pd != null)
            pd.dismiss();
    }

    /**
     * Shows a message in a title-less dialog with a transparent background; its OK text closes it.
     */
    public void showInfoDialog(String message) {
        final Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        ((TextView) infoDialog.findViewById(R.id.message)).setText(message);
        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }
}
