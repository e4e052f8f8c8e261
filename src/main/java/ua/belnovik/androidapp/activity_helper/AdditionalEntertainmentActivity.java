/*
 * Shows one entertainment service passed in the launching intent and lets the user order it by SMS
 * or by phone. onCreate reads the ServiceModelItem from the "additional_service" extra and binds
 * its picture, title, phone, price and description. It shows either the SMS marker or the phone
 * marker, depending on whether the item carries SMS text. The order area's click listener uses the
 * same test to choose between an SMS composer and a direct call. onCreateOptionsMenu swaps the
 * action bar for a custom view whose back area calls onBackPressed. All three read the
 * serviceModelItem field that onCreate fills.
 */
package ua.belnovik.androidapp.activity_helper;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.ServiceModelItem;

public class AdditionalEntertainmentActivity extends ActionBarActivity {

	private ImageView iVAddServiceFull;
	private TextView tvAddServiceTitleFull;
	private TextView tvAddServicePriceFull;
	private TextView tvAddServiceDescriptionFull;
	private TextView tvAddServPriceFullCount;
	private LinearLayout order_entertainment;
	private TextView tvContentPhone;
	private ServiceModelItem serviceModelItem;
	private TextView isSMS;
	private ImageView isPhone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_entertainment);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// This is the only assignment of serviceModelItem; the click listener and
			// onCreateOptionsMenu both read it later.
			serviceModelItem = (ServiceModelItem) bundle.getSerializable("additional_service");
		}

		iVAddServiceFull = (ImageView) findViewById(R.id.iVAddServFull);
		tvAddServiceTitleFull = (TextView) findViewById(R.id.tvAddServTitleFull);
		tvAddServicePriceFull = (TextView) findViewById(R.id.tvAddServPriceFull);
		tvAddServPriceFullCount = (TextView) findViewById(R.id.tvAddServPriceFullCount);
		tvAddServiceDescriptionFull = (TextView) findViewById(R.id.tvAddServDescrFull);
		order_entertainment = (LinearLayout) findViewById(R.id.order_entertainment);
		order_entertainment.setOnClickListener(orderListener);

		tvContentPhone = (TextView) findViewById(R.id.tvContentPhone);
		isSMS = (TextView) findViewById(R.id.isSMS);
		isPhone = (ImageView) findViewById(R.id.isPhone);

		AQuery aq = new AQuery(this);
		// AQuery loads the large picture with memory and file caching, scaled to a target width of
		// 200 px; the final 0 means no fallback image resource.
		aq.id(iVAddServiceFull).image(serviceModelItem.getLargepicture(),true,true,200,0);

		tvAddServiceTitleFull.setText(serviceModelItem.getTitle());
		tvContentPhone.setText(serviceModelItem.getPhone());
		tvAddServicePriceFull.setText(serviceModelItem.getFee().getPrice());
		// The price unit is built as currency and interval joined by a slash, for example "UAH"
		// and "month" give "UAH/month".
		tvAddServPriceFullCount.setText(serviceModelItem.getFee().getCurrency() + "/" + serviceModelItem.getFee().getInterval());
		tvAddServiceDescriptionFull.setText(serviceModelItem.getFulldescr());

		// This is the same null test as in orderListener, so the marker shown matches the action a
		// tap will start.
		if (serviceModelItem.getSms() != null ){
			isSMS.setVisibility(View.VISIBLE);
			isPhone.setVisibility(View.GONE);
		}else{
			isSMS.setVisibility(View.GONE);
			isPhone.setVisibility(View.VISIBLE);
		}
	}

	// Services with an SMS text are ordered by SMS, the rest by a phone call
	private View.OnClickListener orderListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (serviceModelItem.getSms() != null ) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				// The sms: URI carries the phone as recipient, and the "sms_body" extra prefills
				// the message with the item's SMS text.
				sendIntent.setData(Uri.parse("sms:" + serviceModelItem.getPhone()));
				sendIntent.putExtra("sms_body", serviceModelItem.getSms());
				startActivity(sendIntent);
			}else{
				// ACTION_CALL dials immediately instead of opening the dialer, and needs the
				// CALL_PHONE permission to start.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + serviceModelItem.getPhone()));
				startActivity(intent);
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// getSupportActionBar() is appcompat's action bar.
		ActionBar actionBar = this.getSupportActionBar();
		// The home icon and the default title are hidden so that only the custom view inflated
		// below is visible.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.menu_main, null);
		actionBar.setCustomView(mCustomView);
		// The custom view set above is only displayed once this flag is enabled.
		actionBar.setDisplayShowCustomEnabled(true);

		ImageView mDrawerToggle = (ImageView) mCustomView.findViewById(R.id.left_drawer);
		// The drawer slot shows a back arrow here; the menu_selector area below turns taps into a
		// back navigation.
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

		// Returning true lets the options menu be displayed even though no menu items are
		// inflated.
		return true;
	}
}
