/*
 * Hosts the navigation drawer and swaps one of eight page fragments into the content frame. It
 * also loads the user's profile and tariff list into public static fields. onCreate routes clicks
 * from every menu view to onClick, creates each fragment once, commits the start page, then sends
 * two asynchronous requests. Each request clears the Resp shared through ServiceFacade, fills it
 * and sends its text; the callbacks copy the answers into profile, tariffItems and the drawer
 * header. The drawer layout is static so the static openMenu, closeMenu and processDrawer can
 * reach it.
 */
package ua.belnovik.androidapp.activity;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.fragments.AdditionalServicesFragment;
import ua.belnovik.androidapp.fragments.ConsultationFragment;
import ua.belnovik.androidapp.fragments.EntertainmentFragment;
import ua.belnovik.androidapp.fragments.MainFragment;
import ua.belnovik.androidapp.fragments.PayTheBillFragment;
import ua.belnovik.androidapp.fragments.ProfileFragment;
import ua.belnovik.androidapp.fragments.SettingsFragment;
import ua.belnovik.androidapp.fragments.ThreeGNetworkFragment;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.TariffModel;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

/**
 * This class controls all menu items on the base activity, also keeps data for all pages
 * You can find here some info about user profile and tariff plans
 */

public class  BaseActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Rebuilt with beginTransaction on every navigation, because a FragmentTransaction can be
     * committed only once.
     */
    private FragmentTransaction optionsTransaction;
    /**
     * Each page fragment is created once in onCreate and reused, so returning to a page shows the
     * same instance.
     */
    private MainFragment mainFragment;
    private ProfileFragment profileFragment;
    private AdditionalServicesFragment additionalServicesFragment;
    private EntertainmentFragment entertainmentFragment;
    private ThreeGNetworkFragment threeGNetworkFragment;
    private ConsultationFragment consultationFragmentFragment;
    private PayTheBillFragment payTheBillFragment;
    private SettingsFragment settingsFragment;

    //Info about User profile
    public static PhoneNumDataModel profile;
    //Info about tariff plans
    public static ArrayList<TariffModel> tariffItems;
    /**
     * Holds the last dialog made by showLoading; hideLoading dismisses this one and does nothing
     * if none was shown.
     */
    private ProgressDialog pd;

    private LinearLayout llMenuHeader;

    private TextView mm_main;
    private TextView mm_profile;
    private TextView mm_additional_services;
    private TextView mm_entertainment;
    private TextView mm_tree_g;
    private TextView mm_consultation;
    private TextView mm_pay_the_bill;
    private TextView mm_settings;
    private TextView mm_log_out;

    /**
     * Static so the static drawer methods work without an activity reference. It is set in
     * onCreate and again in onCreateOptionsMenu, and cleared in onDestroy, so those methods need a
     * live BaseActivity.
     */
    private static DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Records the drawer as 1 for open and 0 for closed. processDrawer, menu clicks and
     * showWarningDialog write it, but processDrawer decides from the drawer itself, not from this
     * field.
     */
    private static int drawerState = 0;

    /**
     * Page number read by initStartPage. It uses the same numbering as currentPage, and 8 opens
     * the log-out dialog; 3 has no case there, so it opens the main page.
     */
    private static final int defaultPageId = 0;
    /**
     * Number of the page now in the frame, from 0 to 7: main, profile, additional services,
     * entertainment, three-G network, consultation, pay the bill, settings. Clicks compare against
     * it so a page never replaces itself.
     */
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // Set before initStartPage and before any click can arrive, since onClick closes the
        // drawer through this field.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Empty values give readers of profile and tariffItems something non-null until the server
        // answers.
        profile = new PhoneNumDataModel();
        tariffItems = new ArrayList<>();

        llMenuHeader = (LinearLayout) findViewById(R.id.llMenuHeader);
        mm_main = (TextView) findViewById(R.id.mm_main);
        mm_profile = (TextView) findViewById(R.id.mm_profile);
        mm_additional_services = (TextView) findViewById(R.id.mm_additional_services);
        mm_entertainment = (TextView) findViewById(R.id.mm_entertainment);
        mm_tree_g = (TextView) findViewById(R.id.mm_tree_g);
        mm_consultation = (TextView) findViewById(R.id.mm_consultation);
        mm_pay_the_bill = (TextView) findViewById(R.id.mm_pay_the_bill);
        mm_settings = (TextView) findViewById(R.id.mm_settings);
        mm_log_out = (TextView) findViewById(R.id.mm_log_out);

        // One listener serves all ten views, and onClick tells them apart by view id.
        llMenuHeader.setOnClickListener(this);
        mm_main.setOnClickListener(this);
        mm_profile.setOnClickListener(this);
        mm_additional_services.setOnClickListener(this);
        mm_entertainment.setOnClickListener(this);
        mm_tree_g.setOnClickListener(this);
        mm_consultation.setOnClickListener(this);
        mm_pay_the_bill.setOnClickListener(this);
        mm_settings.setOnClickListener(this);
        mm_log_out.setOnClickListener(this);


        mainFragment = new MainFragment();
        profileFragment = new ProfileFragment();
        additionalServicesFragment = new AdditionalServicesFragment();
        entertainmentFragment = new EntertainmentFragment();
        threeGNetworkFragment = new ThreeGNetworkFragment();
        consultationFragmentFragment = new ConsultationFragment();
        payTheBillFragment = new PayTheBillFragment();
        settingsFragment = new SettingsFragment();

        // The start page is committed before the requests leave, so a page is on screen while data
        // loads.
        initStartPage();

        // Both calls return at once, and their results arrive later in Retrofit callbacks.
        // getTariffItems clears the shared Resp only after getUserInformation has already taken
        // its text for sending.
        getUserInformation();
        getTariffItems();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onCreateOptionsMenu(Menu menu) {

        // Hides the home icon and title so the custom menu_main view fills the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View mCustomView = LayoutInflater.from(this).inflate(R.layout.menu_main, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        //Keep a reference to the DrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //set up the drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close);
        // With the toggle as drawer listener, it follows every open and close. mDrawerToggle is
        // created only here, so onOptionsItemSelected relies on the menu having been built first.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);

        // The custom menu_selector view toggles through processDrawer rather than the toggle, so
        // it acts on the drawer's real state.
        menu_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processDrawer();
            }
        });

        // Returning true makes the menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the page chosen by defaultPageId in one transaction. With 0, it replaces the frame
     * with mainFragment and sets currentPage to 0.
     */
    private void initStartPage() {
        optionsTransaction = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();

        switch (defaultPageId) {
            case 0:
                optionsTransaction.replace(R.id.content_frame, mainFragment);
                currentPage = 0;
                break;
            case 1:
                optionsTransaction.replace(R.id.content_frame, profileFragment);
                currentPage = 1;
                break;
            case 2:
                optionsTransaction.replace(R.id.content_frame, additionalServicesFragment);
                currentPage = 2;
                break;
            // There is no case 3, so 3 falls to default and opens the main page.
            case 4:
                optionsTransaction.replace(R.id.content_frame, threeGNetworkFragment);
                currentPage = 4;
                break;
            case 5:
                optionsTransaction.replace(R.id.content_frame, consultationFragmentFragment);
                currentPage = 5;
                break;
            case 6:
                optionsTransaction.replace(R.id.content_frame, payTheBillFragment);
                currentPage = 6;
                break;
            case 7:
                optionsTransaction.replace(R.id.content_frame, settingsFragment);
                currentPage = 7;
                break;
            // Case 8 adds nothing to the transaction, so the commit below is empty and currentPage
            // keeps 0.
            case 8:
                showWarningDialog();
                break;
            default:
                optionsTransaction.replace(R.id.content_frame, mainFragment);
                currentPage = 0;
                break;
        }

        // commit schedules the change, and the fragment is attached after onCreate returns.
        optionsTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the static reference so the destroyed screen's views are not kept; a newer screen's
        // drawer stays.
        if (mDrawerLayout == findViewById(R.id.drawer_layout))
            mDrawerLayout = null;
    }

    @Override
    public void onClick(View v) {

        // A fresh transaction is needed per click because a committed one cannot be committed
        // again.
        optionsTransaction = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();

        // Each page case replaces only when currentPage differs. For example, with currentPage 2 a
        // tap on mm_additional_services adds nothing, and the click just closes the drawer.
        switch (v.getId()) {
            // The drawer header leads to the profile page, the same as mm_profile.
            case R.id.llMenuHeader:
                if (currentPage != 1) {
                    optionsTransaction.replace(R.id.content_frame, profileFragment);
                }
                drawerState = 0;
                currentPage = 1;
                break;
            case R.id.mm_main:
                if (currentPage != 0) {
                    optionsTransaction.replace(R.id.content_frame, mainFragment);
                }
                drawerState = 0;
                currentPage = 0;
                break;
            case R.id.mm_profile:
                if (currentPage != 1) {
                    optionsTransaction.replace(R.id.content_frame, profileFragment);
                }
                drawerState = 0;
                currentPage = 1;
                break;
            case R.id.mm_additional_services:
                if (currentPage != 2) {
                    optionsTransaction.replace(R.id.content_frame, additionalServicesFragment);
                }
                drawerState = 0;
                currentPage = 2;
                break;
            case R.id.mm_entertainment:
                if (currentPage != 3) {
                    optionsTransaction.replace(R.id.content_frame, entertainmentFragment);
                }
                drawerState = 0;
                currentPage = 3;
                break;
            case R.id.mm_tree_g:
                if (currentPage != 4) {
                    optionsTransaction.replace(R.id.content_frame, threeGNetworkFragment);
                }
                drawerState = 0;
                currentPage = 4;
                break;
            case R.id.mm_consultation:
                if (currentPage != 5) {
                    optionsTransaction.replace(R.id.content_frame, consultationFragmentFragment);
                }
                drawerState = 0;
                currentPage = 5;
                break;
            case R.id.mm_pay_the_bill:
                if (currentPage != 6) {
                    optionsTransaction.replace(R.id.content_frame, payTheBillFragment);
                }
                drawerState = 0;
                currentPage = 6;
                break;
            case R.id.mm_settings:
                if (currentPage != 7) {
                    optionsTransaction.replace(R.id.content_frame, settingsFragment);
                }
                drawerState = 0;
                currentPage = 7;
                break;
            // Log out leaves the frame and currentPage as they are; the dialog decides what
            // happens.
            case R.id.mm_log_out:
                showWarningDialog();
                break;
            default:
                break;
        }

        // Committed even when nothing was added, and an empty commit changes nothing.
        optionsTransaction.commit();
        // Every click closes the drawer, including the one that opens the log-out dialog.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }


    /**
     * These are static entry points for other classes. They act on the latest BaseActivity's
     * drawer and need that activity alive, since onDestroy may clear the field.
     */
    public static void openMenu() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public static void closeMenu() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void getUserInformation() {

        // A new RestApi proxy is made for each call from the ServiceFacade adapter for BASE_URL.
        RestApi restApi = ServiceFacade.getInstance().getRestAdapter(Constants.BASE_URL).create(RestApi.class);
        // Clears the request shared through ServiceFacade so fields from an earlier call are not
        // sent again. The lines below fill it through getResp.
        ServiceFacade.getInstance().setResp(null);

        DataUtils dataUtils = new DataUtils(this);

        // The body for USER_INFO_CODE holds the session token, the stored phone in both phone
        // fields, the device IP in both IP fields, the stored password and the current locale.
        ServiceFacade.getInstance().getResp().setCode(Constants.USER_INFO_CODE);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setPhone(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(dataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());


        // The request text is taken from toString at this moment. Retrofit runs the callbacks on
        // the main thread, which lets them touch views.
        restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {

            @Override
            public void success(final Resp resp, Response response) {
                // A missing error code counts as success, as does "0"; any other value is an
                // error.
                if ((resp.getError_code() == null) ||
                        resp.getError_code().equals("0")) {
                    // The profile is stored on the shared Resp and in the static profile. Then
                    // MainFragment redraws the balance, and the drawer header is filled from
                    // profile.
                    ServiceFacade.getInstance().getResp().setPhoneNumDataModel(resp.getPhoneNumDataModel());

                    profile = resp.getPhoneNumDataModel();
                    MainFragment.setUserBalans();

                    setMenuHeaderData();
                } else {
                    if (Exceptions.debug)
                        Toast.makeText(getApplicationContext(), resp.getText(), Toast.LENGTH_SHORT).show();

                    // Code 798 goes to Exceptions.authSession. Other codes are parsed with
                    // Integer.valueOf and mapped to a message by errorCodeHandler, so a
                    // non-numeric code throws NumberFormatException.
                    if (resp.getError_code().equals("798")) {
                        Exceptions exceptions = new Exceptions(getApplicationContext());
                        exceptions.authSession();
                    } else
                        showInfoDialog(new Exceptions(getApplicationContext()).errorCodeHandler(Integer.valueOf(resp.getError_code())));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and parse failures land here and show the generic error_0000 message.
                // The detail is toasted only when Exceptions.debug is on.
                if (Exceptions.debug)
                    Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /**
     * Follows the same request pattern as getUserInformation, but with code G_TARIFF_PLANS.
     */
    private void getTariffItems() {

        RestApi restApi = ServiceFacade.getInstance().getRestAdapter(Constants.BASE_URL).create(RestApi.class);
        ServiceFacade.getInstance().setResp(null);

        DataUtils dataUtils = new DataUtils(this);

        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setCode(Constants.G_TARIFF_PLANS);
        ServiceFacade.getInstance().getResp().setPhone(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(dataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());
        restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {

            @Override
            public void success(final Resp resp, Response response) {
                if ((resp.getError_code() == null) ||
                        resp.getError_code().equals("0")) {
                    // Replaces the empty list from onCreate with the answer's list, read back
                    // through the shared Resp.
                    ServiceFacade.getInstance().getResp().setTariffs(resp.getTariffs());

                    tariffItems = ServiceFacade.getInstance().getResp().getTariffs();
                } else {
                    if (Exceptions.debug)
                        Toast.makeText(BaseActivity.this, resp.getText(), Toast.LENGTH_SHORT).show();

                    if (resp.getError_code().equals("798")) {
                        Exceptions exceptions = new Exceptions(getApplicationContext());
                        exceptions.authSession();
                    } else if (resp.getError_code().equals("1124")) {
                        showInfoDialog(getString(R.string.unpayed_profile));

                    } else
                        showInfoDialog(new Exceptions(getApplicationContext()).errorCodeHandler(Integer.valueOf(resp.getError_code())));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (Exceptions.debug)
                    Toast.makeText(BaseActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /**
     * Copies the subscriber name, phone number and tariff from profile into the drawer header. It
     * is called only from the profile success callback, when profile holds server data.
     */
    private void setMenuHeaderData() {

        TextView name = (TextView) findViewById(R.id.tvUserName);
        TextView phone = (TextView) findViewById(R.id.tvUserPhone);
        TextView tariff = (TextView) findViewById(R.id.tvProfileTariff);

        name.setText(profile.getAbonent());
        phone.setText(profile.getPhone_num());
        tariff.setText(profile.getTariff());
    }

    /**
     * Opens the drawer if it is closed and closes it if it is open, keeping drawerState in step.
     */
    public static void processDrawer() {
        // the drawer's own state, since a swipe or a tap outside also opens or closes it
        switch (mDrawerLayout.isDrawerOpen(Gravity.LEFT) ? 1 : 0) {
            case 0:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                drawerState = 1;
                break;
            case 1:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                drawerState = 0;
                break;
        }
    }

    /**
     * Shows a progress dialog that back cannot cancel, so each call needs a matching hideLoading.
     */
    public void showLoading() {
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public void showInfoDialog(String message) {
        // an answer that arrives after log out or a recreation shows nothing
        if (isFinishing() || getSupportFragmentManager().isDestroyed()) return;
        // In this borderless dialog, back closes it, a touch outside does not, and the OK view
        // dismisses it.
        final Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);

        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        // The message and OK views come from window_message and are found through the dialog after
        // setContentView.
        TextView txtMsg = (TextView) infoDialog.findViewById(R.id.message);
        txtMsg.setText(message);

        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                infoDialog.dismiss();
            }
        });
    }

    /**
     * Asks the user to confirm log out. OK clears the saved login, turns auto-login off and
     * finishes the activity; Cancel only closes the dialog.
     */
    public void showWarningDialog() {

        final Dialog infoDialog = new Dialog(this);
        // Marks the drawer as closed, matching the closeDrawer that onClick runs right after this
        // call.
        drawerState = 0;
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);

        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_warning);
        infoDialog.show();

        TextView txtMsg = (TextView) infoDialog.findViewById(R.id.message);
        txtMsg.setText(getString(R.string.close_application));

        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();

                // Clears the shared request before the activity ends.
                ServiceFacade.getInstance().setResp(null);
                SharedPreferences prefs = getSharedPreferences(Constants.USER_STORAGE, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // A null value makes SharedPreferences remove the phone and password keys, and
                // auto-login is stored as false.
                editor.putString(Constants.USER_STORAGE_PHONE, null);
                editor.putString(Constants.USER_STORAGE_PASSWORD, null);
                editor.putBoolean(Constants.USER_AUTO_LOGIN, false);
                // commit writes at once, before finish, so the cleared values are stored before
                // the activity ends.
                editor.commit();

                // finish ends only this activity; onDestroy then drops the static drawer
                // reference.
                finish();
            }
        });

        TextView buttonCancel = (TextView) infoDialog.findViewById(R.id.text_view_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }
}
