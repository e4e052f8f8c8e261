/*
 * Loads entertainment content services from the server into a list and opens a detail activity for
 * the tapped entry. onCreateView connects the list to its adapter and click listener, creates the
 * item list, starts getContentServicesData and then sets up the action bar. The request is built
 * in a local Resp rather than in the object shared through ServiceFacade. It carries only the
 * request code, the profile's phone number, a fixed Screen value and the language. The callback
 * hides the progress dialog and then shows an error, starts re-authentication on code "798", or
 * appends the returned items and hands them to the adapter.
 */
package ua.belnovik.androidapp.fragments;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

import java.io.Serializable;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.AdditionalEntertainmentActivity;
import ua.belnovik.androidapp.adapters.EntertainmentContentsAdaptor;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.Screen;
import ua.belnovik.androidapp.models.ServiceModelItem;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class EntertainmentFragment extends Fragment {

    private static final String TAG = "EntertainmentFragmentTabA";
    private EntertainmentContentsAdaptor adaptor;
    private ListView entertainment_content;
    /**
     * Appended to only on success, and itemListener reads it by click position, so its order must
     * match the adapter's rows.
     */
    private ArrayList<ServiceModelItem> items;
    /**
     * Progress dialog from the latest showLoading call; hideLoading skips a null one.
     */
    private ProgressDialog pd;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entertainment_contents,
                container, false);
        entertainment_content = (ListView) view.findViewById(R.id.entertainment_content);
        adaptor = new EntertainmentContentsAdaptor(getActivity());
        entertainment_content.setAdapter(adaptor);
        entertainment_content.setOnItemClickListener(itemListener);
        // Must exist before the reply arrives, since the success callback appends to it.
        items = new ArrayList<>();
        getContentServicesData();
        prepareNavBar();
        return view;
    }

    /**
     * Sets the action bar to the menu_main layout with this screen's title and logo, and the menu
     * selector toggles the drawer. The host activity must be a BaseActivity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void prepareNavBar() {

        // Show the custom action bar view.

        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        View mCustomView = LayoutInflater.from((BaseActivity) getActivity())

                .inflate(R.layout.menu_main, null);

        actionBar.setCustomView(mCustomView);

        actionBar.setDisplayShowCustomEnabled(true);

        TextView mTitleTextView =

                (TextView) mCustomView.findViewById(R.id.title);

        mTitleTextView.setText(getString(R.string.mm_entertainment));

        ImageView mTitleImageView =

                (ImageView) mCustomView.findViewById(R.id.icon_image);

        mTitleImageView.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));

        LinearLayout menuSelector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);

        menuSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.processDrawer();
            }
        });
    }

    private void getContentServicesData() {
        showLoading();
        RestApi restClient = ServiceFacade.getInstance().getRestAdapter("https://selfcare.operator.example").create(RestApi.class);
        // A fresh local object, so this request does not touch the shared request held by
        // ServiceFacade.
        Resp resp = new Resp();
        resp.setCode(Constants.CONTENT_SERVICES_REQUESTS_CODE);
        // BaseActivity.profile must be set by now; if it is null, this line throws before any
        // request is sent.
        resp.setPhone(BaseActivity.profile.getPhone_num());
        resp.setScreen(new Screen(400, 400));
        resp.setLang(new LocaleSetter(getActivity()).getLocale());
        restClient.sendRequest(resp.toString(), new Callback<Resp>() {
            @Override
            public void success(Resp result, Response response) {
                // Ignores replies that arrive after the fragment is detached, when getString and
                // getActivity cannot be used.
                if (!isAdded()) return;
                hideLoading();
                if (result == null) {
                    showInfoDialog(getString(R.string.error_0000));
                    return;
                }
                // A null or "0" error code means success, and "798" re-authenticates. Any other
                // code, such as "12", is parsed with Integer.valueOf and turned into dialog text
                // by Exceptions.errorCodeHandler.
                if (result.getError_code() != null && !result.getError_code().equals("0")) {
                    if (result.getError_code().equals("798")) {
                        new Exceptions(getActivity());
                        Exceptions.authSession();
                    } else {
                        new Exceptions(getActivity());
                        showInfoDialog(Exceptions.errorCodeHandler(Integer.valueOf(result.getError_code())));
                    }
                } else {
                    items.addAll(result.getServiceModelItems());
                    // The adapter is handed the full accumulated list.
                    adaptor.addItems(items);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Every transport failure shows the generic error_0000 message; no debug toast is
                // shown here.
                if (!isAdded()) return;
                hideLoading();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFragmentTitle() {
        return title;
    }

    public void showInfoDialog(String message) {
        final Dialog infoDialog = new Dialog(getActivity());
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        TextView info = (TextView) infoDialog.findViewById(R.id.message);
        info.setText(message);
        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

    /**
     * Blocks the screen with a non-cancelable dialog until hideLoading runs from a callback.
     */
    public void showLoading() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        if (pd != null)
            pd.dismiss();
    }

    /**
     * Opens AdditionalEntertainmentActivity with the tapped item as the Serializable
     * "additional_service" extra; unlike the services list, no action_can_order flag is sent.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), AdditionalEntertainmentActivity.class);
            intent.putExtra("additional_service", (Serializable) items.get(position));
            startActivity(intent);
        }
    };

}
