/*
 * Builds the main screen: a balance line, a slide pager filled from the server, and tiles that
 * open other activities. onCreateView finds the views, attaches the click listeners, replaces the
 * action bar view, starts the slider request and writes the current balance. The slider request is
 * built on the shared ServiceFacade request object and answered asynchronously; its callback fills
 * MainPagerAdapter and binds the pager and the page indicator. The balance TextView sits in a
 * static field so setUserBalans can refresh it without a fragment instance, and the profile is
 * read from the static BaseActivity.profile.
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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import ua.belnovik.androidapp.activity_helper.MobileHitActivity;
import ua.belnovik.androidapp.activity_helper.PayTheBillActivity;
import ua.belnovik.androidapp.activity_helper.ProfileActivity;
import ua.belnovik.androidapp.activity_helper.ThreeGNetworkActivity;
import ua.belnovik.androidapp.adapters.MainPagerAdapter;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.Screen;
import ua.belnovik.androidapp.pageindicator.CirclePageIndicator;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class MainFragment extends Fragment {

    private ViewPager pagerSlider;
    private CirclePageIndicator pageIndicator;
    /**
     * Created anew in each onCreateView; it receives items only when the slider request succeeds.
     */
    private MainPagerAdapter sliderAdapter;
    private LinearLayout llMobileHit,llTGInternet,llBonuses,ll_balance;
    private ProgressDialog pd;
    private Button btMakePayment;
    /**
     * Static so the static setUserBalans can reach it; each onCreateView overwrites it with the
     * newest view's TextView.
     */
    private static TextView tvBalance;
    /**
     * getSliderData reads the phone number from this copy, so it must be assigned before that call
     * in onCreateView.
     */
    private PhoneNumDataModel profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        tvBalance=(TextView)v.findViewById(R.id.tvBalance);

        // Taken once at view creation; the bonuses listener reads BaseActivity.profile itself.
        profile= BaseActivity.profile;

        pagerSlider = (ViewPager)v.findViewById(R.id.pagerSlider);
        pageIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator);

        //create pager adapter
        sliderAdapter = new MainPagerAdapter(getFragmentManager());
        llMobileHit=(LinearLayout)v.findViewById(R.id.llMobileHit);
        llTGInternet=(LinearLayout)v.findViewById(R.id.llTGInternet);
        llBonuses=(LinearLayout)v.findViewById(R.id.llBonuses);
        btMakePayment=(Button)v.findViewById(R.id.btMakePayment);
        btMakePayment.setOnClickListener(makePaymentListener);
        ll_balance=(LinearLayout)v.findViewById(R.id.ll_balance);
        ll_balance.setOnClickListener(balanceListener);

        llMobileHit.setOnClickListener(mobileHitListener);
        llTGInternet.setOnClickListener(tgListener);
        llBonuses.setOnClickListener(bonusesListener);

        // Order matters: profile is already assigned for getSliderData, and setUserBalans shows
        // whatever balance the profile holds now, while the slides arrive later through the
        // request callback.
        prepareNavBar();
        getSliderData();

        setUserBalans();


        return v;
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void prepareNavBar() {
        //init navbar
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        // Inflated with no parent and handed to setCustomView, replacing whatever custom action
        // bar view another screen set before.
        View mCustomView = LayoutInflater.from((BaseActivity) getActivity()).inflate(R.layout.menu_main, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        ((TextView) mCustomView.findViewById(R.id.title)).setText(getString(R.string.mm_main));
        ((ImageView) mCustomView.findViewById(R.id.icon_image)).setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
        ((LinearLayout) mCustomView.findViewById(R.id.menu_selector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is handed to the static BaseActivity.processDrawer.
                BaseActivity.processDrawer();
            }
        });
    }

    //SET SLIDER DATA
    private void getSliderData() {

        // The loading dialog stays up until one of the two callbacks below calls hideLoading.
        showLoading();
        RestApi api = ServiceFacade.getInstance().getRestAdapter("https://api.carrier.example").create(RestApi.class);

        // Resets the shared request held by ServiceFacade before this request's fields are set on
        // it; toString of that object becomes the request body.
        ServiceFacade.getInstance().setResp(null);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setCode(Constants.SLIDER_REQUESTS_CODE);
        ServiceFacade.getInstance().getResp().setPhone(profile.getPhone_num());

        Screen screen=new Screen();
        // A fixed 400 by 400 size is sent, not the device's measured screen size.
        screen.setHeight(400);
        screen.setWidth(400);

        ServiceFacade.getInstance().getResp().setScreen(screen);

        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());

        api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                // The callback can arrive after the fragment has left its activity; returning here
                // keeps getString and getActivity from running without a host.
                if (!isAdded()) return;
                hideLoading();
                if(resp==null){
                    showInfoDialog(getString(R.string.error_0000));
                    return;
                }

                // A missing error code counts as success, the same as "0".
                if(resp.getError_code()==null || resp.getError_code().equals("0")){
                    // The slides are stored on the shared request and then read back from it for
                    // the adapter.
                    ServiceFacade.getInstance().getResp().setSlides(resp.getSlides());
                    sliderAdapter.addItems(ServiceFacade.getInstance().getResp().getSlides());
                    // The adapter is attached only after its items are added, and the indicator is
                    // bound to the pager once the pager has that adapter.
                    pagerSlider.setAdapter(sliderAdapter);
                    pageIndicator.setViewPager(pagerSlider);
                }else{
                    if(Exceptions.debug) Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                    // Code 798 goes to Exceptions.authSession instead of a dialog; a new
                    // Exceptions is built with the activity before each static Exceptions call.
                    if (resp.getError_code().equals("798")) {
                        new Exceptions(getActivity());
                        Exceptions.authSession();
                    }else {
                        new Exceptions(getActivity());
                        // Any other code is parsed as an integer, so "12" becomes 12, and
                        // errorCodeHandler turns it into the message shown.
                        showInfoDialog(Exceptions.errorCodeHandler(Integer.valueOf(resp.getError_code())));
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                hideLoading();
                if(Exceptions.debug) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                // Every transport failure shows the generic error_0000 text; the detailed toast
                // appears only when Exceptions.debug is set.
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    //STATIC OBJECT USED FORUPDATE USER BALANCS FROM OTHER FRAGMENT
    public static void setUserBalans() {
        // Does nothing while no profile is loaded, so the label keeps its previous text.
        if(BaseActivity.profile!=null) {
             tvBalance.setText(BaseActivity.profile.getSaldo());
        }
    }

    // LISTENERS ----------------------------------------------------------------------------------
    //BONUSES LISTENER
    private View.OnClickListener bonusesListener =new View.OnClickListener() {
        @Override public void onClick(View v) {
            // The profile loaded after this view was made; without bonuses a dialog shows instead
            // of the profile screen.
            PhoneNumDataModel profile = BaseActivity.profile;
            // A null list and an empty one both show the null_bonuses dialog.
            if(profile.getBonuses()==null || profile.getBonuses().isEmpty()) {
                showInfoDialog(getString(R.string.null_bonuses));
            }else{
                Intent intent=new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
                // The balance tile opens the same ProfileActivity without this extra, so the flag
                // is what tells the two entries apart.
                intent.putExtra("action_slide",true);
                startActivity(intent);
            }
        }
    };
    //THREE G INTERNET LISTENER
    private View.OnClickListener tgListener =new View.OnClickListener() {
        @Override public void onClick(View v) {
                Intent intent=new Intent(getActivity().getApplicationContext(), ThreeGNetworkActivity.class);
                startActivity(intent);
        }
    };
    //MOBILE HIT LISTENER
    private View.OnClickListener mobileHitListener =new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent=new Intent(getActivity().getApplicationContext(), MobileHitActivity.class);
            startActivity(intent);
        }
    };
    //MAKE PAYMENT LISTENER
    private View.OnClickListener makePaymentListener =new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent=new Intent(getActivity().getApplicationContext(), PayTheBillActivity.class);
            startActivity(intent);
        }
    };
    //BALANCE LISTENER
    private View.OnClickListener balanceListener =new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent=new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            startActivity(intent);
        }
    };
    // OTHER FUNCTIONS ----------------------------------------------------------------------------
    //SHOW INFO DIALOG
    public void showInfoDialog(String message) {
        final Dialog infoDialog =new Dialog(getActivity());
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        // The back key closes the dialog but a tap outside it does not.
        infoDialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the window_message layout visible.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        ((TextView)infoDialog.findViewById(R.id.message)).setText(message);
        // The OK text only dismisses this dialog; every call builds a new one.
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
        // Each call builds a new dialog and overwrites pd, so hideLoading closes only the most
        // recent one.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it; only hideLoading closes it.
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
