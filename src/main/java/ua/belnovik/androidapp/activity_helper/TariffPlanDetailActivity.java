/*
 * Shows one tariff plan's price and HTML description and lets the user order it. onCreate reads
 * the plan id and title from the intent extras and requests the plan's details with
 * getTariffDetailInfo. It also fills an action-bar list with the plans held in
 * BaseActivity.tariffItems, and choosing an entry there requests that plan instead. Each request
 * fills the request object shared through ServiceFacade and sends its string form through
 * RestApi.sendRequest. A Retrofit callback then hides the progress dialog and either updates the
 * views or shows a message dialog. The order button sends tariffId, which every detail request
 * overwrites, so the plan ordered is the one whose details were requested last.
 */
package ua.belnovik.androidapp.activity_helper;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.TariffModel;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class TariffPlanDetailActivity extends ActionBarActivity {

    private Dialog infoDialog;
    /**
     * Holds the most recent progress dialog. showLoading replaces it on every call, and
     * hideLoading dismisses only the dialog it currently references.
     */
    private ProgressDialog pd;

    /**
     * tariffId starts as the intent extra and is overwritten by each getTariffDetailInfo call. It
     * is the id the order button sends as the packet id.
     */
    private String tariffId, tariff_title;
    private TextView title, total_price;
    /**
     * After onCreate this refers to the same list object as BaseActivity.tariffItems. Action-bar
     * list positions are offset by one against it because entry 0 is a header.
     */
    private ArrayList<TariffModel> tariffPlans;
    private WebView content;
    private Button order;


    /**
     * Sends the set-tariff-plan request for the current tariffId. Phone and IP are each written
     * into two request fields, taken from the same DataUtils values.
     */
    private View.OnClickListener orderListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showLoading();

            RestApi restApi = ServiceFacade.getInstance().getRestAdapter("https://selfcare.example").create(RestApi.class);

            // The shared request object is reset before filling. getResp() is called again for
            // every setter, so each field is set on whatever object the facade holds after the
            // reset.
            ServiceFacade.getInstance().setResp(null);
            DataUtils dataUtils = new DataUtils(getApplicationContext());

            ServiceFacade.getInstance().getResp().setCode(Constants.G_SET_TARIFF_PLAN);
            ServiceFacade.getInstance().getResp().setId(ServiceFacade.getInstance().tokenID);
            ServiceFacade.getInstance().getResp().setPhone(dataUtils.getPhone());
            ServiceFacade.getInstance().getResp().setPhone2v(dataUtils.getPhone());
            ServiceFacade.getInstance().getResp().setIp(dataUtils.getIP());
            ServiceFacade.getInstance().getResp().setReal_ip(dataUtils.getIP());
            ServiceFacade.getInstance().getResp().setPass(dataUtils.getPassword());
            ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());
            ServiceFacade.getInstance().getResp().setPacket_id(tariffId);

            // The request goes out as the request object's string form. The callback runs later,
            // after onClick has returned, and the progress dialog stays up until then.
            restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
                @Override
                public void success(Resp resp, Response response) {
                    hideLoading();
                    String message = "";

                    // A successful call with no parsed body is treated like a failure and shows
                    // the generic error string.
                    if(resp == null) {
                        showInfoDialog(getString(R.string.error_0000));
                    } else {
                        // A null or "0" error code counts as success, and the server text is then
                        // shown unchanged.
                        if(resp.getError_code() != null && !resp.getError_code().equals("0")) {
                            if(Exceptions.debug) Toast.makeText(TariffPlanDetailActivity.this, resp.getText(), Toast.LENGTH_SHORT).show();
                            // Code 798 calls Exceptions.authSession instead of showing the server
                            // text, and no dialog opens.
                            if(resp.getError_code().equals("798")) {
                                // An Exceptions instance is built with the application context
                                // before its static authSession is called.
                                new Exceptions(getApplicationContext());
                                Exceptions.authSession();
                                return;
                            } else {
                                // For any other code, the dialog shows the server text without its
                                // first seven characters: for a 20-character text, substring(7,
                                // 20) keeps the last 13. A text shorter than seven characters
                                // makes substring throw StringIndexOutOfBoundsException.
                                message = resp.getText().substring(7, resp.getText().length());
                            }
                        } else {
                            message = resp.getText();
                        }

                        showInfoDialog(message);
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    hideLoading();
                    if(Exceptions.debug) Toast.makeText(TariffPlanDetailActivity.this, retrofitError.toString(), Toast.LENGTH_LONG).show();
                    showInfoDialog(getString(R.string.error_0000));
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff_plan_detail);

        // Without extras, tariffId and tariff_title stay null. The title then shows empty text,
        // and the first detail request is sent with a null id.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            tariffId = extras.getString("tariff_plan_id");
            tariff_title = extras.getString("tariff_title");
        }

        tariffPlans = new ArrayList<>();
        // Assigns the shared list by reference, replacing the empty list created on the line
        // above.
        tariffPlans = BaseActivity.tariffItems;

        title = (TextView)findViewById(R.id.title);
        title.setText(tariff_title);

        order = (Button)findViewById(R.id.order);
        order.setOnClickListener(orderListener);

        total_price = (TextView)findViewById(R.id.total_price);

        content = (WebView)findViewById(R.id.content);

        // initSpinner reads tariffPlans, so tariffPlans must already be assigned by this point.
        // The detail request is started before the list navigation exists.
        getTariffDetailInfo(tariffId);
        initSpinner();

    }

    /**
     * Replaces the default action bar with the menu_main layout, which holds a back arrow, the
     * small logo and an empty title. A tap anywhere on menu_selector acts as the back button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.menu_main, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        ((ImageView)mCustomView.findViewById(R.id.left_drawer)).setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));

        ((ImageView)mCustomView.findViewById(R.id.icon_image)).setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
        ((TextView)mCustomView.findViewById(R.id.title)).setText("");

        final LinearLayout menu_selector = (LinearLayout)mCustomView.findViewById(R.id.menu_selector);
        menu_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        return true;
    }

    /**
     * Builds the action bar's list navigation. Entry 0 is the fixed R.string.tariff_planes header,
     * and entry k (k ≥ 1) is plan k-1 of tariffPlans. With three plans the list has four entries,
     * and choosing entry 2 loads tariffPlans.get(1).
     */
    private void initSpinner() {
        ArrayList<String> navSpinner = new ArrayList<>();
        ArrayAdapter<String> adapterSpinner;

        int iSize = tariffPlans.size();
        int i = 0;

        navSpinner.add(getString(R.string.tariff_planes));

        for(i = 0; i < iSize; i++) {
            navSpinner.add(tariffPlans.get(i).getName());
        }

        adapterSpinner = new ArrayAdapter<>( this, R.layout.raw_action_bar_list, R.id.tvActionBarTitle, navSpinner);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(adapterSpinner, new android.support.v7.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Position 0 is the header, so picking it loads nothing. Any other position
                // requests that plan's details, which also moves tariffId to that plan, and
                // updates the visible title.
                if(itemPosition!=0){
                    getTariffDetailInfo(tariffPlans.get(itemPosition-1).getId());
                    title.setText(tariffPlans.get(itemPosition-1).getName());
                }
                return false;
            }
        });

    }

    // -------------------------------------------------- //
    // ---------------------- Dialogs ------------------- //
    // -------------------------------------------------- //

    public void showInfoDialog(String message) {
        // A new dialog is built on every call and the field keeps only the latest one, so OK
        // dismisses the latest dialog. An answer that arrives after the screen was left or
        // recreated shows nothing.
        if (isFinishing() || getSupportFragmentManager().isDestroyed()) return;
        // Back can cancel the dialog but a touch outside cannot. The content view must be set
        // before the message and OK views can be found in it.
        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        ((TextView)infoDialog.findViewById(R.id.message)).setText(message);

        final TextView buttonOk = (TextView)infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
    }

    // -------------------------------------------------- //
    // -------------------- Services -------------------- //
    // -------------------------------------------------- //


    private void getTariffDetailInfo(String id) {

        // Requests the price and full description for plan id and shows the loader until the
        // callback runs.
        showLoading();

        final String tariffId = "";

        // Storing id here makes a later order tap target this plan, even if this detail request
        // then fails.
        this.tariffId = id;

        RestApi restApi = ServiceFacade.getInstance().getRestAdapter("https://selfcare.example").create(RestApi.class);

        ServiceFacade.getInstance().setResp(null);
        DataUtils dataUtils = new DataUtils(getApplicationContext());

        // Follows the same reset-and-fill pattern as the order request. It uses the
        // total-description code and setTariffid instead of setPacket_id, and phone2v is not set.
        ServiceFacade.getInstance().getResp().setCode(Constants.G_GET_TOTAL_DESCRIPTION);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.getInstance().tokenID);
        ServiceFacade.getInstance().getResp().setPhone(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(dataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());
        ServiceFacade.getInstance().getResp().setTariffid(id);

        restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                hideLoading();
                if(resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    // Code 798 goes to Exceptions.authSession with no dialog. Any other non-zero
                    // code is mapped to a message by errorCodeHandler after Integer.valueOf, which
                    // throws NumberFormatException for a non-numeric code.
                    if(resp.getError_code() != null && !resp.getError_code().equals("0")) {
                        if(Exceptions.debug) Toast.makeText(TariffPlanDetailActivity.this, resp.getText(), Toast.LENGTH_SHORT).show();
                        if(resp.getError_code().equals("798")) {
                            new Exceptions(getApplicationContext());
                            Exceptions.authSession();
                        } else {
                            new Exceptions(getApplicationContext());
                            showInfoDialog(Exceptions.errorCodeHandler(Integer.valueOf(resp.getError_code())));
                        }
                    } else {
                        String price = resp.getPrice();
                        String currency = resp.getCurrency();
                        String  interval = resp.getInterval();

                        // For price "120", currency "UAH" and interval "month", the label reads
                        // "120 UAH/month". A null part is printed as "null" by string
                        // concatenation.
                        total_price.setText(price + " " + currency + "/" + interval);

                        content.getSettings().setDefaultTextEncodingName("utf-8");
                        // The description is HTML, loaded with a null base URL and UTF-8 set both
                        // in the settings and in the call.
                        content.loadDataWithBaseURL(null, resp.getFulldescr(), "text/html", "utf-8", null);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoading();
                if(Exceptions.debug) Toast.makeText(TariffPlanDetailActivity.this, retrofitError.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });

    }

    // -------------------------------------------------- //
    // -------------------- Loading --------------------- //
    // -------------------------------------------------- //

    public void showLoading() {
        // Builds a fresh dialog that the user cannot cancel on each call and stores it in pd, the
        // only handle hideLoading uses.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // pd is null until the first showLoading, so calling hideLoading before any request does
        // nothing.
        if(pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loader that is still showing when the screen is destroyed, for example while
        // a request is still in flight.
        hideLoading();
        super.onDestroy();
    }

}
