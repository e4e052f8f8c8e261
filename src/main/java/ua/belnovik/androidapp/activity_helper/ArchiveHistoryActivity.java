/*
 * Lists the user's archived requests for a chosen date. onCreate sets data to the same day one
 * month back in dd.MM.yyyy form and calls getArchiveData. getArchiveData fills the shared
 * ServiceFacade request with that date and the stored login values, sends it, and loads the
 * returned list into ArchiveListAdaptor. The search icon in the action bar opens a DatePicker
 * dialog whose OK button rewrites data in the same format and calls getArchiveData again. Phone,
 * password and IP are read by private helpers in this class rather than through DataUtils.
 */
package ua.belnovik.androidapp.activity_helper;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.belnovik.androidapp.Constants;
import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.adapters.ArchiveListAdaptor;
import ua.belnovik.androidapp.models.ArchiveHistoryModel;
import ua.belnovik.androidapp.models.Resp;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class ArchiveHistoryActivity extends ActionBarActivity {
	private ProgressDialog pd;
	private ListView archive_list;
	/**
	 * Created once and reused; each successful search passes it the new list.
	 */
	private ArchiveListAdaptor adaptor;
	private ArrayList<ArchiveHistoryModel> items;
	/**
	 * Date sent with each archive request in dd.MM.yyyy form; written by onCreate and by
	 * resultDataListener.
	 */
	private String data;
	private Dialog dataDialog;
	/**
	 * Picker inside the current date dialog; resultDataListener reads it when OK is tapped.
	 */
	private DatePicker date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive_history);
		archive_list = (ListView) findViewById(R.id.archive_list);
		adaptor = new ArchiveListAdaptor(ArchiveHistoryActivity.this);
		items = new ArrayList<ArchiveHistoryModel>();
		Calendar c = Calendar.getInstance();
		int m;
		// January (month 0) steps back to December of the previous year; any other month goes back
		// one month with the same day. Calendar is lenient by default, so a day past the end of
		// the target month carries forward: day 31 moved into a 30-day month lands on day 1 of the
		// month after it.
		if((m = c.get(Calendar.MONTH)) == 0)
			c.set(c.get(Calendar.YEAR) - 1, Calendar.DECEMBER, c.get(Calendar.DAY_OF_MONTH));
		else
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, c.get(Calendar.DAY_OF_MONTH));
		// Same pattern that resultDataListener builds by hand, so both sources of data send dates
		// in one format.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		data = df.format(c.getTime());
		getArchiveData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater
				.from(ArchiveHistoryActivity.this);
		View v = inflator.inflate(R.layout.menu_search, null);
		actionbar.setCustomView(v);
		actionbar.setDisplayShowCustomEnabled(true);
		ImageView icon_drawer = (ImageView) v.findViewById(R.id.left_drawer);
		icon_drawer.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_dark));
		ImageView icon_image = (ImageView) v.findViewById(R.id.icon_image);
		icon_image.setImageDrawable(getResources().getDrawable(R.drawable.small_logo_cut));
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(getString(R.string.title_archive_history));
		LinearLayout menu_selector = (LinearLayout) v.findViewById(R.id.menu_selector);
		menu_selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// The search icon opens the date picker dialog, which is the only way to change the date
		// after the first load.
		ImageView search = (ImageView) v.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dataDialog();
			}
		});
		return true;
	}

	/**
	 * Fetches archive entries for the date in data. Each call resets and refills the shared
	 * request and shows a blocking progress dialog until one of the callbacks hides it.
	 */
	private void getArchiveData() {
		showLoading();
		RestApi restApi = ServiceFacade.getInstance()
				.getRestAdapter("https://selfcare.example")
				.create(RestApi.class);
		// Clears the shared request so that values from another screen's request are not sent with
		// this one.
		ServiceFacade.setResp(null);
		ServiceFacade.getInstance().getResp().setCode(Constants.USER_REQUESTS_ARCHIVE_CODE);
		ServiceFacade.getInstance().getResp()
				.setId(ServiceFacade.tokenID);
		ServiceFacade.getInstance().getResp().setPhone(getPhone());
		ServiceFacade.getInstance().getResp().setPhone2v(getPhone());
		ServiceFacade.getInstance().getResp().setIp(getIP());
		ServiceFacade.getInstance().getResp().setReal_ip(getIP());
		ServiceFacade.getInstance().getResp().setPass(getPassword());
		ServiceFacade.getInstance().getResp().setDate(data);
		ServiceFacade.getInstance().getResp()
				.setLang(new LocaleSetter(this.getApplicationContext())
						.getLocale());
		ServiceFacade.getInstance().getResp().toString();
		restApi.sendRequest(ServiceFacade.getInstance().getResp().toString(),
				new Callback<Resp>() {
					@Override
					public void failure(RetrofitError error) {
						hideLoading();
						if (Exceptions.debug) {
							Toast.makeText(ArchiveHistoryActivity.this,
									error.toString(), Toast.LENGTH_LONG).show();
						}
						showInfoDialog(getString(R.string.error_0000));
					}

					@Override
					public void success(Resp resp, Response response) {
						hideLoading();
						// An empty answer shows the generic error, as in
						// AdditionalServiceActonActivity.
						if (resp == null) {
							showInfoDialog(getString(R.string.error_0000));
						} else if (resp.getError_code() != null
								&& !resp.getError_code().equals("0")) {
							if (Exceptions.debug) {
								Toast.makeText(ArchiveHistoryActivity.this,
										resp.getText(), Toast.LENGTH_SHORT)
										.show();
							}
							// Code "798" re-runs authentication through Exceptions.authSession;
							// any other code is parsed as an integer and mapped to text by
							// errorCodeHandler.
							if (resp.getError_code().equals("798")) {
								new Exceptions(
										ArchiveHistoryActivity.this.getApplicationContext());
								Exceptions.authSession();
							} else {
								new Exceptions(
										ArchiveHistoryActivity.this.getApplicationContext());
								showInfoDialog(Exceptions.errorCodeHandler(Integer
										.valueOf(resp.getError_code())));
							}
						} else {
							// The answer's list is stored in the shared request and then read back
							// from there into items.
							ServiceFacade
									.getInstance()
									.getResp()
									.setArchiveHistoryModels(
											resp.getArchiveHistoryModels());
							items = ServiceFacade.getInstance().getResp()
									.getArchiveHistoryModels();
							// An empty list shows the "archive_null" label and clears the list.
							if (items.size() == 0) {
								((TextView) findViewById(R.id.archive_null))
										.setVisibility(View.VISIBLE);
								// setAdapter is not called in this branch, so the list view keeps
								// whichever adapter it already had.
								adaptor.addItems(items);
							} else {
								((TextView) findViewById(R.id.archive_null))
										.setVisibility(View.GONE);
								// addItems is given the full new list on each search.
								adaptor.addItems(items);
								// Runs on every non-empty result, always with the same adapter
								// instance.
								archive_list.setAdapter(adaptor);
							}
						}
					}
				});
	}

	private String getIP() {
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		String ip = Formatter.formatIpAddress(wm.getConnectionInfo()
				.getIpAddress());
		return ip;
	}

	private String getPhone() {
		// Reads the "UserStoragePhone" key from the private "UserStorage" preferences and returns
		// an empty string when the key is missing.
		SharedPreferences sPref = this.getSharedPreferences(
				"UserStorage", MODE_PRIVATE);
		String Phone = sPref.getString("UserStoragePhone",
				"");
		return Phone;
	}

	private String getPassword() {
		// Same store, key "UserStoragePassword", with the same empty default.
		SharedPreferences sPref = this.getSharedPreferences(
				"UserStorage", MODE_PRIVATE);
		String Phone = sPref.getString("UserStoragePassword",
				"");
		return Phone;
	}

	/**
	 * A fresh date dialog is built on each tap; its picker is stored in date so the OK listener
	 * can read it.
	 */
	private void dataDialog() {
		dataDialog = new Dialog(this);
		dataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dataDialog.setCancelable(true);
		dataDialog.setCanceledOnTouchOutside(false);
		dataDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dataDialog.setContentView(R.layout.window_data);
		dataDialog.show();
		date = (DatePicker) dataDialog.findViewById(R.id.data);
		TextView buttonOk = (TextView) dataDialog
				.findViewById(R.id.text_view_ok);
		buttonOk.setOnClickListener(resultDataListener);
	}

	private View.OnClickListener resultDataListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Day and month are zero-padded to two digits, and DatePicker months start at 0, so
			// day 5 in month index 2 becomes "05" and "03", giving "05.03." followed by the year.
			String day = String.valueOf(date.getDayOfMonth()).length() == 1 ? "0"
					+ String.valueOf(date.getDayOfMonth())
					: String.valueOf(date.getDayOfMonth());
			String month = String.valueOf(date.getMonth() + 1).length() == 1 ? "0"
					+ String.valueOf(date.getMonth() + 1)
					: String.valueOf(date.getMonth() + 1);
			// The dialog is closed first; the new data string then replaces the old one for this
			// request and for later ones.
			dataDialog.dismiss();
			data = day + "." + month + "."
					+ String.valueOf(date.getYear());
			if (Exceptions.debug) {
				Toast.makeText(ArchiveHistoryActivity.this, data,
						Toast.LENGTH_SHORT).show();
			}
			// Reloads the list at once with the new date.
			getArchiveData();
		}
	};

	public void showLoading() {
		// Each call creates a new non-cancelable progress dialog; only the latest one is kept in
		// pd.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
		pd.show();
	}

	public void hideLoading() {
		// Guards against hideLoading running before any showLoading call.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * ************************** Диалоговые окна **************************
	 */

	/**
	 * Показываем диалоговое окно
	 */
	public void showInfoDialog(String message) {
		// A local final dialog, so each OK button dismisses the dialog it belongs to even when
		// several are open.
		final Dialog infoDialog = new Dialog(this);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setCancelable(true);
		// The back key closes the dialog, but a touch outside it does not.
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
}
