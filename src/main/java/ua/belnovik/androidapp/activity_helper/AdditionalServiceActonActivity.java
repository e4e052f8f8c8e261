/*
 * Shows the full details of one additional service and lets the user order it. onCreate reads the
 * service id from the intent extras and calls getActionData. getActionData fills the shared
 * request object in ServiceFacade, sends it through RestApi and, on success, stores the returned
 * item and passes it to setActionData for display. The order button stays hidden until that
 * display step, so its click handler runs only after item is set; the handler refills the same
 * shared request with an operation for that service and sends it. Both requests show a blocking
 * progress dialog and report problems through showInfoDialog.
 */
package ua.belnovik.androidapp.activity_helper;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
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
import ua.belnovik.androidapp.models.Screen;
import ua.belnovik.androidapp.models.ServiceActionModelItem;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class AdditionalServiceActonActivity extends ActionBarActivity {
	/**
	 * Replaced on each showLoading call, so hideLoading dismisses only the most recent progress
	 * dialog.
	 */
	private ProgressDialog pd;
	private ImageView iVAddServiceFull;
	private TextView tvAddServiceTitleFull;
	private TextView tvAddServicePriceFullCurrency;
	private TextView tvAddServicePriceFull;
	private TextView tvAddServiceDescriptionFull;
	/**
	 * Taken from the "action_id" extra; stays null when the intent carries no extras, and is sent
	 * as is in the details request.
	 */
	private String actionId;
	private Button btOrderAdditionalService;
	/**
	 * Set only by a successful details response; read by setActionData and by the order handler.
	 */
	private ServiceActionModelItem item;
	/**
	 * Holds the latest dialog built by showInfoDialog; its OK handler dismisses whatever this
	 * field holds when tapped.
	 */
	private Dialog infoDialog;
	/**
	 * Hidden once any non-null order response arrives, whatever its error code.
	 */
	private LinearLayout ll_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_service_acton);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			actionId = extras.getString("action_id");
		}
		iVAddServiceFull = (ImageView) findViewById(R.id.iVAddServiceFull);
		tvAddServiceTitleFull = (TextView) findViewById(R.id.tvAddServiceTitleFull);
		tvAddServicePriceFullCurrency = (TextView) findViewById(R.id.tvAddServicePriceFullCurrency);
		btOrderAdditionalService = (Button) findViewById(R.id.btOrderAdditionalService);
		tvAddServicePriceFull = (TextView) findViewById(R.id.tvAddServicePriceFull);
		tvAddServiceDescriptionFull = (TextView) findViewById(R.id.tvAddServiceDescriptionFull);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		// Kept hidden until setActionData shows it, so a tap cannot reach orderListener while item
		// is still null.
		btOrderAdditionalService.setVisibility(View.GONE);
		btOrderAdditionalService.setOnClickListener(orderListener);
		getActionData();
	}

	private View.OnClickListener orderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoading();
			RestApi restApi = ServiceFacade
					.getInstance()
					.getRestAdapter(
							"https://selfcare.example")
					.create(RestApi.class);
			// Resets the request shared through ServiceFacade so fields from an earlier request
			// are not reused; each set call below goes to the object getResp returns after the
			// reset.
			ServiceFacade.setResp(null);
			// A DataUtils is built with the application context before its static getters are
			// called below; the instance itself is not kept.
			new DataUtils(getApplicationContext());
			ServiceFacade.getInstance().getResp().setCode(Constants.USER_SERVICES_REQUESTS_CODE);
			ServiceFacade.getInstance().getResp()
					.setId(ServiceFacade.tokenID);
			ServiceFacade.getInstance().getResp()
					.setPhone(DataUtils.getPhone());
			ServiceFacade.getInstance().getResp()
					.setPhone2v(DataUtils.getPhone());
			ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
			ServiceFacade.getInstance().getResp()
					.setReal_ip(DataUtils.getIP());
			ServiceFacade.getInstance().getResp()
					.setPass(DataUtils.getPassword());
			ServiceFacade
					.getInstance()
					.getResp()
					.setLang(
							new LocaleSetter(AdditionalServiceActonActivity.this
									.getApplicationContext()).getLocale());
			Operations operations = new Operations();
			operations.setId(item.getServiceId());
			operations.setDate(DataUtils.getCurrentDate());
			// Status 1 sends a quantity of "0" and relabels the button with the reorder text right
			// away, before any answer; any other status sends "1".
			if (item.getStatus() == 1) {
				btOrderAdditionalService.setText(getString(R.string.reorder));
				operations.setQty("0");
			} else {
				operations.setQty("1");
			}
			ServiceFacade.getInstance().getResp()
					.setaOperations(operations);
			// The request is sent as the string form of the shared object; Retrofit then calls
			// success or failure, and each path first hides the progress dialog.
			restApi.sendRequest(ServiceFacade.getInstance().getResp()
					.toString(), new Callback<Resp>() {

				@Override
				public void success(Resp resp, Response response) {
					hideLoading();
					// Stays empty in the "798" case, so that path still hides the order area and
					// opens a dialog with no text.
					String text = "";
					if(resp == null) {
						showInfoDialog(getString(R.string.error_0000));
					} else {
						// A null or "0" error code counts as success and shows the server text
						// unchanged.
						if (resp.getError_code() != null
								&& !resp.getError_code().equals("0")) {
							if (Exceptions.debug) {
								Toast.makeText(AdditionalServiceActonActivity.this,
										resp.getText(), Toast.LENGTH_SHORT).show();
							}
							// Code "798" hands over to Exceptions.authSession after an Exceptions
							// instance is built with the application context.
							if (resp.getError_code().equals("798")) {
								new Exceptions(AdditionalServiceActonActivity.this
										.getApplicationContext());
								Exceptions.authSession();
							} else {
								// Drops the first seven characters of the server text; for a
								// 10-character text only the last 3 are shown.
								text = resp.getText().substring(7,
										resp.getText().length());
							}
						} else {
							text = resp.getText();
						}
						ll_order.setVisibility(View.GONE);
						showInfoDialog(text);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					hideLoading();
					if (Exceptions.debug) {
						Toast.makeText(AdditionalServiceActonActivity.this, error.toString(),
								Toast.LENGTH_LONG).show();
					}
					// A network or conversion failure shows the generic error string; the error
					// details are shown only when Exceptions.debug is set.
					showInfoDialog(getString(R.string.error_0000));
				}
			});
		}
	};

	/**
	 * The custom view replaces the title and home icon with a back
	 * control.
	 */
	@TargetApi(11)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater
				.from(AdditionalServiceActonActivity.this);
		View v = inflator.inflate(R.layout.menu_main, null);
		actionbar.setCustomView(v);
		actionbar.setDisplayShowCustomEnabled(true);
		ImageView icon_drawer = (ImageView) v.findViewById(R.id.left_drawer);
		icon_drawer.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));
		ImageView icon_image = (ImageView) v.findViewById(R.id.icon_image);
		icon_image.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("");
		// The whole selector area, not only the arrow icon, responds to taps by going back.
		LinearLayout menu_selector = (LinearLayout) v.findViewById(R.id.menu_selector);
		menu_selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		return true;
	}

	/**
	 * Requests the full description of the service whose id is in actionId. On success the
	 * answer's item is stored and shown. On error code "798" authentication is re-run; any other
	 * code shows a mapped message.
	 */
	private void getActionData() {
		showLoading();
		RestApi restApi = ServiceFacade
				.getInstance()
				.getRestAdapter(
						"https://selfcare.example")
				.create(RestApi.class);
		ServiceFacade.setResp(null);
		new DataUtils(getApplicationContext());
		ServiceFacade.getInstance().getResp()
				.setId(ServiceFacade.tokenID);
		ServiceFacade.getInstance().getResp().setCode(Constants.SERVICES_FULL_INFO_REQUESTS_CODE);
		ServiceFacade.getInstance().getResp().setServiceId(actionId);
		ServiceFacade.getInstance().getResp()
				.setPhone(DataUtils.getPhone());
		ServiceFacade.getInstance().getResp()
				.setPhone2v(DataUtils.getPhone());
		ServiceFacade.getInstance().getResp().setIp(DataUtils.getIP());
		ServiceFacade.getInstance().getResp().setReal_ip(DataUtils.getIP());
		ServiceFacade.getInstance().getResp()
				.setPass(DataUtils.getPassword());

		// A fixed screen size of 450 by 255 is sent with the request.
		Screen screen = new Screen();
		screen.setHeight(450);
		screen.setWidth(255);
		ServiceFacade.getInstance().getResp().setScreen(screen);
		ServiceFacade
				.getInstance()
				.getResp()
				.setLang(
						new LocaleSetter(this.getApplicationContext())
								.getLocale());

		restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(),
				new Callback<Resp>() {
					@Override
					public void failure(RetrofitError error) {
						hideLoading();
						if (Exceptions.debug) {
							Toast.makeText(AdditionalServiceActonActivity.this, error.toString(),
									Toast.LENGTH_LONG).show();
						}
						showInfoDialog(getString(R.string.error_0000));
					}

					@Override
					public void success(Resp resp, Response response) {
						hideLoading();
						if(resp == null) {
							showInfoDialog(getString(R.string.error_0000));
						} else {
							if (resp.getError_code() != null
									&& !resp.getError_code().equals("0")) {
								if (Exceptions.debug) {
									Toast.makeText(AdditionalServiceActonActivity.this,
											resp.getText(), Toast.LENGTH_SHORT).show();
								}
								if (resp.getError_code().equals("798")) {
									new Exceptions(AdditionalServiceActonActivity.this
											.getApplicationContext());
									Exceptions.authSession();
								} else {
									new Exceptions(AdditionalServiceActonActivity.this
											.getApplicationContext());
									// The error code string is parsed with Integer.valueOf and
									// mapped to message text by errorCodeHandler.
									showInfoDialog(Exceptions.errorCodeHandler(Integer
											.valueOf(resp.getError_code())));
								}
							} else {
								// item is assigned only here, just before setActionData reads it.
								item = resp.getServiceActionItem();
								setActionData();
							}
						}
					}
				});
	}

	private void setActionData() {
		AQuery aq = new AQuery(this);
		// AQuery loads the picture URL with memory and file caching on, scaled to a target width
		// of 400 pixels, with no fallback image (0).
		aq.id(iVAddServiceFull).image(item.getPicture(), true, true, 400, 0);
		tvAddServiceTitleFull.setText(item.getTitle());
		tvAddServicePriceFull.setText(item.getFee().getPrice());
		// With no price, the currency line is hidden. Otherwise it reads currency/period interval:
		// currency "USD", period "3" and interval "days" give "USD/3 days", or "USD/days" when
		// period is null.
		if(item.getFee().getPrice() == null) {
			tvAddServicePriceFullCurrency.setVisibility(View.GONE);
		} else if(item.getFee().getPeriod() != null) {
			tvAddServicePriceFullCurrency.setText(item.getFee().getCurrency()
					+ "/" + item.getFee().getPeriod() + " "
					+ item.getFee().getInterval());
		} else
			tvAddServicePriceFullCurrency.setText(item.getFee().getCurrency()
					+ "/" + item.getFee().getInterval());
		// Same rule as the order handler: status 1 labels the button with the reorder text.
		if (item.getStatus() == 1)
			btOrderAdditionalService.setText(getString(R.string.reorder));
		tvAddServiceDescriptionFull.setText(item.getDescr());
		btOrderAdditionalService.setVisibility(View.VISIBLE);
		getSupportActionBar().setTitle(item.getTitle());
	}

	/**
	 * Показываем диалоговое окно
	 */
	public void showInfoDialog(String message) {
		// The dialog can be closed with the back key but not by touching outside it; the
		// transparent window background leaves only the window_message layout visible.
		infoDialog = new Dialog(this);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setCancelable(true);
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		infoDialog.setContentView(R.layout.window_message);
		infoDialog.show();
		TextView textView = (TextView) infoDialog.findViewById(R.id.message);
		textView.setText(message);
		TextView buttonOk = (TextView) infoDialog
				.findViewById(R.id.text_view_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
	}

	public void showLoading() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		// Not cancelable, so it blocks the screen until a callback calls hideLoading.
		pd.setCancelable(false);
		pd.show();
	}

	public void hideLoading() {
		// Guards against hideLoading running before any showLoading call.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
