/*
 * Builds the settings screen with four actions, each opened through its own custom Dialog:
 * language choice, password change, a usage query and an app rating. The three server actions
 * (usage, password change, rating) fill the request object shared through the ServiceFacade
 * singleton and send its string form through a Retrofit RestApi client. Every reply goes through
 * the same branches: missing reply, success, session code "798", other codes via Exceptions, or
 * transport failure. showLoading and hideLoading bracket each request, and showInfoDialog reports
 * the outcome. Password changes are checked locally against the password held by DataUtils before
 * any request goes out.
 */
package ua.belnovik.androidapp.fragments;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity.LoginActivity;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

/**
 * Must be hosted by a BaseActivity, because prepareNavBar casts getActivity() to it to reach its
 * support action bar.
 */
public class SettingsFragment extends Fragment {

    private LinearLayout llSettingsLanguage;
    private TextView tvLanguage;
    private TextView tvChangePass;
    private LinearLayout llRateApp;

    /**
     * Taken from BaseActivity's static field when the view is created; rateApp reads the
     * subscriber and tariff from it, so it has to be non-null by the time a rating is sent.
     */
    private PhoneNumDataModel profile;
    private TextView usage;

    /**
     * Holds only the most recently shown message dialog; each showInfoDialog call replaces it, and
     * the OK handlers dismiss whatever it refers to at click time.
     */
    private Dialog infoDialog;

    /**
     * Progress dialog from the latest showLoading call; hideLoading dismisses only this one.
     */
    private ProgressDialog pd;

