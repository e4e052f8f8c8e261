/*
 * Shows a subscriber profile screen. On creation it takes the shared profile from BaseActivity and
 * fills the tariff, balance extras, bonus rows and contact fields from it. Each time the activity
 * resumes it sends a request through ServiceFacade's shared request object, built from the token,
 * the stored phone and password, the Wi-Fi IP and the locale, and on success redraws the archive
 * list from the response. A progress dialog covers the request; error codes become an info dialog,
 * except 798, which goes to the session handler. When the intent carries "action_slide", the
 * scroll view moves to the bonus block after the archive list is drawn.
 */
package ua.belnovik.androidapp.activity_helper;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.models.ArchiveHistoryModel;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

/**
 * onCreate must run before onResume, because the fill methods and the archive redraw both use
 * views that onCreate looks up.
 */
public class ProfileActivity extends ActionBarActivity {

    private ScrollView main_container;

    private TextView profile_balans;
    private TextView profile_tariff;
    private LinearLayout balance_container;
    private LinearLayout bonus_container;

    private LinearLayout profile_username_container;
    private TextView profile_username;
    private LinearLayout profile_city_phone_container;
    private TextView profile_city_phone;
    private LinearLayout profile_mobile_phone_container;
    private TextView profile_mobile_phone;

    private LinearLayout archive_container;

    private LinearLayout balance_history;
    private LinearLayout archive_history;


    /**
     * Read from BaseActivity.profile in onCreate. It must be non-null before this activity is
     * created, since every fill method reads it and its lists directly.
     */
    private PhoneNumDataModel profile;

    /**
     * Starts as an empty list and is replaced by the list from each successful response;
     * setUserApplicationInfo draws one row per element.
     */
    private ArrayList<ArchiveHistoryModel> archiveHistoryModel;

    /**
     * A new dialog is stored here by each showLoading call, so hideLoading dismisses only the most
     * recent one.
     */
    private ProgressDialog pd;

    private TextView bonuses_container_title;
    private FrameLayout bonuses_container_title_frame;

