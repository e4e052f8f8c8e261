/*
 * Fetches the subscriber's additional services from the server, lists them, and opens a detail
 * screen for the tapped entry. onCreateView connects the list view to its adapter and click
 * listener, sets up the action bar, then calls getData. getData fills the request object shared
 * through ServiceFacade with session and DataUtils values, shows a blocking progress dialog and
 * sends the request. The callback hides that dialog and then does one of three things: reports an
 * error, starts re-authentication on code "798", or appends the returned items and hands them to
 * the adapter. The items list is shared by that callback and the click listener, which looks items
 * up by list position.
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
import ua.belnovik.androidapp.adapters.AdditionalServicesListAdapter;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.ServiceModelItem;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class AdditionalServicesFragment extends Fragment {

    private final String TAG = "AdditionalServiceFragment";
    private AdditionalServicesListAdapter adaptor;
    /**
     * Filled only by a successful response, and itemListener reads it by the clicked position, so
     * it must stay in the same order as the rows the adapter shows.
     */
    private ArrayList<ServiceModelItem> items;
    private ListView listView;
    /**
     * Progress dialog from the latest showLoading call; it is null until then, which hideLoading
     * checks for.
     */
    private ProgressDialog pd;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aditional_services,
                container, false);

        listView = (ListView) view.findViewById(R.id.addServicesList);

        adaptor = new AdditionalServicesListAdapter(getActivity());
        // Created before getData starts the request, because the success callback appends to this
        // list.
        items = new ArrayList<ServiceModelItem>();
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(itemListener);

        prepareNavBar();
        getData();

        return view;
    }

    /**
     * Replaces the action bar content with the menu_main layout, sets this screen's title and
     * logo, and makes the menu selector toggle the drawer through BaseActivity.processDrawer. The
     * host activity must be a BaseActivity, or the casts throw ClassCastException.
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

        mTitleTextView.setText(getString(R.string.mm_additional_services));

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

    private void getData() {
        showLoading();
        RestApi restClient = ServiceFacade.getInstance().getRestAdapter("https://selfcare.operator.example").create(RestApi.class);
        // Resets the request held by ServiceFacade; each setter below reaches it through
        // getInstance().getResp(), so they all fill that one shared object.
        ServiceFacade.setResp(null);
        // The new instance is not kept; the constructor runs with the activity before the static
        // DataUtils getters below are read.
        new DataUtils(getActivity());
        ServiceFacade.getInstance().getResp().setCode(Constants.USER_ADDITIONAL_SERVICES);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(DataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());
        // The request goes out as its toString() text, and the reply arrives later in one of the
        // two callback methods.
        restClient.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                // The reply can arrive after the fragment is detached, when getString and
                // getActivity cannot be used, so the reply is dropped in that case.
                if (!isAdded()) return;
                hideLoading();
                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                    return;
                }
                // A null or "0" error code counts as success. For example, "798" starts
                // re-authentication, while "12" is parsed to 12 and mapped by
                // Exceptions.errorCodeHandler to the dialog text.
                if (resp.getError_code() != null && !resp.getError_code().equals("0")) {
                    if (Exceptions.debug)
                        Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                    if (resp.getError_code().equals("798")) {
                        new Exceptions(getActivity());
                        Exceptions.authSession();
                    } else {
                        new Exceptions(getActivity());
                        showInfoDialog(Exceptions.errorCodeHandler(Integer.valueOf(resp.getError_code())));
                    }
                } else {
                    // The adapter receives the whole accumulated list, not just this response's
                    // items.
                    items.addAll(resp.getServiceModelItems());
                    adaptor.addItems(items);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Same detach guard as in success; any transport error shows the generic
                // error_0000 message, and the raw error text appears only as a debug toast.
                if (!isAdded()) return;
                hideLoading();
                if (Exceptions.debug)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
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

    /**
     * Shows the message in a title-less dialog with a transparent background; back dismisses it, a
     * touch outside does not, and the OK text view closes it.
     */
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
     * Not cancelable, so the screen stays blocked until a callback calls hideLoading. Each call
     * replaces pd, and hideLoading dismisses only the most recent dialog.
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
     * Opens AdditionalServiceActivity for the tapped item, passing it as a Serializable extra.
     * action_can_order is true only when the item's status is "0"; for example, status "1" passes
     * false.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), AdditionalServiceActivity.class);
            intent.putExtra("additional_service", (Serializable) items.get(position));
            if (items.get(position).getStatus().equals("0"))
                intent.putExtra("action_can_order", true);
            else
                intent.putExtra("action_can_order", false);
            startActivity(intent);
        }
    };

}
