/*
 * Shows the 3G section in one of two layouts, chosen once in onCreate from the plans in
 * BaseActivity.tariffItems. If no plan is marked active, it lists the plans, and tapping one opens
 * TariffPlanDetailActivity with that plan's id and name. If a plan is active, it shows that plan's
 * name and one balance row for each internet-type extra of BaseActivity.profile. That layout also
 * lists services fetched from the server, and tapping a service opens AdditionalServiceActivity
 * with a flag saying whether it can be ordered. The services request fills the request object
 * shared through ServiceFacade and is answered in a Retrofit callback.
 */
package ua.belnovik.androidapp.activity_helper;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.adapters.TreeGplansListAdaptor;
import ua.belnovik.androidapp.adapters.TreeGservicesAdaptor;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.ServiceModelItem;
import ua.belnovik.androidapp.models.TariffModel;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class ThreeGNetworkActivity extends ActionBarActivity {

    private Dialog infoDialog;

    /**
     * 0 means no active plan was found and selects the plans layout; 1 means an active plan exists
     * and selects the management layout. onCreate decides this before any layout is set.
     */
    private int screenType = 0;
    private String tariff_title;
    private ProgressDialog pd;
    /**
     * These views, the adaptor and serviceItems are only assigned in the screenType 1 branch and
     * stay null in the plans layout.
     */
    private LinearLayout balance_container, services_container;
    private TextView tvProfileTariff;
    private ListView services_list;

    private TreeGservicesAdaptor servicesAdaptor;
    private ArrayList<ServiceModelItem> serviceItems;
    private ArrayList<TariffModel> tariffItems;

    private PhoneNumDataModel profile;

    /**
     * Used only in the plans layout. The click position is used as the index into tariffItems, the
     * same list handed to the plans adaptor.
     */
    private AdapterView.OnItemClickListener tariffListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> viewGroup, View view, int i, long l) {
            Intent intent = new Intent(ThreeGNetworkActivity.this, TariffPlanDetailActivity.class);
            intent.putExtra("tariff_plan_id", tariffItems.get(i).getId());
            intent.putExtra("tariff_title", tariffItems.get(i).getName());
            startActivity(intent);
        }
    };

    /**
     * Passes the whole service item as a Serializable extra, plus an order flag derived from its
     * numeric status.
     */
    private AdapterView.OnItemClickListener serviceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> viewGroup, View view, int i, long l) {
            Intent intent = new Intent(ThreeGNetworkActivity.this, AdditionalServiceActivity.class);
            intent.putExtra("additional_service", (Serializable) serviceItems.get(i));


            // Status 0 allows ordering, while 1 and 2 do not. Any other number adds no
            // action_can_order extra at all. A non-numeric status makes Integer.valueOf throw
            // NumberFormatException.
            switch (Integer.valueOf(serviceItems.get(i).getStatus())) {
                case 0:
                    intent.putExtra("action_can_order", true);
                    break;
                case 1:
                    intent.putExtra("action_can_order", false);
                    break;
                case 2:
                    intent.putExtra("action_can_order", false);
                    break;
            }

            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are read by reference from static fields of BaseActivity, so they must be filled
        // before this screen starts. A null tariffItems would fail in the loop below.
        tariffItems = BaseActivity.tariffItems;
        profile = BaseActivity.profile;

        int i = 0;

        // Checks every plan and keeps the name of the last one whose active flag is "1": with
        // flags "0","1","1" the title comes from index 2. An empty list runs no iteration and
        // leaves screenType at 0.
        for(i = 0; i <= tariffItems.size()-1; i++) {
            if(tariffItems.get(i).getActive().equals("1")) {
                screenType = 1;
                tariff_title = tariffItems.get(i).getName();
            }
        }

        if(screenType == 0) {
            setContentView(R.layout.activity_three_gnetwork_plans);
            initPlans();
        }

        // The services list, adaptor and item list are created before initManagement, because the
        // request it starts fills them in its callback.
        if(screenType == 1) {
            setContentView(R.layout.activity_three_gnetwork);
            tvProfileTariff = (TextView)findViewById(R.id.tvProfileTariff);
            tvProfileTariff.setText(tariff_title);
            balance_container = (LinearLayout)findViewById(R.id.balance_container);

            serviceItems = new ArrayList<>();
            services_container = (LinearLayout)findViewById(R.id.services_container);
            servicesAdaptor = new TreeGservicesAdaptor(this);
            services_list = (ListView)findViewById(R.id.services_list);
            services_list.setOnItemClickListener(serviceListener);

            initManagement();
        }


    }

    /**
     * Uses the same custom action bar as the detail screen, titled with R.string.mm_tree_g, and a
     * tap on menu_selector acts as back.
     */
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
        ((TextView)mCustomView.findViewById(R.id.title)).setText(getString(R.string.mm_tree_g));

        final LinearLayout menu_selector = (LinearLayout)mCustomView.findViewById(R.id.menu_selector);
        menu_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        return true;
    }


    private void initPlans() {
        final ListView plans_list = (ListView)findViewById(R.id.plans_list);
        TreeGplansListAdaptor adaptor = new TreeGplansListAdaptor(this);

        // With no plans, the null_plans text replaces the list and no click listener is attached.
        if(tariffItems.size() == 0) {
            ((TextView)findViewById(R.id.null_plans)).setVisibility(View.VISIBLE);
            plans_list.setVisibility(View.GONE);
        } else {
            adaptor.addItems(tariffItems);
            plans_list.setAdapter(adaptor);
            plans_list.setOnItemClickListener(tariffListener);
        }

    }

    // -------------------------------------------------- //
    // -------------------- Managment -------------------- //
    // -------------------------------------------------- //

    private void initManagement() {
        int i =0;

        // Adds one row to balance_container for each profile extra whose type is "internet",
        // labelled as title, a space, then value; title "Traffic" with value "2 GB" gives "Traffic
        // 2 GB". Extras of any other type are skipped.
        for(i=0; i <= profile.getExtras().size()-1; i++) {
            if(profile.getExtras().get(i).getType().equals("internet")) {
                View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.row_profile_balans_item, null, false);
                ((TextView)inflatedLayout.findViewById(R.id.balance_title)).setText(profile.getExtras().get(i).getTitle() + " " + profile.getExtras().get(i).getValue());
                balance_container.addView(inflatedLayout);
            }
        }

        // The services request is sent only after the balance rows are added, and its result
        // arrives asynchronously.
        getServices();
    }

    // -------------------------------------------------- //
    // -------------------- Services -------------------- //
    // -------------------------------------------------- //

    private void getServices() {
        // Uses the same reset-and-fill request pattern with the services code. Phone and IP each
        // fill two fields, and no plan id is sent.
        showLoading();
        RestApi restApi = ServiceFacade.getInstance().getRestAdapter("https://selfcare.example").create(RestApi.class);

        ServiceFacade.getInstance().setResp(null);
        DataUtils dataUtils = new DataUtils(getApplicationContext());

        ServiceFacade.getInstance().getResp().setCode(Constants.G_SERVICES);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.getInstance().tokenID);
        ServiceFacade.getInstance().getResp().setPhone(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(dataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(dataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(dataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());

        restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                hideLoading();
                if(resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    // Code 798 goes to Exceptions.authSession with no dialog. Other non-zero codes
                    // are parsed with Integer.valueOf and mapped to a message by errorCodeHandler.
                    if(resp.getError_code() != null && !resp.getError_code().equals("0")) {
                        if(Exceptions.debug) Toast.makeText(ThreeGNetworkActivity.this, resp.getText(), Toast.LENGTH_SHORT).show();
                        if(resp.getError_code().equals("798")) {
                            new Exceptions(getApplicationContext());
                            Exceptions.authSession();
                        } else {
                            new Exceptions(getApplicationContext());
                            showInfoDialog(Exceptions.errorCodeHandler(Integer.valueOf(resp.getError_code())));
                        }
                    } else {
                        // Received services are appended to serviceItems, which serviceListener
                        // indexes when a row is tapped.
                        serviceItems.addAll(resp.getServiceModelItems());
                        setServices();
                    }
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoading();
                if(Exceptions.debug) Toast.makeText(ThreeGNetworkActivity.this, retrofitError.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    private void setServices() {
        // With no services the whole services section is hidden. Otherwise the items are passed to
        // the adaptor, and the adaptor is attached to the list.
        if(serviceItems.size() == 0) {
            services_container.setVisibility(View.GONE);
        } else {
            services_container.setVisibility(View.VISIBLE);
            servicesAdaptor.addItems(serviceItems);
            services_list.setAdapter(servicesAdaptor);
        }
    }

    // -------------------------------------------------- //
    // ---------------------- Dialogs ------------------- //
    // -------------------------------------------------- //

    public void showInfoDialog(String message) {
        // Builds a new message dialog on each call. Back or the OK text closes it, but an outside
        // touch does not, and OK dismisses whichever dialog the field holds at that moment.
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
    // -------------------- Loading --------------------- //
    // -------------------------------------------------- //

    public void showLoading() {
        // Works like the detail screen's loader: a new dialog the user cannot cancel on each call,
        // stored in pd for hideLoading.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // pd is null until showLoading has run once, so this call does nothing before the first
        // request.
        if(pd != null) {
            pd.dismiss();
        }
    }
}
