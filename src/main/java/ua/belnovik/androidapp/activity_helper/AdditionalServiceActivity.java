/*
 * Shows one additional service passed in the intent and sends an order for it to the server.
 * onCreate reads the ServiceModelItem and the "action_can_order" flag, binds the picture, price,
 * recipient and description, and wires the order button. A tap shows a blocking progress dialog
 * and resets the request object held by the ServiceFacade singleton. It then fills that object
 * with the session token, phone, IP, password, language and a single Operations entry, and posts
 * its string form through Retrofit. Both callbacks hide the progress dialog and report the outcome
 * in a message dialog. onCreateOptionsMenu installs a custom action bar whose back area calls
 * onBackPressed.
 */
package ua.belnovik.androidapp.activity_helper;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.Operations;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.models.ServiceModelItem;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class AdditionalServiceActivity extends ActionBarActivity {

	protected ImageView iVAddServiceFull;
	protected TextView tvAddServiceTitleFull;
	protected TextView tvAddServiceToWhomFull;
	protected Button btOrderAdditionalService;
	protected TextView tvAddServicePriceFull;
	protected TextView tvAddServPriceCurrency;
	protected TextView tvAddServiceDescriptionFull;
	/**
	 * This flag is read from the "action_can_order" extra, defaulting to false when the extra is
	 * absent. It sets both the button label and the quantity sent with the order.
	 */
	private Boolean isCanOrder;
	private ServiceModelItem serviceModelItem;
	private ProgressDialog pd;
	private LinearLayout order_container;
	private Dialog infoDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_service);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			serviceModelItem = (ServiceModelItem) bundle.getSerializable("additional_service");
			isCanOrder = bundle.getBoolean("action_can_order", false);
		}

		iVAddServiceFull = (ImageView) findViewById(R.id.iVAddServFull);
		tvAddServiceTitleFull = (TextView) findViewById(R.id.tvAddServTitleFull);
		btOrderAdditionalService = (Button) findViewById(R.id.btOrderAdditionalService);
		tvAddServicePriceFull = (TextView) findViewById(R.id.tvAddServPriceFull);
		tvAddServPriceCurrency = (TextView) findViewById(R.id.tvAddServPriceCurrency);
		tvAddServiceToWhomFull = (TextView) findViewById(R.id.tvAddServToWhomFull);
		tvAddServiceDescriptionFull = (TextView) findViewById(R.id.tvAddServDescrFull);
		order_container = (LinearLayout) findViewById(R.id.order_container);

		// When ordering is not allowed, the button offers a reorder instead; the click handler
		// then sends quantity "0".
		if (!isCanOrder){
			btOrderAdditionalService.setText(getString(R.string.reorder));
		}

		AQuery aq = new AQuery(this);
		aq.id(iVAddServiceFull).image(serviceModelItem.getLargepicture(), true, true, 400, 0);
		tvAddServiceTitleFull.setText(serviceModelItem.getTitle());
		tvAddServicePriceFull.setText(serviceModelItem.getFee().getPrice());

		// When a period is present it goes before the interval. For example, "UAH", "30" and
		// "days" give "UAH/30 days", and without a period the result is "UAH/days".
		if (serviceModelItem.getFee().getPeriod() != null){
			tvAddServPriceCurrency.setText(serviceModelItem.getFee().getCurrency() + "/" + serviceModelItem.getFee().getPeriod() + " " + serviceModelItem.getFee().getInterval());
		}else{
			tvAddServPriceCurrency.setText(serviceModelItem.getFee().getCurrency() + "/" + serviceModelItem.getFee().getInterval());
		}

		// With no prescription the recipient line is hidden; its text is still set below, so it
		// holds null.
		if (serviceModelItem.getPrescription() == null){
			tvAddServiceToWhomFull.setVisibility(View.GONE);
		}

		tvAddServiceToWhomFull.setText(serviceModelItem.getPrescription());
		tvAddServiceDescriptionFull.setText(serviceModelItem.getFulldescr());

		btOrderAdditionalService.setOnClickListener(orderListener);
	}

	private View.OnClickListener orderListener = new View.OnClickListener() {
		public void onClick(View v) {
			showLoading();
			RestApi api = ServiceFacade.getInstance().getRestAdapter("https://service.example").create(RestApi.class);
			// The shared request stored in the facade is reset here, before the fields below are
			// written into whatever getResp() returns.
			ServiceFacade.getInstance().setResp(null);
			// DataUtils is built with the application context before its static getters supply
			// phone, IP, password and date below.
			new DataUtils(getApplicationContext());
			ServiceFacade.getInstance().getResp().setCode(Constants.USER_SERVICES_REQUESTS_CODE);
			ServiceFacade.getInstance().getResp().setId(ServiceFacade.getInstance().tokenID);
			// The same phone number goes into both phone fields, and the same IP into both IP
			// fields.
			ServiceFacade.getInstance().getResp().setPhone(DataUtils.getPhone());
			ServiceFacade.getInstance().getResp().setPhone2v(DataUtils.getPhone());
			ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
			ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
			ServiceFacade.getInstance().getResp().setPass(DataUtils.getPassword());
			ServiceFacade.getInstance().getResp().setLang(new LocaleSetter(getApplicationContext()).getLocale());
			Operations operation = new Operations();
			operation.setId(serviceModelItem.getServiceId());
			operation.setDate(DataUtils.getCurrentDate());

			// Quantity "1" when the service can be ordered, "0" otherwise
			if (!isCanOrder) {
				btOrderAdditionalService.setText(getString(R.string.reorder));
				operation.setQty("0");
			}else{
				operation.setQty("1");
			}

			// Each order attaches exactly one operation: this service's id, today's date and the
			// quantity chosen above.
			ServiceFacade.getInstance().getResp().setaOperations(operation);
			// The request body is the string form of the filled request object. The callbacks run
			// only after the network call returns.
			api.sendRequest(ServiceFacade.getInstance().getResp().toString(), new Callback<Resp>() {
				@Override
				public void success(Resp resp, Response response) {
					hideLoading();
					String validation = "";
					// A missing response body is reported with the generic error text.
					if (resp == null) {
						showInfoDialog(getString(R.string.error_0000));
					} else {

						// An absent error code or "0" counts as success, and the server text is
						// then shown unchanged.
						if (resp.getError_code() != null && !resp.getError_code().equals("0")) {
							if (Exceptions.debug) {
								Toast.makeText(AdditionalServiceActivity.this, resp.getText(), Toast.LENGTH_SHORT).show();
							}
							// Code "798" starts a new authentication session through Exceptions.
							// validation stays empty, so the dialog opens with no text.
							if (resp.getError_code().equals("798")) {
								new Exceptions(getApplicationContext());
								Exceptions.authSession();
							} else {
								// Drop the first seven characters of the error text
								validation = resp.getText().substring(7, resp.getText().length());
							}
						} else {
							validation = resp.getText();
						}
						showInfoDialog(validation);
						// After any non-null response the button stops accepting taps, so the
						// order cannot be sent again from this screen.
						btOrderAdditionalService.setClickable(false);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// On a network failure the button stays clickable, so the user can retry after
					// the generic error dialog.
					hideLoading();
					if (Exceptions.debug) {
						Toast.makeText(AdditionalServiceActivity.this, error.toString(), Toast.LENGTH_LONG).show();
					}
					showInfoDialog(getString(R.string.error_0000));
				}
			});
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.menu_main, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		ImageView mDrawerToggle = (ImageView) mCustomView.findViewById(R.id.left_drawer);
		mDrawerToggle.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));
		ImageView mImage = (ImageView) mCustomView.findViewById(R.id.icon_image);
		mImage.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title);
		mTitleTextView.setText(serviceModelItem.getTitle());

		LinearLayout menu_selector = (LinearLayout) mCustomView.findViewById(R.id.menu_selector);
		menu_selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		return true;
	}

	/**
	 * Each call builds a new untitled dialog with a transparent background and the window_message
	 * layout, and stores it in infoDialog. The back key closes it, while a touch outside does not.
	 * The OK text dismisses the dialog held in infoDialog.
	 */
	public void showInfoDialog(String msg) {
		infoDialog = new Dialog(this);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setCancelable(true);
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		infoDialog.setContentView(R.layout.window_message);
		infoDialog.show();
		TextView message = (TextView) infoDialog.findViewById(R.id.message);
		message.setText(msg);


		TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});

	}

	/**
	 * The progress dialog cannot be cancelled, so the user waits until a callback calls
	 * hideLoading.
	 */
	public void showLoading() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
		pd.show();
	}

	public void hideLoading() {
		// This null check lets hideLoading run safely before showLoading has ever created a
		// dialog.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
