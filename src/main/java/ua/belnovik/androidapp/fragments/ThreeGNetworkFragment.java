/*
 * Builds the 3G screen from the tariff list and subscriber profile held in static fields of
 * BaseActivity. When any tariff has active flag "1", it inflates the management layout: the active
 * tariff's name, the profile's internet balance rows, and a service list loaded through a Retrofit
 * request. Otherwise it inflates the plan layout with every tariff, or an empty-list message. Taps
 * on a service or tariff start a detail activity and pass the chosen item in Intent extras. A
 * progress dialog stays up from the request until its callback runs, and server or network errors
 * appear in a message dialog.
 */
package ua.belnovik.androidapp.fragments;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ua.belnovik.androidapp.activity_helper.AdditionalServiceActivity;
import ua.belnovik.androidapp.activity_helper.TariffPlanDetailActivity;
import ua.belnovik.androidapp.adapters.TreeGplansListAdaptor;
import ua.belnovik.androidapp.adapters.TreeGservicesAdaptor;
import ua.belnovik.androidapp.models.ExtrasModel;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.ServiceModelItem;
import ua.belnovik.androidapp.models.TariffModel;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class ThreeGNetworkFragment extends Fragment {

    private Dialog infoDialog;
    private View view = null;
    private ListView services_list;
    /**
     * Replaced on each showLoading call, so hideLoading only dismisses the most recent dialog.
     */
    private ProgressDialog pd;
    private TextView tvProfileTariff;
    private ArrayList<TariffModel> tariffItems;
    /**
     * Set only on the management path and filled by the request callback; list positions in
     * serviceListener index into it.
     */
    private ArrayList<ServiceModelItem> serviceItems;
    private String tariff_title;
    private LinearLayout services_container;
    private TreeGservicesAdaptor servicesAdaptor;
    private PhoneNumDataModel profile;
    private LinearLayout balance_container;
    /**
     * 0 selects the plan layout and 1 selects the management layout; no other value is ever
     * assigned.
     */
    private int screenType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These are references to the lists held by BaseActivity, so the fragment reads the host's
        // current data rather than its own snapshot.
        tariffItems = BaseActivity.tariffItems;
        profile = BaseActivity.profile;
        if (tariffItems.size() == 0) {
            screenType = 0;
        }
        // Every item is scanned and the last active one supplies the title; for flags "0","1","1"
        // screenType becomes 1 and tariff_title comes from the third item.
        for (int i = 0; i <= tariffItems.size() - 1; i++) {
            if (tariffItems.get(i).getActive().equals("1")) {
                screenType = 1;
                tariff_title = tariffItems.get(i).getName();
            }
        }

        // Runs on both paths, because the action bar belongs to the activity and not to the
        // inflated view.
        prepareNavBar();
        if (screenType == 0) {
            view = inflater.inflate(R.layout.fragment_three_g_network_plans, container, false);
            initPlans();
        }
        if (screenType == 1) {
            view = inflater.inflate(R.layout.fragment_three_g_network, container, false);
            tvProfileTariff = (TextView) view.findViewById(R.id.tvProfileTariff);
            tvProfileTariff.setText(tariff_title);

            balance_container = (LinearLayout) view.findViewById(R.id.balance_container);

            // A fresh list on each view creation, so the callback's addAll starts from an empty
            // list.
            serviceItems = new ArrayList<ServiceModelItem>();
            services_container = (LinearLayout) view.findViewById(R.id.services_container);
            servicesAdaptor = new TreeGservicesAdaptor(getActivity());
            services_list = (ListView) view.findViewById(R.id.services_list);
            // The listener reads serviceItems by position, which matches the adapter because
            // setServices hands the same list to it.
            services_list.setOnItemClickListener(serviceListener);
            // Must come after the views above are found, since it adds rows to balance_container
            // and the request callback fills services_list.
            initManagement();
        }

        return view;
    }


    /**
     * The cast assumes the host activity is always a BaseActivity.
     */
    @TargetApi(11)
    private void prepareNavBar() {
        // Replaces any custom view already on the shared action bar with a fresh menu_main layout
        // each time the fragment view is created.
        final ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        View mCustomView = LayoutInflater.from((BaseActivity) getActivity()).inflate(R.layout.menu_main,
                null);

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView category_nav = (TextView) mCustomView.findViewById(R.id.title);
        category_nav.setText(getString(R.string.mm_tree_g));

        ImageView smallLogo = (ImageView) mCustomView.findViewById(R.id.icon_image);
        smallLogo.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
        LinearLayout menu_sel = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);
        // The menu area hands control to the static BaseActivity.processDrawer.
        menu_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.processDrawer();
            }
        });

    }

    private void initPlans() {

        ListView plans_list = (ListView) view.findViewById(R.id.plans_list);

        TreeGplansListAdaptor adaptor = new TreeGplansListAdaptor(getActivity());

        // With no tariffs the list is hidden and the null_plans text is shown; the list appears
        // only when at least one plan exists.
        if (tariffItems.size() == 0) {
            TextView tv = (TextView) view.findViewById(R.id.null_plans);
            tv.setVisibility(View.VISIBLE);
            plans_list.setVisibility(View.GONE);
        } else {
            adaptor.addItems(tariffItems);
            plans_list.setAdapter(adaptor);
            // The click listener indexes tariffItems by position, which lines up because the
            // adaptor got the same list in the same order.
            plans_list.setOnItemClickListener(tariffListener);
        }
    }

    private void initManagement() {
        // show the internet balances of the profile
        for (int i = 0; i <= profile.getExtras().size() - 1; i++) {
            // Only extras whose type is "internet" get a row; an extra titled "Traffic" with value
            // "500" shows as "Traffic 500".
            if (profile.getExtras().get(i).getType().equals("internet")) {
                View inflated_layout = LayoutInflater.from(getActivity()).
                        inflate(R.layout.row_profile_balans_item, null, false);
                TextView balance_title = (TextView) inflated_layout.findViewById(R.id.balance_title);
                balance_title.setText(profile.getExtras().get(i).getTitle() + " " + profile.getExtras().get(i).getValue());
                balance_container.addView(inflated_layout);
            }
        }

        // The service request is started only after the balance rows exist, so both parts of the
        // screen are ready together.
        getServices();
    }

    private AdapterView.OnItemClickListener serviceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent i = new Intent(getActivity(), AdditionalServiceActivity.class);
            i.putExtra("additional_service", (Serializable) serviceItems.get(position));
            // The status string is parsed as an int: 0 sets action_can_order to true, 1 and 2 set
            // it to false, and any other value adds no such extra.
            switch (Integer.valueOf(serviceItems.get(position).getStatus())) {

                case 0:
                    i.putExtra("action_can_order", true);
                    break;
                case 1:
                    i.putExtra("action_can_order", false);
                    break;
                case 2:
                    i.putExtra("action_can_order", false);
                    break;
            }
            startActivity(i);
        }
    };

    private AdapterView.OnItemClickListener tariffListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent i = new Intent(getActivity(), TariffPlanDetailActivity.class);
            // Passes the tariff's id and name so the detail screen can load and title it.
            i.putExtra("tariff_plan_id", tariffItems.get(position).getId());
            i.putExtra("tariff_title", tariffItems.get(position).getName());
            startActivity(i);
        }
    };


    private void getServices() {
        // The non-cancelable progress dialog blocks the screen until a callback calls hideLoading.
        showLoading();
        final RestApi restApi = ServiceFacade.getInstance().getRestAdapter("https://service.example").create(RestApi.class);

        // Resets the facade's shared request object; every field below is written through getResp
        // on that one object.
        ServiceFacade.getInstance().setResp(null);

        // The instance is not kept; the static DataUtils getters are called after it has been
        // built with the activity.
        new DataUtils(getActivity());
        ServiceFacade.getInstance().getResp().setCode(Constants.G_SERVICES);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        // The same phone number fills both phone fields and the same IP fills both IP fields.
        ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(DataUtils.getPassword());
        LocaleSetter localeSetter = new LocaleSetter(getActivity());
        ServiceFacade.getInstance().getResp().setLang(localeSetter.getLocale());
        // The request body is the request object's toString output, and Retrofit parses the reply
        // into Resp before calling success or failure.
        restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                // Skips all UI work once the fragment is detached, since getString and getActivity
                // need an attached host.
                if (!isAdded()) return;
                hideLoading();
                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    // A missing error code counts as success just like "0"; the returned services
                    // are appended to serviceItems and then shown.
                    if (resp.getError_code() == null || resp.getError_code().equals("0")) {
                        serviceItems.addAll(resp.getServiceModelItems());
                        setServices();
                    } else {
                        if (Exceptions.debug)
                            Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                        // Code "798" goes to the session handler; any other code is parsed as an
                        // int and turned into dialog text by errorCodeHandler.
                        if (resp.getError_code().equals("798")) {
                            Exceptions exception = new Exceptions(getActivity());
                            exception.authSession();
                        } else {
                            Exceptions exception = new Exceptions(getActivity());
                            showInfoDialog(exception.errorCodeHandler(Integer.valueOf(resp.getError_code())));
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) return;
                hideLoading();
                if (Exceptions.debug)
                    Toast.makeText(getActivity(), retrofitError.toString(), Toast.LENGTH_LONG).show();
                // Network or parsing failures always end in the generic error_0000 message, with
                // the raw error shown first only in debug mode.
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }


    private void setServices() {
        // An empty result hides the whole services block, header included, instead of showing an
        // empty list.
        if (serviceItems.size() == 0) {
            services_container.setVisibility(View.GONE);
        } else {
            services_container.setVisibility(View.VISIBLE);
            servicesAdaptor.addItems(serviceItems);
            services_list.setAdapter(servicesAdaptor);
        }
    }


    public void showInfoDialog(String error_text) {
        // A new dialog is built per call and the field keeps only the latest; Back closes it, but
        // touching outside does not.
        infoDialog = new Dialog(getActivity());
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        // The views are looked up after setContentView, which is what makes message and
        // text_view_ok present.
        TextView message = (TextView) infoDialog.findViewById(R.id.message);
        message.setText(error_text);

        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
    }


    public void showLoading() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // The null check lets this run before any showLoading call.
        if (pd != null)
            pd.dismiss();
    }
}
