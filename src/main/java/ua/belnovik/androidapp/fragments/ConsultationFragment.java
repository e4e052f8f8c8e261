/*
 * Gives the user two ways to reach support: a direct phone call to a number from string resources,
 * and a callback request form in a dialog. callBackDialog builds the form, stores its edit fields
 * in this fragment and takes the hints from BaseActivity.profile. The getCall listener then reads
 * those fields, passes them to sendCallBack and closes the form. sendCallBack fills the request
 * shared through ServiceFacade and reports the outcome in an info dialog. getCall depends on
 * callBackDialog having run first, since only callBackDialog assigns the edit fields.
 */
package ua.belnovik.androidapp.fragments;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.models.PhoneNumDataModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;

public class ConsultationFragment extends Fragment {

    private Button button_call;
    /**
     * Copied from BaseActivity.profile on each onCreateView; it may be null, and then
     * callBackDialog sets no hints.
     */
    private PhoneNumDataModel profile;
    /**
     * The callback form and its three fields are reassigned each time callBackDialog opens a new
     * form, and getCall reads them.
     */
    private Dialog callback_dialog;
    private EditText edit_name;
    private EditText edit_phone;
    private EditText edit_comment;
    /**
     * Held in a field rather than a local; each showInfoDialog call replaces it.
     */
    private Dialog infoDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consultation, container, false);
        button_call = (Button) v.findViewById(R.id.button_call);
        button_call.setOnClickListener(callListener);
        v.findViewById(R.id.button_callback).setOnClickListener(getCallListener);
        profile = BaseActivity.profile;
        prepareNavBar();
        return v;
    }

    private void prepareNavBar() {

        // Show the custom action bar view.

        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        View mCustomView = LayoutInflater.from((BaseActivity) getActivity())

                .inflate(R.layout.menu_main, null);

        actionBar.setCustomView(mCustomView);

        actionBar.setDisplayShowCustomEnabled(true);

        TextView mTitleTextView =

                (TextView) mCustomView.findViewById(R.id.title);

        mTitleTextView.setText(getString(R.string.mm_consultation));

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

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which Android allows
     * only when the app holds the CALL_PHONE permission.
     */
    private View.OnClickListener callListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent call_intent = new Intent(Intent.ACTION_CALL);
            call_intent.setData(Uri.parse("tel:" + getString(R.string.call_phone)));
            startActivity(call_intent);
        }
    };

    private View.OnClickListener getCallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callBackDialog();
        }
    };

    /**
     * Confirm handler for the callback form; callBackDialog attaches it to the form's OK text
     * view.
     */
    private View.OnClickListener getCall = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String name;
            String phone;
            String comment;
            // Typed text takes precedence; an empty field sends its hint, which carries the
            // profile value.
            if (edit_name.length() != 0)
                name = String.valueOf(edit_name.getText());
            else
                name = String.valueOf(edit_name.getHint());
            if (edit_phone.length() != 0)
                phone = String.valueOf(edit_phone.getText());
            else
                phone = String.valueOf(edit_phone.getHint());
            // The comment is sent as typed, even when empty; its hint is never substituted.
            comment = String.valueOf(edit_comment.getText());
            sendCallBack(phone, name, comment);
            // The form closes right after the request is queued, without waiting for the reply;
            // the outcome appears later in an info dialog.
            callback_dialog.dismiss();
        }
    };

    /**
     * A new form is built on every tap, so earlier text is not kept. Unlike the info dialog, this
     * form also closes on a touch outside.
     */
    private void callBackDialog() {
        callback_dialog = new Dialog(getActivity());
        callback_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callback_dialog.setCancelable(true);
        callback_dialog.setCanceledOnTouchOutside(true);
        callback_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        callback_dialog.setContentView(R.layout.window_callback);
        callback_dialog.show();
        edit_name = (EditText) callback_dialog.findViewById(R.id.edit_name);
        edit_phone = (EditText) callback_dialog.findViewById(R.id.edit_phone);
        edit_comment = (EditText) callback_dialog.findViewById(R.id.edit_comment);
        // With no profile, no hints are set here, and getCall falls back to whatever hint the
        // layout gives the empty fields.
        if (profile != null) {
            edit_name.setHint(profile.getAbonent());
            edit_phone.setHint(profile.getPhone_num());
            edit_comment.setHint(getString(R.string.callback_comment));
        }
        TextView text_view_ok = (TextView) callback_dialog.findViewById(R.id.text_view_ok);
        text_view_ok.setOnClickListener(getCall);
    }

    /**
     * Parameters come in the order phone, then username, which matches the call in getCall. No
     * progress dialog is shown while the request is pending.
     */
    private void sendCallBack(String phone, String username, String comment) {
        RestApi restClient = ServiceFacade.getInstance().getRestAdapter("https://selfcare.operator.example").create(RestApi.class);
        // Clears the shared request, so only the fields set below are filled on the object reached
        // through getInstance().getResp().
        ServiceFacade.setResp(null);
        ServiceFacade.getInstance().getResp().setId(ServiceFacade.tokenID);
        ServiceFacade.getInstance().getResp().setCode(Constants.GET_CALL_BACK);
        ServiceFacade.getInstance().getResp().setPhone(phone);
        ServiceFacade.getInstance().getResp().setUsername(username);
        ServiceFacade.getInstance().getResp().setComments(comment);
        restClient.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
            @Override
            public void success(Resp resp, Response response) {
                // Dropped when the fragment is no longer attached, since getString would fail.
                if (!isAdded()) return;
                if (resp == null) {
                    showInfoDialog(getString(R.string.error_0000));
                    return;
                }
                // A null or "0" error code shows callback_ok, and "798" starts re-authentication.
                // Any other code, for example "5", shows the generic callback_fail text rather
                // than a code-specific message.
                if (resp.getError_code() != null && !resp.getError_code().equals("0")) {
                    if (resp.getError_code().equals("798")) {
                        new Exceptions(getActivity());
                        Exceptions.authSession();
                    } else {
                        showInfoDialog(getString(R.string.callback_fail));
                    }
                } else {
                    showInfoDialog(getString(R.string.callback_ok));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport failures also report callback_fail, not the generic error_0000 text.
                if (!isAdded()) return;
                showInfoDialog(getString(R.string.callback_fail));
            }
        });
    }

    /**
     * Title-less message dialog with a transparent background; back closes it but a touch outside
     * does not.
     */
    public void showInfoDialog(String message) {
        infoDialog = new Dialog(getActivity());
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

}