    /**
     * Inflates the layout, wires the four click listeners and fills the action bar; the language
     * label is the current_language string resource, so it shows whichever translation the running
     * configuration resolves.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        profile = BaseActivity.profile;

        llSettingsLanguage = (LinearLayout) view.findViewById(R.id.llSettingsLanguage);
        tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
        tvChangePass = (TextView) view.findViewById(R.id.tvChangePass);
        usage = (TextView) view.findViewById(R.id.usage);
        llRateApp = (LinearLayout) view.findViewById(R.id.llRateApp);

        llSettingsLanguage.setOnClickListener(localizationListener);
        tvChangePass.setOnClickListener(changePassword);
        usage.setOnClickListener(usageListener);
        llRateApp.setOnClickListener(rateAppListener);

        tvLanguage.setText(getString(R.string.current_language));

        prepareNavBar();

        return view;
    }

    /**
     * Replaces the host's action bar content with the menu_main layout showing the settings title
     * and logo, and makes menu_selector call the static BaseActivity.processDrawer;
     * getSupportActionBar has to return an action bar, since it is used without a check.
     */
    private void prepareNavBar() {
        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from((BaseActivity) getActivity());
        View mCustomView = inflater.inflate(R.layout.menu_main, null);
        ab.setCustomView(mCustomView);
        // Without this flag the custom view is set but not displayed.
        ab.setDisplayShowCustomEnabled(true);

        ((TextView) mCustomView.findViewById(R.id.title))
                .setText(getString(R.string.mm_settings));
        ((ImageView) mCustomView.findViewById(R.id.icon_image))
                .setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
        ((LinearLayout) mCustomView.findViewById(R.id.menu_selector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.processDrawer();
            }
        });


    }

    private View.OnClickListener localizationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            localizationDialog();
        }
    };

    private View.OnClickListener changePassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            passwordDialog();
        }
    };

    private View.OnClickListener usageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The blocking progress dialog goes up before the request; both callbacks call
            // hideLoading unless the fragment is no longer added.
            showLoading();

            RestApi client =
                    ServiceFacade.getInstance().getRestAdapter("https://selfcare.example").create(RestApi.class);

            // The request lives in the ServiceFacade singleton and is shared by all three server
            // actions, so it is reset first and then given only the usage code, block id and
            // language; getResp() is read right after setResp(null), so the facade has to hand
            // back an object there.
            ServiceFacade.getInstance().setResp(null);
            ServiceFacade.getInstance().getResp().setCode(Constants.USAGE);
            ServiceFacade.getInstance().getResp().setBlockid(Constants.USAGE_BLOC);
            ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());

            // The request travels as the string form of the shared object; Retrofit's asynchronous
            // Callback runs on the main thread, which lets the callbacks open dialogs directly.
            client.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
                @Override
                public void success(Resp resp, Response response) {
                    // The reply can arrive after the user has left this screen; getString and
                    // getActivity need an attached fragment, so a detached one drops the reply.
                    if (!isAdded()) return;
                    hideLoading();
                    if(resp == null){
                        showInfoDialog(getString(R.string.error_0000));
                    } else {
                        // Success is either a null error code or "0"; the reply text is then shown
                        // in the usage dialog.
                        if (resp.getError_code() == null || resp.getError_code().equals("0")){
                            usageDialog(resp.getText());
                        } else {
                            // The raw server text appears as a toast only while Exceptions.debug
                            // is set, in addition to the dialog that follows.
                            if (Exceptions.debug) Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                            // Code "798" goes to Exceptions.authSession instead of a message
                            // dialog; any other code is parsed as an integer and mapped by
                            // errorCodeHandler, so "12" shows whatever text that handler returns
                            // for 12.
                            if (resp.getError_code().equals("798")){
                                new Exceptions(getActivity()).authSession();
                            } else {
                                showInfoDialog(new Exceptions(getActivity()).errorCodeHandler(Integer.valueOf(resp.getError_code())));
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    hideLoading();
                    // RetrofitError covers both network and HTTP failures, and all of them show
                    // the same error_change message; details reach the user only through the debug
                    // toast.
                    if (Exceptions.debug) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                    showInfoDialog(getString(R.string.error_change));
                }
            });

        }
    };


    private View.OnClickListener rateAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rateAppDialog();
        }
    };


    /**
     * Each call builds a new Dialog and overwrites this field; the button handlers dismiss through
     * the field, which points at the latest one.
     */
    private Dialog localization;
    private void localizationDialog() {

        localization = new Dialog(getActivity());
        // Same setup for every dialog in this class: no title bar, a transparent window background
        // so the layout draws its own frame, and dismissal with Back but not by touching outside.
        localization.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localization.setCancelable(true);
        localization.setCanceledOnTouchOutside(false);
        localization.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        localization.setContentView(R.layout.window_localization);

        LocaleSetter mLocale = new LocaleSetter(getActivity());
        // Marks the active language: "ua" and "ru" show their indicator, and any other value from
        // LocaleSetter leaves both as the layout defines them.
        if (mLocale.getLocale().equals("ua")){
            ((LinearLayout)localization.findViewById(R.id.lang_ukr_indicator)).setVisibility(View.VISIBLE);
        }
        if (mLocale.getLocale().equals("ru")){
            ((LinearLayout)localization.findViewById(R.id.lang_rus_indicator)).setVisibility(View.VISIBLE);
        }

        // Listeners are attached after show(); this all runs on the main thread before any tap can
        // be handled, so no click is lost.
        localization.show();

        ((TextView) localization.findViewById(R.id.lang_ukr))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses "ua", the same string the indicator check above compares
                        // getLocale() against.
                        Locale locale = new Locale("ua");
                        LocaleSetter localeSetter = new LocaleSetter(getActivity());
                        localeSetter.setLocale(locale);
                        localization.dismiss();
                        // restart the app so the new locale is applied
                        Intent i = getActivity().getPackageManager()
                                .getLaunchIntentForPackage( getActivity().getPackageName() );
                        // startActivity still goes through after finish(), because the fragment
                        // stays attached until the activity is actually destroyed.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().finish();
                        startActivity(i);
                    }
                });

        ((TextView) localization.findViewById(R.id.lang_rus))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same sequence as the Ukrainian entry, with "ru".
                        Locale locale = new Locale("ru");
                        LocaleSetter localeSetter = new LocaleSetter(getActivity());
                        localeSetter.setLocale(locale);
                        localization.dismiss();
                        // restart the app so the new locale is applied
                        Intent i = getActivity().getPackageManager()
                                .getLaunchIntentForPackage( getActivity().getPackageName() );
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().finish();
                        startActivity(i);
                    }
                });

        ((TextView) localization.findViewById(R.id.text_view_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localization.dismiss();
            }
        });

    }

    /**
     * The dialog and its three inputs are fields because the OK handler and the two validators
     * read them after passwordDialog returns.
     */
    private Dialog password;
    private EditText old_password;
    private EditText new_password;
    private EditText new_password_again;
    private void passwordDialog() {

        password = new Dialog(getActivity());
        password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        password.setCancelable(true);
        password.setCanceledOnTouchOutside(false);
        password.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        password.setContentView(R.layout.window_password);

        password.show();

        old_password = (EditText) password.findViewById(R.id.old_password);
        new_password = (EditText) password.findViewById(R.id.new_password);
        new_password_again = (EditText) password.findViewById(R.id.new_password_again);

        ((TextView) password.findViewById(R.id.text_view_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form closes before validation, so every outcome, including a failed check,
                // ends in a message dialog and a retry means reopening the form.
                password.dismiss();

                // Checks run in order and the first failure picks the message: a wrong old
                // password gives old_pass_invalid, a mismatched or unchanged new password gives
                // new_pass_invalid, and a broken pattern or phone rule gives new_pass_wrong.
                if (validateOldPassword()){
                    if (validateNewPassword()){
                        if(areASSAConditionsMatched(String.valueOf(new_password.getText()))){


                            showLoading();

                            RestApi client =
                                    ServiceFacade.getInstance().getRestAdapter("https://selfcare.example").create(RestApi.class);

                            // After the reset, the request carries the session token, the phone
                            // from DataUtils in both phone fields, the IP in both ip fields and
                            // the new password exactly as typed.
                            ServiceFacade.getInstance().setResp(null);
                            // DataUtils is constructed with the activity before its static getters
                            // are read, the same order used in rateApp and validateOldPassword.
                            new DataUtils(getActivity());
                            ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
                            ServiceFacade.getInstance().getResp().setCode(Constants.CHANGE_USER_PASSWORD);
                            ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
                            ServiceFacade.getInstance().getResp().setPhone2v(DataUtils.getPhone());
                            ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
                            ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
                            ServiceFacade.getInstance().getResp().setPass(String.valueOf(new_password.getText()));
                            ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());

                            client.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
                                @Override
                                public void success(Resp resp, Response response) {
                                    if (!isAdded()) return;
                                    hideLoading();
                                    if(resp == null){
                                        showInfoDialog(getString(R.string.error_0000));
                                    } else {
                                        // On success the message dialog's OK button opens
                                        // LoginActivity with NEW_TASK and CLEAR_TASK, so no
                                        // earlier screen remains beneath it.
                                        if (resp.getError_code() == null || resp.getError_code().equals("0")){
                                            showInfoDialog(getString(R.string.new_pass_accepted),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            infoDialog.dismiss();
                                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                        }
                                                    });
                                            // Runs as soon as the dialog appears rather than when
                                            // OK is tapped, so the flag is off even if the user
                                            // closes the dialog with Back.
                                            resetAutoLogin();
                                        } else {
                                            if (Exceptions.debug) Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                                            // Same error routing as the usage request: "798" goes
                                            // to authSession, other codes to errorCodeHandler.
                                            if (resp.getError_code().equals("798")){
                                                new Exceptions(getActivity()).authSession();
                                            } else {
                                                showInfoDialog(new Exceptions(getActivity()).errorCodeHandler(Integer.valueOf(resp.getError_code())));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    if (!isAdded()) return;
                                    hideLoading();
                                    if (Exceptions.debug) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                    showInfoDialog(getString(R.string.error_change));
                                }
                            });


                        } else {
                            showInfoDialog(getString(R.string.new_pass_wrong));
                        }
                    } else {
                        showInfoDialog(getString(R.string.new_pass_invalid));
                    }
                } else {
                    showInfoDialog(getString(R.string.old_pass_invalid));
                }

            }
        });

        ((TextView) password.findViewById(R.id.text_view_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password.dismiss();
            }
        });

    }

    /**
     * Writes only when UserAutoLogin in the private "UserStorage" preferences is currently true;
     * commit() saves synchronously before returning.
     */
    private void resetAutoLogin() {

        SharedPreferences prefs = getActivity().getSharedPreferences("UserStorage", Context.MODE_PRIVATE);
        if (prefs.getBoolean("UserAutoLogin", false)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UserAutoLogin", false);
            editor.commit();
        }
    }

    private Dialog usageDialog;

    /**
     * Shows the server's usage text in window_usage; setting the text after show() works because
     * setContentView has already created the views.
     */
    private void usageDialog(String message) {

        usageDialog = new Dialog(getActivity());
        usageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        usageDialog.setCancelable(true);
        usageDialog.setCanceledOnTouchOutside(false);
        usageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        usageDialog.setContentView(R.layout.window_usage);

        usageDialog.show();

        ((TextView) usageDialog.findViewById(R.id.message)).setText(message);
        ((TextView) usageDialog.findViewById(R.id.text_view_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usageDialog.dismiss();
            }
        });

    }

    private Dialog rate;

    /**
     * The four choices map to descending scores: rate_1 sends "5", rate_2 "4", rate_3 "3" and
     * rate_4 "2". Each starts the request before dismissing the dialog, and Cancel sends nothing.
     */
    private void rateAppDialog() {

        rate = new Dialog(getActivity());
        rate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rate.setCancelable(true);
        rate.setCanceledOnTouchOutside(false);
        rate.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rate.setContentView(R.layout.window_rate);

        rate.show();

        ((TextView) rate.findViewById(R.id.rate_1))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateApp("5");
                        rate.dismiss();
                    }
                });

        ((TextView) rate.findViewById(R.id.rate_2))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateApp("4");
                        rate.dismiss();
                    }
                });

        ((TextView) rate.findViewById(R.id.rate_3))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateApp("3");
                        rate.dismiss();
                    }
                });

        ((TextView) rate.findViewById(R.id.rate_4))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateApp("2");
                        rate.dismiss();
                    }
                });

        ((TextView) rate.findViewById(R.id.text_view_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate.dismiss();
            }
        });

    }


    /**
     * Sends the chosen score with the phone, IP, stored password and language, plus the subscriber
     * and tariff from profile; on success the server's own text is shown in a message dialog.
     */
    private void rateApp(String rate){

        showLoading();

        RestApi client =
                ServiceFacade.getInstance().getRestAdapter("https://selfcare.example").create(RestApi.class);

        ServiceFacade.getInstance().setResp(null);
        new DataUtils(getActivity());
        ServiceFacade.getInstance().getResp().setCode(Constants.RATE_APP);
        ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
        ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
        ServiceFacade.getInstance().getResp().setPass(DataUtils.getPassword());
        ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getActivity()).getLocale());
        ServiceFacade.getInstance().getResp().setRate(rate);
        // profile is the BaseActivity.profile captured in onCreateView, and these two calls need
        // it to be non-null.
        ServiceFacade.getInstance().getResp().setUsername(profile.getAbonent());
        ServiceFacade.getInstance().getResp().setTariff(profile.getTariff());


        client.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                if (!isAdded()) return;
                hideLoading();
                if(resp == null){
                    showInfoDialog(getString(R.string.error_0000));
                } else {
                    if (resp.getError_code() == null || resp.getError_code().equals("0")){
                        showInfoDialog(resp.getText());
                    } else {
                        if (Exceptions.debug) Toast.makeText(getActivity(), resp.getText(), Toast.LENGTH_SHORT).show();
                        if (resp.getError_code().equals("798")){
                            new Exceptions(getActivity()).authSession();
                        } else {
                            showInfoDialog(new Exceptions(getActivity()).errorCodeHandler(Integer.valueOf(resp.getError_code())));
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                hideLoading();
                if (Exceptions.debug) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                showInfoDialog(getString(R.string.error_change));
            }
        });

    }

    /**
     * Compares the typed old password with the one DataUtils returns; the match is exact, so a
     * different case or extra spaces fail.
     */
    private boolean validateOldPassword() {

        new DataUtils(getActivity());
        String old_password_share = DataUtils.getPassword();
        String old_password_current = String.valueOf(old_password.getText());

        return (old_password_share.equals(old_password_current));
    }

    /**
     * Accepts only when both new entries match and differ from the stored password: "abc123" twice
     * with stored "xyz789" passes, while typing "xyz789" twice fails. It reads DataUtils without
     * constructing it and is only called after validateOldPassword has done so.
     */
    private boolean validateNewPassword() {

        String old_password = DataUtils.getPassword();
        String new_password_current = String.valueOf(new_password.getText());
        String new_password_confirmation = String.valueOf(new_password_again.getText());

        return (new_password_current.equals(new_password_confirmation) && !new_password_current.equals(old_password));
    }

    /**
     * Requires 6 to 14 characters from letters, digits, '-' and '_', with at least one letter and
     * one digit, and the password must not contain the phone from DataUtils: "abc123" passes,
     * "abcdef" fails for lack of a digit, and "ab1" is too short. null returns false.
     */
    private boolean areASSAConditionsMatched(String pass) {

        if (pass != null) {

            Pattern pattern;
            Matcher matcher;
            // The two lookaheads require a letter and a digit somewhere in the string; the
            // character class then enforces the allowed set and the length.
            String PASSWORD_PATTERN = "^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9-_]{6,14}$";
            pattern = Pattern.compile(PASSWORD_PATTERN);

            matcher = pattern.matcher(pass);
            if (matcher.matches()){

                // Any occurrence of the phone string inside the password rejects it, even when the
                // pattern matched.
                if (!pass.contains(DataUtils.getPhone())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shorthand for a message dialog whose OK button just dismisses it.
     */
    public void showInfoDialog(String message){
        showInfoDialog(message, null);
    }

    /**
     * Builds a fresh message dialog each time and stores it in infoDialog. A given listener
     * replaces the default dismiss handler entirely, so it has to dismiss the dialog itself, as
     * the password-success listener does.
     */
    public void showInfoDialog(String message, View.OnClickListener listener){

        infoDialog = new Dialog(getActivity());
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);

        infoDialog.show();

        ((TextView) infoDialog.findViewById(R.id.message)).setText(message);

        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        // without a custom listener the button just dismisses the dialog
        buttonOk.setOnClickListener((listener == null) ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        } : listener);
    }

    /**
     * A new dialog replaces pd on every call; it is non-cancelable, so Back can't close it while a
     * request is in flight.
     */
    public void showLoading(){
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * The null check covers a call made before any showLoading.
     */
    public void hideLoading(){
        if (pd != null){
            pd.dismiss();
        }
    }
}