    /**
     * Taken from the "action_slide" extra and defaulting to false, including when the intent has
     * no extras. When true, the view scrolls to the bonuses after every archive redraw.
     */
    private boolean isSlideToBonuses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        profile = BaseActivity.profile;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            isSlideToBonuses = extras.getBoolean("action_slide", false);
        }

        main_container = (ScrollView) findViewById(R.id.main_container);

        profile_balans = (TextView) findViewById(R.id.profile_balans);
        profile_tariff = (TextView) findViewById(R.id.profile_tariff);
        balance_container = (LinearLayout) findViewById(R.id.balance_container);
        bonus_container = (LinearLayout) findViewById(R.id.bonus_container);

        profile_username_container = (LinearLayout) findViewById(R.id.profile_username_container);
        profile_username = (TextView) findViewById(R.id.profile_username);
        profile_city_phone_container = (LinearLayout) findViewById(R.id.profile_city_phone_container);
        profile_city_phone = (TextView) findViewById(R.id.profile_city_phone);
        profile_mobile_phone_container = (LinearLayout) findViewById(R.id.profile_mobile_phone_container);
        profile_mobile_phone = (TextView) findViewById(R.id.profile_mobile_phone);
        archive_container = (LinearLayout) findViewById(R.id.archive_container);

        balance_history = (LinearLayout) findViewById(R.id.balance_history);
        archive_history = (LinearLayout) findViewById(R.id.archive_history);

        // The listener fields are assigned by field initializers when the activity object is
        // constructed, so they are already non-null when onCreate runs.
        balance_history.setOnClickListener(balanceListener);
        archive_history.setOnClickListener(archiveListener);

        archiveHistoryModel = new ArrayList<ArchiveHistoryModel>();

        bonuses_container_title = (TextView) findViewById(R.id.bonuses_container_title);
        bonuses_container_title_frame = (FrameLayout) findViewById(R.id.bonuses_container_title_frame);

        // These fills run once per creation and append rows without clearing the containers, so
        // calling them again would duplicate the balance and bonus rows.
        setTariffData();
        setBalanceData();
        setBonusData();
        setUserInformation();
    }


    @Override
    public void onResume() {
        // The request goes out on every resume, including a return from either history screen, so
        // the archive list is refreshed each time the screen comes back into view.
        getUserApplication();
        super.onResume();
    }

    private View.OnClickListener balanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProfileActivity.this, BalansHistoryActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener archiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProfileActivity.this, ArchiveHistoryActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Posting to the scroll view delays the scroll until after the pending layout pass, when
     * bonus_container.getBottom() includes the rows just added. The target sits 140 pixels above
     * the block's bottom edge; for example, a bottom of 900 gives a scroll y of 760.
     */
    private final void focusOnView() {
        main_container.post(new Runnable() {
            @Override
            public void run() {
                main_container.smoothScrollTo(0, bonus_container.getBottom() - 140);
            }
        });
    }

    /*
       =================================
       =================================
                ДЕЙСТВИЕ НА МЕНЮ
       =================================
       =================================
    */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Replaces the standard bar content with the inflated menu_main layout. Returning true
        // keeps the options menu, but no menu items are inflated into it.
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        final View mCustomView = LayoutInflater.from(this).inflate(R.layout.menu_main, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        final ImageView left_drawer = ((ImageView) mCustomView.findViewById(R.id.left_drawer));
        final ImageView title_image = ((ImageView) mCustomView.findViewById(R.id.icon_image));
        final TextView menu_title = (TextView) mCustomView.findViewById(R.id.title);

        left_drawer.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));

        title_image.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));

        menu_title.setText(getString(R.string.mm_profile));

        final LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);

        // The whole custom bar area acts as a back button, mirroring the home case in
        // onOptionsItemSelected.
        menu_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After onBackPressed the call still falls through to the superclass, so it is not
        // reported as handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // METHODS

    private void setTariffData() {
        // Saldo is joined to the currency string with one space; a saldo of 25.50 shows as "25.50"
        // followed by a space and the currency label.
        profile_balans.setText(profile.getSaldo() + " " + getString(R.string.p_currency));
        profile_tariff.setText(profile.getTariff());
    }

    private void setBalanceData() {

        // The bound size() - 1 with <= visits every index; an empty extras list adds no rows. Each
        // extra becomes one row whose text is its title, a space and its value.
        for (int i = 0; i <= profile.getExtras().size() - 1; i++) {

            // Inflating with a null root means the row's own root layout attributes are not
            // applied; the container's default parameters are used when it is added.
            final View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.row_profile_balans_item, null, false);

            final TextView balance_title = (TextView) inflatedLayout.findViewById(R.id.balance_title);

            balance_title.setText(profile.getExtras().get(i).getTitle() + " " + profile.getExtras().get(i).getValue());

            balance_container.addView(inflatedLayout);
        }
    }

    private void setBonusData() {

        // With no bonuses, the section title and its frame are hidden and the loop below adds
        // nothing. Nothing in this class makes them visible again.
        if (profile.getBonuses().size() == 0) {
            bonuses_container_title.setVisibility(View.GONE);
            bonuses_container_title_frame.setVisibility(View.GONE);
        }

        for (int i = 0; i <= profile.getBonuses().size() - 1; i++) {

            final View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.row_profile_bonus_item, null, false);

            final TextView bonus_title = (TextView) inflatedLayout.findViewById(R.id.tv_title);
            final TextView bonus_data = (TextView) inflatedLayout.findViewById(R.id.tv_value);

            bonus_title.setText(profile.getBonuses().get(i).getTitle());
            bonus_data.setText(profile.getBonuses().get(i).getValue());

            bonus_container.addView(inflatedLayout);

        }
    }

    private void setUserInformation() {

        // Each contact row is shown only when its value is non-null; an empty string still shows
        // the row, with blank text.
        if (profile.getAbonent() != null) {
            profile_username_container.setVisibility(View.VISIBLE);
            profile_username.setText(profile.getAbonent());
        } else {
            profile_username_container.setVisibility(View.GONE);
        }

        if (profile.getPhone_num() != null) {
            profile_mobile_phone_container.setVisibility(View.VISIBLE);
            profile_mobile_phone.setText(profile.getPhone_num());
        } else {
            profile_mobile_phone_container.setVisibility(View.GONE);
        }

        // The converted phone number fills the city phone row, while the raw number above fills
        // the mobile row.
        if (profile.getPhone_num_converted() != null) {
            profile_city_phone_container.setVisibility(View.VISIBLE);
            profile_city_phone.setText(profile.getPhone_num_converted());
        } else {
            profile_city_phone_container.setVisibility(View.GONE);
        }

    }


    /*
       =================================
       =================================
              GET USER APPLICATION
       =================================
       =================================
    */


    private void getUserApplication() {

        // Shown before the request; both callback paths call hideLoading first, so the dialog does
        // not outlive the response.
        showLoading();

        RestApi api = ServiceFacade.getInstance().getRestAdapter("https://api.example").create(RestApi.class);

        // getResp() is used right after setResp(null), so this code expects ServiceFacade to
        // supply a new request object after the reset, and the fields below fill that object.
        ServiceFacade.getInstance().setResp(null);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.getInstance().tokenID);

        ServiceFacade.getInstance().getResp().setCode(Constants.USER_LAST_MONTH_REQUESTS_INFO_CODE);
        // Both phone fields get the stored phone, and both IP fields get the Wi-Fi address. A
        // missing preference yields an empty string.
        ServiceFacade.getInstance().getResp().setPhone(getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(getPhone());
        ServiceFacade.getInstance().getResp().setIp(getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(getIP());
        ServiceFacade.getInstance().getResp().setPass(getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());


        // The request body is the toString() of the shared request. For asynchronous calls on
        // Android, Retrofit 1 delivers the callback on the main thread, so the handlers can touch
        // views directly.
        api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp r, Response response) {

                hideLoading();

                // A null body gets the generic error text; a null or "0" error code counts as
                // success.
                if (r == null)
                    showInfoDialog(getString(R.string.error_0000));
                else if (r.getError_code() == null || r.getError_code().equals("0")) {

                    // The response's archive list is stored on the shared request, and this
                    // activity's field then points at that same list before the rows are redrawn.
                    ServiceFacade.getInstance().getResp().setArchiveHistoryModels(r.getArchiveHistoryModels());
                    archiveHistoryModel = ServiceFacade.getInstance().getResp().getArchiveHistoryModels();

                    setUserApplicationInfo();

                } else {
                    if (Exceptions.debug) {
                        Toast.makeText(ProfileActivity.this, r.getText(), Toast.LENGTH_SHORT).show();
                    }

                    //Exception 798 handle
                    if (r.getError_code().equals("798")) {
                        Exceptions exceptions = new Exceptions(getApplicationContext());
                        exceptions.authSession();

                    } else {
                        Exceptions exceptions = new Exceptions(getApplicationContext());
                        showInfoDialog(exceptions.errorCodeHandler(Integer.valueOf(r.getError_code())));
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {

                // Network or conversion failures always end in the generic error dialog; the raw
                // error text appears only in debug builds.
                hideLoading();

                if (Exceptions.debug) {
                    Toast.makeText(ProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }

                showInfoDialog(getString(R.string.error_0000));
            }
        });

    }

    private String getIP() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    private String getPassword() {
        // Same preference file as getPhone; the empty-string default is sent as is when nothing is
        // stored.
        SharedPreferences sharedPreferences = getSharedPreferences("UserStorage", MODE_PRIVATE);
        return sharedPreferences.getString("UserStoragePassword", "");
    }

    private String getPhone() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserStorage", MODE_PRIVATE);
        return sharedPreferences.getString("UserStoragePhone", "");
    }


    private void setUserApplicationInfo() {

        // Rows from the previous response are removed first, so each resume redraws the list
        // instead of appending to it.
        archive_container.removeAllViews();

        for (int i = 0; i <= archiveHistoryModel.size() - 1; i++) {

            ArchiveHistoryModel arch = archiveHistoryModel.get(i);

            final View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.row_archive_item, null, false);

            final TextView title = (TextView) inflatedLayout.findViewById(R.id.archive_title);
            final TextView title_data = (TextView) inflatedLayout.findViewById(R.id.archive_title_data);
            final TextView app_status = (TextView) inflatedLayout.findViewById(R.id.archive_description_status);

            title.setText(arch.getText());
            // The raw date is reformatted by dateToDataTime before display.
            title_data.setText(dateToDataTime(arch.getDate()));
            app_status.setText(arch.getStatus());

            archive_container.addView(inflatedLayout);
        }

        // The scroll runs only after the archive rows are in place, because their height changes
        // where the bonus block ends up.
        if (isSlideToBonuses)
            focusOnView();
    }

    // Turns "ddMMyyyyHHmm" into "(dd.MM.yyyy HH:mm)"
    private String dateToDataTime(String data) {
        // The input needs at least 12 characters; a shorter string makes substring throw
        // StringIndexOutOfBoundsException, and characters after the twelfth are ignored.
        return "(" + data.substring(0, 2) + "." + data.substring(2, 4) + "." + data.substring(4, 8) + " " + data.substring(8, 10) + ":" + data.substring(10, 12) + ")";
    }

    /*
           =================================
           =================================
                UTILS FUNCTIONS
           =================================
           =================================
    */


    //** Progress Dialog ** //

    public void showLoading() {
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // Non-cancelable, so neither the back key nor a touch can dismiss the dialog while the
        // request is pending.
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // The null check covers a call to hideLoading before any showLoading has run.
        if (pd != null) {
            pd.dismiss();
        }
    }

    //** Info Dialog ** //

    public void showInfoDialog(String message) {

        final Dialog dialog = new Dialog(ProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes with the back key or the OK text, but not by touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.window_message);
        dialog.show();

        // The message and button are looked up on the dialog's own content view, which
        // setContentView supplied above.
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(message);

        TextView dialogButton = (TextView) dialog.findViewById(R.id.text_view_ok);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each call creates its own dialog, so this listener closes only the dialog it
                // belongs to.
                dialog.dismiss();
            }
        });
    }

}
