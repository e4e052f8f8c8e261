/*
 * Shows the subscriber's profile screen: tariff, balance, extra balance lines, bonuses, name and
 * phone numbers. All of these are read once from the profile held statically in BaseActivity when
 * the view is created. Each time the fragment resumes, it fills ServiceFacade's shared request
 * object, sends it, and on a good reply rebuilds the archive list with one row per returned entry.
 * A modal progress dialog covers the request, and either callback dismisses it; server error codes
 * and transport failures end in an info dialog. Two history rows open separate activities, and the
 * action bar gets a custom title bar whose menu button opens the drawer.
 */
package ua.belnovik.androidapp.fragments;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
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
import ua.belnovik.androidapp.activity_helper.ArchiveHistoryActivity;
import ua.belnovik.androidapp.activity_helper.BalansHistoryActivity;
import ua.belnovik.androidapp.models.ArchiveHistoryModel;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class ProfileFragment extends Fragment {
    /**
     * Copied from the static BaseActivity.profile in onCreateView, so that profile must be filled
     * before this fragment's view is built; every set*Data method reads it.
     */
    private PhoneNumDataModel profile;
    private LinearLayout balance_container, bonus_container,profile_username_container, profile_city_phone_container, profile_mobile_phone_container, balance_history, archive_history, archive_container;
    /**
     * Replaced by the list from each successful archive reply, then rendered by
     * setUserApplicationInfo.
     */
    private ArrayList<ArchiveHistoryModel> archiveHistoryModel;

    private TextView profile_balans, profile_tariff,profile_mobile_phone, profile_city_phone, profile_username;
    private TextView bonuses_container_title;
    private FrameLayout bonuses_container_title_frame;

    /**
     * Holds only the most recent loading dialog, because showLoading makes a new one on every
     * call; hideLoading dismisses that one.
     */
    private ProgressDialog pd;

    /*
*   Balance history listener
* */
    private View.OnClickListener balanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the balance history screen; no extras are passed, so that activity must find
            // its data on its own.
            Intent intent = new Intent(getActivity(), BalansHistoryActivity.class);
            startActivity(intent);
        }
    };
        /*
*           Archive history listener
* */
    private View.OnClickListener archiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the archive history screen, also with no extras.
            Intent intent = new Intent(getActivity(), ArchiveHistoryActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // setTariffData, setBalanceData, setBonusData and setUserInformation below all read this
        // reference, so it must be assigned before they run.
        profile = BaseActivity.profile;

        profile_balans = (TextView) v.findViewById(R.id.profile_balans);
        profile_tariff = (TextView) v.findViewById(R.id.profile_tariff);
        balance_container = (LinearLayout) v.findViewById(R.id.balance_container);
        bonus_container = (LinearLayout) v.findViewById(R.id.bonus_container);
        profile_username_container = (LinearLayout) v.findViewById(R.id.profile_username_container);
        profile_username = (TextView) v.findViewById(R.id.profile_username);
        profile_city_phone_container = (LinearLayout) v.findViewById(R.id.profile_city_phone_container);
        profile_city_phone = (TextView) v.findViewById(R.id.profile_city_phone);
        profile_mobile_phone_container = (LinearLayout) v.findViewById(R.id.profile_mobile_phone_container);
        profile_mobile_phone = (TextView) v.findViewById(R.id.profile_mobile_phone);

        archive_container = (LinearLayout) v.findViewById(R.id.archive_container);
        balance_history = (LinearLayout) v.findViewById(R.id.balance_history);
        archive_history = (LinearLayout) v.findViewById(R.id.archive_history);
        // These listeners are fields, so the same instances are reused each time the view is
        // recreated.
        balance_history.setOnClickListener(balanceListener);
        archive_history.setOnClickListener(archiveListener);
        archiveHistoryModel = new ArrayList<>();

        bonuses_container_title = (TextView) v.findViewById(R.id.bonuses_container_title);
        bonuses_container_title_frame = (FrameLayout) v.findViewById(R.id.bonuses_container_title_frame);

        // Replaces the host's action bar content each time this view is created.
        prepareNavBar();

        /*
        *   Set data from model
        * */
        setTariffData();
        // Balance and bonus rows are appended without clearing first; this relies on a freshly
        // inflated layout whose containers start empty.
        setBalanceData();
        setBonusData();
        setUserInformation();

        return v;
    }



    private void prepareNavBar() {
        // The host activity must be a BaseActivity, since getSupportActionBar is reached through
        // this cast.
        final ActionBar actionBar = ((BaseActivity)(getActivity())).getSupportActionBar();
        View mCustomView = LayoutInflater.from(((BaseActivity)getActivity())).inflate(R.layout.menu_main, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText(getString(R.string.mm_profile));

        final ImageView logo = (ImageView) mCustomView.findViewById(R.id.icon_image);
        logo.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));

        final LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);
        menu_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The static BaseActivity call handles the drawer, so this fragment keeps no
                // drawer reference.
                BaseActivity.processDrawer();
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, not just the first, so the archive is refetched whenever the user
        // returns to this screen.
        getUserApplication();
        super.onResume();
    }

    private void setTariffData() {
            // The saldo value is followed by a space and the currency string; it is shown as
            // given, with no formatting.
            profile_balans.setText(profile.getSaldo() + " " + getString(R.string.p_currency));
            profile_tariff.setText(profile.getTariff());
    }

    private void setBalanceData(){
        // The condition i <= size - 1 equals i < size, so an empty extras list adds no rows; each
        // row shows title and value joined by a space.
        for (int i = 0; i <= profile.getExtras().size() - 1; i++) {
            View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.row_profile_balans_item, null, false);
            ((TextView) inflatedLayout.findViewById(R.id.balance_title)).setText(profile.getExtras().get(i).getTitle() + " " + profile.getExtras().get(i).getValue());
            balance_container.addView(inflatedLayout);
        }
    }

    private void setBonusData(){
        // With no bonuses, both the section title and its frame are hidden so no empty header is
        // left; otherwise their layout visibility is kept.
        if(profile.getBonuses().size()==0){
            bonuses_container_title.setVisibility(View.GONE);
            bonuses_container_title_frame.setVisibility(View.GONE);
        }

        for (int i = 0; i <= profile.getBonuses().size() - 1; i++) {
            View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.row_profile_bonus_item, null, false);
            ((TextView) inflatedLayout.findViewById(R.id.tv_title)).setText(profile.getBonuses().get(i).getTitle());
            ((TextView) inflatedLayout.findViewById(R.id.tv_value)).setText(profile.getBonuses().get(i).getValue());
            bonus_container.addView(inflatedLayout);
        }
    }

    private void setUserInformation(){
        // Each of the three rows is shown only when its value is non-null; an empty string still
        // shows the row with blank text.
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

        if (profile.getPhone_num_converted() != null) {
            profile_city_phone_container.setVisibility(View.VISIBLE);
            profile_city_phone.setText(profile.getPhone_num_converted());
        } else {
            profile_city_phone_container.setVisibility(View.GONE);
        }
    }

    /*
    *   Request the user's application archive from the server
    * */
    private void getUserApplication() {
        // The loading dialog cannot be cancelled, so the screen stays blocked until success or
        // failure calls hideLoading.
        showLoading();
        RestApi api = ServiceFacade.getInstance().getRestAdapter("https://api.example").create(RestApi.class);
        // The shared request is reset before its fields are set, and the success path later stores
        // the archive list on this same object.
        ServiceFacade.getInstance().setResp(null);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.getInstance().tokenID);
        ServiceFacade.getInstance().getResp().setCode(Constants.USER_LAST_MONTH_REQUESTS_INFO_CODE);
        // The same stored phone fills both phone fields, and the same Wi-Fi address fills both IP
        // fields.
        ServiceFacade.getInstance().getResp().setPhone(getPhone());
        ServiceFacade.getInstance().getResp().setPhone2v(getPhone());
        ServiceFacade.getInstance().getResp().setIp(getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(getIP());
        ServiceFacade.getInstance().getResp().setPass(getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());

        // The request body is the request object's toString output.
        api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                // The reply can arrive after the fragment has been detached; without this check,
                // getActivity would be unusable in the calls below.
                if (!isAdded()) return;
                hideLoading();
                if (resp != null) {
                    // Only a non-null code other than "0" counts as an error; a null or "0" code
                    // takes the success branch.
                    if (resp.getError_code() != null && !resp.getError_code().equals("0")) {
                        if (Exceptions.debug) {
                            Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                        }
                        // Code "798" goes to Exceptions.authSession; any other code is turned into
                        // a message by errorCodeHandler, which needs the code to parse as an
                        // integer.
                        if (resp.getError_code().equals("798")) {
                            new Exceptions(getActivity());
                            Exceptions.authSession();
                        } else {
                            new Exceptions(getActivity());
                            showInfoDialog(Exceptions.errorCodeHandler(Integer.valueOf(resp.getError_code())));
                        }
                    } else {
                            // Stored on the shared request first and then read back, so other code
                            // reading ServiceFacade sees the same list that is rendered here.
                            ServiceFacade.getInstance().getResp().setArchiveHistoryModels(resp.getArchiveHistoryModels());
                            archiveHistoryModel = ServiceFacade.getInstance().getResp().getArchiveHistoryModels();
                            setUserApplicationInfo();

                    }
                } else {
                    // A null body gets the same generic message as a transport failure.
                    showInfoDialog(getString(R.string.error_0000));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) return;
                hideLoading();
                if (Exceptions.debug) {
                    Toast.makeText(getActivity(), retrofitError.toString(), Toast.LENGTH_LONG).show();
                }
                // Toasts show raw error text only when Exceptions.debug is set; the user always
                // gets the generic dialog.
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /*
    *  Get user IP by Wifi
    * */
    private String getIP(){
        // The address comes from the current Wi-Fi connection info.
        WifiManager wm = (WifiManager) getActivity().getSystemService(getActivity().WIFI_SERVICE);
        // getIpAddress returns the address packed into an int, and formatIpAddress turns it into
        // dotted form.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    /*
    *   Get user password from shared prefs
    * */
    private String getPassword() {
        // The same preferences file and mode are used by getPhone; a missing key yields the
        // supplied default.
        SharedPreferences sp = getActivity().getSharedPreferences("UserStorage", getActivity().MODE_PRIVATE);
        return sp.getString("UserStoragePassword", "");
    }

    /*
  *   Get user phone from shared prefs
  * */
    private String getPhone() {
        SharedPreferences sp = getActivity().getSharedPreferences("UserStorage", getActivity().MODE_PRIVATE);
        return sp.getString("UserStoragePhone", "");
    }


    private void setUserApplicationInfo() {
        // Clears earlier rows first, because this runs after every resume's reply and would
        // otherwise stack duplicate entries.
        archive_container.removeAllViews();
        for (int i = 0; i <= archiveHistoryModel.size() - 1; i++) {
            ArchiveHistoryModel data = archiveHistoryModel.get(i);
            View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.row_archive_item, null, false);
            ((TextView) inflatedLayout.findViewById(R.id.archive_title)).setText(data.getText());
            ((TextView) inflatedLayout.findViewById(R.id.archive_title_data)).setText(dateToDataTime(data.getDate()));
            ((TextView) inflatedLayout.findViewById(R.id.archive_description_status)).setText(data.getStatus());
            archive_container.addView(inflatedLayout);
        }
    }

    /**
     * Cuts fixed positions 0-2, 2-4, 4-8, 8-10 and 10-12, so the input needs at least 12
     * characters or substring throws. For example, "123456789012" becomes "(12.34.5678 90:12)".
     */
    private String dateToDataTime(String data){
    return "("+data.substring(0,2)+"."+data.substring(2,4)+"."+data.substring(4,8)+" "+data.substring(8,10)+":"+data.substring(10,12)+")";
}

    public void showLoading() {
        // A new dialog is made on each call and overwrites pd.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    public void hideLoading() {
        // Guards against hideLoading running before any showLoading call.
        if (pd != null)
            pd.dismiss();
    }

    public void showInfoDialog(String message) {
        final Dialog infoDialog = new Dialog(getActivity());
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back can close the dialog, but a touch outside it cannot; the OK view is the other way
        // out.
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the window_message layout draw its own shape.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();

        // The views are looked up after setContentView, since before that the dialog has no
        // content to search.
        final TextView msg = (TextView) infoDialog.findViewById(R.id.message);
        msg.setText(message);

        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }


}
